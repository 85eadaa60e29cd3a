/*
 * Asks the server to reboot devices, either by a given scope or one target repeater, with a form
 * POST, and reports the outcome to the user. The scope and target device ID come from the
 * constructor. run posts them, parses the reply, and posts exactly one alert or toast through
 * runOnUiThread, because the request itself runs on the calling thread. Every exception, including
 * a body that is not a JSON object, shows the same timed-out alert as a timeout reported by the
 * server.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class SendRebootRequestTask implements Runnable {
    Activity thisActivity;
    /**
     * message is written before each UI runnable is posted, and the runnables read the field when
     * they run.
     */
    String strResponse = "", status = "", message = "";
    /**
     * The constructor overwrites this default. A null scope makes the equals call in run throw,
     * which ends in the timed-out alert.
     */
    String scope = "all";
    String deviceId = "";

    public SendRebootRequestTask(String scope, String deviceId, Activity activity) {
        this.scope = scope;
        this.deviceId = deviceId;
        this.thisActivity = activity;
    }

    public void run() {
        try {
            String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // The device ID is appended to the path with no separator, and it is also sent in the
            // device_id header.
            String api_command = thisActivity.getResources().getString(R.string.device_reboot_by_user) + ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> parameters = new ArrayList<>();

            parameters.add(new FormDataModel("scope", scope));
            // Only the repeater scope sends target_device_id. For any other scope, the deviceId
            // given to the constructor is not sent.
            if (scope.equals("repeater")) {
                parameters.add(new FormDataModel("target_device_id", deviceId));
            }


            final String api_url = serverUrl + api_command;
            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));
            headers.add((new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity))));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(api_url);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("post");
            strResponse = helper.execute();

            //start creating json object using response
            JSONObject object = new JSONObject(strResponse);
            if (object.has("status")) {
                status = object.getString("status");
                if (object.has("message")) {
                    message = object.getString("message");
                }
                // Success shows the server's own message. If the reply had no message key, the
                // field's initial value is shown.
                if (status.equals("ok")) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showAlert(thisActivity, message);
                        }
                    });
                } else if (message.equals("request timeout")) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                        }
                    });
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Any other failure passes the server message through
                            // checkForTokenInvalidMsg before showing it.
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                        }
                    });
                }
            } else {
                // A JSON reply without a status key gets only a short toast instead of an alert.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showToast(thisActivity, "status not found.");
                    }
                });
            }

        } catch (final Exception e) {
            e.printStackTrace();
            Utilities.logErrors("reboot router request api response : " + e.getLocalizedMessage());
            // A failed request, a body that is not a JSON object, or a null scope all reach this
            // point and show the timed-out alert.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                }
            });
        }
    }
}
