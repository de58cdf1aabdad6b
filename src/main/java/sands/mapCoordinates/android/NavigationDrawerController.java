/*
 * Builds the navigation drawer for a BaseActivity: it finds the drawer layout, attaches a toolbar
 * toggle, and then either removes the navigation view, when the activity reports -1, or wires item
 * selection and the map provider header. Choosing an item closes the drawer at once and launches
 * the target screen 200 ms later. A provider change saves its index under
 * "current_map_provider_index_pref_key", and that index is read back when the header is built. The
 * static provider list is shared by every controller and is filled once by the first MapActivity.
 */
package sands.mapCoordinates.android;

import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sands.mapCoordinates.android.core.map.MapActivity;
import sands.mapCoordinates.android.help.HelpActivity;
import sands.mapCoordinates.android.history.HistoryActivity;
import sands.mapCoordinates.android.settings.SettingsActivity;
import sands.mapCoordinates.android.widgets.NavigationDrawerHeaderLayout;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;
import sands.mapCoordinates.lib.R;

public class NavigationDrawerController implements NavigationView.OnNavigationItemSelectedListener,
        NavigationDrawerHeaderLayout.ProviderChangeListener {

    public final static int mapNavItemId = R.id.map_nav_item_id;
    public final static int historyNavItemId = R.id.history_favorites_nav_item_id;
    public final static int settingsNavItemId = R.id.settings_nav_item_id;
    public final static int helpNavItemId = R.id.help_nav_item_id;
    public final static int moreAppsNavItemId = R.id.more_apps_nav_item_id;
    public final static int shopNavItemId = R.id.shop_nav_item_id;
    public final static int aboutNavItemId = R.id.about_nav_item_id;

    /**
     * Static, so it outlives each activity within the process; it is filled only while empty and
     * never cleared here.
     */
    public static final ArrayList<MapProvider> mapProviders = new ArrayList<>();
    private ActionBarDrawerToggle drawerToggle;

    BaseActivity activity;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private NavigationDrawerHeaderLayout headerLayout;
    /**
     * Created on the thread that builds the controller; it stays null when the layout has no
     * drawer.
     */
    private Handler handler;

    /**
     * Requires the activity's content view and toolbar field to be set, because setupDrawer looks
     * up views and hands the toolbar to the toggle.
     */
    NavigationDrawerController(BaseActivity activity) {
        this.activity = activity;

        setupDrawer();
    }

    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Screens without a drawer keep every field null, and the methods below check drawerLayout
        // or drawerToggle for that case.
        if (drawerLayout == null) {
            return;
        }

        handler = new Handler();
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, activity.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // This is the same toggle call that syncToggleState repeats on each resume.
        drawerToggle.syncState();
        setupNavigationView();
    }

    private void setupNavigationView() {
        // The checked item id decides below whether the navigation view stays or is removed.
        int checkedNavItem = activity.getCheckedNavItemId();
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        navigationView = (NavigationView) activity.findViewById(R.id.navigation_drawer);
        if (navigationView != null) {
            // drawerLayout is nulled as well, so isDrawerOpen returns false and closeDrawer does
            // nothing on such screens.
            if (checkedNavItem == -1) {
                // no checked nav item: remove the drawer
                final ViewGroup parent = (ViewGroup) navigationView.getParent();
                parent.removeView(navigationView);
                drawerLayout = null;
            } else {
                navigationView.setNavigationItemSelectedListener(this);
                onDrawerCreated();
                setupHeader();
            }
        }

    }

    protected void onDrawerCreated() {
        // implement for custom action
    }

    private void addMapProviders(ArrayList<MapProvider> mapProviders) {
        activity.addMapProviders(mapProviders);
    }

    MapProvider getCurrentProvider() {
        if (headerLayout == null) {
            return null;
        }
        return headerLayout.getCurrentProvider();
    }

    private void setupHeader() {
        // Only a MapActivity fills the list, so screens opened before any MapActivity get an empty
        // header list.
        if (mapProviders.isEmpty() && activity instanceof MapActivity) {
            addMapProviders(mapProviders);
        }

        // The header layout's root must be a NavigationDrawerHeaderLayout or this cast throws.
        headerLayout = (NavigationDrawerHeaderLayout) navigationView.inflateHeaderView(
                R.layout.layout_nav_drawer_header);
        headerLayout.setMapProviderChangeListener(this);
        // Restores the saved provider index, defaulting to the first provider at 0.
        headerLayout.setMapProvidersAt(mapProviders, activity.readInt("current_map_provider_index_pref_key", 0));
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Closing first lets the slide-out animation run during the 200 ms delay before the new
        // screen starts.
        closeDrawer();

        final int navItemId = item.getItemId();
        // Picking the screen already shown, such as History while on History, only closes the
        // drawer.
        if (navItemId != getCurrentNavItemId()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onNavItemSelected(navItemId);
                }
            }, 200);
        }

        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void checkNavItem(int prevNavItemId) {
        if (prevNavItemId != -1 && navigationView != null) {
            try {
                navigationView.setCheckedItem(prevNavItemId);
            } catch (IndexOutOfBoundsException e) {
                activity.logException(e, false);
            }
        }
    }

    protected void onNavItemSelected(int navItemId) {
        if (navItemId == mapNavItemId) {
            NavUtils.navigateUpFromSameTask(activity);
        } else if (navItemId == historyNavItemId) {
            // Request codes 1 and 2 let the calling activity's onActivityResult tell History and
            // Settings results apart; ids matching no branch are ignored.
            launchActivityForResult(HistoryActivity.class, 1);
        } else if (navItemId == settingsNavItemId) {
            launchActivityForResult(SettingsActivity.class, 2);
        } else if (navItemId == helpNavItemId) {
            launchActivity(HelpActivity.class);
        } else if (navItemId == aboutNavItemId) {
            launchActivity(AboutUsActivity.class);
        }
    }

    protected void launchActivityForResult(Class activityClass, int requestCode) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivityForResult(intent, requestCode);
    }

    protected void launchActivity(Class activityClass) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
    }

    @Override
    public void onMapProviderChanged(MapProvider mapProvider, boolean initial) {
        // The index is saved before any navigation, so a recreated map screen restores the new
        // choice.
        closeDrawer();
        activity.writeInt("current_map_provider_index_pref_key", headerLayout.getCurrentProviderIndex());

        int itemId = getCurrentNavItemId();
        // For example, changing the provider while on Settings navigates up to the map screen; a
        // change flagged as initial, or one made on the map screen or a screen reporting -1, stays
        // put.
        if (itemId != mapNavItemId && itemId != -1 && !initial) {
            NavUtils.navigateUpFromSameTask(activity);
        }

        activity.onMapProviderChanged(mapProvider, initial);
    }

    private int getCurrentNavItemId() {
        return activity.getCheckedNavItemId();
    }

    /**
     * Called from BaseActivity.onResume so the toggle icon and the highlighted item match the
     * current screen after returning to it.
     */
    void syncDrawerState() {
        syncToggleState();

        checkNavItem(getCurrentNavItemId());
    }

    void closeDrawerIfOpen() {
        if (isDrawerOpen()) {
            closeDrawer();
        }
    }

    void removeDrawerListener() {
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
    }

    private void syncToggleState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    void onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            drawerToggle.onOptionsItemSelected(item);
        }
    }
}
