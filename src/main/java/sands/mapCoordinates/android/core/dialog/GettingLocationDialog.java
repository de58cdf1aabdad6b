/*
 * Shows a blocking "getting location" message as an alert dialog whose text is a string resource
 * id given at creation. newInstance stores that id in the fragment arguments and marks the
 * fragment retained and non-cancelable. onCreateDialog inflates a themed custom layout and fills
 * its text view from that argument. onDestroyView keeps the retained dialog from being dismissed
 * along with its view.
 */
package sands.mapCoordinates.android.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import sands.mapCoordinates.res.AppResources;

public class GettingLocationDialog extends DialogFragment {

    /**
     * The back key and outside touches cannot close this dialog, so the caller must dismiss it
     * itself; retaining the instance keeps the same fragment across configuration changes.
     */
    public static GettingLocationDialog newInstance(int textResId){
        GettingLocationDialog newDialog = new GettingLocationDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("dialog_text_tag", textResId);
        newDialog.setArguments(arguments);
        newDialog.setRetainInstance(true);
        newDialog.setCancelable(false);
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme wrapper affects only the inflated custom view; the builder below uses the
        // plain activity context.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), AppResources.Styles.Theme_AlertDialog));
        View dialogView = inflater.inflate(AppResources.Layouts.dialog_getting_location, null);
        TextView messageTxtView = (TextView) dialogView.findViewById(AppResources.Ids.message_textView);
        // The int overload of setText treats the stored value as a string resource id.
        messageTxtView.setText(getArguments().getInt("dialog_text_tag"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message so the retained dialog is not dismissed with the view
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
