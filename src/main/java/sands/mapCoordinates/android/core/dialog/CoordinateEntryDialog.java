/*
 * Collects coordinates in one of five formats, checks their ranges and relaunches the hosting
 * activity with a search intent whose query is the formatted text. onCreateDialog loads the
 * default preferences, inflates the view and builds an AlertDialog. Inflation restores the
 * last-used format on the type spinner, binds every field and restores the hemisphere spinners.
 * onResume replaces the OK handler so that failed validation leaves the dialog open. Choosing a
 * format stores it, replaces the format field and shows only that format's layout. prefs must be
 * assigned before inflation, because inflation and every listener read it.
 */
package sands.mapCoordinates.android.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.res.AppResources.Ids;
import sands.mapCoordinates.res.AppResources.Layouts;
import sands.mapCoordinates.res.AppResources.Strings;
import sands.mapCoordinates.res.AppResources.Styles;

/**
 * This dialog is used to enter search queries for various coordinate systems.
 */
public class CoordinateEntryDialog extends DialogFragment {

    /**
     * These strings are the keys actually stored, so renaming them would drop the user's saved
     * hemisphere choices.
     */
    private static final String DEFAULT_LATITDUE_HEMISPHERE_KEY = "default_latitdue_hemisphere_key";
    private static final String DEFAULT_LONGITUDE_HEMISPHERE_KEY = "default_longitude_hemisphere_key";

    /**
     * Default shared preferences, assigned at the start of onCreateDialog and used by the restore
     * code and every selection listener.
     */
    private SharedPreferences prefs;

    /**
     * The DM and DMS spinners for one axis share a single preference key and listener.
     */
    private Spinner dmLatitudeHemisphereSpinner;
    private Spinner dmsLatitudeHemisphereSpinner;

    private Spinner dmLongitudeHemisphereSpinner;
    private Spinner dmsLongitudeHemisphereSpinner;

    /**
     * Creates a new instance of {@link sands.mapCoordinates.android.core.dialog.CoordinateEntryDialog}.
     */
    public static CoordinateEntryDialog newInstance() {
        return new CoordinateEntryDialog();
    }

    /**
     * Only one of these five layouts is visible at a time, as set by showFormatFields.
     */
    private View ddLayout;
    private View dmLayout;
    private View dmsLayout;
    private View mgrsLayout;
    private View utmLayout;

    private Context context;

    /**
     * The format submitSearch builds a query for; it starts from the decimal_coordinates
     * preference and is replaced whenever the type spinner reports a selection.
     */
    private CoordinateFormat format;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = new ContextThemeWrapper(getActivity(), Styles.Theme_AlertDialog);
        int title = Strings.EnterCoordinates;

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        format = CoordinateFormat.fromCode(prefs.getInt("decimal_coordinates", 0));

        // Must come after prefs and format are set, because inflation reads prefs.
        LinearLayout coordinatesView = (LinearLayout) inflateCoordinatesView(context);

        // OK gets a null listener here, because a builder listener would close the dialog on every
        // click; onResume installs the real handler.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title).setView(coordinatesView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The positive button only exists once the dialog has been shown, which has happened by
        // onResume.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitSearch dismisses only when the query passed validation, so invalid input
                // keeps the dialog up with field errors.
                submitSearch();
            }
        });
    }

    private View inflateCoordinatesView(Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View coordinatesView = inflater.inflate(Layouts.dialog_enter_coordinates, null);

            Spinner coordinatesTypeSpinner = (Spinner) coordinatesView.findViewById(Ids.coordinates_type_spinner);
            // this is the default format stored in the preferences
            int defaultFormat = prefs.getInt("decimal_coordinates", 0);
            // for the coordinates entry dialog, we remember the format that user had selected upon previous launch
            int formatNewCode = prefs.getInt("enter_coordinates_type", defaultFormat);
            // A stored code that is negative or at or above the format count falls back to 0, e.g.
            // -1 gives 0.
            int initialSelection = formatNewCode < 0 || formatNewCode >= CoordinateFormat.DD.count ? 0 : formatNewCode;
            coordinatesTypeSpinner.setSelection(initialSelection);
            // Each reported selection stores the position and switches the visible layout through
            // onFormatSelected.
            coordinatesTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    onFormatSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    // do nothing
                }
            });

            // These layouts must be looked up here, before any selection callback reaches
            // showFormatFields.
            ddLayout = coordinatesView.findViewById(Ids.dd_layout);
            dmLayout = coordinatesView.findViewById(Ids.dm_layout);
            dmsLayout = coordinatesView.findViewById(Ids.dms_layout);
            mgrsLayout = coordinatesView.findViewById(Ids.mgrs_layout);
            utmLayout = coordinatesView.findViewById(Ids.utm_layout);

            bindFields(coordinatesView);
            return coordinatesView;
        } catch (Exception ex){
            // The failure is reported and logged, then rethrown, so dialog creation still fails.
            ErrorReporter.getInstance().report(ex, true);
            ErrorReporter.getInstance().logException(ex);
            throw ex;
        }
    }

    /**
     * The spinner position doubles as the stored value and the CoordinateFormat code, so the
     * spinner's entry order must match the format codes.
     */
    private void onFormatSelected(int position) {
        // store format to recover upon the re-launch
        prefs.edit().putInt("enter_coordinates_type", position).apply();

        format = CoordinateFormat.fromCode(position);
        showFormatFields();
    }

    /**
     * The focus listener is attached only to the first field of each format, the one
     * showFormatFields focuses.
     */
    private void bindFields(View coordinatesView) {
        // force the soft input to pop up when a first field gets focus
        final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Every id must exist in the layout, since the fields are used without null checks below.
        latitudeDd = (EditText) coordinatesView.findViewById(Ids.latitude_dd_edit_text);
        longitudeDd = (EditText) coordinatesView.findViewById(Ids.longitude_dd_edit_text);

        latitudeDmDegrees = (EditText) coordinatesView.findViewById(Ids.latitude_dm_degrees_edit_text);
        longitudeDmDegrees = (EditText) coordinatesView.findViewById(Ids.longitude_dm_degrees_edit_text);
        latitudeDmMinutes = (EditText) coordinatesView.findViewById(Ids.latitude_dm_minutes_edit_text);
        longitudeDmMinutes = (EditText) coordinatesView.findViewById(Ids.longitude_dm_minutes_edit_text);

        latitudeDmsDegrees = (EditText) coordinatesView.findViewById(Ids.latitude_dms_degrees_edit_text);
        longitudeDmsDegrees = (EditText) coordinatesView.findViewById(Ids.longitude_dms_degrees_edit_text);
        latitudeDmsMinutes = (EditText) coordinatesView.findViewById(Ids.latitude_dms_minutes_edit_text);
        longitudeDmsMinutes = (EditText) coordinatesView.findViewById(Ids.longitude_dms_minutes_edit_text);
        latitudeDmsSeconds = (EditText) coordinatesView.findViewById(Ids.latitude_dms_seconds_edit_text);
        longitudeDmsSeconds = (EditText) coordinatesView.findViewById(Ids.longitude_dms_seconds_edit_text);

        mgrsEditText = (EditText) coordinatesView.findViewById(Ids.mgrs_edit_text_id);
        utmEditText = (EditText) coordinatesView.findViewById(Ids.utm_edit_text_id);

        // Restoring selects the southern or western entry only when the stored flag is false; the
        // listeners attached afterwards write later choices back.
        setupHemisphereSpinners(coordinatesView);


        latitudeDd.setOnFocusChangeListener(focusChangeListener);
        latitudeDmDegrees.setOnFocusChangeListener(focusChangeListener);
        latitudeDmsDegrees.setOnFocusChangeListener(focusChangeListener);
        mgrsEditText.setOnFocusChangeListener(focusChangeListener);
        utmEditText.setOnFocusChangeListener(focusChangeListener);
    }

    private EditText latitudeDd;
    private EditText longitudeDd;
    private EditText latitudeDmDegrees;
    private EditText longitudeDmDegrees;
    private EditText latitudeDmMinutes;
    private EditText longitudeDmMinutes;
    private EditText latitudeDmsDegrees;
    private EditText longitudeDmsDegrees;
    private EditText latitudeDmsMinutes;
    private EditText longitudeDmsMinutes;
    private EditText latitudeDmsSeconds;
    private EditText longitudeDmsSeconds;
    private EditText mgrsEditText;
    private EditText utmEditText;

    private void setupHemisphereSpinners(View coordinatesView) {
        dmLatitudeHemisphereSpinner = (Spinner) coordinatesView.findViewById(Ids.dm_latitude_hemisphere_spinner);
        dmLongitudeHemisphereSpinner = (Spinner) coordinatesView.findViewById(Ids.dm_longitude_hemisphere_spinner);
        dmsLatitudeHemisphereSpinner = (Spinner) coordinatesView.findViewById(Ids.dms_latitude_hemisphere_spinner);
        dmsLongitudeHemisphereSpinner = (Spinner) coordinatesView.findViewById(Ids.dms_longitude_hemisphere_spinner);

        restoreLatitudeHemisphere();
        restoreLongitudeHemisphere();

        setupLatitudeHemisphereListener();
        setupLongitudeHemisphereListener();
    }

    /**
     * Position 0 is stored as true, any other position as false; either DM or DMS selection
     * updates the shared default used on the next launch.
     */
    private void setupLatitudeHemisphereListener() {
        AdapterView.OnItemSelectedListener listener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isN = position == 0;
                prefs.edit().putBoolean(DEFAULT_LATITDUE_HEMISPHERE_KEY, isN).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        };
        dmLatitudeHemisphereSpinner.setOnItemSelectedListener(listener);
        dmsLatitudeHemisphereSpinner.setOnItemSelectedListener(listener);
    }

    private void setupLongitudeHemisphereListener() {
        AdapterView.OnItemSelectedListener listener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isE = position == 0;
                prefs.edit().putBoolean(DEFAULT_LONGITUDE_HEMISPHERE_KEY, isE).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        };
        dmLongitudeHemisphereSpinner.setOnItemSelectedListener(listener);
        dmsLongitudeHemisphereSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * An absent key reads as true, so on first launch both spinners keep index 0.
     */
    private void restoreLatitudeHemisphere() {
        boolean isDefaultN = prefs.getBoolean(DEFAULT_LATITDUE_HEMISPHERE_KEY, true);

        final int S_INDEX = 1;
        if (!isDefaultN) {
            dmLatitudeHemisphereSpinner.setSelection(S_INDEX);
            dmsLatitudeHemisphereSpinner.setSelection(S_INDEX);
        }
    }

    private void restoreLongitudeHemisphere() {
        boolean isDefaultE = prefs.getBoolean(DEFAULT_LONGITUDE_HEMISPHERE_KEY, true);

        final int W_INDEX = 1;
        if (!isDefaultE) {
            dmLongitudeHemisphereSpinner.setSelection(W_INDEX);
            dmsLongitudeHemisphereSpinner.setSelection(W_INDEX);
        }
    }

    /**
     * The literal "error" marks failed validation; a format matching no case leaves the query
     * empty, and that empty query is still submitted.
     */
    private void submitSearch() {
        String query = "";
        switch (format) {
            case DD:
                query = buildDdQuery();
                break;
            case DM:
                query = buildDmQuery();
                break;
            case DMS:
                query = buildDmsQuery();
                break;
            case MGRS:
                // MGRS and UTM text is passed through without checks, blank or not.
                query = mgrsText();
                break;
            case UTM:
                query = utmText();
                break;
            default:
                break;
        }

        if (!"error".equals(query)) {
            Activity mainActivity = getActivity();
            // The intent targets the host activity's own class, which is expected to handle
            // ACTION_SEARCH with the QUERY extra.
            Intent displayCoordinatesIntent = new Intent(mainActivity, mainActivity.getClass());
            displayCoordinatesIntent.setAction(Intent.ACTION_SEARCH);
            displayCoordinatesIntent.putExtra(SearchManager.QUERY, query);
            startActivity(displayCoordinatesIntent);

            // Reached only on success; on failure setError markers stay on the offending fields.
            dismiss();
        }
    }

    /**
     * Blank fields count as "0", so an empty form submits "0,0".
     */
    private String buildDdQuery() {
        String latitude = textOrZero(latitudeDd);
        String longitude = textOrZero(longitudeDd);
        String query = latitude + "," + longitude;

        // The longitude check runs even after the latitude fails, so both fields can show errors
        // at once.
        if (isDegreeOutOfRange(latitude, true)) {
            query = "error";
            latitudeDd.setError("-90 < D < 90");
        }

        if (isLongitudeOutOfRange(longitude)) {
            query = "error";
            longitudeDd.setError("-180 < D < 180");
        }

        return query;
    }

    private String buildDmQuery() {
        String latitudeDegrees = textOrZero(latitudeDmDegrees);
        String latitudeMinutes = textOrZero(latitudeDmMinutes);
        String longitudeDegrees = textOrZero(longitudeDmDegrees);
        String longitudeMinutes = textOrZero(longitudeDmMinutes);

        Object latitudeHemiphere = dmLatitudeHemisphereSpinner.getSelectedItem();
        Object longitudeHemiphere = dmLongitudeHemisphereSpinner.getSelectedItem();

        // The selected item's string form leads each part: hemisphere label H, degrees 45 and
        // minutes 30 give H45°30'.
        String latitude = latitudeHemiphere + latitudeDegrees + '\u00b0' + latitudeMinutes + "'";
        String longitude = longitudeHemiphere + longitudeDegrees + '\u00b0' + longitudeMinutes + "'";
        String query = latitude + "," + longitude;

        // The degree text is range-checked with signs allowed, in addition to the hemisphere
        // chosen on the spinner.
        if (isDegreeOutOfRange(latitudeDegrees, true)) {
            query = "error";
            latitudeDmDegrees.setError("-90 < D < 90");
        }

        if (isMinutesOutOfRange(latitudeMinutes)) {
            query = "error";
            latitudeDmMinutes.setError("0 < M < 60");
        }

        if (isLongitudeOutOfRange(longitudeDegrees)) {
            query = "error";
            longitudeDmDegrees.setError("-180 < D < 180");
        }

        if (isMinutesOutOfRange(longitudeMinutes)) {
            query = "error";
            longitudeDmMinutes.setError("0 < M < 60");
        }

        return query;
    }

    private String buildDmsQuery() {
        String latitudeDegrees = textOrZero(latitudeDmsDegrees);
        String latitudeMinutes = textOrZero(latitudeDmsMinutes);
        String latitudeSeconds = textOrZero(latitudeDmsSeconds);

        String longitudeDegrees = textOrZero(longitudeDmsDegrees);
        String longitudeMinutes = textOrZero(longitudeDmsMinutes);
        String longitudeSeconds = textOrZero(longitudeDmsSeconds);

        Object latitudeHemiphere = dmsLatitudeHemisphereSpinner.getSelectedItem();
        Object longitudeHemiphere = dmsLongitudeHemisphereSpinner.getSelectedItem();

        // Same as DM with seconds appended: H, 45, 30 and 15 give H45°30'15".
        String latitude = latitudeHemiphere + latitudeDegrees + '\u00b0' + latitudeMinutes + "'" + latitudeSeconds + "\"";
        String longitude = longitudeHemiphere + longitudeDegrees + '\u00b0' + longitudeMinutes + "'" + longitudeSeconds + "\"";
        String query = latitude + "," + longitude;

        if (isDegreeOutOfRange(latitudeDegrees, true)) {
            query = "error";
            latitudeDmsDegrees.setError("-90 < D < 90");
        }

        if (isMinutesOutOfRange(latitudeMinutes)) {
            query = "error";
            latitudeDmsMinutes.setError("0 < M < 60");
        }

        // Seconds share the minutes rule: 0 up to but not including 60.
        if (isMinutesOutOfRange(latitudeSeconds)) {
            query = "error";
            latitudeDmsSeconds.setError("0 < S < 60");
        }

        if (isLongitudeOutOfRange(longitudeDegrees)) {
            query = "error";
            longitudeDmsDegrees.setError("-180 < D < 180");
        }

        if (isMinutesOutOfRange(longitudeMinutes)) {
            query = "error";
            longitudeDmsMinutes.setError("0 < M < 60");
        }

        if (isMinutesOutOfRange(longitudeSeconds)) {
            query = "error";
            longitudeDmsSeconds.setError("0 < S < 60");
        }

        return query;
    }

    private String mgrsText() {
        return mgrsEditText.getText().toString();
    }

    private String utmText() {
        return utmEditText.getText().toString();
    }

    /**
     * Hiding all five first makes the switch independent of the previous format; focusing the
     * first field triggers the listener that raises the soft keyboard.
     */
    private void showFormatFields() {
        ddLayout.setVisibility(View.GONE);
        dmLayout.setVisibility(View.GONE);
        dmsLayout.setVisibility(View.GONE);
        mgrsLayout.setVisibility(View.GONE);
        utmLayout.setVisibility(View.GONE);
        switch (format) {
            case DD:
                ddLayout.setVisibility(View.VISIBLE);
                latitudeDd.requestFocus();
                break;
            case DM:
                dmLayout.setVisibility(View.VISIBLE);
                latitudeDmDegrees.requestFocus();
                break;
            case DMS:
                dmsLayout.setVisibility(View.VISIBLE);
                latitudeDmsDegrees.requestFocus();
                break;
            case MGRS:
                mgrsLayout.setVisibility(View.VISIBLE);
                mgrsEditText.requestFocus();
                break;
            case UTM:
                utmLayout.setVisibility(View.VISIBLE);
                utmEditText.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Only an exactly empty field becomes "0"; whitespace is kept, fails parsing and is reported
     * as out of range.
     */
    private String textOrZero(EditText editText) {
        String text = editText.getText().toString();
        return text.isEmpty() ? "0" : text;
    }

    private boolean isLongitudeOutOfRange(String longitude) {
        return isDegreeOutOfRange(longitude, false);
    }

    /**
     * Unparseable text is out of range. A negative value only has a lower bound and a non-negative
     * value only an upper one. For latitude, -90 fails against -89.999999, -89.5 passes, 45 passes
     * against 90, and 90 fails. Longitude uses 180 the same way.
     */
    private boolean isDegreeOutOfRange(String degreesText, boolean isLatitude) {
        double degrees;
        try {
            degrees = Double.parseDouble(degreesText);
        } catch (NumberFormatException ex) {
            return true;
        }

        double left = 0;
        double right = 0;
        if (degrees < 0) {
            left = isLatitude ? -89.999999 : -179.999999;
        } else {
            right = isLatitude ? 90 : 180;
        }

        return degrees < left || degrees >= right;
    }

    /**
     * Unparseable text is out of range; otherwise 0 to just under 60 passes, e.g. 59.5 passes and
     * 60 fails.
     */
    private boolean isMinutesOutOfRange(String minutesText) {
        double minutes;
        try {
            minutes = Double.parseDouble(minutesText);
        } catch (NumberFormatException ex) {
            return true;
        }
        return minutes < 0 || minutes >= 60;
    }

}
