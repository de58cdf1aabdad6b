/*
 * Builds a titled alert with OK and Cancel buttons from two strings kept in the fragment
 * arguments, so the text is rebuilt the same way when the fragment is recreated. Button presses
 * are forwarded to optional listeners held in plain fields. Each listener is called at most once,
 * because it is cleared after it runs. Fields are not part of the arguments, so a fragment
 * recreated by the framework has null listeners and its buttons only close the dialog. show guards
 * against adding the fragment twice and reports any failure instead of throwing.
 */
package sands.mapCoordinates.android.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import sands.mapCoordinates.android.core.ErrorReporter;

/*
 Simple AlertDialog
 Usage:
 * (1)
 newInstance(title, msg).show(getSupportFragmentManager(), tag)

 * (2)
 MessageDialogFragment msgDialog = newInstance(title, msg);
 msgDialog.setPositiveListener(listener);
 msgDialog.show(getSupportFragmentManager(), tag)
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Held only in memory and set to null after its first call, so a second OK needs a new
     * setPositiveListener call.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * The strings go into the arguments bundle rather than fields so onCreateDialog can read them
     * again after the fragment is recreated.
     */
    public static MessageDialogFragment newInstance(String titleStr, String messageStr) {
        MessageDialogFragment newDialog = new MessageDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("message", messageStr);
        arguments.putString("title", titleStr);
        newDialog.setArguments(arguments);

        return newDialog;
    }

    /**
     * Creates a new message dialog.
     *
     * @param savedInstanceState Unused
     * @return The new message dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title and message are read back from the arguments on every creation, for example after
        // a rotation.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, which);
                            // Clearing the field makes the forwarded call happen at most once and
                            // drops the reference to the listener.
                            positiveListener = null;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                            // Like the OK handler, this runs the listener at most once and then
                            // clears it.
                            negativeListener = null;
                        }
                    }
                })
                .create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment that is already added would make the framework throw on a second show, so the
        // call is ignored instead.
        if (isAdded()) return;

        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // Failures, such as an IllegalStateException after the activity saved its state, are
            // reported with the flag false and the dialog is simply not shown.
            ErrorReporter.getInstance().report(e, false);
        }
    }

    /**
     * Sets a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param listener The {@link DialogInterface.OnClickListener}  to use.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        // Takes effect for the next OK press; passing null makes OK only close the dialog.
        positiveListener = listener;
    }

}
