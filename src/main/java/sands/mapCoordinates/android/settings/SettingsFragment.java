/*
 * Builds the preferences screen and keeps each list preference in step with the stored choice: its
 * summary, an integer copy of its value and an ErrorReporter log entry. onCreate loads the XML
 * resource, caches the label and value string arrays and hooks one shared change handler onto five
 * preferences. onResume reads the stored string values and pushes them through the same setter
 * methods that the handler calls on each change. The always-show-location switch instead triggers
 * a location permission request; the hosting activity forwards the result, and a denial unchecks
 * the switch.
 */
package sands.mapCoordinates.android.settings;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.DistanceUnit;
import sands.mapCoordinates.android.core.items.TimeReference;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.res.R;

public class SettingsFragment extends PreferenceFragment {
  private SharedPreferences preferences;
  private ListPreference coordinatesTypePref;
  private ListPreference measureUnitPref;
  private ListPreference mgrsPrecisionPref;
  private ListPreference timeZonePref;
  private SwitchPreference alwaysShowLocationPref;
  /**
   * Labels and code strings for coordinate types, read at the same index. The code array is
   * searched with binary search, so it must be sorted in string order.
   */
  private String[] coordinatesTypeEntries;
  private String[] coordinatesTypeEntryValues;
  private String[] measureUnitEntries;
  /**
   * Parallel to mgrsPrecisionValues: a value's position in that array picks its label here.
   */
  private String[] mgrsPrecisionEntries;
  private String[] mgrsPrecisionValues;
  private String[] timeZoneOptions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The resource id comes from an overridable method. Every key looked up below must exist in
    // that resource, or findPreference returns null and the listener calls throw.
    addPreferencesFromResource(getPreferencesResource());

    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    PreferenceChangeHandler changeHandler = new PreferenceChangeHandler();
    Resources resources = getResources();
    coordinatesTypeEntries = resources.getStringArray(R.array.coordinates_types);
    coordinatesTypeEntryValues = resources.getStringArray(R.array.coordinates_types_values);
    measureUnitEntries = resources.getStringArray(R.array.measure_unit_types);
    mgrsPrecisionEntries = resources.getStringArray(R.array.mgrs_precision_entries);
    mgrsPrecisionValues = resources.getStringArray(R.array.mgrs_precision_values);
    timeZoneOptions = resources.getStringArray(R.array.time_zone_options);

    coordinatesTypePref = (ListPreference) findPreference(getString(R.string.key_coordinates_type));
    coordinatesTypePref.setOnPreferenceChangeListener(changeHandler);

    measureUnitPref = (ListPreference) findPreference(getString(R.string.key_measure_unit_types));
    measureUnitPref.setOnPreferenceChangeListener(changeHandler);

    mgrsPrecisionPref = (ListPreference) findPreference(getString(R.string.key_mgrs_precision));
    mgrsPrecisionPref.setOnPreferenceChangeListener(changeHandler);

    timeZonePref = (ListPreference) findPreference(getString(R.string.key_time_zone_options));
    timeZonePref.setOnPreferenceChangeListener(changeHandler);

    alwaysShowLocationPref = (SwitchPreference) findPreference(getString(R.string.key_always_show_current_location_on_map));
    alwaysShowLocationPref.setOnPreferenceChangeListener(changeHandler);

    PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.key_locations_preference));
    // On KitKat and later the locations screen's summary is cleared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      preferenceScreen.setSummary("");
    }
    // Hide screenshot sharing.
    if (!AppUtils.isRooted()) {
      // The screenshot checkbox is kept only on rooted devices and removed from the root screen
      // otherwise.
      CheckBoxPreference preference = (CheckBoxPreference) findPreference(getString(R.string.key_screenshot_share));
      getPreferenceScreen().removePreference(preference);
    }

  }

  protected int getPreferencesResource() {
    return R.xml.preferences;
  }

  @Override
  public void onResume() {
    super.onResume();
    // List preferences store their values as strings, so they are parsed here. A missing value
    // defaults to code 0, and a non-numeric one throws NumberFormatException.
    int coordinatesCode = Integer.valueOf(preferences.getString(getString(R.string.key_coordinates_type), "0"));

    // The precision list is enabled or disabled first, so that it matches the stored format.
    setMgrsEnabled(coordinatesCode);

    setCoordinatesTypeSummary(coordinatesCode);

    int measureUnitIndex = Integer.valueOf(preferences.getString(getString(R.string.key_measure_unit_types), "0"));
    setMeasureUnitSummary(measureUnitIndex);

    // The default here is the value 5, which is looked up in mgrsPrecisionValues rather than used
    // as an array index.
    int mgrsPrecision = Integer.valueOf(preferences.getString(getString(R.string.key_mgrs_precision), "5"));
    setMgrsPrecisionSummary(mgrsPrecision);

    int timeZonePrefIndex = Integer.valueOf(preferences.getString(getString(R.string.key_time_zone_options), "0"));
    setTimeZoneSummary(timeZonePrefIndex);
  }

  private void setCoordinatesTypeSummary(int coordinatesCode) {
    CoordinateFormat coordinateFormat = CoordinateFormat.fromCode(coordinatesCode);
    // Example: with code strings sorted 0, 1, 2 and stored code 2, position is 2 and the summary
    // is the third label. An unknown code gives a negative result and falls back to the first
    // label.
    int position = Arrays.binarySearch(coordinatesTypeEntryValues, String.valueOf(coordinateFormat.code));
    if (position < 0) {
      position = 0;
    }
    String summary = coordinatesTypeEntries[position];
    coordinatesTypePref.setSummary(summary);
    // The code is also copied as an int under a separate key every time this runs, on resume as
    // well as on change.
    preferences.edit().putInt("decimal_coordinates", coordinatesCode).apply();
    // The logged name is derived from the array position, not from coordinateFormat, so it names
    // the stored format only when positions equal codes.
    String typeName = CoordinateFormat.fromCode(position).name();
    ErrorReporter.getInstance().logTagged("SettingsFragment", "setCoordinatesTypeSummary", "Selected coordinates type: " + typeName);
    logPreference("coordinates_type", typeName);
  }

  private void setMeasureUnitSummary(int measureUnit) {
    // The stored value is used directly as an index, so it must lie within the label array or this
    // throws.
    String measureUnitSummary = measureUnitEntries[measureUnit];
    measureUnitPref.setSummary(measureUnitSummary);
    preferences.edit().putInt("measure_unit", measureUnit).apply();
    DistanceUnit measureUnitValue = DistanceUnit.FACTORY.fromIndex(measureUnit);
    logPreference("measure_unit", measureUnitValue.name());
  }

  private void setMgrsPrecisionSummary(int mgrsPrecision) {
    // Example: a stored value of 5 becomes the string 5 and is found at some position in
    // mgrsPrecisionValues; the label at that same position becomes the summary. A value not in the
    // list gives index -1 and an exception.
    String mgrsPrecisionSummary = mgrsPrecisionEntries[Arrays.asList(mgrsPrecisionValues).indexOf(String.valueOf(mgrsPrecision))];
    mgrsPrecisionPref.setSummary(mgrsPrecisionSummary);
    preferences.edit().putInt("mgrs_precision_pref", mgrsPrecision).apply();
    logPreference("mgrs_precision", mgrsPrecisionSummary);
  }

  private void setMgrsEnabled(int coordinatesCode) {
    // Only the MGRS format uses the precision setting, so the list is greyed out for every other
    // format.
    mgrsPrecisionPref.setEnabled(coordinatesCode == CoordinateFormat.MGRS.code);
  }

  /**
   * The index selects both the displayed label and the TimeReference whose name is logged.
   */
  public void setTimeZoneSummary(int timeZoneIndex) {
    String timeZoneSummary = timeZoneOptions[timeZoneIndex];
    timeZonePref.setSummary(timeZoneSummary);
    preferences.edit().putInt("time_zone_pref", timeZoneIndex).apply();
    String selectedTimeZone = TimeReference.fromCode(timeZoneIndex).name();
    logPreference("time_zone", selectedTimeZone);
  }

  private void logPreference(String key, String value) {
    ErrorReporter.getInstance().logMessage(key, String.valueOf(value));
  }

  /**
   * Android calls this before the new value is saved, which is why the summaries are built from
   * newValue; returning true lets the save go ahead.
   */
  private class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      // The switch is handled first because it delivers a Boolean, which the String cast below
      // would reject.
      if (preference.equals(alwaysShowLocationPref)) {
        // The switch change is accepted at once; a later refusal unchecks it in
        // onRequestPermissionsResult.
        requestLocationPermission();
        return true;
      }
      int preferenceIndex = Integer.valueOf((String) newValue);
      if (preference.equals(coordinatesTypePref)) {
        // Whether the precision list is enabled depends on the new format, so it is updated
        // together with the summary.
        setMgrsEnabled(preferenceIndex);
        setCoordinatesTypeSummary(preferenceIndex);
      } else if (preference.equals(measureUnitPref)) {
        setMeasureUnitSummary(preferenceIndex);
      } else if (preference.equals(mgrsPrecisionPref)) {
        setMgrsPrecisionSummary(preferenceIndex);
      } else if (preference.equals(timeZonePref)) {
        setTimeZoneSummary(preferenceIndex);
      }
      return true;
    }
  }

  private void requestLocationPermission() {
    // The dialog is only requested while fine location is not yet granted; request code 1 ties the
    // answer to the check in onRequestPermissionsResult.
    if (ActivityCompat.checkSelfPermission(getActivity(),
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(getActivity(),
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
          1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != 1) return;
    // An empty result array, as when the request is interrupted, leaves the switch as the user set
    // it.
    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
      alwaysShowLocationPref.setChecked(false);
    }
  }
}
