/*
 * Logs exceptions that no other code caught, then ends the process. The stack trace is rendered to
 * text, written to standard error and to the app log with the last stored URL, and the process is
 * killed.
 */
package com.vallafen.gryphon.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Public and static so any code can record a URL, which is appended to each crash log entry.
	 */
	public static String LAST_URL = "";
    private final Class<?> myActivityClass;

    private final Context myContext;

    public AppExceptionHandler(Context context, Class<?> c) {
        myContext=context;
        myActivityClass=c;       
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        System.err.println(result);
        Utilities.logV("Uncaught exception: " + "Error Message: " + result.toString()+"\n\n"+AppExceptionHandler.LAST_URL );

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }
}
