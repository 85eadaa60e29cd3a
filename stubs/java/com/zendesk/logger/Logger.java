/*
 * A small stand-in for the Zendesk SDK 1.x class Logger, which is not served here: the SDK's
 * log lines are written only while logging is switched on.
 */
package com.zendesk.logger;

import android.util.Log;

public class Logger {

    private static boolean loggable = false;

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, message);
        }
    }
}
