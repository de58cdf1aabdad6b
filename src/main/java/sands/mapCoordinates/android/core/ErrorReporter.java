/*
 * Abstract error reporter whose concrete subclass supplies setup, alert display and logging,
 * reached through one static instance. The static instance is set with setInstance and read with
 * getInstance. reportWithMessage builds one text with "<br>" breaks from the caller's text, the
 * exception message and short stack traces of the exception and its direct cause, then passes it
 * to showAlert and afterwards logException.
 */
package sands.mapCoordinates.android.core;

import android.content.Context;

public abstract class ErrorReporter {

    public ErrorReporter(Context context) {
        // Runs while the superclass constructor is still executing, so field initializers of the
        // subclass have not yet run when initialize sees the context.
        initialize(context);
    }

    protected abstract void initialize(Context context);

    private static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        // Returns null until setInstance has been called.
        return instance;
    }

    public static void setInstance(ErrorReporter instance) {
        ErrorReporter.instance = instance;
    }

    protected abstract void showAlert(String text, boolean isCrashlytics);

    public abstract void logMessage(String eventType, String event);

    /**
     * Reports an exception without an extra message.
     * @param exception - exception
     * @param isCrashlytics - passed on to the alert
     */
    public void report(Throwable exception,
                       boolean isCrashlytics) {
        reportWithMessage("", exception, isCrashlytics);
    }

    public void reportWithMessage(String text,
                                  Throwable exception,
                                  boolean isCrashlytics) {
        // A non-empty text gets a "<br>" so it stands on its own line; report passes "", so
        // nothing is added.
        String lsSeparator = text != null && !text.isEmpty() ? "<br>" : "";
        text += lsSeparator;

        StringBuilder sb = new StringBuilder();
        sb.append(buildStackTrace(exception));
        // Only the direct cause is appended; causes further down the chain are not walked.
        Throwable cause = exception.getCause();
        if (cause != null) {
            sb.append("<br>");
            sb.append(" Caused by: ");
            sb.append(buildStackTrace(cause));
        }
        showAlert(text + exception.getMessage() + "<br>" + sb.toString(), isCrashlytics);
        logException(exception);
    }

    public abstract void logException(Throwable exception);

    // Exception text followed by at most five stack frames
    private String buildStackTrace(Throwable exception) {
        StringBuilder sb = new StringBuilder();
        sb.append(exception.toString());
        sb.append("<br>");
        StackTraceElement[] stackTrace = exception.getStackTrace();
        if (stackTrace != null) {
            // Stops at five frames, so a trace of 12 frames shows frames 0 to 4.
            for (int i = 0; i < 5 && i < stackTrace.length; i++) {
                sb.append("\tat ");
                sb.append(stackTrace[i].toString());
                sb.append("<br>");
            }
        }
        return sb.toString();
    }

    public abstract void logTagged(String page, String event, String action);

}
