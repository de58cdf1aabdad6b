package sands.mapCoordinates.android.appinit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import sands.mapCoordinates.android.AnalyticsTrackers;
import sands.mapCoordinates.android.core.ErrorReporter;

/**
 * The app's error reporter: starts the analytics trackers, writes messages, events and exceptions
 * to the log, and shows alerts as a toast on the main thread.
 */
public class AppInitializer extends ErrorReporter {

    private static final String TAG = "ss_AppInitializer";

    private Context context;

    public AppInitializer(Context context) {
        super(context);
    }

    @Override
    protected void initialize(Context context) {
        this.context = context.getApplicationContext();
        AnalyticsTrackers.initialize(context);
    }

    @Override
    protected void showAlert(final String text, boolean isCrashlytics) {
        Log.e(TAG, text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, Html.fromHtml(text), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void logMessage(String eventType, String event) {
        Log.i(TAG, eventType + ": " + event);
    }

    @Override
    public void logException(Throwable exception) {
        Log.e(TAG, "exception", exception);
    }

    @Override
    public void logTagged(String page, String event, String action) {
        Log.i(TAG, page + " / " + event + " / " + action);
    }
}
