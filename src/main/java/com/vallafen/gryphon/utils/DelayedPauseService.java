/*
 * Runs a started service whose Timer thread wakes once a second to check three kinds of scheduled
 * internet pauses kept in ApplicationPreferences: one whole-account time, a JSON array of per-user
 * times and a JSON array of per-device times, all in epoch seconds. When an entry is due, the tick
 * clears it from preferences and, if the connectivity check passes, hands a Runnable to a
 * one-thread executor that POSTs the pause to the server; otherwise it posts a local notification
 * and broadcasts refresh intents instead. After a server "ok", follow-up runnables refetch the
 * dashboard or the user list into local SQLite tables and broadcast intents so screens reload.
 * Every inner task reads resources and preferences and sends broadcasts through thisContext, which
 * onCreate sets before the first onStartCommand schedules the timer.
 */
package com.vallafen.gryphon.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inner task classes are non-static, so each one keeps a reference to this service and reaches
 * thisContext, sendLocalNotification and the two delete methods through it.
 */
public class DelayedPauseService extends Service {

    /**
     * Set to this service in onCreate; every tick and every network task reads preferences and
     * resources and sends broadcasts through it, so nothing may run before onCreate has completed.
     */
    Context thisContext;
    DelayedPauseService notifyServiceReceiver;
    /**
     * Replaced on each onStartCommand and cancelled in onDestroy; cancelling it also stops the
     * thread that runs timerTask.
     */
    private Timer mTimer;
    /**
     * Rebuilt by initializeTimerTask before each schedule call, because a TimerTask that has been
     * scheduled or cancelled cannot be handed to a Timer again.
     */
    private TimerTask timerTask;

    @Override
    public void onCreate() {
        notifyServiceReceiver = new DelayedPauseService();
        // Android calls onCreate before onStartCommand, so the field is set before the timer ever
        // starts.
        thisContext = this;
        super.onCreate();
    }

    /**
     * Only logs; any exception from the logger is swallowed so creating the service never fails
     * here.
     */
    public DelayedPauseService() {
        try {
            Utilities.logI("DelayedPauseService here I am!");
        } catch (Exception e) {

        }
    }

    /**
     * Returning null means clients cannot bind; the service is driven only by start intents.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start restarts the one-second polling from scratch; calling it repeatedly never leaves
     * two timers ticking, because the old pair is cancelled first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Utilities.logI("Calling Delayed Pause service");
        try {

            // On the first start both fields are still null, so mTimer.cancel() throws a
            // NullPointerException that is caught and printed; on later starts this stops the
            // previous timer and task.
            try {
                mTimer.cancel();
                timerTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A new Timer starts its own background thread, and every tick runs on that thread,
            // not on the main thread.
            mTimer = new Timer();
            // Must come before schedule, since schedule reads the timerTask field that this call
            // assigns.
            initializeTimerTask();
            // First run after 1000 ms, then repeated with 1000 ms between runs; a slow tick delays
            // the following ones instead of overlapping them.
            mTimer.schedule(timerTask, 1000, 1000);


        } catch (Exception e) {

        }
        // If the system kills the process, it recreates the service and redelivers the last
        // intent, which restarts the timer through this same method.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Sends a broadcast with a custom action before stopping the timer; any receiver for it
        // lives outside this class.
        super.onDestroy();
        Utilities.logI("DelayedPauseService onDestroy");
        try {
            sendBroadcast(new Intent("com.android.techtrainner"));
        } catch (Exception e) {

        }

        // Throws and is caught if the service was destroyed before any onStartCommand created the
        // timer.
        try {
            mTimer.cancel();
            timerTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run handles the account-wide pause, then the user list, then the device list, each
     * inside its own try, so a failure in one section does not stop the later ones in that tick.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                try {
                    // A stored value of 0 or less means no account-wide pause is pending; the
                    // value is compared as epoch seconds.
                    long dashBoardLevelPause = ApplicationPreferences.getDelayedPauseDashBoard(thisContext);
                    if (dashBoardLevelPause > 0) {
                        // Truncated to whole seconds, so it matches the unit of the stored pause
                        // time.
                        long currentTime = System.currentTimeMillis() / 1000L;
                        Utilities.logI("Running dashBoardLevelPause " + currentTime);


                        try {


                            // Set only by the visibility rules below; no request is made unless it
                            // becomes true.
                            boolean dashBoardLevelPauseRun = false;
                            if (ApplicationPreferences.getAppVisibility(getApplicationContext()) == false) {
                                long duration = 0;
                                // duration is the distance in seconds between now and the stored
                                // time, in either direction. With a stored time of 1000, a tick at
                                // 975 or 1025 gives 25 and fires, a tick at 969 gives 31 and is
                                // skipped, and any tick past the time fires, as after the phone
                                // slept. This applies only while the app is not visible.
                                if (currentTime > dashBoardLevelPause) {
                                    duration = currentTime - dashBoardLevelPause;
                                } else if (dashBoardLevelPause > currentTime) {
                                    duration = dashBoardLevelPause - currentTime;
                                } else {
                                    duration = 0;
                                }

                                if (duration > 30 && dashBoardLevelPause > currentTime) {

                                } else {
                                    dashBoardLevelPauseRun = true;
                                    Utilities.logI("dashBoardLevelDelayedPause Running both times are same " + dashBoardLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                }
                            } else {
                                // While the app is visible only an exact second match fires. With
                                // a stored time of 1000 and ticks at 999 and 1001, nothing fires
                                // while visible; once the app is no longer visible, the past time
                                // fires on the next tick.
                                if (currentTime == dashBoardLevelPause) {
                                    Utilities.logI("dashBoardLevelDelayedPause Running both times are same " + dashBoardLevelPause + "   currentTime   " + currentTime + "  equals ");

                                    dashBoardLevelPauseRun = true;


                                }
                            }

                            if (dashBoardLevelPauseRun) {
                                // Cleared before any request is sent, so the next tick a second
                                // later cannot fire the same pause again while the request is
                                // still running.
                                ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                                if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                    // A fresh single-thread executor per request; shutdown accepts
                                    // no more work but lets the submitted task finish, and the
                                    // timer thread does not wait for it.
                                    ExecutorService pool = Executors.newSingleThreadExecutor();
                                    // The timer always passes "pause", so the un-pause branch
                                    // inside the task is never reached from here.
                                    pool.submit(new PauseUnPauseDashBoardTask("pause"));
                                    pool.shutdown();


                                } else {
                                    // With no connection the pause is dropped, since its time was
                                    // already cleared above; the user sees a notification and both
                                    // screens are told to refresh.
                                    Utilities.logI("Internet status is OFF while sending the Dashboard delayed pause");
                                    sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));

                                    try {
                                        // Broadcast actions are plain strings; receivers elsewhere
                                        // in the app listen for these exact names.
                                        Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                                        thisContext.sendBroadcast(intent);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        Intent intent = new Intent("DeviceDetails.DelayedPause");
                                        thisContext.sendBroadcast(intent);
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Utilities.logI("Running error in dashBoardLevelPause : " + e.getLocalizedMessage());

                        }


                    }
                } catch (Exception e) {
                    // Reached if reading the stored time fails; clearing it stops the same failure
                    // from repeating every second.
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    Log.e("Log", "Running new dashBoardLevelPause error : " + e.getLocalizedMessage());

                }

                try {
                    // The stored user list is a JSON array of objects with pause_time, user_name
                    // and user_id. A string that does not parse as an array skips the whole
                    // section for this tick.
                    JSONArray jsonArrayUsers =
                            new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {

                        // The array is a snapshot parsed once per tick; deleteUserDelayedPause
                        // rewrites the stored string, not this array, so the loop keeps walking
                        // the old entries and the next tick reads the updated list.
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);

                        // getLong and getString throw when the key is missing; the exception
                        // leaves the loop through the outer catch, so the entries after it are not
                        // checked in this tick.
                        long userLevelPause = jsonObject.getLong("pause_time");
                        String userName = jsonObject.getString("user_name");
                        // Entries with a time of 0 or less are skipped without being removed.
                        if (userLevelPause > 0) {
                            long currentTime = System.currentTimeMillis() / 1000L;
                            Utilities.logI("Running userLevelPause " + currentTime + "  " + userName);

                            try {

                                boolean userLevelDelayedPauseRun = false;
                                // Same rules as the account-wide pause: when not visible, fires if
                                // the time is at most 30 seconds ahead or already passed; when
                                // visible, fires only on an exact second match.
                                if (ApplicationPreferences.getAppVisibility(getApplicationContext()) == false) {
                                    long duration = 0;
                                    if (currentTime > userLevelPause) {
                                        duration = currentTime - userLevelPause;
                                    } else if (userLevelPause > currentTime) {
                                        duration = userLevelPause - currentTime;
                                    } else {
                                        duration = 0;
                                    }
                                    if (duration > 30 && userLevelPause > currentTime) {

                                    } else {
                                        Utilities.logI("userLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                        userLevelDelayedPauseRun = true;
                                    }


                                } else {
                                    if (currentTime == userLevelPause) {
                                        Utilities.logI("userLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  equals ");
                                        userLevelDelayedPauseRun = true;

                                    }
                                }

                                if (userLevelDelayedPauseRun) {
                                    // The entry is removed from preferences before the request, so
                                    // the next tick cannot fire it again.
                                    deleteUserDelayedPause(jsonObject.getString("user_id"));

                                    if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                        ExecutorService pool = Executors.newSingleThreadExecutor();
                                        // The user id selects who is paused on the server; the
                                        // name is used only in failure notifications.
                                        pool.submit(new PauseUnPauseUserTask(jsonObject.getString("user_id"), jsonObject.getString("user_name")));
                                        pool.shutdown();
                                    } else {
                                        // The entry was already removed above, so with no
                                        // connection this pause is dropped, not retried.
                                        Utilities.logI("Internet status is OFF while sending the UserLevel delayed pause UserName : " + jsonObject.getString("user_name"));
                                        try {
                                            Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                                            thisContext.sendBroadcast(intent);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            Intent intent = new Intent("DeviceDetails.DelayedPause");
                                            thisContext.sendBroadcast(intent);
                                        } catch (Exception e) {

                                        }
                                        sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));

                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Log", "Running error in userLevelDelayedPause : " + e.getLocalizedMessage());

                            }


                        }
                    }
                } catch (Exception e) {
                    Log.e("Log", "Running new userLevelDelayedPause error ; " + e.getLocalizedMessage());

                }

                try {
                    // Same shape as the user list but keyed by device_id and device_name;
                    // userLevelPause here holds the device's time.
                    JSONArray jsonArrayDevices =
                            new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisContext));
                    for (int i = 0; i < jsonArrayDevices.length(); i++) {

                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);

                        long userLevelPause = jsonObject.getLong("pause_time");
                        String deviceName = jsonObject.getString("device_name");
                        if (userLevelPause > 0) {
                            long currentTime = System.currentTimeMillis() / 1000L;

                            Utilities.logI("Running deviceLevelPause : " + currentTime + "   " + deviceName);


                            try {

                                boolean deviceLevelPauseRun = false;
                                if (ApplicationPreferences.getAppVisibility(getApplicationContext()) == false) {
                                    long duration = 0;
                                    if (currentTime > userLevelPause) {
                                        duration = currentTime - userLevelPause;
                                    } else if (userLevelPause > currentTime) {
                                        duration = userLevelPause - currentTime;
                                    } else {
                                        duration = 0;
                                    }
                                    if (duration > 30 && userLevelPause > currentTime) {

                                    } else {
                                        Utilities.logI("deviceLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                        deviceLevelPauseRun = true;
                                    }


                                } else {
                                    if (currentTime == userLevelPause) {
                                        Utilities.logI("deviceLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  equals ");
                                        deviceLevelPauseRun = true;

                                    }
                                }

                                if (deviceLevelPauseRun) {
                                    // Removed by device_id before the request, for the same reason
                                    // as the user entries.
                                    deleteDeviceDelayedPause(jsonObject.getString("device_id"));

                                    if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                        ExecutorService pool = Executors.newSingleThreadExecutor();
                                        // The device id and name go to the task that sends the
                                        // device-scope pause.
                                        pool.submit(new PauseUnPauseDeviceTask(jsonObject.getString("device_id"), deviceName));
                                        pool.shutdown();
                                    } else {
                                        Utilities.logI("Internet status is OFF while sending the DeviceLevel delayed pause DeviceName : " + jsonObject.getString("device_name"));
                                        try {
                                            Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                                            thisContext.sendBroadcast(intent);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            Intent intent = new Intent("DeviceDetails.DelayedPause");
                                            thisContext.sendBroadcast(intent);
                                        } catch (Exception e) {

                                        }
                                        // The notification comes after the two broadcasts here,
                                        // the reverse of the account-wide branch; the order has no
                                        // effect on what either receives.
                                        sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));

                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Log", "Running error in deviceLevelDelayedPause : " + e.getLocalizedMessage());

                            }


                        }
                    }
                } catch (Exception e) {
                    Log.e("Log", "Running new deviceLevelDelayedPause error ; " + e.getLocalizedMessage());

                }
            }
        };
    }

    /**
     * Rewrites the stored user list without entries whose user_id equals the argument. Both delete
     * methods are synchronized on this service, so their read-modify-write of preferences never
     * interleaves with each other, whether called from the timer thread or a task thread.
     * JSONArray.remove needs API 19, hence the KITKAT target. Any parse error is swallowed and the
     * stored string is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    synchronized void deleteUserDelayedPause(String userid) {
        try {
            JSONArray jsonArrayUsers =
                    new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                String userIDStr = jsonObject.getString("user_id");

                // After remove(i) the next element slides into index i and the loop still advances
                // i, so of two adjacent entries with the same id, only the first is removed in one
                // call. A call for an id that is absent rewrites the list unchanged.
                if (userIDStr.equals(userid)) {
                    jsonObject.put("pause_time", 0);
                    jsonArrayUsers.remove(i);
                }

            }

            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);
            // The whole array is written back as one string, replacing the previous value.
            ApplicationPreferences.setDelayedPauseUserLevel(thisContext, jsonArrayUsers.toString());

        } catch (Exception e) {

        }
    }

    /**
     * Same as deleteUserDelayedPause but for the device list, matched by device_id, and under the
     * same lock.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    synchronized void deleteDeviceDelayedPause(String deviceid) {
        try {
            JSONArray jsonArrayDevices =
                    new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisContext));
            Utilities.logI("jsonArrayDevices : 1 " + jsonArrayDevices);
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                String userIDStr = jsonObject.getString("device_id");

                if (userIDStr.equals(deviceid)) {
                    jsonObject.put("pause_time", 0);
                    // As in the user version, an entry directly after a removed one is not checked
                    // in this pass.
                    jsonArrayDevices.remove(i);
                }

            }

            Utilities.logI("jsonArrayDevices : 2 " + jsonArrayDevices);
            // Written back whole, replacing the stored device list string.
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisContext, jsonArrayDevices.toString());

        } catch (Exception e) {

        }
    }

    /**
     * Posts a notification with the app name as title and the given text, which reopens
     * SplashActivity in a new, cleared task when tapped. All failures are caught and logged
     * inside, so callers wrapping it in try never see an exception from its body.
     */
    private void sendLocalNotification(String titleVal) throws Exception {
        try {
            Intent intentToRegisterDevice = new Intent(this, SplashActivity.class);
            intentToRegisterDevice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToRegisterDevice.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentToRegisterDevice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToRegisterDevice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 is shared by every call; FLAG_ONE_SHOT lets this pending intent fire
            // only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentToRegisterDevice,
                    PendingIntent.FLAG_ONE_SHOT);

            //header icon
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            // Uses the device's default notification sound.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(R.drawable.notification_icon_small)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(titleVal)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri).setContentIntent(contentIntent);

            // A partial wake lock acquired with a 3000 ms timeout releases itself after that time,
            // keeping the CPU awake briefly while the notification is posted.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            wl.acquire(3000);

            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int notificationid = 0;
            try {
                // Gives an id from 0 to 8999, so successive notifications normally stack instead
                // of replacing each other; two calls that draw the same id replace one another.
                notificationid = new Random().nextInt(9000);
            } catch (Exception e) {
            }

            Utilities.logI("DelayedPause NotificationGenerator id : " + notificationid);

            mNotifyMgr.notify(notificationid, mBuilder.build());
            Utilities.logI("Showing LocalNotifications for : " + titleVal);
        } catch (Exception e) {
            Utilities.logErrors("in showing LocalNotifications when there is no Internet connection while making the Delayed Pause");

        }
    }

    /**
     * Sends the account-wide pause or un-pause to the server and, on "ok", records the new state
     * and refreshes the dashboard cache. The pause-request-in-progress flag is raised first and
     * lowered on every exit path: after the response arrives or in the catch.
     */
    class PauseUnPauseDashBoardTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        /**
         * Any mode other than "pause" records "un-paused" on success.
         */
        public PauseUnPauseDashBoardTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            Utilities.logI("dashBoardLevel Delayed Pause API is being called");
            // Raised before the network call; it stays true only until execute returns or throws.
            ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
            try {
                String API_SERVER_URL = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                // The device id appears both in the URL path and as a form field; scope "all"
                // makes this an account-wide request.
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisContext);
                ArrayList<FormDataModel> params = new ArrayList<>();
                params.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                params.add(new FormDataModel("action", mode));
                params.add(new FormDataModel("scope", "all"));

                ArrayList<FormDataModel> listHeader = new ArrayList<>();

                listHeader.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                listHeader.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));


                OkHttpHelperContext client = new OkHttpHelperContext(thisContext);
                client.setConnectionTimeout(15);
                client.setWriteTimeout(15);
                client.setReadTimeout(15);

                client.setApiUrl(API_SERVER_URL + api_command);
                client.setHeaders(listHeader);
                client.setParameters(params);
                client.setMediaType(MultipartBody.FORM);
                client.setMethod("post");

                // Returns the response body as a string; a body that is not JSON makes the next
                // parse throw, which lands in the catch below.
                strResponse = client.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                JSONObject jsonObject = new JSONObject(strResponse);
                // A response without "status" is treated as a silent failure further down: the
                // pause time is cleared with no notification or broadcast.
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("dashBoardLevel Delayed Pause API is completed : status - " + status);
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    // Any status other than exactly "ok" notifies the user and clears the stored
                    // time, so the pause is not retried.
                    if (!status.equals("ok")) {
                        sendLocalNotification("Internet delay pause for all users failed");
                        //if  failed  we need to delete  from the SharedPreferences
                        ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                        ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                        return;
                    } else {

                        try {

                            // Reuses the app's shared connection; it is created, logging is turned
                            // off, then it is opened, in that order, before being handed to the
                            // refresh task.
                            DatabaseConnection mDatabaseConnection = DatabaseConnection.getConnection();
                            mDatabaseConnection.createDataBase();
                            mDatabaseConnection.setLog(false);
                            mDatabaseConnection.openDataBase();

                            ExecutorService pool = Executors.newSingleThreadExecutor();
                            // The refresh runs on its own thread, so the state set just below may
                            // be written before or after the refresh overwrites it from the
                            // server.
                            pool.submit(new GetDashBoardTask(mDatabaseConnection));
                            pool.shutdown();

                        } catch (Exception e) {
                            try {
                                Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                            } catch (Exception e1) {
                                Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                            }
                        }

                        // Already cleared by the timer; cleared again so it stays 0 even if the
                        // preference was set again meanwhile.
                        ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                        if (mode.equals("pause")) {
                            // Records the expected state at once; GetDashBoardTask later replaces
                            // it with the server's reported internet_status.
                            ApplicationPreferences.setTotalPause(thisContext, "paused");
                        } else {
                            ApplicationPreferences.setTotalPause(thisContext, "un-paused");
                        }
                        return;

                    }
                } else {
                    // No "status" in the response: clear and stop with no notification or
                    // broadcast.
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }
            } catch (Exception e) {
                // Covers network errors, bad JSON and resource lookups; the pending time is
                // cleared, the dashboard is told to refresh, and the user gets a failure notice.
                ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("dashBoardLevel Delayed Pause API is failed : " + e.getLocalizedMessage());

                try {
                    Intent intent = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intent);
                } catch (Exception e1) {

                }

                try {
                    sendLocalNotification("Internet delay pause for all users failed");
                } catch (Exception e1) {

                    Utilities.logI("dashBoardLevel Delayed Pause API showLocalNotification error : " + e1.getLocalizedMessage());

                }

            }

        }


    }

    /**
     * Sends a pause for one user and, on "ok", marks that user paused in tbl_UserList and
     * refetches the user list. Whatever the outcome, the user's stored entry ends up removed, so a
     * failed pause is not retried.
     */
    class PauseUnPauseUserTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        String user_id = "";

        String userName = "";

        public PauseUnPauseUserTask(String user_id, String userName) {
            this.user_id = user_id;
            this.userName = userName;

        }

        @Override
        public void run() {
            Utilities.logI("userLevel Delayed Pause API is being called");

            try {
                // Raised inside the try so the catch below can lower it if anything throws.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
                String API_SERVER_URL = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisContext);
                ArrayList<FormDataModel> params = new ArrayList<>();

                params.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                // scope user_id with the user_id field limits the pause to that user; the action
                // is always "pause".
                params.add(new FormDataModel("scope", "user_id"));
                params.add(new FormDataModel("action", "pause"));
                params.add(new FormDataModel("user_id", user_id));

                ArrayList<FormDataModel> listHeader = new ArrayList<>();

                listHeader.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                listHeader.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));


                OkHttpHelperContext client = new OkHttpHelperContext(thisContext);
                client.setConnectionTimeout(15);
                client.setWriteTimeout(15);
                client.setReadTimeout(15);

                client.setApiUrl(API_SERVER_URL + api_command);
                client.setHeaders(listHeader);
                client.setParameters(params);
                client.setMediaType(MultipartBody.FORM);
                client.setMethod("post");

                strResponse = client.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("userLevel Delayed Pause API is completed : status - " + status);
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    // Non-ok status: notify with the user's name, remove the entry and stop
                    // without touching the local tables.
                    if (!status.equals("ok")) {
                        sendLocalNotification("Internet delay pause for " + userName + " failed");
                        //if  failed  we need to delete  from the SharedPreferences
                        deleteUserDelayedPause(user_id);
                        ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                        return;
                    } else {
                        try {
                            // Tells the dashboard to refresh before the local table update below
                            // has run.
                            Intent intent = new Intent("DashboardFragment.DelayedPause");
                            thisContext.sendBroadcast(intent);
                        } catch (Exception e) {

                        }

                        // The timer already removed this entry; this second call usually finds no
                        // match and rewrites the list unchanged.
                        deleteUserDelayedPause(user_id);
                        // Raised only after a successful user pause.
                        ApplicationPreferences.setRestoreUSerDataApi(thisContext, true);

                    }
                } else {
                    deleteUserDelayedPause(user_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;

                }
                // Only reached when the status was "ok"; every other path returned above.
                try {

                    DatabaseConnection mDatabaseConnection = DatabaseConnection.getConnection();
                    mDatabaseConnection.createDataBase();
                    mDatabaseConnection.setLog(false);
                    mDatabaseConnection.openDataBase();


                    try {
                        // The select runs inside a committed transaction, but the cursor is read
                        // after endTransaction; the updates below run outside any explicit
                        // transaction.
                        mDatabaseConnection.getWritableDatabase().beginTransaction();
                        Cursor cursor;
                        try {
                            cursor = mDatabaseConnection.getWritableDatabase().rawQuery("select * from tbl_UserList order by " + " index_id " + " DESC", null);
                            mDatabaseConnection.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            mDatabaseConnection.getWritableDatabase().endTransaction();
                        }

                        // Walks every row, newest index_id first, and sets internet_status to
                        // "paused" on rows whose user_id equals this task's id; errors in this
                        // block are swallowed so the list refetch still runs.
                        if (cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToNext();

                                String userId = cursor.getString(cursor.getColumnIndex("user_id"));

                                if (user_id.equals(userId)) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("internet_status", "paused");
                                    mDatabaseConnection.getWritableDatabase().update("tbl_UserList", cv, "user_id = ?", new String[]{userId});

                                }
                            }
                        }
                        cursor.close();
                    } catch (Exception e) {

                    }

                    // getUsersList deletes and rebuilds tbl_UserList from the server, so the
                    // "paused" value written above lasts only until that refetch commits.
                    ExecutorService pool = Executors.newSingleThreadExecutor();
                    pool.submit(new getUsersList(mDatabaseConnection));
                    pool.shutdown();

                } catch (Exception e) {
                    try {
                        Utilities.logI("Error calling users refresh after delayed pause : " + e.getLocalizedMessage());
                    } catch (Exception e1) {
                        Utilities.logI("Error calling users refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                // Network or parse failure: lower the flag, remove the entry, tell the users
                // screen to refresh and notify with the user's name.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("userLevel Delayed Pause API is failed : " + e.getLocalizedMessage());

                try {
                    deleteUserDelayedPause(user_id);

                    try {
                        Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                        thisContext.sendBroadcast(intent);
                    } catch (Exception e1) {
                    }
                    sendLocalNotification("Internet delay pause for " + userName + " failed");
                } catch (Exception e1) {

                    Utilities.logI("userLevel Delayed Pause API showLocalNotification error : " + e1.getLocalizedMessage());

                }

            }

        }
    }

    /**
     * Sends a pause for one client device and, on "ok", refetches the user list and marks the
     * cached device details as paused. The stored device entry is removed on every outcome.
     */
    class PauseUnPauseDeviceTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String device_id = "";
        String device_name = "";

        public PauseUnPauseDeviceTask(String device_id, String device_name) {
            this.device_id = device_id;
            this.device_name = device_name;
        }

        @Override
        public void run() {
            Utilities.logI("deviceLevel Delayed Pause API is being called");

            try {
                ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
                String API_SERVER_URL = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisContext);

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

                params.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                params.add(new FormDataModel("action", "pause"));
                // scope client_device_id with client_id set to the target device; the requesting
                // device's own id goes in device_id.
                params.add(new FormDataModel("scope", "client_device_id"));
                params.add(new FormDataModel("client_id", device_id));

                ArrayList<FormDataModel> listHeader = new ArrayList<FormDataModel>();
                listHeader.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                listHeader.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));


                OkHttpHelperContext client = new OkHttpHelperContext(thisContext);
                client.setConnectionTimeout(15);
                client.setWriteTimeout(15);
                client.setReadTimeout(15);

                client.setApiUrl(API_SERVER_URL + api_command);
                client.setHeaders(listHeader);
                client.setParameters(params);
                client.setMediaType(MultipartBody.FORM);
                client.setMethod("post");

                strResponse = client.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("deviceLevel Delayed Pause API is completed status : status - " + status);
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    // Non-ok status: notify with the device name, remove the entry and stop
                    // without updating local data.
                    if (!status.equals("ok")) {

                        sendLocalNotification("Internet delay pause for " + device_name + " failed");

                        //if  failed  we need to delete  from the SharedPreferences
                        deleteDeviceDelayedPause(device_id);
                        ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                        return;
                    } else {

                        try {
                            // Tells the dashboard to refresh; the cache update below happens
                            // afterwards.
                            Intent intent = new Intent("DashboardFragment.DelayedPause");
                            thisContext.sendBroadcast(intent);
                        } catch (Exception e) {

                        }
                        deleteDeviceDelayedPause(device_id);

                    }
                } else {
                    // No "status" in the response: remove the entry and stop silently.
                    deleteDeviceDelayedPause(device_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);


                    return;
                }


                // Only reached on "ok".
                try {

                    DatabaseConnection mDatabaseConnection = DatabaseConnection.getConnection();
                    mDatabaseConnection.createDataBase();
                    mDatabaseConnection.setLog(false);
                    mDatabaseConnection.openDataBase();

                    ExecutorService pool = Executors.newSingleThreadExecutor();
                    pool.submit(new getUsersList(mDatabaseConnection));
                    pool.shutdown();

                    // Runs on this task's thread while getUsersList runs on its own thread, both
                    // writing through the same shared DatabaseConnection; any exception here is
                    // caught and logged below.
                    SaveDeviceDetailsWithInternetStatusOfflineTask(device_id, mDatabaseConnection);
                } catch (Exception e) {
                    try {
                        Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                    } catch (Exception e1) {
                        Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                // Lowers the flag, removes the device entry, refreshes both screens and notifies
                // with the device name.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("deviceLevel Delayed Pause API is failed : " + e.getLocalizedMessage());
                try {
                    deleteDeviceDelayedPause(device_id);

                    try {
                        Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                        thisContext.sendBroadcast(intent);
                    } catch (Exception e1) {
                    }
                    try {
                        Intent intent = new Intent("DeviceDetails.DelayedPause");
                        thisContext.sendBroadcast(intent);
                    } catch (Exception e1) {

                    }
                    sendLocalNotification("Internet delay pause for " + device_name + " failed");
                } catch (Exception e1) {

                    Utilities.logI("deviceLevel Delayed Pause API showLocalNotification error : " + e1.getLocalizedMessage());

                }

            }

        }

    }

    /**
     * Marks one device as paused in the cached copy of its details, without a network call. The
     * cache key is the full device-details URL: server URL, get_device_details_api, this device's
     * id and the target device id, joined by "/". Exceptions from the lookup itself propagate to
     * the caller.
     */
    void SaveDeviceDetailsWithInternetStatusOfflineTask(String device_id, DatabaseConnection mDatabaseConnection) {

        String unique_id =
                thisContext.getResources().getString(R.string.API_SERVER_URL) +
                        thisContext.getResources().getString(R.string.get_device_details_api) + "/" + ApplicationPreferences.getDeviceID(thisContext) + "/" + device_id;
        // The select runs inside a committed transaction, and the cursor is read after the
        // transaction ends.
        mDatabaseConnection.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor =
                    mDatabaseConnection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            mDatabaseConnection.getWritableDatabase().setTransactionSuccessful();
        } finally {
            mDatabaseConnection.getWritableDatabase().endTransaction();
        }
        // No cached row means there is nothing to patch; the cursor is closed and no broadcast is
        // sent.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String data = cursor.getString(cursor.getColumnIndex("data"));
            cursor.close();

            try {
                JSONObject jData = new JSONObject(data);


                String status = "";
                if (jData.has("status")) {
                    status = jData.getString("status");
                }
                // Compared ignoring case, so "OK" also matches here, unlike the exact "ok" checks
                // elsewhere. A cached row without status "ok" or without "data" is left untouched
                // but still triggers the broadcast below.
                if (status.equalsIgnoreCase("ok")) {
                    if (jData.has("data")) {


                        JSONObject jData1 = jData.getJSONObject("data");
                        try {
                            // Only data.internet_status changes. The rewritten row keeps just
                            // "status" and "data", so a cached
                            // {"status":"ok","data":{"internet_status":"active"},"extra":1} is
                            // stored as {"status":"ok","data":{"internet_status":"paused"}}.
                            jData1.put("internet_status", "paused");

                            JSONObject jFinal = new JSONObject();
                            jFinal.put("status", "ok");
                            jFinal.put("data", jData1);
                            Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : " + unique_id + "/   ::::::   " + jFinal);
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", unique_id);
                            cv.put("data", jFinal.toString());
                            // Stored as a millisecond timestamp string.
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                            try {
                                mDatabaseConnection.getWritableDatabase().beginTransaction();
                                try {
                                    // CONFLICT_REPLACE makes the write replace the existing row
                                    // when it conflicts with a table constraint rather than fail.
                                    mDatabaseConnection.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                    mDatabaseConnection.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    mDatabaseConnection.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : " + e.getLocalizedMessage());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : " + e.getLocalizedMessage());

                        }
                    }
                }
            } catch (Exception e) {
                // On a parse failure of the cached data the method returns without broadcasting.
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : " + e.getLocalizedMessage());
                return;
            }

            try {
                // Tells the device details screen to reload, which then reads the patched cache.
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                thisContext.sendBroadcast(intent);
            } catch (Exception e1) {

            }
        } else {
            cursor.close();
        }
    }

    /**
     * Refetches the dashboard after an account-wide pause, records the reported internet state in
     * preferences and caches the full response. The three refresh broadcasts go out only when the
     * response status is "ok"; with no connection or a non-ok status nothing is broadcast.
     */
    class GetDashBoardTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        DatabaseConnection mDatabaseConnection;

        public GetDashBoardTask(DatabaseConnection mDatabaseConnection) {
            this.mDatabaseConnection = mDatabaseConnection;

        }

        @Override
        public void run() {
            try {
                // Returns with no broadcasts when the connectivity check fails.
                if (!Utilities.haveInternet(thisContext)) {
                    return;
                }
                String API_SERVER_URL = thisContext.getResources().getString(R.string.API_SERVER_URL);
                // Kept as a relative path because it is also the cache key below, without the
                // server URL, unlike the device-details key.
                String dashboardCommand = thisContext.getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(thisContext);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                params.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));


                ArrayList<FormDataModel> listHeader = new ArrayList<FormDataModel>();

                listHeader.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                listHeader.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));


                OkHttpHelperContext client = new OkHttpHelperContext(thisContext);
                client.setConnectionTimeout(15);
                client.setWriteTimeout(15);
                client.setReadTimeout(15);

                client.setApiUrl(API_SERVER_URL + dashboardCommand);
                client.setHeaders(listHeader);
                client.setParameters(params);
                client.setMethod("get");

                strResponse = client.execute();
                // In its own try, so a response lacking data.internet_status still gets cached.
                // "active" maps to "un-paused" and any other value to "paused".
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    JSONObject jsonObjData = jsonObject.getJSONObject("data");
                    String internetStatus = jsonObjData.getString("internet_status");
                    if (internetStatus.equals("active")) {
                        ApplicationPreferences.setTotalPause(thisContext, "un-paused");
                    } else {
                        ApplicationPreferences.setTotalPause(thisContext, "paused");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject jsonObject = new JSONObject(strResponse);
                String status = "";
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }
                // Only an exact "ok" response is cached; anything else returns without broadcasts.
                if (status.equals("ok")) {


                    ContentValues cv = new ContentValues();
                    cv.put("unique_id",
                            dashboardCommand);
                    cv.put("data", strResponse);
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    try {
                        mDatabaseConnection.getWritableDatabase().beginTransaction();
                        try {
                            // The whole response body is stored, so readers of this row see the
                            // same JSON the server sent.
                            mDatabaseConnection.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            mDatabaseConnection.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            mDatabaseConnection.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } else {

                    return;
                }
            } catch (Exception e) {
                // On any error only the dashboard is told to refresh.
                Utilities.logI("Error calling dashboard refresh after delayed pause 2 : " + e.getLocalizedMessage());
                try {
                    Intent intent = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intent);
                } catch (Exception e1) {

                }
                return;

            }

            // After caching, all three screens are told to reload.
            try {
                Intent intent = new Intent("DashboardFragment.DelayedPause");
                thisContext.sendBroadcast(intent);
            } catch (Exception e1) {

            }
            try {
                Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                thisContext.sendBroadcast(intent);
            } catch (Exception e) {
            }
            try {
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                thisContext.sendBroadcast(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Downloads the user and device list and replaces tbl_UserList with it. The two refresh
     * broadcasts at the end go out even when the status is not "ok" or "users" is absent; only an
     * exception skips the second one.
     */
    class getUsersList implements Runnable {

        String strResponse = "";
        String status = "";
        DatabaseConnection dbConnect;

        public getUsersList(DatabaseConnection dbConnect) {
            this.dbConnect = dbConnect;
        }

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisContext.getResources().getString(R.string.API_SERVER_URL);
                String API_COMMAND = thisContext.getResources().getString(R.string.get_user_and_device_list);


                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> listHeader = new ArrayList<FormDataModel>();

                listHeader.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                listHeader.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));


                OkHttpHelperContext client = new OkHttpHelperContext(thisContext);
                client.setConnectionTimeout(15);
                client.setWriteTimeout(15);
                client.setReadTimeout(15);

                // GET with an empty parameter list; this device's id is the last path segment.
                client.setApiUrl(API_SERVER_URL + API_COMMAND + "/" + ApplicationPreferences.getDeviceID(thisContext));
                client.setHeaders(listHeader);
                client.setParameters(params);
                client.setMethod("get");

                strResponse = client.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (status.equals("ok")) {

                        JSONObject jData = jsonObject.getJSONObject("data");
                        // Without "users" the table is left as it was.
                        if (jData.has("users")) {
                            JSONArray jUsers = jData.getJSONArray("users");

                            // The delete and all inserts share one transaction; if anything in the
                            // loop throws, the transaction ends without being marked successful,
                            // so the delete is rolled back and the previous rows remain.
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                                for (int i = 0; i < jUsers.length(); i++) {

                                    ContentValues cv = new ContentValues();

                                    JSONObject jUserInfo = jUsers.getJSONObject(i);


                                    if (jUserInfo.has("user_id")) {
                                        cv.put("user_id", jUserInfo.getString("user_id"));
                                    }
                                    if (jUserInfo.has("user_name")) {
                                        cv.put("user_name", jUserInfo.getString("user_name"));
                                    }
                                    if (jUserInfo.has("number_of_devices")) {
                                        cv.put("number_of_devices", jUserInfo.getString("number_of_devices"));
                                    }
                                    if (jUserInfo.has("active_hours")) {
                                        cv.put("active_hours", jUserInfo.getString("active_hours"));
                                    } else {
                                        cv.put("active_hours", "");
                                    }
                                    if (jUserInfo.has("last_seen")) {
                                        cv.put("active_hours", jUserInfo.getString("last_seen"));
                                    }
                                    if (jUserInfo.has("age_profile")) {
                                        cv.put("age_profile", jUserInfo.getString("age_profile"));
                                    }
                                    if (jUserInfo.has("filter_mode")) {
                                        cv.put("filter_mode", jUserInfo.getString("filter_mode"));
                                    }
                                    if (jUserInfo.has("profile_picture")) {
                                        cv.put("profile_picture", jUserInfo.getString("profile_picture"));
                                    }
                                    if (jUserInfo.has("internet_status")) {
                                        cv.put("internet_status", jUserInfo.getString("internet_status"));
                                    }
                                    if (jUserInfo.has("safe_search")) {
                                        cv.put("safe_search", jUserInfo.getString("safe_search"));
                                    }
                                    if (jUserInfo.has("youtube_safe_search")) {
                                        cv.put("youtube_safe_search", jUserInfo.getString("youtube_safe_search"));
                                    }

                                    if (jUserInfo.has("bed_time")) {
                                        cv.put("bed_time", jUserInfo.getJSONObject("bed_time").toString());
                                    }
                                    if (jUserInfo.has("work_time")) {
                                        cv.put("work_time", jUserInfo.getJSONObject("work_time").toString());
                                    }

                                    // The same data-level devices array is stored on every user
                                    // row, not filtered per user.
                                    if (jData.has("devices")) {
                                        cv.put("devices", jData.getJSONArray("devices").toString());
                                    }
                                    if (jUserInfo.has("today_schedule")) {
                                        cv.put("today_schedule", jUserInfo.getJSONArray("today_schedule").toString());
                                    } else {
                                        cv.put("today_schedule", "");
                                    }
                                    if (jUserInfo.has("screentime")) {
                                        cv.put("screentime", jUserInfo.getJSONObject("screentime").toString());
                                    } else {
                                        cv.put("screentime", "");
                                    }
                                    // timeInMinutes and dayId are also data-level values copied to
                                    // every row, or an empty string when absent.
                                    if (jData.has("timeInMinutes")) {
                                        cv.put("timeInMinutes", jData.getString("timeInMinutes").toString());
                                    } else {
                                        cv.put("timeInMinutes", "");
                                    }

                                    if (jData.has("dayId")) {
                                        cv.put("dayId", jData.getString("dayId").toString());
                                    } else {
                                        cv.put("dayId", "");
                                    }


                                    try {
                                        if (jUserInfo.has("user_id")) {
                                            // index_id is user_id with "user_" removed, so
                                            // "user_42" becomes "42"; PauseUnPauseUserTask orders
                                            // rows by this column.
                                            cv.put("index_id", jUserInfo.getString("user_id").replace("user_", ""));
                                        }
                                    } catch (Exception e) {

                                    }


                                    // Only the first user in server order is marked selected; the
                                    // other rows get no value for that column from this insert.
                                    if (i == 0) {
                                        cv.put("selected", "yes");
                                    }
                                    // Each row is inserted with CONFLICT_REPLACE, so a row that
                                    // conflicts with a table constraint replaces the earlier one.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, cv, SQLiteDatabase.CONFLICT_REPLACE);


                                }
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }


                        }


                    }
                }
            } catch (Exception e) {
                // On failure only the users screen is told to refresh, and the device details
                // broadcast is skipped.
                Utilities.logI("Error calling users refresh after delayed pause 2 : " + e.getLocalizedMessage());

                try {
                    Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                    thisContext.sendBroadcast(intent);
                } catch (Exception e1) {
                }

                return;

            }

            try {
                // Both broadcasts run after a normal finish, including when nothing was written.
                Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                thisContext.sendBroadcast(intent);
            } catch (Exception e1) {

            }

            try {
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                thisContext.sendBroadcast(intent);
            } catch (Exception e1) {

            }
        }
    }
}
