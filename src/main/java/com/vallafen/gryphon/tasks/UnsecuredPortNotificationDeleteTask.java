/*
 * Sends a DELETE with the form parameter request_id to the unsecured port detection endpoint for
 * the current device. run blocks on the request, then records the reply's status in the status
 * field. No UI or storage is touched, and every failure is only printed.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class UnsecuredPortNotificationDeleteTask implements Runnable {

    Activity thisActivity;
    /**
     * request_id is set by the constructor and sent as the only form parameter.
     */
    String strResponse = "", status = "", request_id = "";
    boolean cancelTask = false;

    private void setCancel(boolean val) {
        cancelTask = val;
    }

    public UnsecuredPortNotificationDeleteTask(Activity activity, String request_id) {
        this.thisActivity = activity;
        this.request_id = request_id;
    }

    public void run() {

        try {
            String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.unsecured_port_detection);

            ArrayList<FormDataModel> parameters = new ArrayList<>();

            parameters.add(new FormDataModel("request_id", request_id));

            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            // The URL is built inline from the base URL, the endpoint path, a slash and the device
            // ID.
            helper.setApiUrl(serverUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMediaType(MultipartBody.FORM);
            // The request is a DELETE that still carries form parameters, with the FORM media type
            // set above.
            helper.setMethod("delete");
            strResponse = helper.execute();
            // A body that is not a JSON object throws here and is caught below, so status keeps
            // its previous value.
            JSONObject object = new JSONObject(strResponse);
            if (object.has("status")) {
                status = object.getString("status");
                if (status.equals("ok")) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
