/*
 * Robolectric tests of the History screen as opened from the map screen. openHistory shows two
 * places on the map screen, opens History from the navigation drawer with request code 1 and stops
 * the map screen. Tests then build HistoryActivity from that intent, work its lists, menus,
 * dialogs and search view, and hand its result back to the map screen. HistoryStore.reset before
 * each test drops the store's in-memory lists, and small helpers poll the looper, find a tab's
 * RecyclerView and row texts, and run a row's action mode item. Checks cover export and import in
 * three formats, files opened from outside, search, stars, clearing, row edits and what the map
 * screen shows afterwards.
 */
package sands.mapCoordinates.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void freshStore() {
        HistoryStore.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With an address and an altitude, the map screen looks nothing up for it. */
    private static Place place(double latitude, double longitude, String address) {
        Place place = new Place(new GeoPoint(latitude, longitude), address);
        place.setAltitude(30);
        return place;
    }

    /** The map screen after showing two places, and History opened from its drawer. */
    private ShadowActivity.IntentForResult openHistory(ActivityController<MainProActivity> mapScreen) {
        MainProActivity activity = mapScreen.setup().get();
        idle();
        // Champ de Mars is shown last, so it becomes history row 0 and Pariser Platz row 1, the
        // rows later tests address by position.
        activity.updateLocation(place(52.516272, 13.377722, "Pariser Platz"));
        activity.updateLocation(place(48.8584, 2.2945, "Champ de Mars"));
        idle();
        // Clearing started activities makes the next popped one the History screen, not something
        // started during setup.
        shadowOf(activity).clearNextStartedActivities();
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.getMenu().performIdentifierAction(R.id.history_favorites_nav_item_id, 0);
        // The drawer item's action runs as delayed work, so 300 ms of simulated time is needed
        // before History is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(HistoryActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing and stopping the map screen stands in for History covering it; tests resume it
        // later to deliver the result.
        mapScreen.pause().stop();
        return started;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 20 ms sleeps, about 2 seconds, idling the main looper
        // between polls so results of background work are delivered; it returns quietly on timeout
        // and lets the next assertion fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static RecyclerView list(HistoryActivity history, int tab) {
        // Tab 0 is history and tab 1 favourites, taken from the fragment manager in the order they
        // were added.
        return history.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recyclerView);
    }

    private static String text(RecyclerView list, int row, int viewId) {
        // row is a child position in the RecyclerView, so only rows laid out on screen can be
        // reached.
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    private static void rowAction(HistoryActivity history, RecyclerView list, int row, int actionId) {
        list.getChildAt(row).performLongClick();
        // The long click starts an action mode on fragment 0, the history tab, whichever list was
        // passed, and its menu item is fired directly.
        ActionMode mode = ReflectionHelpers.getField(history.getSupportFragmentManager().getFragments().get(0), "actionMode");
        mode.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    private static AlertDialog dialog(HistoryActivity history, String tag) {
        // Dialogs are shown as DialogFragments under tags, so the AlertDialog is taken from the
        // tagged fragment to reach its buttons.
        return (AlertDialog) ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void tappedRowReturnsItsPlaceToTheMapScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // With favourites shown on the map, the map fragment keeps a marker per favourite in
        // favoriteMarkersArray, checked at the end.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_favorites_on_map", true).commit();
        HistoryStore.addToFavorites(app, place(52.516272, 13.377722, "Pariser Platz"));
        ActivityController<MainProActivity> mapScreen = Robolectric.buildActivity(MainProActivity.class);
        // The activity is taken before openHistory so the same instance later receives History's
        // result.
        MainProActivity activity = mapScreen.get();
        ShadowActivity.IntentForResult started = openHistory(mapScreen);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
        idle();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertEquals("Pariser Platz", text(list, 1, R.id.address_text_view_id));
        // its star taken off here, its pin is gone from the map too
        list.getChildAt(1).findViewById(R.id.favorite_toggle_button).performClick();
        idle();
        // Tapping the row sets History's result to that place, which the map screen then shows.
        list.getChildAt(1).performClick();

        // History's result is delivered to the map screen for the request it started, before the
        // screen is resumed.
        shadowOf(activity).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        mapScreen.start().resume();
        idle();
        assertEquals(52.516272, activity.getCurrentLocation().getLatitude(), 1e-6);
        assertEquals("Pariser Platz", ((TextView) activity.findViewById(R.id.address_text_view)).getText().toString());
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(activity.mapFragment, "favoriteMarkersArray")).size());
    }

    @Test
    public void exportReadBackByImportGivesTheSamePlaces() throws Exception {
        Intent historyIntent = openHistory(Robolectric.buildActivity(MainProActivity.class)).intent;
        // A copy of the history before export is kept, because the store's list is cleared before
        // each import.
        List<Place> places = new ArrayList<>(HistoryStore.getHistory(RuntimeEnvironment.getApplication()));
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "files";
        picker.activityInfo.name = "Picker";
        // A picker activity is registered for ACTION_GET_CONTENT with any type, so the import menu
        // has an activity to resolve and start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);

        // the app's own files beside the backups are kept
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        // A file of the app's own in filesDir, checked at the end to show export and import leave
        // it in place.
        Files.write(own.toPath(), "Rome".getBytes());
        String[] extensions = {".mcb", ".gpx", ".kml"};
        // Format positions 0, 1 and 2 of the export dialog produce the .mcb, .gpx and .kml
        // extensions listed above.
        for (int format = 0; format < 3; format++) {
            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup().get();
            idle();
            shadowOf(history).getOptionsMenu().performIdentifierAction(R.id.exportMenuItem, 0);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(format);
            // Export finishes off the main thread, so the test waits until the share activity has
            // been started.
            waitFor(() -> shadowOf(history).peekNextStartedActivityForResult() != null);
            // The started intent wraps the actual send intent in EXTRA_INTENT, and that one
            // carries the exported file's URI as EXTRA_STREAM.
            Intent send = shadowOf(history).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // the app the file was shared with keeps it, and it comes back through the file chooser
            File kept = new File(history.getFilesDir(), "Download/places" + extensions[format]);
            kept.getParentFile().mkdirs();
            Files.copy(history.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)),
                    kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Both the saved history preferences and the in-memory store are emptied, so after
            // import only the file can bring the places back.
            history.getSharedPreferences("history_preferences", 0).edit().clear().commit();
            HistoryStore.reset();

            shadowOf(history).getOptionsMenu().performIdentifierAction(R.id.importMenuItem, 0);
            // The chosen file is passed as a content URI from the app's FileProvider, authority
            // package name plus ".fileProvider", as a real picker would return.
            Intent chosen = new Intent().setData(FileProvider.getUriForFile(history,
                    history.getPackageName() + ".fileProvider", kept));
            shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, chosen);
            waitFor(() -> history.getSupportFragmentManager().findFragmentByTag("keep_existing_data_dialog_tag") != null);
            // The negative button declines keeping existing data, so the file replaces the store.
            dialog(history, "keep_existing_data_dialog_tag").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // The extension is the failure message, naming the format whose round trip differs.
            assertEquals(extensions[format], places, HistoryStore.getHistory(history));
        }
        assertTrue(own.exists());
    }

    @Test
    public void openedFileIsMergedWhenKeptAndOtherTypesAreRefused() throws Exception {
        openHistory(Robolectric.buildActivity(MainProActivity.class));
        File gpx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.gpx");
        // A minimal GPX file with a single waypoint named Rome.
        Files.write(gpx.toPath(), "<gpx><wpt lat=\"41.9\" lon=\"12.5\"><name>Rome</name></wpt></gpx>".getBytes());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx))).setup().get();
        idle();
        // The positive button keeps existing data, so the import merges: the two places from
        // openHistory plus Rome make 3, with Rome last at index 2.
        dialog(history, "keep_existing_data_dialog_tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Rome", HistoryStore.getHistory(history).get(2).getAlias());
        assertEquals(1, shadowOf(history).getResultCode());

        // a GPX file that does not parse is refused, not read as a backup
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.gpx");
        // The name element is never closed, so the XML fails to parse.
        Files.write(broken.toPath(), "<gpx><wpt lat=\"41.9\" lon=\"12.5\"><name>Rome</wpt></gpx>".getBytes());
        HistoryActivity refused = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup().get();
        idle();
        // A file that fails to parse gets no keep-existing dialog and only the unsupported type
        // toast.
        assertNull(refused.getSupportFragmentManager().findFragmentByTag("keep_existing_data_dialog_tag"));
        assertTrue(ShadowToast.showedToast(history.getString(R.string.file_type_not_supported)));

        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "Rome".getBytes());
        Robolectric.buildActivity(HistoryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes))).setup();
        // A .txt file is turned away in the same way.
        assertEquals(history.getString(R.string.file_type_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsFilterStarAndRememberedTab() throws Exception {
        Intent historyIntent = openHistory(Robolectric.buildActivity(MainProActivity.class)).intent;
        Place paris = HistoryStore.getHistory(RuntimeEnvironment.getApplication()).get(0);
        // The store hands out its own Place objects, so setting fields on the one returned here
        // changes what the new History screen shows.
        paris.setAlias("Tower");
        paris.setDescription("Paris trip");
        paris.setDateTime("2024-05-01  10:00:00 +0000");
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup();
        HistoryActivity history = controller.get();
        idle();
        RecyclerView list = list(history, 0);
        assertEquals("Tower", text(list, 0, R.id.history_alias_value_text_view));
        assertEquals("Paris trip", text(list, 0, R.id.history_description_textView));
        assertEquals("2024-05-01  10:00:00 +0000", text(list, 0, R.id.history_date_time_text_view));
        // 48.8584 is 48° plus 0.8584 × 60 = 51.504', i.e. 51' and 0.504 × 60 = 30.24"; 2.2945
        // gives 17' and 0.67 × 60 = 40.2".
        assertEquals("N 48°51'30.24\"    E 2°17'40.2\"", text(list, 0, R.id.coordinates_TextView));
        // Row 1 has no alias, so its alias group is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.alias_group).getVisibility());

        // a word's start in any case matches, the inside of a word does not
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(history).getOptionsMenu().findItem(R.id.searchMenuItem));
        // "TRI" matches the start of "trip" whatever the case, so only Paris remains.
        search.setQuery("TRI", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Paris trip", text(list, 0, R.id.history_description_textView));
        // "aris" lies inside "Paris" and "Pariser", never at a word start, so no row matches.
        search.setQuery("aris", false);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // starred on the History tab after Favourites were cleared, it is on the Favourites tab and taps
        ViewPager pager = history.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        idle();
        shadowOf(history).getOptionsMenu().performIdentifierAction(R.id.clearMenuItem, 0);
        idle();
        // Clearing favourites asks for confirmation; the positive button empties the Favourites
        // tab before the star is set.
        dialog(history, "confirm_clear_action").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pager.setCurrentItem(0);
        idle();
        list.getChildAt(1).findViewById(R.id.favorite_toggle_button).performClick();
        idle();
        // Starring opens the alias dialog; declining it with the negative button still leaves the
        // place starred.
        dialog(history, "alias_dialog_tag").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, list(history, 1).getAdapter().getItemCount());
        assertEquals("Pariser Platz", text(list(history, 1), 0, R.id.address_text_view_id));
        list(history, 1).getChildAt(0).performClick();
        // A tapped favourite row returns its place to the caller under the "location" extra.
        assertEquals("Pariser Platz", ((Place) shadowOf(history).getResultIntent().getParcelableExtra("location")).getName());

        controller.pause().stop().destroy();
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup().get();
        // The History screen reopens on tab 1, the tab left selected before it was destroyed.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void rowActionsAndClearAllAndTheMapScreenSeesTheChanges() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_favorites_on_map", true).commit();
        // Champ de Mars is made a favourite before the map screen shows it, so its current
        // location is starred.
        HistoryStore.addToFavorites(app, place(48.8584, 2.2945, "Champ de Mars"));
        ActivityController<MainProActivity> mapScreen = Robolectric.buildActivity(MainProActivity.class);
        ShadowActivity.IntentForResult started = openHistory(mapScreen);
        MainProActivity map = mapScreen.get();
        assertTrue(map.getCurrentLocation().isFavorite());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
        idle();
        RecyclerView list = list(history, 0);

        rowAction(history, list, 0, R.id.action_edit);
        AlertDialog aliasDialog = dialog(history, "alias_dialog_tag");
        ((EditText) aliasDialog.findViewById(R.id.alias_edit_text)).setText("Gate");
        aliasDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Gate", text(list, 0, R.id.history_alias_value_text_view));
        rowAction(history, list, 0, R.id.action_share);
        Intent shared = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pariser Platz", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // Deleting row 0 leaves one history row.
        rowAction(history, list, 0, R.id.action_delete);
        assertEquals(1, list.getAdapter().getItemCount());

        // clearing all favourites asks first
        ((ViewPager) history.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        shadowOf(history).getOptionsMenu().performIdentifierAction(R.id.clearMenuItem, 0);
        idle();
        // The negative button cancels the clear, so the favourite stays.
        dialog(history, "confirm_clear_action").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, list(history, 1).getAdapter().getItemCount());
        shadowOf(history).getOptionsMenu().performIdentifierAction(R.id.clearMenuItem, 0);
        idle();
        dialog(history, "confirm_clear_action").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list(history, 1).getAdapter().getItemCount());

        shadowOf(map).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        mapScreen.start().resume();
        idle();
        // Given History's result, the map screen drops the star from its current place and removes
        // every favourite marker.
        assertFalse(map.getCurrentLocation().isFavorite());
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(map.mapFragment, "favoriteMarkersArray")).size());
    }
}
