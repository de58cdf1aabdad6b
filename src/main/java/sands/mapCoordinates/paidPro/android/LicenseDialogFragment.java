/*
 * Builds the non-cancelable dialog shown when the license check fails, for MainProActivity only.
 * The error code travels in the fragment arguments; the value 291 gives a retry dialog whose
 * button starts the license check again, and any other value gives a buy dialog that opens the
 * app's store page. The quit button finishes the activity.
 */
package sands.mapCoordinates.paidPro.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import sands.mapCoordinates.android.paidPro.R;

/**
 * To be used within {@link MainProActivity}
 * {@link #newInstance(int)} for creating new Object instances
 */
public class LicenseDialogFragment extends DialogFragment {

  public static LicenseDialogFragment newInstance(int errorCode) {
    LicenseDialogFragment fragment = new LicenseDialogFragment();
    Bundle bundle = new Bundle();
    // Arguments are kept when the fragment is recreated, so onCreateDialog reads the code back
    // from them.
    bundle.putInt("license_dialog_validation_tag", errorCode);
    fragment.setArguments(bundle);
    // Back presses and outside taps cannot dismiss it, so the user has to pick a button.
    fragment.setCancelable(false);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    final int validationTag = arguments.getInt("license_dialog_validation_tag");
    boolean isRetryDialog = false;
    if (validationTag == 291) {
      isRetryDialog = true;
    }
    int buttonResId = R.string.buy_button;
    int bodyResId = R.string.unlicensed_dialog_body;
    if (isRetryDialog) {
      buttonResId = R.string.retry_button;
      bodyResId = R.string.unlicensed_dialog_retry_body;
    }

    // The anonymous listener can only use a final local, hence this copy.
    final boolean finalIsRetryDialog = isRetryDialog;
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.unlicensed_dialog_title)
        .setMessage(bodyResId)
        .setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The cast needs the host to be MainProActivity; any other host throws
            // ClassCastException.
            final MainProActivity proActivity = (MainProActivity) getActivity();
            if (finalIsRetryDialog) {
              proActivity.saveFirstRunTimestamp();
            } else {
              Intent marketIntent = new Intent(Intent.ACTION_VIEW);
              // The store page is addressed by this app's own package name.
              marketIntent.setData(Uri.parse("market://details?id=" + proActivity.getPackageName()));
              startActivity(marketIntent);
            }
          }
        })
        .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ((MainProActivity) getActivity()).initLocation();
          }
        });
    return builder.create();
  }
}
