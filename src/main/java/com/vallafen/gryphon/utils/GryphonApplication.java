/*
 * Stores itself in a static field when the process starts, so any code can reach the application
 * and its context without being passed a Context.
 */
package com.vallafen.gryphon.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the process-wide context and holds the state that screens share
 * (schedule and screen-time drafts, refresh and "updated" flags).
 */
public class GryphonApplication extends Application {

    /**
     * This is null until onCreate runs, so getContext called before then throws a
     * NullPointerException.
     */
    private static GryphonApplication instance;

    public static String defaultAppsList = "";
    public static boolean isAppUpdated = false;
    public static boolean isAppUpdatedforSaveButton = false;
    public static boolean isDeviceUpdated = false;
    public static boolean isNewDeviceConnectedIsManaged = false;
    public static boolean isSpeedTestDone = false;
    public static boolean isUSerFragmentRefresh = false;
    public static String newAllowanceTimes = "";
    public static String newStartEndTimes = "";
    public static String totalScreenTimeResponse = "";
    /**
     * Unlike the static flags, this is an instance field, read through getInstance().
     */
    public String selectedUserId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set after super.onCreate, before any activity is created.
        instance = this;
    }

    public static GryphonApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
