/*
 * Base for the app's screens: onCreate calls initialize and then setupToolbar, so subclasses set
 * their layout in an initialize override that must call super to get the preference store. The
 * toolbar and drawer are set up only when the layout contains a toolbar, and the drawer controller
 * is otherwise created lazily on first use. onResume resyncs the drawer, and onPause saves history
 * and closes the drawer. Event tracking and error reporting go through ErrorReporter with their
 * own failures swallowed. The read/write helpers forward to AppPreferences.
 */
package sands.mapCoordinates.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.fragment.OsmMapProvider;
import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.android.widgets.NavigationDrawerHeaderLayout;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;
import sands.mapCoordinates.lib.R;

public class BaseActivity extends android.support.v7.app.AppCompatActivity
        implements NavigationDrawerHeaderLayout.ProviderChangeListener {

    /**
     * Prefixes the runtime class name, so an AboutUsActivity instance logs under
     * "ss_AboutUsActivity".
     */
    protected String logTag = "ss_" + getClass().getSimpleName();

    /**
     * Assigned only in initialize; if a subclass override skips super.initialize, every read and
     * write helper below has no store.
     */
    private AppPreferences preferences;

    /**
     * True between onResume and onPause.
     */
    protected boolean resumed;
    protected Toolbar toolbar;
    /**
     * Set only when setupToolbar finds a toolbar, so back handling, onDestroy cleanup and
     * getCurrentProvider see the drawer only in that case.
     */
    private NavigationDrawerController drawerController;
    /**
     * Created lazily by getDrawerHelper; it is the same object as drawerController once
     * setupToolbar has succeeded.
     */
    private NavigationDrawerController drawerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initialize sets the content view that setupToolbar searches for the
        // toolbar.
        initialize();
        setupToolbar();
    }

    protected void initialize() {
        preferences = AppPreferences.getInstance();
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar return here and leave drawerController null.
        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The controller constructor passes activity.toolbar to the drawer toggle, so toolbar must
        // already be assigned here.
        drawerController = getDrawerHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // This creates the controller even when setupToolbar returned early; the controller then
        // finds no drawer layout and its methods do nothing.
        getDrawerHelper().syncDrawerState();
    }

    @Override
    protected void onPause() {
        // History is written on every pause, before the screen leaves the foreground.
        HistoryStore.saveToPrefs(this);
        resumed = false;
        getDrawerHelper().closeDrawerIfOpen();
        super.onPause();
    }

    @Override
    protected void onStart() {
        try {
            // Any exception from the framework's onStart is reported as fatal instead of ending
            // the app.
            super.onStart();
        } catch (Exception e) {
            logException("Failed to start activity: " + getClass().getSimpleName(), e, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (drawerController != null && drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                // If default back handling throws IllegalStateException, the activity is finished
                // directly.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (drawerController != null) {
            // Detaches the drawer toggle listener that the controller registered on the drawer
            // layout.
            drawerController.removeDrawerListener();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle's result is ignored, so the item always reaches the superclass as well.
        getDrawerHelper().onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    public NavigationDrawerController getDrawerHelper() {
        if (drawerHelper == null) {
            drawerHelper = new NavigationDrawerController(this);
        }
        return drawerHelper;
    }

    /**
     * -1 means no navigation item is checked; for this value the drawer controller removes the
     * navigation view. Subclasses return their own item id.
     */
    protected int getCheckedNavItemId() {
        return -1;
    }

    /**
     * The controller calls this only while its shared provider list is empty and the activity is a
     * MapActivity.
     */
    protected void addMapProviders(ArrayList<MapProvider> mapProviders) {
        mapProviders.add(OsmMapProvider.INSTANCE);
    }

    @Override
    public void onMapProviderChanged(MapProvider mapProvider, boolean initial) {
        // implement for custom action
    }

    /**
     * Returns null when the drawer has no header.
     */
    public MapProvider getCurrentProvider() {
        return drawerController.getCurrentProvider();
    }

    /**
     * A failure inside the reporter is printed, not rethrown, so tracking never breaks a click
     * handler.
     */
    public void trackEvent(String category, String action, String label) {
        try {
            ErrorReporter.getInstance().logTagged(category, action, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackScreen(String screenName, String logMessage) {
        // Unlike trackEvent, exceptions from the reporter propagate here.
        ErrorReporter.getInstance().logMessage(screenName, logMessage);
    }

    public void logException(Throwable ex, boolean fatalError) {
        logException("", ex, fatalError);
    }

    public void logException(String additionalMessage, Throwable ex, boolean fatalError) {
        try {
            ErrorReporter.getInstance().reportWithMessage(additionalMessage, ex, fatalError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean readBoolean(int prefName, boolean defValue) {
        // The int overloads resolve the key with the activity's getString, and writes resolve it
        // through AppPreferences' resources, so both paths give the same key string.
        return preferences.getBoolean(getString(prefName), defValue);
    }

    public boolean readBoolean(String prefName, boolean defValue) {
        return preferences.getBoolean(prefName, defValue);
    }

    public void writeBoolean(String prefName, boolean value) {
        preferences.putBoolean(prefName, value);
    }

    public void writeBoolean(int prefName, boolean value) {
        preferences.putBoolean(prefName, value);
    }

    public String readString(int prefName, String defValue) {
        return readString(getString(prefName), defValue);
    }

    public String readString(String prefName, String defValue) {
        return preferences.getString(prefName, defValue);
    }

    public void writeString(String prefName, String value) {
        preferences.putString(prefName, value);
    }

    public void writeString(int prefName, String value) {
        preferences.putString(prefName, value);
    }

    public int readInt(String prefName, int defValue) {
        return preferences.getInt(prefName, defValue);
    }

    public void writeInt(String prefName, int value) {
        preferences.putInt(prefName, value);
    }

    public void writeFloat(String prefName, float value) {
        preferences.putFloat(prefName, value);
    }

    public float readFloat(String prefName, float defValue) {
        return preferences.getFloat(prefName, defValue);
    }

    public void writeLong(String prefName, long value) {
        preferences.putLong(prefName, value);
    }

    public boolean hasPreference(String preferenceName) {
        // Returns false rather than throwing when initialize has not run.
        return preferences != null && preferences.contains(preferenceName);
    }

    public void removePreference(String preferenceName) {
        preferences.remove(preferenceName);
    }
}
