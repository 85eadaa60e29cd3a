/*
 * Turns a push notification into a dialog with a single OK button that the user cannot cancel.
 * onCreate parses the notification_data and customData JSON extras. It then picks the shown text
 * from the notification type: usually a string resource, sometimes the msg field of customData,
 * and for a few types the received title. For guest-client requests it also refreshes the local
 * user table in the background and then broadcasts that users changed. The OK handler dismisses
 * the dialog, finishes the activity and opens customData's action_url if one was given. For
 * unpair, logout and admin-removal types it also clears notifications and returns to MainActivity.
 */
package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AlertDialogActivity extends Activity {

    Dialog alert;
    /**
     * The anonymous click listener and runnables below use this field as their activity reference.
     */
    Activity thisActivity;

    String strTitle = "";
    /**
     * These empty defaults matter on failure: if parsing the extras fails, no type branch matches
     * and the dialog opens with empty text.
     */
    String strMessage = "";
    String strType = "";

    JSONObject notification_data;

    JSONObject customData;

    /**
     * Stays empty unless customData has an action_url, and the OK handler opens a browser only for
     * a non-empty value.
     */
    String action_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes first,
        // even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        thisActivity = this;

        Bundle extras = getIntent().getExtras();
        try {
            // Both extras are JSON strings. A missing or malformed one throws and skips the rest
            // of this block: if notification_data fails, customData stays null and the message and
            // type stay empty.
            notification_data = new JSONObject(extras.getString("notification_data"));
            customData = new JSONObject(extras.getString("customData"));
            strTitle = getResources().getString(R.string.app_name);
            strMessage = notification_data.getString("title");
            strType = notification_data.getString("type");
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("Push Alert Error 1 : " + ex.getLocalizedMessage());
        }

        try {
            // This is a separate try, so a missing action_url, or a null customData after a failed
            // parse, leaves action_url empty without touching the message.
            action_url = customData.getString("action_url");
            Utilities.logI("AlertDialog : action URL length : "+action_url.length());
        } catch (Exception e) {
        }

        // The title check runs before any type check, so an 'Un-secured port detected' title wins
        // whatever the type. The malware branch accepts three spellings; for example, type
        // 'malware_detection_notifications' matches through contains.
        if (strMessage.equals("Un-secured port detected")) {
            strMessage = thisActivity.getResources().getString(R.string.security_warnings_present);
        } else if (strType.equals("malware-detection-notification") || strType.contains("malware_detection_notifications")
                || strType.contains("malware_detection_notification")) {
            strMessage = thisActivity.getResources().getString(R.string.malware_detected);
        } else if (strType.equals("new_client_request")) {
            strMessage = thisActivity.getResources().getString(R.string.new_device_found_Assign_to_user);
        } else if (strType.equals("intrusion_detection_notification")) {
            strMessage = thisActivity.getResources().getString(R.string.intrusion_alert_received);
        } else if (strType.equals("site_access_request")) {
            // the received title is shown as it is
        } else if (strType.equals("new_guest_client_request")) {

            // The restore flag is set before the database work, so it stays set even if opening
            // the database throws.
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity,true);
            try {
                DatabaseConnection localDb = DatabaseConnection.getConnection();
                localDb.createDataBase();
                localDb.setLog(false);
                localDb.openDataBase();

                // A single-thread executor runs tasks one at a time in submission order, so the
                // broadcast goes out only after UserListDbInsertTask has finished. shutdown still
                // lets both queued tasks run to completion.
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new UserListDbInsertTask(thisActivity,localDb));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                        getApplicationContext().sendBroadcast(intent);
                    }
                });
                es.shutdown();

                // The message is set only when database setup above succeeded.
                strMessage = thisActivity.getResources().getString(R.string.a_new_guest_is_connected);
            }catch (Exception e){
                e.printStackTrace();
                Utilities.logErrors("Push Alert Error 3 : " + e.getLocalizedMessage());
            }
        } else if (strType.equals("fw_update_completed_notification")) {
            // The resource text is only a fallback. A msg in customData replaces it, while a
            // missing msg or a null customData keeps the fallback.
            strMessage = thisActivity.getResources().getString(R.string.software_successfully_updated);
            try {
                strMessage = customData.getString("msg");
            } catch (Exception e) {
            }
        } else if (strType.equals("fw_update_confirmation_notification")) {
            strMessage = thisActivity.getResources().getString(R.string.software_update_available);
            try {
                strMessage = customData.getString("msg");
            } catch (Exception e) {
            }
        } else if (strType.equals("unpause_request")) {
            strMessage = thisActivity.getResources().getString(R.string.internet_resume_request_received);
        } else if (strType.equals("bedtime_extension_request")) {
            strMessage = thisActivity.getResources().getString(R.string.bedtime_extension_request_received);
        } else if (strType.equals("homework_url_add_request")) {
            strMessage = thisActivity.getResources().getString(R.string.homework_website_request_received);
        } else if (strType.equals("homework_time_end_request")) {
            strMessage = thisActivity.getResources().getString(R.string.homework_endtime_request_received);
        } else if (strType.equals("silent_logout_request") && strMessage.equals("Logout Request")) {
            strMessage = thisActivity.getResources().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed);
        } else if (strType.equals("promotion_applied")) {
            try {
                // Here msg is preferred, and the resource text is used only when reading msg
                // throws.
                strMessage = customData.getString("msg");
            } catch (Exception e) {
                strMessage = thisActivity.getResources().getString(R.string.promotion_code_referred_by_your_friend_family_is_applied_successfully);
            }
        } else if (strType.equals("admin_user_activity")) {
            try {
                // This replaces strType with the activity type, so the show check and the OK
                // handler below act on that value. For example, activity_type
                // 'silent_logout_request' makes OK clear notifications and open MainActivity.
                strType = customData.getString("activity_type");
            } catch (Exception e) {
            }
        }else if (strType.equals("homebound_client_approval_request")) {
            strMessage=Utilities.getDeviceNamefromMAC(customData,strMessage);
        }
        try {
            alert = new Dialog(thisActivity);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog cannot be cancelled, OK is its only way out. The transparent
            // window background leaves the visible shape to the custom_dialog layout.
            alert.setCancelable(false);
            alert.setContentView(R.layout.custom_dialog);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView txtTitle = (TextView) alert.findViewById(R.id.lblHeader);
            txtTitle.setText(strMessage);

            TextView txtOK = (TextView) alert.findViewById(R.id.lblOK);
            txtOK.setText("OK");
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismiss and finish run first. The browser launch and the redirect below
                    // still run, because finish only schedules the end of the activity.
                    alert.dismiss();
                    thisActivity.finish();
                    try {
                        if (action_url.length() > 0) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action_url));
                            startActivity(browserIntent);
                        }
                    } catch (Exception e) {
                        Utilities.logE("AlertDialog : Error opening the URL from the Alert. strType :" + strType);
                    }

                    // For these three types, every notification from this app is cancelled and
                    // MainActivity is shown, both on the UI thread.
                    if (strType.equals("silent_unpair_request") || strType.equals("silent_logout_request")
                            || strType.equals("secondery_admin_removed")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(thisActivity.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();

                                Utilities.showActivity(thisActivity, MainActivity.class);
                            }
                        });

                    }
                }
            });

            Utilities.logI("PushNotificationPopUp Status : Already showing : " + alert.isShowing());
            // These three types call show without checking isShowing, while every other type shows
            // only when the dialog is not already showing. Either way, showing also sets app
            // visibility to true.
            if (strType.equals("silent_unpair_request") || strType.equals("silent_logout_request") || strType.equals("new_client_request")) {
                alert.show();
                ApplicationPreferences.setAppVisibility(GryphonApplication.getContext(), true);
            } else if (!alert.isShowing()) {
                alert.show();
                ApplicationPreferences.setAppVisibility(GryphonApplication.getContext(), true);
            }

        } catch (Exception ex) {
            // Any failure while building or showing the dialog is logged, and the activity stays
            // open without a dialog.
            ex.printStackTrace();
            Utilities.logErrors("Push Alert Error 2 : " + ex.getLocalizedMessage());
        }
    }
}
