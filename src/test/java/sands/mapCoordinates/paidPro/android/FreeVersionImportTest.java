/*
 * Covers the first-run import from the free version. installFreeVersion registers a package and an
 * activity answering the GET_DATA action, signed either like this app or not. The start of the
 * main screen is then checked for a result request to that package. A result carrying a settings
 * bundle and a JSON history and favorites string is fed back to it. Settings land in default
 * shared preferences and favorites in HistoryStore, whose static lists are cleared after each test
 * so that one test's favorites do not reach the next.
 */
package sands.mapCoordinates.paidPro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class FreeVersionImportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetHistory() {
        // HistoryStore keeps its lists in static fields that outlive each activity, and nulling
        // them makes the next read load them afresh.
        ReflectionHelpers.setStaticField(HistoryStore.class, "historyList", null);
        ReflectionHelpers.setStaticField(HistoryStore.class, "favoritesList", null);
    }

    /** Installs a free version answering GET_DATA, signed like this app or not. */
    private void installFreeVersion(String signedWith) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // This app's own package info gets a fixed signature, so a free version installed with the
        // same bytes compares as matching.
        packageManager.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo free = new PackageInfo();
        free.packageName = "sands.mapCoordinates.android";
        free.signatures = new Signature[]{new Signature(signedWith)};
        packageManager.installPackage(free);
        ResolveInfo answer = new ResolveInfo();
        answer.activityInfo = new ActivityInfo();
        answer.activityInfo.packageName = free.packageName;
        answer.activityInfo.name = "sands.mapCoordinates.android.DataActivity";
        // Without this resolve entry the GET_DATA intent would match no activity, and the request
        // could not name the free package as its component.
        packageManager.addResolveInfoForIntent(new Intent("sands.ssintent.action.GET_DATA"), answer);
    }

    /** The request the start sent to the free version, if any. */
    private static ShadowActivity.IntentForResult dataRequest(Activity activity) {
        // Takes started-for-result intents in order until one has the GET_DATA action, and returns
        // null once the queue is empty.
        for (ShadowActivity.IntentForResult request; (request = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("sands.ssintent.action.GET_DATA".equals(request.intent.getAction())) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void firstRunAppliesTheFreeVersionsSettingsAndFavouritesOnce() {
        installFreeVersion("0a0b");
        ActivityController<MainProActivity> controller = Robolectric.buildActivity(MainProActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = dataRequest(controller.get());
        // Request code 13 is what ties the result delivered below to the import.
        assertEquals(13, request.requestCode);
        assertEquals("sands.mapCoordinates.android", request.intent.getComponent().getPackageName());

        Bundle settings = new Bundle();
        settings.putString("coordinates_type", "2");
        settings.putString("mgrs_precision", "3");
        settings.putString("time_zone_options", "1");
        settings.putString("measure_unit_types", "4");
        settings.putBoolean("show_address_bar", false);
        settings.putBoolean("show_date_time_bar", true);
        settings.putBoolean("show_ruler", true);
        settings.putBoolean("show_altitude", true);
        settings.putBoolean("show_altitude_label", false);
        Intent data = new Intent().putExtra("settings_attr", settings).putExtra("history_favorites_attr",
                "{\"history_key\":[],\"favorites_key\":[{\"latitude\":52.5,\"longitude\":13.4,\"alias\":\"Home\"}]}");
        // Pausing, delivering and then resuming follows the order of a real return from another
        // activity, and lets the resume redraw the screen from the settings just applied.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, data);
        controller.resume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("2", preferences.getString("coordinates_type", null));
        assertEquals("4", preferences.getString("measure_unit_types", null));
        assertTrue(preferences.getBoolean("show_ruler", false));
        // The JSON favorites entry with alias Home becomes the first stored favorite.
        assertEquals("Home", HistoryStore.getFavorites(app).get(0).getAlias());
        // the map screen follows them
        assertEquals(View.GONE, controller.get().findViewById(R.id.address_text_view).getVisibility());
        // coordinates_type "2" gives the decimal form, and the shown location is still 0,0.
        assertEquals("Latitude  0.0    Longitude  0.0",
                ((TextView) controller.get().findViewById(R.id.coordinates_text_view)).getText().toString());

        // the next start asks no more
        MainProActivity next = Robolectric.buildActivity(MainProActivity.class).setup().get();
        assertNull(dataRequest(next));
    }

    @Test
    public void applySettingsKeepsTheIntCopiesTheMapReads() {
        installFreeVersion("0a0b");
        ActivityController<MainProActivity> controller = Robolectric.buildActivity(MainProActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = dataRequest(controller.get());
        Bundle settings = new Bundle();
        settings.putString("coordinates_type", "3");
        settings.putString("mgrs_precision", "2");
        settings.putString("time_zone_options", "2");
        // no measure unit: the default one
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("settings_attr", settings).putExtra("history_favorites_attr", "{}"));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Each list string is also stored as an int under another key: "3" becomes 3 and "2"
        // becomes 2. The missing measure unit gives 0, and show_address_bar, absent from the
        // bundle, is stored as false.
        assertEquals(3, preferences.getInt("decimal_coordinates", -1));
        assertEquals(2, preferences.getInt("mgrs_precision_pref", -1));
        assertEquals(2, preferences.getInt("time_zone_pref", -1));
        assertEquals(0, preferences.getInt("measure_unit", -1));
        assertFalse(preferences.getBoolean("show_address_bar", true));
    }

    @Test
    public void anAppSignedByAnotherIsNotAsked() {
        // A different signature means the start never sends GET_DATA to that package.
        installFreeVersion("0c0d");
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        assertNull(dataRequest(activity));
    }
}
