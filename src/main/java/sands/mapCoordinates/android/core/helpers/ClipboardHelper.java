package sands.mapCoordinates.android.core.helpers;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import sands.mapCoordinates.res.AppResources;

/**
 * Static helpers that put plain text on the system clipboard and confirm the result with a toast.
 */
public class ClipboardHelper {

    /**
     * Copies the passed string to the clipboard indicating that it is an address.
     *
     * @param context     A valid Context for accessing system services.
     * @param addressText The string that should be copied to the clipboard. (e.g.: "Bradenburg Gate, Berlin, Germany")
     */
    public static void copyAddress(final Context context, final String addressText) {
        copyToClipboard(context, context.getString(AppResources.Strings.address), addressText);
    }

    /**
     * Copies the passed string to the clipboard.
     *
     * @param context  A valid Context for accessing system services.
     * @param infoText The string that should be copied to the clipboard.
     */
    public static void copyText(final Context context, final String infoText) {
        // An empty label makes the confirmation toast show the copied_to_clipboard text with an
        // empty label.
        copyToClipboard(context, "", infoText);
    }

    /**
     * Copies the passed string to the clipboard indicating that it is an altitude value.
     *
     * @param context      A valid Context for accessing system services.
     * @param altitudeText The string that should be copied to the clipboard. (e.g.: "Altitude: 283")
     */
    public static void copyAltitude(final Context context, final String altitudeText) {
        copyToClipboard(context, context.getString(AppResources.Strings.altitude_colon), altitudeText);
    }

    /**
     * The label is also passed into the confirmation toast, so it should be user-readable text,
     * not an internal tag.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(final Context context, final String label, final String text) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText(label, text);
        // A SecurityException from setPrimaryClip is caught and shown as a long toast, so callers
        // never see it thrown; other failures propagate.
        try {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(AppResources.Strings.copied_to_clipboard, label), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "Security Exception. Copy to clipboard failed.", Toast.LENGTH_LONG).show();
        }
    }
}
