/*
 * Keeps one process-wide instance bound to the application context; initialize may run only once,
 * and a second call throws IllegalStateException.
 */
package sands.mapCoordinates.android;

import android.content.Context;

public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        this.appContext = context.getApplicationContext();
    }

    synchronized public static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

}
