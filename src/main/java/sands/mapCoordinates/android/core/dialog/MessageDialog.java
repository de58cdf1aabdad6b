package sands.mapCoordinates.android.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This DialogFragment is used to present simple messages using
 * basic Android UI.
 */
public class MessageDialog extends DialogFragment {
    /**
     * Held only in this instance and not stored in the arguments, so it is null after the system
     * recreates the fragment.
     */
    private DialogInterface.OnClickListener listener;
    
    /** 
     * Creates an instance of {@link MessageDialog} without a title,
     * with the message, positive and negative button labels specified.
     *  
     * @param message the resource id of the message
     * @param positive the resource id of the positive button label
     * @param negative the resource id of the negative button label
     * @param listener the listener to call when a button is clicked
     * @return the newly created {@link MessageDialog} instance
     */
    public static MessageDialog newInstance(int message, int positive, int negative, DialogInterface.OnClickListener listener){
        // A title of -1 means the title is left out.
        return newInstance(-1, message, positive, negative, listener);
    }
    
    /**
     * Creates an instance of {@link MessageDialog} with all
     * possible dialog elements specified; use -1 to omit an element.
     * 
     * @param title the resource id of the title
     * @param message the resource id of the message
     * @param positive the resource id of the positive button label
     * @param negative the resource id of the negative button label
     * @param listener the listener to call when a button is clicked
     * @return the newly created {@link MessageDialog} instance
     */
    public static MessageDialog newInstance(int title, int message, int positive, int negative, DialogInterface.OnClickListener listener){
       Bundle bundle = new Bundle();
       // An element passed as -1 is not written to the bundle, and getInt then returns 0 for it;
       // onCreateDialog treats 0 as absent. So both -1 and 0 leave an element out.
       if (title != -1)
           bundle.putInt("title", title);
       if (message != -1)
           bundle.putInt("message", message);
       if (positive != -1)
           bundle.putInt("positiveButton", positive);
       if (negative != -1)
           bundle.putInt("negativeButton", negative);
       MessageDialog dialog = new MessageDialog();
       dialog.setListener(listener);
       dialog.setArguments(bundle);
       return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        
        // A missing key reads as 0, which skips that element; a button with no label id is never
        // added.
        int id = args.getInt("title");
        if (id != 0)
            builder.setTitle(id);
        
        id = args.getInt("message");
        if (id != 0)
            builder.setMessage(id);
        
        id = args.getInt("positiveButton");
        if (id != 0)
            builder.setPositiveButton(id, listener);
        
        id = args.getInt("negativeButton");
        if (id != 0)
            builder.setNegativeButton(id, listener);
        
        return builder.create();
    }
    /**
     * Specify the callback to be called, when the dialog's button is clicked.
     *  
     * @param listener(OnClickListener) callback to be assigned if the button is clicked
     */
    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

}
