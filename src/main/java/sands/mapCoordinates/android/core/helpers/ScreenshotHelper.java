package sands.mapCoordinates.android.core.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.res.AppResources;

/**
 * Saves a screenshot by running screencap through a root shell; only works when the user enabled
 * the preference and the device is rooted.
 */
public class ScreenshotHelper {

    /**
     * Fixed file name, so each screenshot overwrites the previous one.
     */
    public static final String screenshotPath = Environment.getExternalStorageDirectory() +
            File.separator + "mapScreen" + ".png";

    /**
     * Takes a screenshot and saves it to {@link #screenshotPath screenshotPath}.
     *
     * @param context A valid Context for accessing shared preferences.
     * @return {@code true}, if the screenshot has been successfully taken, {@code false} otherwise.
     */
    public static boolean takeScreenshot(final Context context) {
        final OutputStream outputStream;
        final Process shell = openRootShell(context);
        if (shell == null) {
            return false;
        }
        try {
            outputStream = shell.getOutputStream();
            String command = "/system/bin/screencap -p " + screenshotPath;
            outputStream.write(command.getBytes("ASCII"));
            outputStream.flush();
            // Closing the shell's stdin ends su's input so it exits after running the command;
            // without it waitFor would block.
            outputStream.close();
            // su exits with a non-zero code when root is denied or screencap fails.
            return shell.waitFor() == 0;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Process openRootShell(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both the preference (default false) and root are required; either missing yields null
        // and no process is started.
        if (!prefs.getBoolean(context.getString(AppResources.Strings.key_screenshot_share), false) ||
                !AppUtils.isRooted())
            return null;
        try {
            return Runtime.getRuntime().exec("su");
        } catch (final IOException ignored) {}
        return null;
    }
}
