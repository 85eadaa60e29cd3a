/*
 * A small stand-in for the Zendesk SDK 1.x class Logger, which is not served here: the app
 * switches the SDK's logging on, and the stand-in SDK writes no log lines.
 */
package com.zendesk.logger;

public class Logger {

    public static void setLoggable(boolean loggable) {
    }
}
