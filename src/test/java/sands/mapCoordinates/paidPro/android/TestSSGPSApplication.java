package sands.mapCoordinates.paidPro.android;

import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.AnalyticsTrackers;

/**
 * Robolectric starts the application anew for every test in one process, while the analytics
 * trackers may be set up once per process: each start clears them first.
 */
public class TestSSGPSApplication extends SSGPSApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AnalyticsTrackers.class, "instance", null);
        super.onCreate();
    }
}
