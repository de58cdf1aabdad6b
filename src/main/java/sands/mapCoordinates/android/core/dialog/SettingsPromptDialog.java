package sands.mapCoordinates.android.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.res.AppResources;

/**
 * This DialogFragment asks the user if they would like to go to 
 * the settings page. An action can be given to specify which
 * settings page the user will be redirected to.
 * 
 */
public class SettingsPromptDialog extends DialogFragment {
	
	/**
	 * Creates an instance of {@link SettingsPromptDialog}.
	 * 
	 * @param title The resource ID of the title of the dialog
	 * @param message The resources ID of the message of the dialog
	 * @param action The intent action to be started if "Settings" is selected. 
	 * @return an instance of {@link SettingsPromptDialog}
	 */
	public static SettingsPromptDialog newInstance(int title, int message, String action){
		SettingsPromptDialog dialog = new SettingsPromptDialog();
		Bundle args = new Bundle();
		// Title and message are always stored, so both must be valid resource ids; the dialog does
		// not skip missing ones.
		args.putInt("message", message);
		args.putInt("title", title);
		args.putString("action", action);
		dialog.setArguments(args);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(AppResources.Strings.Settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // The settings intent is built from the stored action string when the
					    // button is pressed.
					    Intent intent = new Intent(getArguments().getString("action"));
					    Activity mainActivity = SettingsPromptDialog.this.getActivity();
					    // Checks that some activity can handle the intent before starting it, so
					    // an unknown action shows a short toast instead of throwing
					    // ActivityNotFoundException.
					    if (intent.resolveActivity(mainActivity.getPackageManager()) != null){
						    mainActivity.startActivityForResult(intent, 0);
					    } else {
					    	CharSequence text = "N/A";
					    	int duration = Toast.LENGTH_LONG;
					    	Toast toast = Toast.makeText(mainActivity, text, duration);
					    	toast.show();
					    }
					}
				})
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//do nothing
					}
				}).create();
	}
	@Override
	public void show(FragmentManager manager, String tag){
		// Returns early if this instance is already attached, so a repeated call does not add the
		// fragment twice.
		if (isAdded()) { //was launched already
			return;
		}
		// Exceptions from showing, for example after the host state is saved, are reported as
		// non-fatal instead of crashing.
		try {
			super.show(manager, tag);
		} catch (Exception ex){
			ErrorReporter.getInstance().report(ex, false);
		}
	}
}
