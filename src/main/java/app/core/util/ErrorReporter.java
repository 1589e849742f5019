package app.core.util;

import android.util.Log;

/**
 * Logs failures that the screens catch and carry on from.
 */
public class ErrorReporter {
    public static void report(Throwable ex) {
        Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
    }

    public static void reportException(Exception ex) {
        report(ex);
    }

    public static void reportError(Error er) {
        report(er);
    }
}
