package sands.mapCoordinates.android.core.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.res.AppResources;

/**
 * Shows a dialog asking a user if they would like to
 * go to Settings page to enable location detection based
 * on GPS and Network if applicable.
 * Makes the best effort to present the information detailed
 * enough for a given Android version.
 * 
 */
public class LocationSettingsDialog extends DialogFragment {

	private static final String TITLE_RES_ID_ATTR = "title_res_id_attr";
	private static final String SHOW_DONT_ASK_AGAIN_ATTR = "show_dont_ask_again_attr";
	private static final String EVENT_GET_CURRENT_LOCATION = "GetCurrentLocation";
	/**
	 * This key is written to the activity's private preferences, read with
	 * getPreferences(MODE_PRIVATE), not to the default shared preferences.
	 */
	private static final String SHOW_GPS_OFF_DIALOG = "show_gps_off_dialog";

	/**
	 * Creates a new instance of {@link LocationSettingsDialog}
	 * 
	 * @param titleResId title string resource id
	 * @param showNeverAskAgain whether to show the 'never show again' checkbox
	 *
	 */
	public static LocationSettingsDialog newInstance (int titleResId, boolean showNeverAskAgain){
		Bundle bundle = new Bundle ();
		bundle.putInt(TITLE_RES_ID_ATTR, titleResId);
		bundle.putBoolean(SHOW_DONT_ASK_AGAIN_ATTR, showNeverAskAgain);

		LocationSettingsDialog dlg = new LocationSettingsDialog ();
		dlg.setArguments(bundle);
		return dlg;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Bundle args = getArguments();
		int titleResId = args.getInt(TITLE_RES_ID_ATTR);
		boolean showNeverAskAgain = args.getBoolean(SHOW_DONT_ASK_AGAIN_ATTR);
		
		// High-accuracy mode text is the default; below KitKat it is replaced by the GPS and
		// location-provider text.
		int providersDescriptionId = AppResources.Strings.high_accuracy_mode;
		
		FragmentActivity activity = getActivity();

		//inflate a dialog view
		View dialogViewContainer = LayoutInflater.from(new ContextThemeWrapper(activity, AppResources.Styles.Theme_AlertDialog))
						.inflate(AppResources.Layouts.dialog_with_never_show_again, null);
		
		//bind 'do not ask again' flag
		final CheckBox neverShowAgain = (CheckBox) dialogViewContainer.findViewById(AppResources.Ids.never_show_again_checkbox_id);
		
		//get title, message and provider description
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			providersDescriptionId = AppResources.Strings.gps_and_google_location_providers;
		}
		
		String providersDescription = activity.getString(providersDescriptionId);
		String message = activity.getString(AppResources.Strings.location_instructions, providersDescription);	
		// The message resource holds HTML markup, so it is turned into styled text before display.
		Spanned msgSpanned = Html.fromHtml(message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The checkbox view is inflated whether or not it is attached. When it is not shown, it
		// stays unchecked and both buttons skip suppressing the prompt.
		if (showNeverAskAgain) {
			builder.setView(dialogViewContainer);
		}
		// redirect to location settings
		builder.setTitle(titleResId)
			.setMessage(msgSpanned)
			.setPositiveButton(AppResources.Strings.Settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (neverShowAgain.isChecked()) {
						// The checkbox state is saved before the settings screen opens, so it
						// takes effect even if opening the screen fails.
						suppressGpsOffPrompt ();
					}
					
					try {
						final Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(viewIntent);
					} catch (ActivityNotFoundException ex){
						ErrorReporter.getInstance().logTagged(EVENT_GET_CURRENT_LOCATION, getTag(), "Can't find Location Settings source");
					}
				}
			}).setNegativeButton(AppResources.Strings.location_skip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					boolean isChecked = neverShowAgain.isChecked();
					ErrorReporter.getInstance().logTagged(EVENT_GET_CURRENT_LOCATION, getTag(), "Skip - neverShowAgain: " + isChecked);
					if (isChecked){
						suppressGpsOffPrompt();
					}
				}
			});

		return builder.create();
	}
	private void suppressGpsOffPrompt (){
		getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(SHOW_GPS_OFF_DIALOG, false).apply();
	}

}
