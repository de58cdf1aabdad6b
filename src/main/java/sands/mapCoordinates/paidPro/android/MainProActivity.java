/*
 * Runs the license check for the paid app's main screen and, on the first launch only, imports
 * settings and favourites from the companion free app. onCreate builds a LicenseChecker with a
 * ServerManagedPolicy and starts the check through saveFirstRunTimestamp; LicenseCallback may
 * report from another thread, so denial and error post showLicenseDialog to the activity's
 * handler. The import goes through startActivityForResult with request code 13, and
 * onActivityResult copies the returned settings and favourite locations into this app's storage.
 */
package sands.mapCoordinates.paidPro.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.lang.ref.WeakReference;

import sands.mapCoordinates.android.MapProviderFallbackActivity;
import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.android.paidPro.R;

public class MainProActivity extends MapProviderFallbackActivity {

  // Generate your own 20 random bytes, and put them here.
  private static final byte[] salt = new byte[]{
      0, 0, 0, 0, 0,
      0, 0, 0, 0, 0,
      0, 0, 0, 0, 0,
      0, 0, 0, 0, 0};

  /**
   * Built in onCreate and released in onDestroy.
   */
  private LicenseChecker licenseChecker;
  private LicenseCallback callback;

  /**
   * A no-argument Handler binds to the looper of the thread creating the activity, the main
   * thread, so posted dialog work runs there.
   */
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    licenseChecker =
        new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(salt, getPackageName(), deviceId)),
            "YOUR_BASE64_ENCODED_PUBLIC_KEY");

    callback = new LicenseCallback(this);
    // Starts the license check on every create.
    saveFirstRunTimestamp();

    // The flag defaults to true and is cleared before the request, so the import is tried at most
    // once even if it fails or nothing answers.
    if (readBoolean("should_load_settings_from_free_version_attr", true)) {
      // don't load this more than once
      writeBoolean("should_load_settings_from_free_version_attr", false);
      requestSettingsFromFreeVersion();
    }
  }

  private void requestSettingsFromFreeVersion() {
    Intent intent = new Intent("sands.ssintent.action.GET_DATA");
    // check if there is an activity signed with our own certificate which responds to this intent
    PackageManager packageManager = getPackageManager();
    // resolveActivity gives null when no activity handles the action.
    ComponentName component = intent.resolveActivity(packageManager);
    // The signature check limits the request to an app signed with the same certificate as this
    // one.
    if (component != null
        && packageManager.checkSignatures(getPackageName(), component.getPackageName())
            == PackageManager.SIGNATURE_MATCH) {
      intent.setComponent(component);
      startActivityForResult(intent, 13);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 13 matches requestSettingsFromFreeVersion; cancelled results are ignored.
    if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
      // apply the settings and the favourite locations
      Bundle settings = data.getBundleExtra("settings_attr");
      applySettings(settings);

      String favourites = data.getStringExtra("history_favorites_attr");
      importFavourites(favourites);
    }
  }

  private void importFavourites(String favouritesJson) {
    HistoryStore.importJson(this, favouritesJson);
  }

  private void applySettings(Bundle settings) {
    writeString(R.string.key_coordinates_type, settings.getString(getString(R.string.key_coordinates_type)));
    writeString(R.string.key_mgrs_precision, settings.getString(getString(R.string.key_mgrs_precision)));
    writeString(R.string.key_time_zone_options, settings.getString(getString(R.string.key_time_zone_options)));
    writeString(R.string.key_measure_unit_types, settings.getString(getString(R.string.key_measure_unit_types)));
    // the int copies the map screen reads, as SettingsFragment keeps them
    writeInt("decimal_coordinates", Integer.valueOf(readString(R.string.key_coordinates_type, "0")));
    // Each int is parsed from the string just stored or from the default, e.g. a precision string
    // "3" stores 3; a non-numeric string makes Integer.valueOf throw NumberFormatException.
    writeInt("mgrs_precision_pref", Integer.valueOf(readString(R.string.key_mgrs_precision, "5")));
    writeInt("time_zone_pref", Integer.valueOf(readString(R.string.key_time_zone_options, "0")));
    writeInt("measure_unit", Integer.valueOf(readString(R.string.key_measure_unit_types, "0")));

    // Bundle.getBoolean returns false for a missing key.
    writeBoolean(R.string.key_show_address_bar, settings.getBoolean(getString(R.string.key_show_address_bar)));
    writeBoolean(R.string.key_show_date_time_bar, settings.getBoolean(getString(R.string.key_show_date_time_bar)));
    writeBoolean(R.string.key_show_ruler, settings.getBoolean(getString(R.string.key_show_ruler)));
    writeBoolean(R.string.key_show_altitude, settings.getBoolean(getString(R.string.key_show_altitude)));
    writeBoolean(R.string.key_show_altitude_label, settings.getBoolean(getString(R.string.key_show_altitude_label)));
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the checker's connection to the licensing service.
    licenseChecker.onDestroy();
  }

  private void showLicenseDialog(final int licenseErrorCode) {
    // removes a previously shown license dialog from the stack
    FragmentManager fragmentManager = getSupportFragmentManager();

    // failures while removing the previous dialog are only logged
    try {
      // start transaction
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

      // The same tag is used by show below, so at most one license dialog stays on screen.
      Fragment prev = fragmentManager
          .findFragmentByTag("license_dialog");
      if (prev != null) {
        fragmentTransaction.remove(prev);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the removal commit even after state was saved, where commit
        // would throw.
        fragmentTransaction.commitAllowingStateLoss();
      }
    } catch (Exception e) {
      Log.e(logTag, "Some Exception occured while trying to remove the previous dialog from stack.", e);
    }
    // Shown even if removing the old dialog failed.
    LicenseDialogFragment newFragment = LicenseDialogFragment.newInstance(licenseErrorCode);
    newFragment.show(fragmentManager, "license_dialog");
  }

  /**
   * Start the license check.
   */
  public void saveFirstRunTimestamp() {
    Log.d(logTag, "Checking license");
    // The result arrives in LicenseCallback.
    licenseChecker.checkAccess(callback);
  }

  public void initLocation() {
    // The dialog's quit button ends here.
    finish();
  }

  @Override
  protected int getSearchSuggestionsMode() {
    // Mode and authority must match those given in ProSearchSuggestionsProvider.
    return SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
  }

  @Override
  protected String getSearchSuggestionsAuthority() {
    return "sands.mapCoordinates.paidPro.android.ProSearchSuggestionsProvider";
  }

  private static class LicenseCallback implements LicenseCheckerCallback {
    final MainProActivity activity;
    WeakReference<MainProActivity> activityRef;

    public LicenseCallback(MainProActivity activity) {
      activityRef = new WeakReference<MainProActivity>(activity);
      this.activity = activityRef.get();
    }

    @Override
    public void allow(int reason) {
      // A granted license only logs; the activity stays usable.
      Log.d(activity.logTag, "License response.... allowing with reason: " + reason);
    }

    @Override
    public void dontAllow(final int reason) {
      // No dialog is posted once the activity is finishing.
      if (activity.isFinishing()) {
        return;
      }
      Log.d(activity.logTag, "License response.... don't allow with reason: " + reason);
      // in case we are in another thread post to main thread.
      activity.handler.post(new Runnable() {
        @Override
        public void run() {
          activity.showLicenseDialog(reason);
        }
      });
    }

    @Override
    public void applicationError(final int reason) {
      Log.d(activity.logTag, "License response.... error with code: " + reason);
      // post to the main thread and show the dialog there
      activity.handler.post(new Runnable() {
        @Override
        public void run() {
          // 561 is not 291, so every application error shows the buy variant, whatever the reason.
          activity.showLicenseDialog(561);
        }
      });
    }
  }
}
