/*
 * Drives the main screen's navigation drawer. Back must close an open drawer without leaving the
 * screen. Each drawer item must open its screen only after a delay and with a set request code.
 * Picking the screen already shown must start nothing. It also checks that Help marks its own item
 * and shows its text, and that a plain BaseActivity leaves home unhandled.
 */
package sands.mapCoordinates.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import sands.mapCoordinates.android.help.HelpActivity;
import sands.mapCoordinates.android.history.HistoryActivity;
import sands.mapCoordinates.android.settings.SettingsActivity;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void drawerOpensEachScreenAfterItCloses() {
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the launch recorded at startup so the queue is empty before the drawer items are
        // checked.
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_drawer);
        assertTrue(navigation.getMenu().findItem(R.id.map_nav_item_id).isChecked());

        // back closes the open drawer and stays on the screen (the host draws no frames: settle by hand)
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's scroller to where it has got after the idled second.
        // The following idle runs the callbacks the finished close posts, after which isDrawerOpen
        // reports false.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        Class<?>[] screens = {HistoryActivity.class, SettingsActivity.class, HelpActivity.class, AboutUsActivity.class};
        int[] items = {R.id.history_favorites_nav_item_id, R.id.settings_nav_item_id, R.id.help_nav_item_id, R.id.about_nav_item_id};
        // -1 is the request code Robolectric records for a plain startActivity. Help and About
        // therefore start without expecting a result, while History and Settings use codes 1 and
        // 2.
        int[] requestCodes = {1, 2, -1, -1};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // At 150 ms after the tap nothing has started, but by 210 ms the launch has, so the
            // screen opens after a delay somewhere between those two times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertNull(shadowOf(activity).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requestCodes[i], started.requestCode);
            // The same launch is also recorded in the plain started-activity queue; draining it
            // keeps the next pass's peek from seeing it as a new launch.
            shadowOf(activity).getNextStartedActivity();
        }
        // the screen already shown: the drawer only closes
        navigation.getMenu().performIdentifierAction(R.id.map_nav_item_id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the Help screen shows its text, with Help checked
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        NavigationView helpNavigation = (NavigationView) help.findViewById(R.id.navigation_drawer);
        assertTrue(helpNavigation.getMenu().findItem(R.id.help_nav_item_id).isChecked());
        ArrayList<View> helpText = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, views match when their text contains the string, ignoring
        // case, so exactly one view on the screen holds the full help text.
        help.getWindow().getDecorView().findViewsWithText(helpText, help.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, helpText.size());
    }

    @Test
    public void menuItemOnAScreenWithoutToolbarReachesTheScreen() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // false means the activity did not consume the home item and leaves it to default
        // handling.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }
}
