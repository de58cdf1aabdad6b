/*
 * Application base class whose startup wires app-wide services: onCreate initializes preferences,
 * installs the subclass's ErrorReporter, wraps the default uncaught-exception handler, stores
 * display density and keeps the application context. The wrapped handler turns the crash stack
 * trace into a string. If the string mentions a Google Maps package, it reports it with a maps
 * tag, stores a "GoogleMapsCrash" preference flag and calls the onMapsCrash hook. Every crash is
 * then reported again generally and passed on to the previous handler. reportException formats
 * text and sends it through the shared ErrorReporter's showAlert.
 */
package sands.mapCoordinates.android.core;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.util.AppUtils;

public abstract class MapApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.getInstance().init(getApplicationContext());
        // Set before the crash handler is installed, because the handler reports through
        // ErrorReporter.getInstance().
        ErrorReporter.setInstance(createErrorReporter());
        installCrashHandler();
        AppUtils.density = getResources().getDisplayMetrics().density;

        // getAppContext returns null until this assignment at the end of onCreate.
        appContext = this;
    }

    private void installCrashHandler() {
        // Captured before being replaced so the new handler can delegate to it afterwards.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                String stackTrace = AppUtils.getStackTrace(throwable);
                if (isMapsCrashMessage(stackTrace)) {
                    reportException("SSApplication exception: googleMapsCrashed ", throwable, stackTrace, true);
                    Log.e("SSApplication", "Caught exception: googleMapsCrashed", throwable);
                    PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("GoogleMapsCrash", true)
                            .apply();

                    onMapsCrash();
                }

                // Runs for maps crashes too, so those are reported twice: once tagged and once
                // here.
                reportException("SSApplication exception: ", throwable, stackTrace, true);
                Log.e("SSApplication", "Caught exception", throwable);
                // Hands the crash on so the previously installed handler still runs after
                // reporting.
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
    }

    private boolean isMapsCrashMessage(String stackTrace) {
        // Plain substring match anywhere in the stack trace text, including cause sections.
        return stackTrace.contains("com.google.maps.api.android")
                || stackTrace.contains("com.google.android.gms.maps");
    }

    protected void reportException(String text,
                                   Throwable throwable,
                                   String stackTrace,
                                   boolean isCrashlytics) {
        String lsSeparator = text != null && !text.isEmpty() ? "<br>" : "";
        text += lsSeparator;

        // The crash handler always passes a trace; other callers may pass null to have one built
        // here.
        if (stackTrace == null) {
            stackTrace = AppUtils.getStackTrace(throwable);
        }

        reportMessage(text + throwable.getMessage() + "<br>" + stackTrace);
    }

    public void onMapsCrash() {
        // no-op by default; subclasses may react to a Google Maps crash
    }

    protected void reportMessage(String text) {
        // Always flags the alert as a crashlytics alert, whatever isCrashlytics was given to
        // reportException.
        ErrorReporter.getInstance().showAlert(text, true);
    }

    protected abstract ErrorReporter createErrorReporter();
}
