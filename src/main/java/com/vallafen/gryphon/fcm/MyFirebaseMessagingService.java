/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into app reactions: local
 * broadcasts, system or in-app notifications, background server calls and local data cleanup.
 * onMessageReceived reads the JSON in the "notification" data entry and branches on its type, on
 * whether a device ID is stored, and then on app visibility and the current activity kept in
 * ApplicationPreferences. Background work runs on single-thread executors created per message, so
 * tasks queued on one executor run in submission order. Unpairing, logout and admin removal end in
 * DeletePrefAndDb, which empties the local tables and a preferences file, then writes the login
 * back when the cached device list held more than one device.
 */
package com.vallafen.gryphon.fcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.AlertDialogActivity;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.datamodels.settings.MyGryphonBean;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetDeviceSubscriptionDetailsFromDashBoardTask;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no instance fields; handlers read and write state through ApplicationPreferences and
 * the DatabaseConnection returned by getConnection, which is what successive messages share.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {



    /**
     * Entry point for each incoming message. The notification part is only logged; all behaviour
     * is driven by the data map, so a message with an empty data map does nothing beyond logging.
     * Exceptions from parsing or dispatch are caught inside, so the method itself does not throw.
     */
    @Override
    public void onMessageReceived(RemoteMessage message){
        Utilities.logV("Firbase From: " + message.getFrom());

        if (message.getNotification() != null) {
            Utilities.logV("Firbase Body: " + message.getNotification().getBody());
            Utilities.logV("Firbase title: " + message.getNotification().getTitle());
        }

        // The "notification" entry must be a JSON string with a "type" field; otherwise JSONObject
        // throws and the surrounding catch only logs the error.
        if (message.getData() != null && message.getData().size() > 0) {
            Utilities.logV("Firbase Payload: " + message.getData());

            // A non-empty stored device ID marks a paired device and takes the full dispatch. An
            // empty one takes the else branch, which posts a notification when the app is hidden
            // and otherwise reacts only to logout and secondary-admin replies.
            if(!ApplicationPreferences.getDeviceID(getApplicationContext()).equals("")){

                try {
                    JSONObject objNotification = new JSONObject(message.getData().get("notification"));
                    String strType = objNotification.getString("type");

                    // Matched with contains rather than equals, so any type string that includes
                    // this text, with a prefix or suffix, is handled as a malware notification.
                    if(strType.contains("malware_detection_notifications")){
                        try {
                            DatabaseConnection objDbCon = DatabaseConnection.getConnection();

                            // The database is created if needed and opened before the subscription
                            // task receives the connection, because that task uses it on the
                            // executor thread.
                            objDbCon.createDataBase();
                            objDbCon.setLog(false);
                            objDbCon.openDataBase();

                            // A single-thread executor runs its tasks one after another, so the
                            // count broadcast is sent only after the subscription refresh has
                            // finished. shutdown lets both queued tasks complete while refusing
                            // new ones.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new GetDeviceSubscriptionDetailsFromDashBoardTask(getApplicationContext(), objDbCon));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mIntent = new Intent("MalwareCount.PushNotificationReceived");
                                    getApplicationContext().sendBroadcast(mIntent);
                                }
                            });
                            executorService.shutdown();
                        }
                        catch (Exception e) {
                            // If opening the database or submitting the tasks fails, listeners are
                            // still told to refresh their malware count, just without fresh
                            // subscription data.
                            Intent mIntent = new Intent("MalwareCount.PushNotificationReceived");
                            getApplicationContext().sendBroadcast(mIntent);
                        }
                    }
                    else if(strType.equals("silent_logout_request")){
                        // Logout wipes local data in the background. The user-facing handling of
                        // this type happens further down and depends on visibility and the current
                        // activity.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DeletePrefAndDb());
                        executorService.shutdown();
                    }
                    else if(strType.equals("fw_update_completed_notification")){
                        // Resets to 0 the update-in-progress value that the download-in-progress
                        // type sets to 1. The version and feature tasks run on two separate
                        // executors, so they may run concurrently and in either order.
                        ApplicationPreferences.setUpdateNowTime(getApplicationContext(), 0);
                        try {
                            ExecutorService executorServiceFirmwareNumber = Executors.newSingleThreadExecutor();
                            executorServiceFirmwareNumber.submit(new GetFirmWareVersionTask(getApplicationContext()));
                            executorServiceFirmwareNumber.shutdown();
                            ExecutorService executorServiceCompatible = Executors.newSingleThreadExecutor();
                            executorServiceCompatible.submit(new GetCompatibleFeaturesListTask(getApplicationContext()));
                            executorServiceCompatible.shutdown();
                        }catch (Exception ex) {
                        }
                    }
                    else if(strType.equals("fw-update-download-in-progress")){
                        // Marks an update as in progress; the completed notification sets this
                        // back to 0.
                        ApplicationPreferences.setUpdateNowTime(getApplicationContext(), 1);
                        Utilities.logI("Firbase Payload strType : "+strType+"    "+ ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    }
                    else if(strType.equals("fw-update-download-completed")){
                        Utilities.logI("Firbase Payload strType : "+strType+"    "+ ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    }
                    else if(strType.equals("fw-update-started")){
                        Utilities.logI("Firbase Payload strType : "+strType+"    "+ ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    }

                    // Network and speed-test updates are only forwarded as a broadcast carrying
                    // the raw customData string. They skip the notification-list broadcasts and
                    // the visibility handling in the else branch.
                    if (strType.equals("network_data_update") || strType.equals("speed-test-data-update")) {
                        Intent mIntent = new Intent("NetworkFragment.NetworkDataReceiver");
                        String strCustomData = message.getData().get("customData");
                        mIntent.putExtra("customData", strCustomData);
                        getApplicationContext().sendBroadcast(mIntent);
                    }
                    else{

                        try {
                            Utilities.logI("Received Notification and Calling Broadcast HomeActivity.NotificationFragment.PushNotificationReceived");
                            // Every other type refreshes both notification-list receivers first,
                            // whether or not the app is visible.
                            Intent mIntent = new Intent("HomeActivity.NotificationFragment.PushNotificationReceived");
                            getApplicationContext().sendBroadcast(mIntent);

                            Utilities.logI("Received Notification and Calling Broadcast NotificationFragment.PushNotificationReceived");
                            mIntent = new Intent("NotificationFragment.PushNotificationReceived");
                            getApplicationContext().sendBroadcast(mIntent);

                            // Client-related types also refresh the dashboard receiver.
                            if (strType.equals("new_client_updated_notification") || strType.equals("new_client_request")) {
                                mIntent = new Intent("DashboardFragment.PushNotificationReceived");
                                getApplicationContext().sendBroadcast(mIntent);
                            }

                            // These types are compared ignoring case, so "Open_Ports_Notification"
                            // triggers the same broadcast as the lowercase form.
                            if (strType.equalsIgnoreCase("open_ports_notification") || strType.equalsIgnoreCase("port_scanning_detection_notification") || strType.equalsIgnoreCase("device_penetratation_details") || strType.equalsIgnoreCase("anomaly_detection_notification")) {
                                mIntent = new Intent("SecurityWarningsReceiver");
                                getApplicationContext().sendBroadcast(mIntent);
                            }
                        } catch (Exception e) {
                        }

                        /*
                        If the app is closed or in background it will send push notification else it will send broadcasts
                         */
                        Utilities.logI("PushNotificationPopUp App Visibility Status  : " + ApplicationPreferences.getAppVisibility(getApplicationContext()));
                        // App hidden or closed: a system notification is posted unless
                        // checkForDualAdminChanges returns true, meaning the message was a
                        // settings change it already turned into a broadcast.
                        if (!ApplicationPreferences.getAppVisibility(this.getApplicationContext())) {
                            String activityType = "";
                            try {
                                // A missing or malformed customData entry, or a missing
                                // activity_type, leaves activityType empty.
                                // checkForDualAdminChanges treats that as an unknown type and
                                // returns false.
                                JSONObject customData = new JSONObject(message.getData().get("customData"));
                                activityType = customData.getString("activity_type");
                            }
                            catch (Exception e) {
                            }

                            String scope = "";
                            // scope is optional and is used only by the internet pause type.
                            try {
                                JSONObject customData = new JSONObject(message.getData().get("customData"));
                                if(customData.has("scope")){
                                    scope = customData.getString("scope");
                                }
                            }
                            catch (Exception e) {
                            }

                            if(!checkForDualAdminChanges(activityType, scope)){
                                // With the app hidden, unpairing runs without opening
                                // MainActivity. The notification posted next opens MainActivity
                                // when it is tapped.
                                if (strType.equals("silent_unpair_request"))
                                    unpairAction(false);
                                sendPushNotification(message);
                            }
                        }
                        else if(ApplicationPreferences.getCurrentActivity(this.getApplicationContext()).equals("HomeActivity")){
                            // App visible on HomeActivity: the same customData fields are read as
                            // in the hidden case, to broadcast any settings change.
                            String activityType = "";
                            try {
                                JSONObject customData = new JSONObject(message.getData().get("customData"));
                                activityType = customData.getString("activity_type");
                            }
                            catch (Exception e) {
                            }

                            String scope = "";
                            try {
                                JSONObject customData = new JSONObject(message.getData().get("customData"));
                                if(customData.has("scope")){
                                    scope = customData.getString("scope");
                                }
                            }
                            catch (Exception e) {
                            }

                            // The return value is not used here, so an in-app dialog follows for
                            // every type except silent_unpair_request, even after a settings
                            // broadcast.
                            checkForDualAdminChanges(activityType, scope);

                            // Here unpairing opens MainActivity once local data is deleted,
                            // because the user is looking at the app.
                            if (strType.equals("silent_unpair_request"))
                                unpairAction(true);
                            else
                                sendInAppNotification(message);
                        }
                        else if(ApplicationPreferences.getCurrentActivity(this.getApplicationContext()).equals("MainActivity")){
                            // On MainActivity only the logout request is acted on. The title must
                            // be exactly "Logout Request" for the broadcast with the localized
                            // one-session message to be sent.
                            JSONObject objNotificationData = new JSONObject(message.getData().get("notification"));
                            String strNotificationTitle = objNotificationData.getString("title");
                            if (strType.equals("silent_logout_request") && strNotificationTitle.equals("Logout Request")){
                                Intent broadcastIntent = new Intent("MainActivity.SilentLogout");
                                broadcastIntent.putExtra("silent_logout_request", getApplicationContext().getResources().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed));
                                getApplicationContext().sendBroadcast(broadcastIntent);
                            }
                        }
                    }

                    // Runs after the branches above for every paired-device message, so a
                    // secondary_admin_response first goes through the notification handling above
                    // and then gets the SecondaryAdminSuccess broadcast carrying its title.
                    if (strType.equals("secondary_admin_response")) {
                        JSONObject objNotificationData = new JSONObject(message.getData().get("notification"));
                        String strNotificationTitle = objNotificationData.getString("title");

                        Intent broadcastIntent = new Intent("MainActivity.SecondaryAdminSuccess");
                        broadcastIntent.putExtra("message", strNotificationTitle);
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    }
                } catch (Exception ex) {
                    // A parse failure at any step stops the rest of the dispatch for this message;
                    // broadcasts already sent stay sent.
                    ex.printStackTrace();
                    Utilities.logErrors("MyFirebaseMessagingService : " + ex.getLocalizedMessage());
                }
            }
            else{
                // No device ID stored: a hidden app gets a system notification, and a visible one
                // reacts only on MainActivity.
                Utilities.logI("Received Notification and Calling MainActivity");
                try {
                    JSONObject objNotificationData = new JSONObject(message.getData().get("notification"));
                    String strType = objNotificationData.getString("type");

                    if(!ApplicationPreferences.getAppVisibility(this.getApplicationContext())) {
                        // sendPushNotification throws if customData is missing or not JSON, which
                        // also skips the secondary-admin broadcast that follows.
                        sendPushNotification(message);

                        JSONObject objData = new JSONObject(message.getData().get("notification"));
                        String strTitle = objData.getString("title");
                        if (strType.equals("secondary_admin_response")) {
                            Intent broadcastIntent = new Intent("MainActivity.SecondaryAdminSuccess");
                            broadcastIntent.putExtra("message", strTitle);
                            getApplicationContext().sendBroadcast(broadcastIntent);
                        }
                    }
                    else{
                        Utilities.logI("Received Notification and Calling Broadcast MainActivity.SilentLogout");
                        // Visible app: only MainActivity reacts, through broadcasts. On any other
                        // activity the message is dropped.
                        if(ApplicationPreferences.getCurrentActivity(this.getApplicationContext()).equals("MainActivity")){
                            JSONObject objNotification = new JSONObject(message.getData().get("notification"));
                            String strNotificationTitle = objNotification.getString("title");
                            // Same exact-title check as in the paired path.
                            if (strType.equals("silent_logout_request") && strNotificationTitle.equals("Logout Request")) {
                                Intent broadcastIntent = new Intent("MainActivity.SilentLogout");
                                broadcastIntent.putExtra("silent_logout_request", getApplicationContext().getResources().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed));
                                getApplicationContext().sendBroadcast(broadcastIntent);
                            }

                            if (strType.equals("secondary_admin_response")) {
                                JSONObject objData = new JSONObject(message.getData().get("notification"));
                                String strTitle = objData.getString("title");
                                Intent broadcastIntent = new Intent("MainActivity.SecondaryAdminSuccess");
                                broadcastIntent.putExtra("message", strTitle);
                                getApplicationContext().sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds and posts a system notification that opens HomeActivity, or MainActivity for
     * silent_unpair_request, with the payload passed as extras. The shown text is the notification
     * title, replaced for some types by a localized string or a field from customData; the content
     * title is always the app name.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendPushNotification(RemoteMessage message) throws Exception {


        // Parsed first, so a payload without valid customData throws before any notification is
        // built; both callers catch this.
        JSONObject objCustomData = new JSONObject(message.getData().get("customData"));

        JSONObject objNotificationData = new JSONObject(message.getData().get("notification"));
        String strTitle = objNotificationData.getString("title");
        String strType = objNotificationData.getString("type");

        // Literal fallback, used only if the channel string resource cannot be read.
        String strChannelID = "9985012345";
        try {
            strChannelID = getApplicationContext().getResources().getString(R.string.default_notification_channel_id);
        }
        catch (Exception ex) {
        }

        Bundle bundle = new Bundle();
        // open_fragment 1201 and the two JSON strings are what the opened activity receives.
        // sendInAppNotification builds the same bundle for its dialog.
        bundle.putInt("open_fragment", 1201);
        bundle.putString("customData", objCustomData.toString());
        bundle.putString("notification_data", objNotificationData.toString());

        Intent intent = new Intent(this, HomeActivity.class);
        // Unpair notifications open MainActivity instead, with an extra marking the unpair.
        if(strType.equals("silent_unpair_request")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("silent_unpair_request", "yes");
        }
        intent.putExtras(bundle);
        // NEW_TASK is required when starting an activity from a service. Combined with CLEAR_TASK
        // it replaces the app's existing task, so a tap starts from a fresh activity stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String id = "0";
        try{
            // nextInt(9000) gives 0 to 8999, so ids can repeat. A repeat replaces the earlier
            // notification with that id: two messages that both draw 4217 leave only the later one
            // showing.
            id = String.valueOf(new Random().nextInt(9000));
        }
        catch(Exception ex){}

        // The notification's id is also its request code, so each notification keeps its own
        // extras. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.valueOf(id), intent, PendingIntent.FLAG_ONE_SHOT);

        // Large icon, decoded from the app icon resource on each call.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_icon);

        // Replaces the server title of a logout request with the localized one-session message,
        // the same text the MainActivity broadcast carries.
        if(strType.equals("silent_logout_request") && strTitle.equals("Logout Request")){
            strTitle = getApplicationContext().getResources().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed);
        }

        if(strType.equals("promotion_applied")){
            try{
                // Prefers the msg supplied by the server. If customData has no msg, a localized
                // default is shown.
                strTitle = objCustomData.getString("msg");
            }
            catch(Exception ex){
                strTitle = getApplicationContext().getResources().getString(R.string.promotion_code_referred_by_your_friend_family_is_applied_successfully);
            }
        }

        if(strType.equals("fw_update_confirmation_notification")){
            // Starts from a localized default and overrides it with customData msg when present;
            // the empty catch keeps the default.
            strTitle = getApplicationContext().getResources().getString(R.string.softwareUpdateAvailable);

            try{
                strTitle = objCustomData.getString("msg");
            }
            catch(Exception ex){
            }
        }
        else if(strType.equals("homebound_client_approval_request")) {
            // Utilities.getDeviceNamefromMAC receives customData and the server title, and its
            // result becomes the shown text.
            strTitle = Utilities.getDeviceNamefromMAC(objCustomData, strTitle);
        }

        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Auto-cancel removes the notification once it is tapped. The channel ID matters on
        // Android O and later, where the channel registered below sets the importance.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_icon_small)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(strTitle)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setChannelId(strChannelID)
                .setNumber(1)
                .setContentIntent(contentIntent);

        // Hold a short wake lock while the notification is posted
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "TAG");
        // With a 3000 ms timeout, the partial wake lock is released on its own, so no release call
        // follows.
        wakeLock.acquire(3000);

        // Ringer mode 1 is AudioManager.RINGER_MODE_VIBRATE.
        if (getCurrentAudioMode() == 1)
            vibrateOnNotification();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Runs on every call; registering a channel ID that already exists does not create a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(strChannelID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        Utilities.logI("NotificationGenerator id : " +id);
        // The same id is the PendingIntent request code, so each posted notification keeps its own
        // extras.
        notificationManager.notify(Integer.valueOf(id), notificationBuilder.build());
    }

    /**
     * Shows the payload in AlertDialogActivity while the app is in front, using the same bundle
     * layout as sendPushNotification. Both JSON entries are parsed outside the try, so a malformed
     * payload throws to the caller, while a failure to start the activity is only logged.
     */
    private void sendInAppNotification(RemoteMessage message) throws Exception {


        JSONObject objCustomData = new JSONObject(message.getData().get("customData"));
        JSONObject objNotificationData = new JSONObject(message.getData().get("notification"));

        try {
            Bundle bundle = new Bundle();
            bundle.putInt("open_fragment", 1201);
            bundle.putString("customData", objCustomData.toString());
            bundle.putString("notification_data", objNotificationData.toString());

            // Started from the application context, which requires NEW_TASK. SINGLE_TOP and
            // CLEAR_TOP reuse an existing dialog instance instead of stacking a new one.
            Intent i = new Intent(this.getApplicationContext(), AlertDialogActivity.class);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.getApplicationContext().startActivity(i);
        }
        catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("MyFirebaseMessagingService sendInAppNotification : " + e.getLocalizedMessage());
        }
    }

    private void vibrateOnNotification() {
    }

    /**
     * Returns the current ringer mode. It defaults to RINGER_MODE_NORMAL if the system reports a
     * value outside the three known modes; each known case just reads getRingerMode again.
     */
    private int getCurrentAudioMode()
    {
        int mode = AudioManager.RINGER_MODE_NORMAL;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                Utilities.logV("Silent mode");
                mode = am.getRingerMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Utilities.logV("Vibrate mode");
                mode = am.getRingerMode();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Utilities.logV("Normal mode");
                mode = am.getRingerMode();
                break;
        }

        return mode;
    }

    /**
     * Runs the server unpair call on its own thread. The boolean says whether MainActivity is
     * opened after local data is deleted.
     */
    private void unpairAction(boolean isNavigateToMain){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new unpairTask(isNavigateToMain));
        executor.shutdown();
    }

    /**
     * Sends a PUT unpair request for the stored device, then queues DeletePrefAndDb and, when
     * asked, MoveToMain on a new single-thread executor, so the wipe finishes before navigation
     * starts.
     */
    class unpairTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        boolean isNavigateToMian = false;

        public unpairTask(boolean isNavigateToMian) {
            this.isNavigateToMian = isNavigateToMian;
        }

        @Override
        public void run() {

            try {

                // The endpoint is the server base URL resource joined with the unpair path
                // resource.
                String apiServerUrl = getApplicationContext().getResources().getString(R.string.API_SERVER_URL);
                String unpairUrl = getApplicationContext().getResources().getString(R.string.users_unpair_api);

                ArrayList<FormDataModel> postDataParams = new ArrayList<FormDataModel>();
                // The device ID is read here, before DeletePrefAndDb clears it, which is why the
                // wipe is queued only after the request returns.
                postDataParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(getApplicationContext())));
                postDataParams.add(new FormDataModel("action", "un_pair"));

                ArrayList<FormDataModel> AdditionalHeaders = new ArrayList<FormDataModel>();
                AdditionalHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent as it is in the Authorization header.
                AdditionalHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(getApplicationContext())));

                OkHttpHelperContext objHelperContext = new OkHttpHelperContext(getApplicationContext());
                objHelperContext.setConnectionTimeout(30);
                objHelperContext.setWriteTimeout(30);
                objHelperContext.setReadTimeout(30);

                objHelperContext.setApiUrl(apiServerUrl + unpairUrl);
                objHelperContext.setHeaders(AdditionalHeaders);
                objHelperContext.setParameters(postDataParams);
                // The form media type matches the urlencoded Content-Type header set above.
                objHelperContext.setMediaType(MultipartBody.FORM);

                objHelperContext.setMethod("put");

                strResponse = objHelperContext.execute();

                // A response that is not JSON throws here and falls into the catch, which still
                // runs the local cleanup.
                JSONObject objJsonMain = new JSONObject(strResponse);
                // Without a status field nothing is queued and local data stays. With one, the ok
                // and non-ok branches queue the same cleanup and navigation.
                if (objJsonMain.has("status")) {
                    status = objJsonMain.getString("status");
                    if (objJsonMain.has("message"))
                        message = objJsonMain.getString("message");

                    if (status.equals("ok")) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new DeletePrefAndDb());
                        if(isNavigateToMian)
                            executor.submit(new MoveToMain());
                        executor.shutdown();
                    } else {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new DeletePrefAndDb());
                        if(isNavigateToMian)
                            executor.submit(new MoveToMain());
                        executor.shutdown();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService unpairTask : " + ex.getLocalizedMessage());
                // A network or parse failure still wipes local data, so unpairing completes on the
                // device even if the server was not reached.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new DeletePrefAndDb());
                if(isNavigateToMian)
                    executor.submit(new MoveToMain());
                executor.shutdown();
            }
        }
    }

    /**
     * Clears the device ID, removes the app's posted notifications and opens MainActivity with the
     * unpair marker extra.
     */
    class MoveToMain implements Runnable{
        @Override
        public void run() {
            ApplicationPreferences.setDeviceID(getApplicationContext(), "");
            Utilities.logV("Calling silent_unpair_request : from FCMServerice to mainActivity"+ApplicationPreferences.setDeviceID(getApplicationContext(), ""));
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, including the one that may
            // have led to the unpair.
            nMgr.cancelAll();

            Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
            mIntent.putExtra("silent_unpair_request","yes");
            // a service starts an activity only in a new task
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(mIntent);
        }
    }

    /**
     * Wipes local data after unpair, logout or admin removal. Before clearing, it reads the cached
     * device list to pick another device of the same account. If that list held more than one
     * device, the login details are written back after the preferences are cleared.
     */
    class DeletePrefAndDb implements Runnable{

        /**
         * Set while reading the cache and checked again after the wipe to decide whether the login
         * is written back.
         */
        int devicesListSize = 0;
        /**
         * Device from the cached list whose device_id differs from the current one; its device_id
         * and is_primary_admin are written back.
         */
        MyGryphonBean str_selected_device_id = new MyGryphonBean();

        @Override
        public void run() {

            // Read before the preferences are cleared, because the restore step below needs them
            // afterwards.
            String strEmail = ApplicationPreferences.getUserEmail(getApplicationContext());
            String strPassword = ApplicationPreferences.getUserPassword(getApplicationContext());
            String strToken = ApplicationPreferences.getToken(getApplicationContext());
            String strTwoFactorAuthentication = ApplicationPreferences.getTwoFactorAuthentication(getApplicationContext());
            String strCountryCode = ApplicationPreferences.getCountryCode(getApplicationContext());
            String strMobileNumber = ApplicationPreferences.getMobileNumber(getApplicationContext());

            try {
                DatabaseConnection objDbCon = DatabaseConnection.getConnection();
                try {
                    // A failure opening the database is only printed. The queries below then fail
                    // and are caught by the inner handler.
                    objDbCon.createDataBase();
                    objDbCon.setLog(false);
                    objDbCon.openDataBase();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    objDbCon.getWritableDatabase().beginTransaction();
                    Cursor cr;
                    try {
                        // The cached device list is stored in tbl_OfflineCache under its API path
                        // as unique_id.
                        cr = objDbCon.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + "device-details-for-user/get-device-list" + "'", null);
                        objDbCon.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        objDbCon.getWritableDatabase().endTransaction();
                    }

                    // Only the first row is read; its data column holds the whole JSON response of
                    // the device list call.
                    if (cr.getCount() > 0) {
                        cr.moveToNext();
                        String strOfflineResult = cr.getString(cr.getColumnIndex("data"));
                        JSONObject objJsonMain = new JSONObject(strOfflineResult);
                        String status = objJsonMain.has("status") ? objJsonMain.getString("status") : "";

                        if (status.equalsIgnoreCase("ok")) {

                            JSONArray data = objJsonMain.getJSONArray("data");
                            List<MyGryphonBean> devicesList = new ArrayList<>();
                            devicesListSize = data.length();
                            Utilities.logI("MyFirebaseMessagingService - devices list size : "+devicesListSize);

                            // Only with at least two devices is there another one to switch to.
                            // With zero or one device, devicesListSize stays at most 1 and the
                            // login is not written back.
                            if(devicesListSize > 1) {

                                Utilities.logI("MyFirebaseMessagingService - fetching next deviceId to reload the app");
                                // Only the first two entries are examined, which is enough because
                                // at least one of two distinct IDs differs from the current one.
                                // With devices A, B, C: current A picks B, current B picks A, and
                                // current C picks B, since a later match overwrites an earlier
                                // one.
                                for (int i = 0; i<2; i++) {

                                    JSONObject objDeviceInfo = data.getJSONObject(i);
                                    MyGryphonBean deviceListBean = new MyGryphonBean();

                                    if (objDeviceInfo.has("_id"))
                                        deviceListBean._id = objDeviceInfo.getString("_id");

                                    if (objDeviceInfo.has("device_name"))
                                        deviceListBean.device_name = objDeviceInfo.getString("device_name");

                                    if (objDeviceInfo.has("is_primary_admin"))
                                        deviceListBean.is_primary_admin = objDeviceInfo.getBoolean("is_primary_admin");

                                    if (objDeviceInfo.has("device_picture"))
                                        deviceListBean.device_picture = objDeviceInfo.getString("device_picture");

                                    if (objDeviceInfo.has("version"))
                                        deviceListBean.fw_version = objDeviceInfo.getString("version");

                                    String strHardwareType = "";
                                    try {
                                        if (objDeviceInfo.has("hardware_type")) {
                                            strHardwareType = objDeviceInfo.getString("hardware_type");
                                        }

                                        // The guardian hardware type is stored with a leading
                                        // semicolon.
                                        if(strHardwareType.equals("guardian"))
                                            strHardwareType = ";guardian";

                                        deviceListBean.hardware_type = strHardwareType;
                                    }
                                    catch (Exception ex) {
                                    }

                                    // Only entries carrying is_default write the QR code
                                    // preference, so if both examined entries carry it, the second
                                    // one's value remains.
                                    if (objDeviceInfo.has("is_default")) {
                                        deviceListBean.is_default = objDeviceInfo.getBoolean("is_default");
                                        deviceListBean.is_list_open = objDeviceInfo.getBoolean("is_default");

                                        if(strHardwareType.equals("guardian"))
                                            ApplicationPreferences.setQrCode(getApplicationContext(), ";guardian");
                                        else
                                            ApplicationPreferences.setQrCode(getApplicationContext(), strHardwareType);
                                    }

                                    if(data.length() == 1) {
                                        deviceListBean.is_default=true;
                                        deviceListBean.is_list_open=true;
                                    }

                                    // An entry without device_id is not added to devicesList, and
                                    // because getString throws below, it is never selected.
                                    if (objDeviceInfo.has("device_id")) {
                                        deviceListBean.device_id = objDeviceInfo.getString("device_id");
                                        devicesList.add(deviceListBean);
                                    }

                                    if (objDeviceInfo.has("repeaters"))
                                        deviceListBean.repeaters = objDeviceInfo.getJSONArray("repeaters");


                                    try {
                                        final String current_device_id = ApplicationPreferences.getDeviceID(getApplicationContext());
                                        final String next_device_id = objDeviceInfo.getString("device_id");
                                        // A later match overwrites an earlier one, so the last
                                        // examined entry that differs from the current device is
                                        // the one selected.
                                        if(!current_device_id.equals(next_device_id)) {
                                            str_selected_device_id = deviceListBean;
                                        }
                                    }
                                    catch (Exception ex) {
                                    }
                                }
                                Utilities.logI("MyFirebaseMessagingService - NextDeviceId is : "+str_selected_device_id.device_id);
                            }
                            else {
                                Utilities.logI("MyFirebaseMessagingService - devicelist empty");
                            }
                        }
                    }

                    cr.close();

                    // Every name in sqlite_master, index names included, gets a delete statement.
                    // Deletes that fail, such as those on non-table names, are ignored, so tables
                    // end up empty while their schema stays.
                    Cursor c1 = objDbCon.executeQuery("SELECT name FROM sqlite_master order by name");
                    if (c1 != null && c1.moveToNext()) {
                        // The check above already moved the cursor to its first row, and each pass
                        // moves it on after the delete, so getCount passes visit each row once.
                        for (int i = 0; i < c1.getCount(); i++) {
                            try {
                                objDbCon.executeUpdate("delete from " + c1.getString(c1.getColumnIndex("name")));
                            }
                            catch (Exception ex) {
                            }

                            if (i == (c1.getCount() - 1)) {
                                Utilities.logV("delete finished");
                            }
                            c1.moveToNext();
                        }
                    }
                    if (c1 != null)
                        c1.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 1 : " + ex.getLocalizedMessage());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 1 : " + ex.getLocalizedMessage());
            }

            try {
                // commit writes the cleared file synchronously, so the values set right after it
                // are not lost to the clear.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
                settings.edit().clear().commit();
                ApplicationPreferences.setLog(getApplicationContext(), true);
                ApplicationPreferences.setLasUnpairTime(getApplicationContext(), String.valueOf(System.currentTimeMillis()));

                // Writes the login back so the app can reload with the other device; the details
                // saved at the start are restored unchanged.
                if(devicesListSize > 1) {

                    ApplicationPreferences.setUserEmail(getApplicationContext(), strEmail);
                    ApplicationPreferences.setUserPassword(getApplicationContext(), strPassword);
                    ApplicationPreferences.setToken(getApplicationContext(), strToken);
                    ApplicationPreferences.setDeviceID(getApplicationContext(), str_selected_device_id.device_id);
                    ApplicationPreferences.setIsPrimaryAdmin(getApplicationContext(), str_selected_device_id.is_primary_admin);
                    ApplicationPreferences.setTwoFactorAuthentication(getApplicationContext(), strTwoFactorAuthentication);
                    ApplicationPreferences.setCountryCode(getApplicationContext(), strCountryCode);
                    ApplicationPreferences.setMobileNumber(getApplicationContext(), strMobileNumber);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 2 : " + ex.getLocalizedMessage());
            }

            try {
                ApplicationPreferences.setDeviceID(getApplicationContext(), "");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Broadcasts the refresh for a change made by another admin.
     * @param status activity type of the notification
     * @param scope scope of the change, if any
     * @return true if the change was handled and broadcast, false otherwise
     */
    boolean checkForDualAdminChanges(String status, String scope){
        // true means the type was a settings change handled here, and mIntent is broadcast at the
        // end. The hidden-app caller posts a system notification only when this is false.
        boolean returnValue = true;

        // Default action, replaced by each branch; it is sent only if returnValue stays true.
        Intent mIntent = new Intent("MainActivity");

        // Admin removal wipes local data in the background and returns false, so a hidden app
        // still posts a notification about it.
        if(status.equals("secondery_admin_removed")) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new DeletePrefAndDb());
            executor.shutdown();
            returnValue = false;
        }
        else if(status.equals("wifi_settings_changed")) {
            mIntent = new Intent("WiFiSettings");
            mIntent.putExtra("type", "WiFiSettings");
        }
        else if(status.equals("wifi_band_steering_settings_changed")) {
            mIntent = new Intent("WiFiSettings");
            mIntent.putExtra("type", "WiFiSettings");
        }
        else if(status.equals("app_status_updated")) {
            // The work here is the user-list refresh; the intent broadcast afterwards has an empty
            // action.
            mIntent = new Intent("");
            callNewUserAddedBroadCast();
        }
        else if(status.equals("timezone_settings_changed")) {
            // Mark the stored time zone so that it gets refreshed
            ApplicationPreferences.setTimeZone(getApplicationContext(), ApplicationPreferences.getTimeZone(getApplicationContext()) + "(refresh)");

            // The marker appended above turns a stored value such as "UTC" into "UTC(refresh)"; a
            // second change before it is read gives "UTC(refresh)(refresh)".
            mIntent = new Intent("SettingsUpdatedHome");
            mIntent.putExtra("type", "TimezoneSettings");
        }
        else if(status.equals("static_ip_settings_changed")) {
            mIntent = new Intent("DeviceDetailsUpdated");
        }
        else if(status.equals("service_quality_settings_changed")) {
            mIntent = new Intent("ServiceQualitySettings");
        }
        else if(status.equals("router_location_settings_changed")) {
            mIntent = new Intent("RouterLocationSettings");
        }
        else if(status.equals("repeater_settings_changed")) {
            mIntent = new Intent("RepeaterLocationSettings");
        }
        else if(status.equals("new_user_added") || status.equals("user_deleted")) {
            mIntent = new Intent("NewUserAdded");
        }
        else if(status.equals("led_settings_changed")) {
            // LED changes send two broadcasts: SettingsUpdatedHome goes out immediately, and
            // LEDSettings goes out at the end.
            try{
                mIntent = new Intent("LEDSettings");
                Intent mIntentLED = new Intent("SettingsUpdatedHome");
                mIntentLED.putExtra("type", "LEDSettings");
                getApplicationContext().sendBroadcast(mIntentLED);
            }catch(Exception ex){}
        }
        else if(status.equals("lan_settings_changed")) {
            mIntent = new Intent("LANSettings");
        }
        else if(status.equals("user_profile_updated")) {
            mIntent = new Intent("UserProfileUpdated");
            mIntent.putExtra("type", "");
            callNewUserAddedBroadCast();
        }
        else if(status.equals("client_settings_updated")) {
            mIntent = new Intent("DeviceDetailsUpdated");
        }
        else if(status.equals("mac_address_whitelisting_settngs_changed")) {
            mIntent = new Intent("SettingsUpdatedHome");
            mIntent.putExtra("type", "MACAddressSettings");
        }
        else if(status.equals("wifi_radio_settings_changed")) {
            mIntent = new Intent("WiFiSettings");
            mIntent.putExtra("type", "WiFiRadio");

            // Like LED changes, this sends SettingsUpdatedHome now and the WiFiSettings intent at
            // the end.
            try{
                Intent mIntentWiFi = new Intent("SettingsUpdatedHome");
                mIntentWiFi.putExtra("type", "WiFiRadio");
                getApplicationContext().sendBroadcast(mIntentWiFi);
            }catch(Exception ex){}
        }
        else if(status.equals("browsing_history_updated")) {
            mIntent = new Intent("UserProfileUpdated");
            mIntent.putExtra("type", "BrowsingHistory");
        }
        else if(status.equals("malware_protection_settings_changed")) {
            mIntent = new Intent("MalwareProtection");
        }
        else if(status.equals("internet_pause_status_change")) {
            mIntent = new Intent("SettingsUpdatedHome");
            mIntent.putExtra("type", "InternetStatusChanged");
            // Passes through the scope from customData, which is empty when absent.
            mIntent.putExtra("scope", scope);
        }
        else if(status.equals("client_deleted")){
            mIntent = new Intent("DeviceDetailsUpdated");

            // A deleted client also refreshes internet status for scope "all" and queues user info
            // reloads.
            try{
                Intent mIntentAll = new Intent("SettingsUpdatedHome");
                mIntentAll.putExtra("type", "InternetStatusChanged");
                mIntentAll.putExtra("scope", "all");
                getApplicationContext().sendBroadcast(mIntentAll);
            }catch(Exception ex){}

            callNewUserAddedBroadCast();
        }
        else if(status.equals("notification_removed")){
            mIntent = new Intent("NotificationFragment.PushNotificationReceived");
        }
        else if(status.equalsIgnoreCase("stealth_mode_changed")){
            // Compared ignoring case, like the screen-time type below.
            mIntent = new Intent("SettingsUpdatedHome");
            mIntent.putExtra("type", "StealthMode");
        }
        else if(status.equalsIgnoreCase("screentime_changed")){
            // Screen-time changes are handled entirely by callScreenTimeRefresh; returning false
            // lets a hidden app still show a notification.
            callScreenTimeRefresh();
            returnValue = false;
        }
        else
            returnValue = false;

        // Types not listed reach the final else and are neither broadcast nor counted as admin
        // changes.
        if (returnValue)
            getApplicationContext().sendBroadcast(mIntent);

        Utilities.logI("Notification type : " + status + "   isAdminChanges " + returnValue);
        return returnValue;
    }

    /**
     * Queues the screen time request of each user in the offline cache and broadcasts the refresh
     */
    void callScreenTimeRefresh() {
        // Placeholder rows are written into tbl_OfflineCache, one per user in tbl_UserList, then
        // user data is flagged for restore. The broadcasts after the try run even if the database
        // work fails.
        try {
            DatabaseConnection objDbCon = DatabaseConnection.getConnection();

            objDbCon.createDataBase();
            objDbCon.setLog(false);
            objDbCon.openDataBase();

            objDbCon.getWritableDatabase().beginTransaction();
            Cursor cr;
            try {
                // The select runs inside a transaction that is ended right away; the cursor is
                // read afterwards.
                cr = objDbCon.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                objDbCon.getWritableDatabase().setTransactionSuccessful();
            } finally {
                objDbCon.getWritableDatabase().endTransaction();
            }

            if (cr.getCount() > 0) {
                int i = 0;
                while (i < cr.getCount()) {
                    // moveToNext before each read steps from the start position to row i, so
                    // getCount passes read every user once.
                    cr.moveToNext();
                    String userId = cr.getString(cr.getColumnIndex("user_id"));

                    String unqUrl = getApplicationContext().getResources().getString(R.string.API_SERVER_URL) + getApplicationContext().getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(getApplicationContext());

                    ContentValues cv = new ContentValues();
                    // The key is the request URL followed by "/" and the user ID, so user "u7"
                    // gives a key ending in the device ID then "/u7"; data is left empty.
                    cv.put("unique_id", unqUrl + "/" + userId);
                    cv.put("data", "");
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    objDbCon.getWritableDatabase().beginTransaction();
                    try {
                        // Each insert has its own transaction, so rows already written stay if a
                        // later user throws.
                        objDbCon.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        objDbCon.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        objDbCon.getWritableDatabase().endTransaction();
                    }
                    i++;
                }
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the broadcasts, so receivers reacting to NewUserAdded see the restore flag.
        ApplicationPreferences.setRestoreUSerDataApi(getApplicationContext(), true);
        Intent mIntent = new Intent("NewUserAdded");

        getApplicationContext().sendBroadcast(mIntent);

        try{
            Intent mIntentScreenTime = new Intent("SettingsUpdatedHome");
            mIntentScreenTime.putExtra("type", "screentime_changed");
            getApplicationContext().sendBroadcast(mIntentScreenTime);
        }catch(Exception ex){}
    }


    /**
     * Adding users api details to local database
     */
    void callNewUserAddedBroadCast(){
        // Broadcasts NewUserAdded first and then writes one placeholder cache row per user, so
        // receivers may run before the rows exist.
        Intent mIntent = new Intent();
        mIntent = new Intent("NewUserAdded");
        getApplicationContext().sendBroadcast(mIntent);

        try {
            DatabaseConnection objDbCon = DatabaseConnection.getConnection();

            objDbCon.createDataBase();
            objDbCon.setLog(false);
            objDbCon.openDataBase();

            // All inserts share one transaction. Any exception ends it without
            // setTransactionSuccessful, so none of the rows are kept, and the exception is then
            // swallowed.
            objDbCon.getWritableDatabase().beginTransaction();
            try {
                Cursor cr = objDbCon.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);

                if (cr.getCount() > 0) {
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToNext();
                        String userId = cr.getString(cr.getColumnIndex("user_id"));

                        String unqUrl = getApplicationContext().getResources().getString(R.string.API_SERVER_URL) + getApplicationContext().getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(getApplicationContext());


                        ContentValues cv = new ContentValues();
                        // No separator is placed between the device ID and the user ID here:
                        // device "d1" and user "u7" give a key ending in "/d1u7".
                        cv.put("unique_id", unqUrl + userId);
                        cv.put("data", "");
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        objDbCon.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                cr.close();

                objDbCon.getWritableDatabase().setTransactionSuccessful();
            } finally {
                objDbCon.getWritableDatabase().endTransaction();
            }
        } catch (Exception e) {
        }
    }
}
