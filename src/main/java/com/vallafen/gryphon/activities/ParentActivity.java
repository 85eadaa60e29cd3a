/*
 * Base activity that sets up shared state when created and records app visibility as activities
 * come and go. onCreate stores the activity in the static thisActivity and may install an uncaught
 * exception handler. It also marks the app as opened, opens the shared DatabaseConnection held in
 * static dbConnect, reads the version name and builds a Picasso instance that onDestroy later
 * shuts down. onResume and onPause write visibility flags to ApplicationPreferences, and onResume
 * also clears notifications and saves the time.
 */
package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Window;

import com.vallafen.gryphon.utils.AppExceptionHandler;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class ParentActivity extends FragmentActivity {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables from resources can be used through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public BluetoothGatt mGatt;
    /**
     * Static, so it points at whichever ParentActivity most recently ran onCreate or onResume.
     */
    public static Activity thisActivity;
    public Picasso picasso;
    public static DatabaseConnection dbConnect;
    /**
     * Returns null until some onCreate has assigned dbConnect.
     */
    public static DatabaseConnection getDatabaseConn() {
        return dbConnect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, which is why it comes
        // before super.onCreate and before any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        thisActivity = this;
        if(Utilities.exception_email) {
            Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(
                    thisActivity, ParentActivity.class));
        }

        //Set App Opened as Yes
        ApplicationPreferences.setAppOpened(thisActivity, true);
        Utilities.clearLogfileonDailyBasis(Utilities.logFileName);
        // Errors are only printed. If createDataBase or openDataBase throws, dbConnect is assigned
        // but may be unopened; if getConnection throws, dbConnect keeps its previous value.
        try {
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // appVersion stays the empty string if the package lookup fails.
            appVersion = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        OkHttp3Downloader okHttpDownloader = new OkHttp3Downloader(thisActivity);
        okHttpDownloader.setConnectionTimeout(40);
        okHttpDownloader.setReadTimeout(40);
        okHttpDownloader.setWriteTimeout(40);
        // Each created activity builds its own Picasso on the application context, and onDestroy
        // shuts it down.
        picasso = new Picasso.Builder(thisActivity.getApplicationContext()).downloader(okHttpDownloader).build();
    }

    String appVersion="";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned on resume so that coming back to this activity from another subclass points
        // thisActivity at this one again.
        thisActivity = this;
        try {
            // Hide all notifications if the app is opened
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, each time any
            // ParentActivity resumes.
            notificationManager.cancelAll();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        Utilities.hideSoftKeyboard(thisActivity);
        Utilities.clearLogfileonDailyBasis(Utilities.logFileName);

        ApplicationPreferences.setAppVisibility(GryphonApplication.getContext(), true);
        // The current epoch milliseconds are saved as a string built by concatenation.
        ApplicationPreferences.setLastAppVisibilityTime(GryphonApplication.getContext(), "" + System.currentTimeMillis());
        Utilities.logE("App visible");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.logE("App gone");
        Utilities.hideSoftKeyboard(thisActivity);
        ApplicationPreferences.setAppVisibility(GryphonApplication.getContext(), false);
        // Calls this activity's own onTrimMemory directly, with the highest level, on every pause;
        // the system did not send this call.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // picasso is null if onCreate did not reach the builder, so it is checked before shutdown,
        // which runs before super.onDestroy.
        if (picasso != null) {
            picasso.shutdown();
        }
        super.onDestroy();
    }


}
