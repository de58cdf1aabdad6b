/*
 * Shows an edit dialog for a place's alias and description, and lets the user turn off future
 * showings with a checkbox. newInstance puts the place in the fragment arguments and keeps the
 * callback only in memory. onCreateDialog reads the place back, finds or creates the two text
 * fields, prefills them and wires the buttons. OK writes the entered text into the place and then
 * either passes the place to the callback or updates the history store directly. Both buttons then
 * store the checkbox state in the show-alias-dialog preference.
 */
package sands.mapCoordinates.android.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.res.AppResources;

/**
 * A dialog that lets the user input alias name and description for a place.
 */
public class AliasEditDialog extends DialogFragment {

    /**
     * Held only in this instance and never put in the arguments bundle, so a fragment recreated by
     * the system after a configuration change has no callback; its OK button then saves the edit
     * to the history store itself.
     */
    private Callback callback;

    /**
     * Receives the same Place object whose alias and description have just been replaced with the
     * entered text.
     */
    public interface Callback {
        void onLocationEdited(Place pl);
    }

    /**
     * Creates an instance of {@link sands.mapCoordinates.android.core.dialog.AliasEditDialog}.
     * @param pl The Place to edit.
     * @param callback The callback to notify once the place was edited.
     */
    public static AliasEditDialog newInstance(Place pl, Callback callback) {
        AliasEditDialog frag = new AliasEditDialog();
        Bundle args = new Bundle();
        // The key, including its space, must match the one read in onCreateDialog; the place
        // travels in the arguments bundle, so a recreated fragment still has it.
        args.putParcelable("ss_location_ attr", pl);
        frag.setArguments(args);
        frag.setCallback(callback);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, AppResources.Styles.Theme_AlertDialog);
        // A missing key makes the cast yield null, which the check below handles.
        final Place pl = (Place) getArguments().get("ss_location_ attr");
        // onCreateDialog must still return a Dialog, so with no place the fragment dismisses
        // itself and returns an empty themed one.
        if (pl == null){
            this.dismiss();
            return new Dialog(ctw);
        }
        
        LayoutInflater inflater = LayoutInflater.from(ctw);
        LinearLayout dialogViewContainer = (LinearLayout) inflater.inflate(AppResources.Layouts.dialog_with_never_show_again, null);
        
        final EditText descriptionEditText;
        // The layout's own field is used if it has one; otherwise a three-line field with the
        // expected id is built and inserted at the top of the container.
        EditText descriptionFromLayout = (EditText) dialogViewContainer.findViewById(AppResources.Ids.description_edit_text);
        if (descriptionFromLayout != null){
            descriptionEditText = descriptionFromLayout;
        } else {
            descriptionEditText = new EditText(ctw);
            descriptionEditText.setId(AppResources.Ids.description_edit_text);
            descriptionEditText.setHint(AppResources.Strings.description);
            descriptionEditText.setLines(3);
            dialogViewContainer.addView(descriptionEditText, 0);
        }
        
        final EditText aliasEditText;
        // Inserted at index 0 after the description field, so a created alias field ends up above
        // the description.
        EditText aliasFromLayout = (EditText) dialogViewContainer.findViewById(AppResources.Ids.alias_edit_text);
        if (aliasFromLayout != null){
            aliasEditText = aliasFromLayout;
        } else {
            aliasEditText = new EditText(ctw);
            aliasEditText.setId(AppResources.Ids.alias_edit_text);
            aliasEditText.setHint(AppResources.Strings.alias);
            dialogViewContainer.addView(aliasEditText, 0);
        }
        
        // getAlias and getDescription must not return null here, since length() is taken to put
        // the cursor after the prefilled text.
        String curAlias = pl.getAlias();
        aliasEditText.setText(curAlias);
        aliasEditText.setSelection(curAlias.length());

        String curDesc = pl.getDescription();
        descriptionEditText.setText(curDesc);
        descriptionEditText.setSelection(curDesc.length());
        
        final CheckBox neverShowAgain = (CheckBox)dialogViewContainer.findViewById(AppResources.Ids.never_show_again_checkbox_id);
        // The checkbox must exist in the layout; it starts checked when the preference currently
        // hides this dialog.
        neverShowAgain.setChecked(!AppPreferences.isShowAliasDialog());
        
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(AppResources.Strings.edit);
        b.setView(dialogViewContainer)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pl.setAlias(aliasEditText.getText().toString());
                    pl.setDescription(descriptionEditText.getText().toString());
                    if (callback != null) {
                        callback.onLocationEdited(pl);
                        // Clearing the callback means a second OK on this instance falls through
                        // to the history store instead of notifying again.
                        setCallback(null);
                    } else {
                        // The activity is looked up at click time rather than captured, so the
                        // current host is used.
                        HistoryStore.updateEntry(getActivity(), pl);
                    }
                    updateShowAliasDialog(neverShowAgain.isChecked());
                }
            }).setNegativeButton(AppResources.Strings.location_skip, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateShowAliasDialog(neverShowAgain.isChecked());
            }
            
        });
        return b.create();
    
    }
    
    /**
     * A checked box stores false (hide) and an unchecked box stores true; any exception from the
     * preference write is caught here, so a button click does not propagate it.
     */
    private void updateShowAliasDialog (boolean isHideDialog){
        try{
            if (isHideDialog){
                hideAliasDialog();
            } else {
                showAliasDialog();
            }
        } catch (Exception ex){
            
        }
    }
    
    private void hideAliasDialog(){
        AppPreferences.getInstance().putBoolean(AppResources.Strings.key_show_alias_dialog, false);
    }
    
    private void showAliasDialog(){
        AppPreferences.getInstance().putBoolean(AppResources.Strings.key_show_alias_dialog, true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
