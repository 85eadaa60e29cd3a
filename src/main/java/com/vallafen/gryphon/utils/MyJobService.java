/*
 * Runs a repeating background job that carries out delayed internet pauses stored in preferences
 * for the whole dashboard, for single users and for single devices. Each job run calls
 * checkForDelayedPauses: a due pause is cleared from its store and sent to the server by a task on
 * its own one-thread executor, or, when offline, the user gets a local notification instead. If
 * any pause is still stored, the job schedules its own successor (5 s minimum latency, 10 s
 * deadline); once none remain, every job schedule is cancelled and the chain ends. After a server
 * success the tasks refresh the dashboard, user list or cached device details in the local SQLite
 * database and broadcast intents so open screens reload. The tasks share the preference stores and
 * a pause-in-progress flag, and take the DatabaseConnection from
 * DatabaseConnection.getConnection().
 */
package com.vallafen.gryphon.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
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
import android.os.Handler;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    /**
     * Key of the Intent extra that onStartCommand reads to get the Messenger used by sendMessage.
     */
    public static final String MESSENGER_INTENT_KEY
            = "com.vallafen.gryphon.MESSENGER_INTENT_KEY";
    /**
     * Key in the job extras for how long, in milliseconds, a job stays active before jobFinished
     * is called. onStartJob reads it for the current job and writes it for the next one.
     */
    public static final String WORK_DURATION_KEY =
            "com.vallafen.gryphon.WORK_DURATION_KEY";

    // Messages sent from the JobService to us
    public static final int MSG_COLOR_START = 2;
    /**
     * Sent through sendMessage when the delayed runnable ends a job, or when the system stops it
     * in onStopJob.
     */
    public static final int MSG_COLOR_STOP = 3;
    /**
     * Stays null unless the service was started with startService carrying MESSENGER_INTENT_KEY;
     * sendMessage returns early while it is null.
     */
    private Messenger mActivityMessenger;  // Messenger for communicating with service.

    /**
     * Id for the next scheduled job; jobId++ hands out the current value and then increments it.
     * It is an instance field, so each new service instance starts again at 1, and JobScheduler
     * replaces a pending job that has the same id.
     */
    int jobId = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.logI("Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utilities.logI("Service destroyed");
    }

    /**
     * Only called for a startService start, not when the system binds the service to run a job. In
     * the job path mActivityMessenger therefore keeps whatever value it already had.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mActivityMessenger = intent.getParcelableExtra(MESSENGER_INTENT_KEY);
        // START_NOT_STICKY: the system does not recreate the service for this start after the
        // process is killed.
        return START_NOT_STICKY;
    }


    /**
     * Entry point for each scheduled run. Returning true tells the system the job keeps running
     * until jobFinished is called, which the delayed runnable does after workDuration. The next
     * job is scheduled only while checkForDelayedPauses reports a stored pause.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // checkForDelayedPauses both fires the pauses that are due and reports whether any store
        // still held a positive time. False means nothing is pending, so every schedule is
        // cancelled and no successor is created.
        if (!checkForDelayedPauses()) {
            Utilities.cancelAllJobSchedules(GryphonApplication.getContext(), "My Job Service");
        } else {
            sendMessage(MSG_COLOR_START, params.getJobId());
            // Reads this job's hold time in milliseconds. A job whose extras lack the key gets 0
            // from getLong, so its runnable fires at once.
            long workDuration = (Long) params.getExtras().getLong(WORK_DURATION_KEY);

            // The no-argument Handler binds to the Looper of the calling thread; onStartJob is
            // called on the main thread, so the runnable runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Called when the hold time ends. jobFinished with false asks for no retry, so
                    // continuing depends only on the successor job scheduled below.
                    sendMessage(MSG_COLOR_STOP, params.getJobId());
                    jobFinished(params, false);
                }
            }, workDuration);

            // The successor reuses this service class, so every link of the chain runs the same
            // check.
            JobInfo.Builder builder = new JobInfo.Builder(jobId++,
                    new ComponentName(this, MyJobService.class));

            // The value is in seconds and is scaled to milliseconds: "5" gives 5 * 1000 = 5000 ms
            // minimum latency.
            String minLatencyMillis = "5";
            if (!TextUtils.isEmpty(minLatencyMillis)) {
                long minLatency = (Long.valueOf(minLatencyMillis)) * 1000;
                builder.setMinimumLatency(minLatency);
            }

            // Same scaling: "10" gives a 10000 ms override deadline, after which the job runs even
            // if its other constraints are not met.
            String deadlineMillis = "10";
            if (!TextUtils.isEmpty(deadlineMillis)) {
                long deadline = Long.valueOf(deadlineMillis) * 1000;
                builder.setOverrideDeadline(deadline);
            }

            // Each successor needs an unmetered network and device idle, and does not need
            // charging; the override deadline above still bounds the wait.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);

            boolean requiresIdle = true;
            builder.setRequiresDeviceIdle(requiresIdle);
            boolean requiresCharging = false;
            builder.setRequiresCharging(requiresCharging);

            // Work duration for the next job, in milliseconds.
            PersistableBundle extras = new PersistableBundle();
            // Hold time for the successor in seconds: "2" gives 2 * 1000 = 2000 ms, while an empty
            // value would fall back to 1, i.e. 1000 ms.
            String workDuration1 = "2";
            if (TextUtils.isEmpty(workDuration1)) {
                workDuration = 1;
            } else {
                workDuration = Long.valueOf(workDuration1);
            }
            extras.putLong(WORK_DURATION_KEY, workDuration * 1000);


            builder.setExtras(extras);
            Utilities.logI("Scheduling job : on start jobId : " + params.getJobId());
            ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
        }
        // True is returned on both branches; on the scheduling branch the runnable posted above
        // releases the job.
        return true;
        // Return true as there's more work to be done with this job.
    }

    /**
     * Called when the system stops the job before jobFinished, for example when a constraint stops
     * holding.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        sendMessage(MSG_COLOR_STOP, params.getJobId());
        Utilities.logI("on stop job: " + params.getJobId());
        // False asks the system not to reschedule this job; the chain goes on only through the
        // successor that was already scheduled.
        return false;
    }

    /**
     * Without a Messenger from onStartCommand this only logs and returns, so both message ids are
     * dropped in the job path.
     */
    private void sendMessage(int messageID, @Nullable Object params) {
        if (mActivityMessenger == null) {
            Utilities.logI("Service is bound, not started");
            return;
        }


    }

    /**
     * Checks the three stores of delayed pauses: the whole dashboard, each user and each device.
     * Stored times are epoch seconds, compared with currentTimeMillis() / 1000. A pause fires when
     * it lies within 30 seconds of now on either side, or is already past. For example, pause_time
     * 1000 and now 1020 give a duration of 20, so it fires. Pause_time 1040 with now 1000 gives 40,
     * so it stays pending. Returns true if any stored pause had a positive time, which is what
     * keeps the job chain alive. Each section has its own try, so a failure in one section does
     * not skip the others.
     */
    private boolean checkForDelayedPauses() {


        // Set by each section that finds a stored positive pause time, whether or not that pause
        // was due on this run.
        boolean isAnyPauseExecuted = false;

        //Internet pause for dashboard
        try {
            long dashboardPauseMins = ApplicationPreferences.getDelayedPauseDashBoard(GryphonApplication.getContext()); //In Seconds

            // Zero or a negative value means no dashboard pause is stored.
            if (dashboardPauseMins > 0) {

                isAnyPauseExecuted = true;

                long currentTime = System.currentTimeMillis() / 1000;

                Utilities.logI("Running dashBoardLevelPause " + currentTime);
                // Absolute gap in seconds between now and the stored time; equal times leave it at
                // 0, which counts as due.
                long duration = 0;

                if (currentTime > dashboardPauseMins) {
                    duration = currentTime - dashboardPauseMins;
                } else if (dashboardPauseMins > currentTime) {
                    duration = dashboardPauseMins - currentTime;
                }

                try {
                    boolean isBothTimeSame = false;

                    // A 30 second window on either side of the stored time, or a time already past.
                    if (duration <= 30 || currentTime > dashboardPauseMins) {
                        isBothTimeSame = true;
                        Utilities.logI("dashBoardLevelDelayedPause " + "Running both times are same " + dashboardPauseMins + "   currentTime   " + currentTime + "  duration " + duration);
                    }

                    if (isBothTimeSame) {
                        // Cleared before the request, so the next job run does not fire the same
                        // pause again while the task is still working.
                        ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);
                        // Online: the request runs on a fresh single-thread executor; shutting it
                        // down after submit lets the queued task finish and then ends the thread.
                        if (Utilities.haveInternetOnlyCheck(GryphonApplication.getContext())) {
                            ExecutorService threadPool = Executors.newSingleThreadExecutor();

                            threadPool.submit(new PauseUnPauseDashBoardTask("pause"));

                            // This will make the executor accept no new threads
                            // and finish all existing threads in the queue
                            threadPool.shutdown();
                        } else {
                            Utilities.logI("Internet status is OFF while sending the Dashboard delayed pause");

                            // Offline: the pause was already cleared above, so it is dropped. The
                            // user is told through a notification and the broadcasts make the user
                            // and device screens reload without it.
                            sendLocalNotification(GryphonApplication.getContext().getResources().getString(R.string.internet_not_connected));

                            try {
                                Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                                GryphonApplication.getContext().sendBroadcast(mIntent);
                            } catch (Exception e1) {
                                //
                            }


                            try {
                                Intent intent = new Intent("DeviceDetails.DelayedPause");
                                GryphonApplication.getContext().sendBroadcast(intent);
                            } catch (Exception ex) {
                                //
                            }
                        }
                    }

                } catch (Exception e) {

                    Utilities.logI("Running error in dashBoardLevelPause : " + e.getLocalizedMessage());
                }

            } else {
                // Reached only for a non-positive stored value, so the flag stays false for this
                // section.
                isAnyPauseExecuted = false;
            }
        } catch (Exception ex) {
            // Any failure reading or handling the dashboard pause clears it, so the same error
            // does not repeat on every job run.
            ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);
            Log.e("Log", "Running new dashBoardLevelPause error : " + ex.getLocalizedMessage());
        }
        //Internet pause for dashboard/////

        //Internet pause for users
        try {
            // The user store is a JSON array of objects with pause_time, user_name and user_id.
            // Any error outside the inner catches, such as a parse failure, is logged by the outer
            // catch and the device section still runs.
            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(GryphonApplication.getContext()));
            for (int i = 0; i < jsonArrayUsers.length(); i++) {


                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                // getLong and getString throw when the key is missing, which leaves the loop
                // through the outer catch and skips the remaining users.
                long userLevelPauseMins = jsonObject.getLong("pause_time");
                String userName = jsonObject.getString("user_name");

                if (userLevelPauseMins > 0) {

                    isAnyPauseExecuted = true;

                    try {
                        long currentTime = System.currentTimeMillis() / 1000;

                        Utilities.logI("Running userLevelPause " + currentTime + "  " + userName);

                        long duration = 0;

                        if (currentTime > userLevelPauseMins) {
                            duration = currentTime - userLevelPauseMins;
                        } else if (userLevelPauseMins > currentTime) {
                            duration = userLevelPauseMins - currentTime;
                        }

                        try {
                            boolean isBothTimeSame = false;

                            // Same window rule as the dashboard: a gap of 30 seconds or less, or a
                            // time already past.
                            if (duration <= 30 || currentTime > userLevelPauseMins) {
                                isBothTimeSame = true;
                                Utilities.logI("userLevelDelayedPause " + "Running both times are same " + userLevelPauseMins + "   currentTime   " + currentTime + "  duration " + duration);
                            }

                            if (isBothTimeSame) {

                                // Removes the entry from the stored preference. The loop keeps
                                // walking its own parsed copy, so its indexes are not shifted by
                                // this write.
                                deleteUserDelayedPause(jsonObject.getString("user_id"));

                                if (Utilities.haveInternetOnlyCheck(GryphonApplication.getContext())) {
                                    ExecutorService threadPool = Executors.newSingleThreadExecutor();

                                    // The task receives the id and name from this entry; the name
                                    // is only used in failure notifications.
                                    threadPool.submit(new PauseUnPauseUserTask(jsonObject.getString("user_id"), jsonObject.getString("user_name")));

                                    // This will make the executor accept no new threads
                                    // and finish all existing threads in the queue
                                    threadPool.shutdown();
                                } else {
                                    Utilities.logI("Internet status is OFF while sending the UserLevel delayed pause UserName : " + jsonObject.getString("user_name"));

                                    try {
                                        Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                                        GryphonApplication.getContext().sendBroadcast(mIntent);
                                    } catch (Exception e1) {
                                        //
                                    }


                                    try {
                                        Intent intent = new Intent("DeviceDetails.DelayedPause");
                                        GryphonApplication.getContext().sendBroadcast(intent);
                                    } catch (Exception ex) {
                                        //
                                    }

                                    // Offline: the stored user pause was already removed above, so
                                    // it is dropped rather than retried.
                                    sendLocalNotification(GryphonApplication.getContext().getResources().getString(R.string.internet_not_connected));
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Log", "Running error in userLevelDelayedPause : " + e.getLocalizedMessage());
                        }

                    } catch (Exception ex) {
                        Log.e("Log", "Running new userLevelDelayedPause error ; " + ex.getLocalizedMessage());
                        // A failure at this level stops the loop, so later user entries wait for
                        // the next job run.
                        break;
                    }

                }

            }
        } catch (Exception ex) {
            Log.e("Log", "Running new userLevelDelayedPause error ; " + ex.getLocalizedMessage());
        }
        //Internet pause for users/////

        //Internet pause for devices
        try {
            // Device entries carry pause_time, device_name and device_id and follow the same rules
            // as the user entries.
            JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(GryphonApplication.getContext()));
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                long deviceLevelPauseMins = jsonObject.getLong("pause_time");
                // Read before the pause_time check, so an entry without device_name aborts the
                // loop even when its time is 0.
                String deviceName = jsonObject.getString("device_name");

                if (deviceLevelPauseMins > 0) {
                    isAnyPauseExecuted = true;

                    try {
                        long currentTime = System.currentTimeMillis() / 1000;

                        Utilities.logI("Running deviceLevelPause : " + currentTime + "   " + deviceName);
                        long duration = 0;

                        if (currentTime > deviceLevelPauseMins) {
                            duration = currentTime - deviceLevelPauseMins;
                        } else if (deviceLevelPauseMins > currentTime) {
                            duration = deviceLevelPauseMins - currentTime;
                        }

                        try {
                            boolean isBothTimeSame = false;

                            if (duration <= 30 || currentTime > deviceLevelPauseMins) {
                                isBothTimeSame = true;
                                Utilities.logI("deviceLevelDelayedPause " + "Running both times are same " + deviceLevelPauseMins + "   currentTime   " + currentTime + "  duration " + duration);
                            }

                            if (isBothTimeSame) {
                                // The stored device pause is removed before the request or the
                                // offline notification, so each entry is acted on once.
                                deleteDeviceDelayedPause(jsonObject.getString("device_id"));

                                if (Utilities.haveInternetOnlyCheck(GryphonApplication.getContext())) {
                                    ExecutorService threadPool = Executors.newSingleThreadExecutor();

                                    // device_id becomes the client_id of the request and
                                    // deviceName is used in failure notifications.
                                    threadPool.submit(new PauseUnPauseDeviceTask(jsonObject.getString("device_id"), deviceName));

                                    // This will make the executor accept no new threads
                                    // and finish all existing threads in the queue
                                    threadPool.shutdown();
                                } else {
                                    Utilities.logI("Internet status is OFF while sending the DeviceLevel delayed pause DeviceName : " + jsonObject.getString("device_name"));
                                    try {
                                        Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                                        GryphonApplication.getContext().sendBroadcast(mIntent);
                                    } catch (Exception e1) {
                                        //
                                    }


                                    try {
                                        Intent intent = new Intent("DeviceDetails.DelayedPause");
                                        GryphonApplication.getContext().sendBroadcast(intent);
                                    } catch (Exception ex) {
                                        //
                                    }

                                    sendLocalNotification(GryphonApplication.getContext().getResources().getString(R.string.internet_not_connected));
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Log", "Running error in deviceLevelDelayedPause : " + e.getLocalizedMessage());
                        }
                    } catch (Exception ex) {
                        Log.e("Log", "Running new deviceLevelDelayedPause error ; " + ex.getLocalizedMessage());
                        // As with users, the loop ends here and the remaining devices wait for the
                        // next run.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Log", "Running new deviceLevelDelayedPause error ; " + ex.getLocalizedMessage());
        }

        //Internet pause for devices/////

        return isAnyPauseExecuted;
    }

    /**
     * Rewrites the user store without the entries whose user_id matches. It is synchronized on the
     * service instance because the job thread and the executor threads of PauseUnPauseUserTask
     * both call it. JSONArray.remove needs API 19, hence the KITKAT target. Any error is swallowed
     * and the store keeps its old value.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    synchronized void deleteUserDelayedPause(String user_id) {
        try {
            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(GryphonApplication.getContext()));
            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);

            for (int i = 0; i < jsonArrayUsers.length(); i++) {

                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                String user_id_new = jsonObject.getString("user_id");

                if (user_id_new.equals(user_id)) {
                    // pause_time is set on the object that is removed on the next line, so the
                    // value written back does not contain it.
                    jsonObject.put("pause_time", 0);
                    jsonArrayUsers.remove(i);
                }
            }

            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);
            // Writes the whole array back as a string, replacing the previous store.
            ApplicationPreferences.setDelayedPauseUserLevel(GryphonApplication.getContext(), jsonArrayUsers.toString());
        } catch (Exception ex) {
            //
        }
    }

    /**
     * Device twin of deleteUserDelayedPause: drops entries whose device_id matches and writes the
     * rest back under the same lock.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    synchronized void deleteDeviceDelayedPause(String device_id) {
        try {
            JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(GryphonApplication.getContext()));
            Utilities.logI("jsonArrayDevices : 1 " + jsonArrayDevices);

            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                String device_id_new = jsonObject.getString("device_id");

                if (device_id_new.equals(device_id)) {
                    jsonObject.put("pause_time", 0);
                    jsonArrayDevices.remove(i);
                }
            }

            Utilities.logI("jsonArrayDevices : 2 " + jsonArrayDevices);

            ApplicationPreferences.setDelayedPauseDeviceLevel(GryphonApplication.getContext(), jsonArrayDevices.toString());
        } catch (Exception ex) {
            //
        }

    }

    /**
     * Posts a notification with the given text that opens SplashActivity in a new, cleared task.
     * All failures are caught and logged inside, so the declared exception is not raised by this
     * body.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendLocalNotification(String notificationMessage) throws Exception {
        try {
            // Fallback channel id, used only if reading the channel id resource throws.
            String CHANNEL_ID = "9985012345";
            try {
                CHANNEL_ID = getResources().getString(R.string.default_notification_channel_id);
            } catch (Exception ex) {
                //
            }
            Intent i;
            i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_ONE_SHOT lets the PendingIntent be sent only once; request code 0 is used for
            // every notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
            Bitmap largeIco = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // New notification builder
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(largeIco)
                    .setSmallIcon(R.drawable.notification_icon_small).setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(notificationMessage).setAutoCancel(true).setChannelId(CHANNEL_ID).setSound(soundUri)
                    .setContentIntent(pendingIntent);
            // Acquire a "wake lock" for 3 seconds
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            // A partial wake lock with a 3000 ms timeout keeps the CPU awake while the
            // notification is posted and is released by itself when the timeout ends.
            wakeLock.acquire(3000);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationID = 0;
            try {
                // Random id from 0 to 8999, so notifications usually stack instead of replacing
                // each other; a repeated id replaces the earlier one.
                notificationID = new Random().nextInt(9000);
            } catch (Exception ex) {
                //
            }
            // Issue the notification
            Utilities.logI("DelayedPause NotificationGenerator id : " + notificationID);

            // From API 26 a notification is not shown unless its channel exists, so the channel is
            // created, with high importance, before notify.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                int NOTIFICATIOM_MESSAGE_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NOTIFICATIOM_MESSAGE_IMPORTANCE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationID, notificationBuilder.build());

            Utilities.logI("Showing LocalNotifications for :" + " " + notificationMessage);
        } catch (Exception ex) {
            Utilities.logErrors("in showing LocalNotifications when there is no Internet connection while making the Delayed Pause");
        }
    }

    /**
     * Sends the dashboard-wide pause or unpause (the mode) for this device. On an "ok" status it
     * starts a dashboard refresh and records the total pause state; on every outcome the dashboard
     * pause in preferences ends up cleared.
     */
    class PauseUnPauseDashBoardTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "";

        public PauseUnPauseDashBoardTask(String mode) {
            this.mode = mode;
        }

        public void run() {
            Utilities.logI("dashBoardLevel Delayed Pause API is being called");
            // The in-progress flag is set before the request and cleared once execute returns or
            // in the catch below, so it does not stay set after a failure.
            ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), true);
            try {
                String API_SERVER_URL = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL);

                api_command = GryphonApplication.getContext().getResources().getString(R.string.internet_pause_api);

                // Endpoint path is the pause API plus "/" and this device's id, appended to the
                // server URL below.
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext());

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(GryphonApplication.getContext())));
                parameters.add(new FormDataModel("action", mode));
                // "all" is the scope for the whole dashboard; the user and device tasks send
                // narrower scopes.
                parameters.add(new FormDataModel("scope", "all"));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(GryphonApplication.getContext())));
                OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(GryphonApplication.getContext());
                okHttpHelperContext.setConnectionTimeout(15);
                okHttpHelperContext.setWriteTimeout(15);
                okHttpHelperContext.setReadTimeout(15);
                okHttpHelperContext.setApiUrl(API_SERVER_URL + api_command);
                okHttpHelperContext.setHeaders(headers);
                okHttpHelperContext.setParameters(parameters);
                okHttpHelperContext.setMediaType(MultipartBody.FORM);
                okHttpHelperContext.setMethod("post");

                // Blocking call on this executor thread; a thrown error or a non-JSON response
                // ends in the catch below.
                strResponse = okHttpHelperContext.execute();

                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                JSONObject json_response = new JSONObject(strResponse);

                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    Utilities.logI("dashBoardLevel Delayed Pause API is completed : " + "status - " + status);

                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }

                    if (status.equals("ok")) {

                        try {
                            // The database is created if needed and opened here, then handed to
                            // GetDashBoardTask on its own executor, so the refresh runs alongside
                            // the rest of this method.
                            DatabaseConnection databaseConnection = DatabaseConnection.getConnection();

                            databaseConnection.createDataBase();
                            databaseConnection.setLog(false);
                            databaseConnection.openDataBase();

                            ExecutorService threadPool = Executors.newSingleThreadExecutor();
                            threadPool.submit(new GetDashBoardTask(databaseConnection));
                            threadPool.shutdown();

                        } catch (Exception ex) {
                            try {
                                Utilities.logI("Error calling dashboard refresh after delayed pause : " + ex.getLocalizedMessage());
                            } catch (Exception ex2) {
                                Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + ex2.getLocalizedMessage());
                            }
                        }

                        // Clears the pause again, covering a value stored while the request was
                        // running.
                        ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);

                        // Records the resulting state: "pause" gives "paused", any other mode
                        // gives "un-paused".
                        if (mode.equals("pause")) {
                            ApplicationPreferences.setTotalPause(GryphonApplication.getContext(), "paused");
                        } else {
                            ApplicationPreferences.setTotalPause(GryphonApplication.getContext(), "un-paused");
                        }

                    } else {
                        // A non-"ok" status notifies the user and drops the stored pause instead
                        // of retrying it.
                        sendLocalNotification("Internet delay pause for all users failed");

                        ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);

                        ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                    }
                } else {
                    // A response with no status is treated as a failure, but without a
                    // notification.
                    ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);

                    ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                }

            } catch (Exception e) {
                ApplicationPreferences.setDelayedPauseDashBoard(GryphonApplication.getContext(), 0);
                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                e.printStackTrace();
                Utilities.logI("dashBoardLevel Delayed Pause API is failed : " + e.getLocalizedMessage());

                try {
                    // Tells the dashboard screen to reload after the failed request.
                    Intent intent = new Intent("DashboardFragment.DelayedPause");
                    GryphonApplication.getContext().sendBroadcast(intent);
                } catch (Exception ex) {
                    //
                }

                try {
                    sendLocalNotification("Internet delay pause for all users failed");
                } catch (Exception ex) {
                    Utilities.logI("dashBoardLevel Delayed Pause API showLocalNotification error : " + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Sends a pause for one user. On an "ok" status it removes the stored user pause, sets the
     * restore flag and refreshes the user list; on any failure it removes the stored pause and
     * notifies the user.
     */
    class PauseUnPauseUserTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "", user_id, userName;

        public PauseUnPauseUserTask(String user_id, String userName) {
            this.user_id = user_id;
            this.userName = userName;
        }

        public void run() {
            Utilities.logI("userLevel Delayed Pause API is being called");
            try {
                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), true);
                String API_SERVER_URL = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL);

                api_command = GryphonApplication.getContext().getResources().getString(R.string.internet_pause_api);

                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext());

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(GryphonApplication.getContext())));
                // Scope "user_id" with the user's id limits the pause to that user; the action is
                // always "pause" here.
                parameters.add(new FormDataModel("scope", "user_id"));
                parameters.add(new FormDataModel("action", "pause"));
                parameters.add(new FormDataModel("user_id", user_id));


                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(GryphonApplication.getContext())));
                OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(GryphonApplication.getContext());
                okHttpHelperContext.setConnectionTimeout(15);
                okHttpHelperContext.setWriteTimeout(15);
                okHttpHelperContext.setReadTimeout(15);
                okHttpHelperContext.setApiUrl(API_SERVER_URL + api_command);
                okHttpHelperContext.setHeaders(headers);
                okHttpHelperContext.setParameters(parameters);
                okHttpHelperContext.setMediaType(MultipartBody.FORM);
                okHttpHelperContext.setMethod("post");

                strResponse = okHttpHelperContext.execute();

                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                JSONObject json_response = new JSONObject(strResponse);

                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    Utilities.logI("userLevel Delayed Pause API is completed : " + "status - " + status);

                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }

                    if (status.equals("ok")) {
                        try {
                            Intent intent = new Intent("DashboardFragment.DelayedPause");
                            GryphonApplication.getContext().sendBroadcast(intent);
                        } catch (Exception ex) {
                            //
                        }

                        // Removes the stored user pause after success; the job loop already
                        // removed it, and running it again leaves an absent entry absent.
                        deleteUserDelayedPause(user_id);

                        // Flag read elsewhere to reload user data after the pause.
                        ApplicationPreferences.setRestoreUSerDataApi(GryphonApplication.getContext(), true);

                    } else {
                        sendLocalNotification("Internet delay pause for " + userName + " failed");
                        deleteUserDelayedPause(user_id);
                        ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                        // Returns before the refresh below, so a failed pause does not reload the
                        // user list.
                        return;
                    }
                } else {
                    deleteUserDelayedPause(user_id);
                    ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                    return;
                }

                try {
                    DatabaseConnection databaseConnection = DatabaseConnection.getConnection();

                    databaseConnection.createDataBase();
                    databaseConnection.setLog(false);
                    databaseConnection.openDataBase();

                    // The user list refresh runs on its own executor using the connection opened
                    // above.
                    ExecutorService threadPool = Executors.newSingleThreadExecutor();
                    threadPool.submit(new getUsersList(databaseConnection));
                    threadPool.shutdown();
                } catch (Exception ex) {
                    try {
                        Utilities.logI("Error calling users refresh after delayed pause : " + ex.getLocalizedMessage());
                    } catch (Exception ex2) {
                        Utilities.logI("Error calling users refresh after delayed pause 1 : " + ex2.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                e.printStackTrace();
                Utilities.logI("userLevel Delayed Pause API is failed : " + e.getLocalizedMessage());
                try {
                    // Even after an exception the stored pause is dropped, so the job chain does
                    // not retry it.
                    deleteUserDelayedPause(user_id);

                    try {
                        Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                        GryphonApplication.getContext().sendBroadcast(mIntent);
                    } catch (Exception e1) {
                        //
                    }

                    sendLocalNotification("Internet delay pause for " + userName + " failed");
                } catch (Exception ex) {
                    Utilities.logI("userLevel Delayed Pause API showLocalNotification error : " + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Downloads the user and device list for this device and replaces tbl_UserList with it in one
     * transaction, then broadcasts so the users and device screens reload.
     */
    class getUsersList implements Runnable {
        String strResponse = "", status = "";

        DatabaseConnection dbConnect;

        public getUsersList(DatabaseConnection databaseConnection) {
            this.dbConnect = databaseConnection;
        }

        public void run() {
            try {
                String API_SERVER_URL = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                String users_api = GryphonApplication.getContext().getResources().getString(R.string.get_user_and_device_list);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(GryphonApplication.getContext())));
                OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(GryphonApplication.getContext());
                okHttpHelperContext.setConnectionTimeout(15);
                okHttpHelperContext.setWriteTimeout(15);
                okHttpHelperContext.setReadTimeout(15);
                // URL is server URL, list endpoint, "/" and this device's id; the GET sends no
                // parameters.
                okHttpHelperContext.setApiUrl(API_SERVER_URL + users_api + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext()));
                okHttpHelperContext.setHeaders(headers);
                okHttpHelperContext.setParameters(parameters);
                okHttpHelperContext.setMethod("get");

                strResponse = okHttpHelperContext.execute();

                JSONObject json_response = new JSONObject(strResponse);
                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    if (status.equals("ok")) {
                        JSONObject mainData = json_response.getJSONObject("data");
                        if (mainData.has("users")) {
                            JSONArray jsonArray = mainData.getJSONArray("users");

                            // The delete and all inserts share one transaction: an exception
                            // before setTransactionSuccessful makes endTransaction roll back,
                            // keeping the previous rows, and the outer catch then broadcasts and
                            // returns.
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ContentValues insertTableValues = new ContentValues();
                                    JSONObject objects = jsonArray.getJSONObject(i);
                                    if (objects.has("user_id")) {
                                        insertTableValues.put("user_id", objects.getString("user_id"));
                                    }
                                    if (objects.has("user_name")) {
                                        insertTableValues.put("user_name", objects.getString("user_name"));
                                    }
                                    if (objects.has("number_of_devices")) {
                                        insertTableValues.put("number_of_devices", objects.getString("number_of_devices"));
                                    }
                                    // active_hours defaults to "", and a last_seen value, when
                                    // present, is written over it in the same column.
                                    if (objects.has("active_hours")) {
                                        insertTableValues.put("active_hours", objects.getString("active_hours"));
                                    } else {
                                        insertTableValues.put("active_hours", "");
                                    }
                                    if (objects.has("last_seen")) {
                                        insertTableValues.put("active_hours", objects.getString("last_seen"));
                                    }
                                    if (objects.has("age_profile")) {
                                        insertTableValues.put("age_profile", objects.getString("age_profile"));
                                    }
                                    if (objects.has("filter_mode")) {
                                        insertTableValues.put("filter_mode", objects.getString("filter_mode"));
                                    }
                                    if (objects.has("profile_picture")) {
                                        insertTableValues.put("profile_picture", objects.getString("profile_picture"));
                                    }
                                    if (objects.has("internet_status")) {
                                        insertTableValues.put("internet_status", objects.getString("internet_status"));
                                    }
                                    if (objects.has("safe_search")) {
                                        insertTableValues.put("safe_search", objects.getString("safe_search"));
                                    }
                                    if (objects.has("youtube_safe_search")) {
                                        insertTableValues.put("youtube_safe_search", objects.getString("youtube_safe_search"));
                                    }
                                    if (objects.has("bed_time")) {
                                        insertTableValues.put("bed_time", objects.getJSONObject("bed_time").toString());
                                    }
                                    if (objects.has("work_time")) {
                                        insertTableValues.put("work_time", objects.getJSONObject("work_time").toString());
                                    }
                                    // devices, timeInMinutes and dayId come from the top-level
                                    // data object, so every user row gets the same copy of them.
                                    if (mainData.has("devices")) {
                                        insertTableValues.put("devices", mainData.getJSONArray("devices").toString());
                                    }
                                    if (objects.has("today_schedule")) {
                                        insertTableValues.put("today_schedule", objects.getJSONArray("today_schedule").toString());
                                    } else {
                                        insertTableValues.put("today_schedule", "");
                                    }

                                    if (objects.has("screentime")) {
                                        insertTableValues.put("screentime", objects.getJSONObject("screentime").toString());
                                    } else {
                                        insertTableValues.put("screentime", "");
                                    }

                                    if (mainData.has("timeInMinutes")) {
                                        insertTableValues.put("timeInMinutes", mainData.getString("timeInMinutes").toString());
                                    } else {
                                        insertTableValues.put("timeInMinutes", "");
                                    }

                                    if (mainData.has("dayId")) {
                                        insertTableValues.put("dayId", mainData.getString("dayId").toString());
                                    } else {
                                        insertTableValues.put("dayId", "");
                                    }

                                    try {
                                        if (objects.has("user_id")) {
                                            // index_id is user_id without its prefix, for example
                                            // "user_12" gives "12".
                                            insertTableValues.put("index_id", objects.getString("user_id").replace("user_", ""));
                                        }
                                    } catch (Exception ex) {
                                        //
                                    }

                                    // Only the first row written gets selected = "yes"; the other
                                    // rows do not set this column.
                                    if (i == 0) {
                                        insertTableValues.put("selected", "yes");
                                    }
                                    // CONFLICT_REPLACE replaces an existing row when the table's
                                    // constraints report a conflict, instead of failing the
                                    // insert.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, insertTableValues, SQLiteDatabase.CONFLICT_REPLACE);
                                }
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On failure only the users screen is told to reload; the device details broadcast
                // is skipped.
                Utilities.logI("Error calling users refresh after delayed pause 2 : " + e.getLocalizedMessage());
                try {
                    Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                    GryphonApplication.getContext().sendBroadcast(mIntent);
                } catch (Exception e2) {
                    //
                }
                return;
            }
            // Reached after a successful read and also after a non-"ok" status, which leaves the
            // table untouched.
            try {
                Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                GryphonApplication.getContext().sendBroadcast(mIntent);
            } catch (Exception e1) {
                //
            }

            try {
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                GryphonApplication.getContext().sendBroadcast(intent);
            } catch (Exception ex) {
                //
            }
        }
    }

    //device level delayed pause

    class PauseUnPauseDeviceTask implements Runnable {
        /**
         * Sends a pause for one client device. On an "ok" status it removes the stored device
         * pause, refreshes the user list and marks the cached device details as paused; on any
         * failure it removes the stored pause and notifies the user.
         */
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "", device_id = "", device_name = "";

        public PauseUnPauseDeviceTask(String device_id, String device_name) {
            this.device_id = device_id;
            this.device_name = device_name;
        }

        public void run() {
            Utilities.logI("deviceLevel Delayed Pause API is being called");
            try {
                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), true);
                String API_SERVER_URL = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL);

                api_command = GryphonApplication.getContext().getResources().getString(R.string.internet_pause_api);

                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext());

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(GryphonApplication.getContext())));
                parameters.add(new FormDataModel("action", "pause"));
                // Scope "client_device_id" with client_id set to the target device limits the
                // pause to that device.
                parameters.add(new FormDataModel("scope", "client_device_id"));
                parameters.add(new FormDataModel("client_id", device_id));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(GryphonApplication.getContext())));
                OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(GryphonApplication.getContext());
                okHttpHelperContext.setConnectionTimeout(15);
                okHttpHelperContext.setWriteTimeout(15);
                okHttpHelperContext.setReadTimeout(15);
                okHttpHelperContext.setApiUrl(API_SERVER_URL + api_command);
                okHttpHelperContext.setHeaders(headers);
                okHttpHelperContext.setParameters(parameters);
                okHttpHelperContext.setMediaType(MultipartBody.FORM);
                okHttpHelperContext.setMethod("post");
                strResponse = okHttpHelperContext.execute();

                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                JSONObject json_response = new JSONObject(strResponse);

                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    Utilities.logI("deviceLevel Delayed Pause API is completed status : " + "status - " + status);

                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }

                    if (status.equals("ok")) {

                        try {
                            Intent intent = new Intent("DashboardFragment.DelayedPause");
                            GryphonApplication.getContext().sendBroadcast(intent);
                        } catch (Exception ex) {
                            //
                        }

                        deleteDeviceDelayedPause(device_id);
                    } else {
                        sendLocalNotification("Internet delay pause for " + device_name + " failed");
                        deleteDeviceDelayedPause(device_id);
                        ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                        // Returns before the refresh, so a failed pause neither reloads the users
                        // nor changes the cached device details.
                        return;
                    }
                } else {
                    deleteDeviceDelayedPause(device_id);
                    ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);
                    return;
                }

                try {
                    DatabaseConnection databaseConnection = DatabaseConnection.getConnection();

                    databaseConnection.createDataBase();
                    databaseConnection.setLog(false);
                    databaseConnection.openDataBase();

                    // The users refresh runs on its own thread while the cache patch below runs on
                    // this one, both on the same DatabaseConnection.
                    ExecutorService threadPool1 = Executors.newSingleThreadExecutor();

                    threadPool1.submit(new getUsersList(databaseConnection));

                    threadPool1.shutdown();

                    // Patches the cached device details right away, so the device screen shows
                    // "paused" before a fresh server copy is fetched.
                    SaveDeviceDetailsWithInternetStatusOfflineTask(device_id, databaseConnection);
                } catch (Exception ex) {
                    try {
                        Utilities.logI("Error calling dashboard refresh after delayed pause : " + ex.getLocalizedMessage());
                    } catch (Exception ex2) {
                        Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + ex2.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                ApplicationPreferences.setPauseRequestInProgress(GryphonApplication.getContext(), false);

                e.printStackTrace();

                Utilities.logI("deviceLevel Delayed Pause API is failed : " + e.getLocalizedMessage());

                try {
                    // Drops the stored pause after an exception too, then tells the users and
                    // device screens to reload and notifies the user.
                    deleteDeviceDelayedPause(device_id);


                    try {
                        Intent mIntent = new Intent("UsersFragment.PushNotificationReceived");
                        GryphonApplication.getContext().sendBroadcast(mIntent);
                    } catch (Exception e1) {
                        //
                    }


                    try {
                        Intent intent = new Intent("DeviceDetails.DelayedPause");
                        GryphonApplication.getContext().sendBroadcast(intent);
                    } catch (Exception ex) {
                        //
                    }

                    sendLocalNotification("Internet delay pause for " + device_name + " failed");
                } catch (Exception ex) {
                    Utilities.logI("deviceLevel Delayed Pause API showLocalNotification error : " + ex.getLocalizedMessage());
                }
            }
        }
    }

    //device level delayed pause//////

    void SaveDeviceDetailsWithInternetStatusOfflineTask(String device_id, DatabaseConnection dbConnection) {
        // Cache key: server URL, device details endpoint, "/", this device's id, "/" and the
        // client device id.
        String unique_id = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL) + GryphonApplication.getContext().getResources().getString(R.string.get_device_details_api) + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext()) + "/" + device_id;

        // The query runs inside a transaction that ends before the cursor is read; the cursor is
        // closed on both branches below.
        dbConnection.getWritableDatabase().beginTransaction();
        Cursor cursor7;
        try {
            cursor7 = dbConnection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            dbConnection.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnection.getWritableDatabase().endTransaction();
        }
        // Only the first matching cache row is read; with no row the method just closes the cursor
        // and does nothing else.
        if (cursor7.getCount() > 0) {
            cursor7.moveToNext();
            String offlineData = cursor7.getString(cursor7.getColumnIndex("data"));
            cursor7.close();

            try {
                JSONObject jsonObjectMain = new JSONObject(offlineData);
                String status = "";

                if (jsonObjectMain.has("status")) {
                    status = jsonObjectMain.getString("status");
                }

                // Only a cached response with status "ok" and a data object is patched; other
                // content is left as it is but still triggers the broadcast below.
                if (status.equalsIgnoreCase("ok")) {
                    if (jsonObjectMain.has("data")) {
                        JSONObject jsonObjectData = jsonObjectMain.getJSONObject("data");

                        try {
                            // Sets internet_status in the cached data to "paused" to match the
                            // pause the server accepted.
                            jsonObjectData.put("internet_status", "paused");

                            // The new wrapper holds only status and data, so any other top-level
                            // keys of the cached response are not kept.
                            JSONObject jsonObjectMainNEW = new JSONObject();
                            jsonObjectMainNEW.put("status", "ok");
                            jsonObjectMainNEW.put("data", jsonObjectData);

                            Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : " + unique_id + "/ " + "  ::::::   " + jsonObjectMainNEW);

                            ContentValues insertTableValues = new ContentValues();

                            insertTableValues.put("unique_id", unique_id);
                            insertTableValues.put("data", jsonObjectMainNEW.toString());
                            // insert_time is epoch milliseconds as a string, written with the
                            // replaced row.
                            insertTableValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                            try {
                                dbConnection.getWritableDatabase().beginTransaction();
                                try {
                                    dbConnection.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertTableValues, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnection.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnection.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : " + ex.getLocalizedMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : " + ex.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : " + ex.getLocalizedMessage());
                // A cached value that is not valid JSON ends the method with no broadcast.
                return;
            }

            try {
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                GryphonApplication.getContext().sendBroadcast(intent);
            } catch (Exception ex) {
                //
            }
        } else {
            cursor7.close();
        }
    }

    /**
     * Fetches the dashboard for this device, records the total pause state from its
     * internet_status and caches the raw response in tbl_OfflineCache, then broadcasts so the
     * dashboard, users and device screens reload.
     */
    class GetDashBoardTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "";
        DatabaseConnection dbConnect;

        public GetDashBoardTask(DatabaseConnection databaseConnection) {
            this.dbConnect = databaseConnection;

        }

        public void run() {
            try {
                // Without internet, or with a non-"ok" status, the method returns with no cache
                // write and no broadcast.
                if (Utilities.haveInternet(GryphonApplication.getContext())) {
                    String API_SERVER_URL = GryphonApplication.getContext().getResources().getString(R.string.API_SERVER_URL);

                    // api_command serves both as the request path and as the cache key, so the key
                    // is the endpoint path and device id without the server URL.
                    api_command = GryphonApplication.getContext().getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(GryphonApplication.getContext());

                    ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                    parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(GryphonApplication.getContext())));

                    ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                    headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(GryphonApplication.getContext())));
                    OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(GryphonApplication.getContext());
                    okHttpHelperContext.setConnectionTimeout(15);
                    okHttpHelperContext.setWriteTimeout(15);
                    okHttpHelperContext.setReadTimeout(15);
                    okHttpHelperContext.setApiUrl(API_SERVER_URL + api_command);
                    okHttpHelperContext.setHeaders(headers);
                    okHttpHelperContext.setParameters(parameters);
                    okHttpHelperContext.setMethod("get");

                    strResponse = okHttpHelperContext.execute();
                    try {
                        // "active" gives "un-paused" and any other internet_status gives "paused";
                        // a missing data object or field only prints a stack trace, and the method
                        // goes on to the status check.
                        JSONObject orderObj = new JSONObject(strResponse);
                        JSONObject dataInfo = orderObj.getJSONObject("data");

                        String time = dataInfo.getString("internet_status");

                        if (time.equals("active")) {
                            ApplicationPreferences.setTotalPause(GryphonApplication.getContext(), "un-paused");
                        } else {
                            ApplicationPreferences.setTotalPause(GryphonApplication.getContext(), "paused");
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The response is parsed a second time; invalid JSON here goes to the outer
                    // catch, which broadcasts a dashboard reload only.
                    JSONObject json_response = new JSONObject(strResponse);
                    String status = "";
                    if (json_response.has("status")) {
                        status = json_response.getString("status");
                    }

                    if (status.equals("ok")) {
                        ContentValues insertTableValues = new ContentValues();

                        insertTableValues.put("unique_id", api_command);
                        insertTableValues.put("data", strResponse);
                        insertTableValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // Replaces any earlier cached copy under the same key; a failed
                                // write is only printed and the broadcasts below still run.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertTableValues, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                Utilities.logI("Error calling dashboard refresh after delayed pause 2 : " + e.getLocalizedMessage());
                try {
                    Intent mIntent = new Intent("DashboardFragment.DelayedPause");
                    GryphonApplication.getContext().sendBroadcast(mIntent);
                } catch (Exception ex) {
                    //
                }
                return;
            }
            // After a successful fetch all three screens are told to reload, each broadcast
            // guarded on its own so one failure does not skip the others.
            try {
                Intent mIntent = new Intent("DashboardFragment.DelayedPause");
                GryphonApplication.getContext().sendBroadcast(mIntent);
            } catch (Exception e1) {
                //
            }

            try {
                Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                GryphonApplication.getContext().sendBroadcast(intent);
            } catch (Exception ex) {
                //
            }

            try {
                Intent intent = new Intent("DeviceDetails.DelayedPause");
                GryphonApplication.getContext().sendBroadcast(intent);
            } catch (Exception ex) {
                //
            }
        }
    }
}
