/*
 * Base activity that owns a location provider and a small spinner in its toolbar. It starts
 * location requests and turns a missing result into a settings dialog. initialize creates the
 * provider through the overridable createLocationProvider and creates the spinner, and
 * setupToolbar places that spinner in the toolbar. startLocationUpdate checks the providers, may
 * warn that GPS is off, shows the spinner and asks the provider for a location. Results from the
 * provider and from loader callbacks both end in handleLocation, which hides the spinner and shows
 * a dialog when the result is null. A granted permission result with request code 1 starts the
 * update again.
 */
package sands.mapCoordinates.android.core.loaders;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import sands.mapCoordinates.android.BaseActivity;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.dialog.LocationSettingsDialog;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.res.AppResources;

public abstract class LocationActivity extends BaseActivity implements LocationCallback {

    private BaseLocationProvider locationProvider;
    private ProgressBar progressBar;

    @Override
    protected void initialize(){
        super.initialize();
        // locationProvider and progressBar stay null until this runs; onResume and setupToolbar
        // both use them.
        locationProvider = createLocationProvider();
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This does nothing while toolbar is still null, because setProgressVisible checks for
        // that.
        setProgressVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With GpsLocationProvider this hides the spinner on every resume.
        locationProvider.onResumed();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        FrameLayout progressBarContainer = new FrameLayout(this);
        progressBarContainer.addView(progressBar, progressBarParams);
        Toolbar.LayoutParams progressLayoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        // toolbar is a field of BaseActivity; the full-size container centers the spinner over it.
        toolbar.addView(progressBarContainer, progressLayoutParams);
    }

    public void startLocationUpdate(){
        if(!locationProvider.isAnyProviderEnabled()){
            // With no provider enabled, no request is made and the spinner is left as it was.
            showLocationDialog("show_no_location_providers_dialog", AppResources.Strings.location_title_no_location_provider, false);
            return;    
        }
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The GPS-off warning appears only while the preference keyed by this tag is true, which
        // is its default; the request still goes ahead with the network provider.
        if(!locationProvider.isGpsEnabled() && preferences.getBoolean("show_gps_off_dialog", true)){
            showLocationDialog("show_gps_off_dialog", AppResources.Strings.location_title_gps_disabled, true);
        }
        
        setProgressVisible(true);
        locationProvider.requestLocation();
    }
    
    public Place getLocation() {
        return locationProvider.getLocation();
    }

    public void hideProgress() {
        setProgressVisible(false);
    }

    /**
     * Entry point for the provider. Loader results arrive through onLocationReceived, and both
     * paths share handleLocation.
     */
    public void deliverLocation(Place place) {
        handleLocation(place);
    }

    @Override
    public void onLocationReceived(Place place) {
        handleLocation(place);
    }

    private void handleLocation(Place place) {
        setProgressVisible(false);
        if(place == null){
            // A null result caused by the missing permission shows no dialog, since the permission
            // prompt is already on screen.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
            boolean providerEnabled = locationProvider.isGpsEnabled();
            // If GPS is enabled but gave no fix, the no-signal dialog is shown; if GPS is off, the
            // no-provider dialog is shown.
            showLocationDialog(
                providerEnabled ? "show_no_gps_signal_dialog" : "show_no_location_providers_dialog",
                providerEnabled ? AppResources.Strings.location_title_no_gps_signal : AppResources.Strings.location_title_no_location_provider,
                false
            );
        }
    }

    private void showLocationDialog(String tag, int titleStringId, boolean enableGps){
        // resumed comes from BaseActivity; while the activity is not resumed the dialog is skipped
        // entirely.
        if(!resumed) return;
        LocationSettingsDialog dialog = (LocationSettingsDialog) getSupportFragmentManager()
                .findFragmentByTag(tag);
        // An existing fragment under the same tag is reused, so repeated calls do not stack copies
        // of the dialog.
        if(dialog == null) dialog = LocationSettingsDialog.newInstance(titleStringId, enableGps);
        if(!dialog.isAdded()){
            try {
                dialog.show(getSupportFragmentManager(), tag);
            } catch (IllegalStateException e){
                // can be thrown when attempting to show a DialogFragment when Activity is not visible
            }
        }
    }

    public void setProgressVisible(boolean visible){
        // Before setupToolbar has run, toolbar is null and this does nothing.
        if(toolbar != null) progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called from initialize; subclasses can override it to supply another provider.
     */
    public BaseLocationProvider createLocationProvider() {
        return new GpsLocationProvider(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code used by GpsLocationProvider for the location permission
        if(requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // A grant reruns the whole flow, including the provider checks and their dialogs.
                startLocationUpdate();
            } else {
                ErrorReporter.getInstance().logTagged("GetCurrentLocation", "CheckPermission", "Permission denied");
            }
        }
    }

}
