/*
 * Checks the map screen's menu actions that hand the current place elsewhere: share, copy to
 * clipboard, share the app and rate it. Each test builds the activity, sets a known place through
 * showBerlin, clicks menu items, then inspects the started intent or the clipboard and latest
 * toast. Preferences set before the activity is built decide which parts of the place enter the
 * shared text.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class MapActivityShareTest {

    private static MainProActivity showBerlin() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Consuming this intent here means each later getNextStartedActivity returns what the
        // clicked menu item started.
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        Place place = new Place(52.516272, 13.377722);
        place.setName("Pariser Platz, Berlin");
        place.setAltitude(34);
        place.setDateTime("2026-12-18  12:00:00 +0000");
        activity.setCurrentLocation(place);
        return activity;
    }

    private static Intent pick(MainProActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Share actions may arrive wrapped in a chooser. The inner intent carries the extras under
        // test, so it is unwrapped when present.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private static String copy(MainProActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Joins the clip's first item and the latest toast with " / ", so one assertion covers
        // both what was copied and what the user was told.
        return clipboard.getPrimaryClip().getItemAt(0).getText() + " / " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareCopyAndRecommendFromTheMapScreen() {
        MainProActivity activity = showBerlin();

        Intent share = pick(activity, R.id.share_menu_item);
        assertEquals("Pariser Platz, Berlin", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Layout of the shared text: coordinates, name, altitude and time on separate lines, then
        // a blank line and a map link built from the decimal pair. Two more blank lines follow,
        // then the app's own line.
        assertEquals("N 52°30'58.5792\"    E 13°22'39.7992\"\nPariser Platz, Berlin\nAltitude: 34.0 m\n"
                + "2026-12-18  12:00:00 +0000\n\nhttp://location-share.example/?q=52.516272,13.377722\n\n\n"
                + "Map Coordinates Pro: https://short-link.example/app", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Pariser Platz, Berlin / Address copied to clipboard", copy(activity, R.id.copy_address_menu_item));
        assertEquals("N 52°30'58.5792\"    E 13°22'39.7992\" /  copied to clipboard", copy(activity, R.id.copy_coordinates_menu_item));
        assertEquals("Altitude: 34.0 m / Altitude: copied to clipboard", copy(activity, R.id.copy_altitude_menu_item));

        assertEquals("Map Coordinates Pro!", pick(activity, R.id.share_app_menu_item).getStringExtra(Intent.EXTRA_SUBJECT));
        // Rating opens the store page for the app's package through the intent's data URI.
        assertEquals("market://details?id=sands.mapCoordinates.android.paidPro",
                pick(activity, R.id.rate_app_menu_item).getDataString());
    }

    @Test
    public void sharedTextFollowsTheSettings() {
        // These are set before showBerlin builds the activity, so the share action sees them.
        AppPreferences.getInstance().putBoolean("show_altitude", false);
        AppPreferences.getInstance().putBoolean("show_date_time_bar", false);
        // the screenshot setting alone, on a device that is not rooted, takes no screenshot
        AppPreferences.getInstance().putBoolean("screenshot_share", true);
        MainProActivity activity = showBerlin();

        Intent share = pick(activity, R.id.share_menu_item);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(text, text.contains("Altitude"));
        assertFalse(text, text.contains("2026-12-18"));
        // A missing stream extra means no screenshot was attached.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
