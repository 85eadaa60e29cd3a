/*
 * Registers this install's Firebase Cloud Messaging token with the server through a form PUT,
 * using OkHttpHelperContext instead of OkHttpHelper. run blocks on the request, then inspects the
 * reply. On success nothing further happens. Every failure path sets the dashboard update flag in
 * ApplicationPreferences to true: a non-ok status, a reply without status, or any exception.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class UpdateDeviceTokenTask implements Runnable {

    Activity thisActivity;
    String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";
    boolean cancelTask = false;

    private void setCancel(boolean val) {
        cancelTask = val;
    }

    public UpdateDeviceTokenTask(Activity activity) {
        this.thisActivity = activity;
    }

    public void run() {
        Utilities.logI("UpdateDeviceTokenTask API call");
        try {
            String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.device_token);

            ArrayList<FormDataModel> parameters = new ArrayList<>();

            // The token is read at the moment run executes and sent as given, together with the
            // fixed platform value.
            parameters.add(new FormDataModel("device_token", FirebaseInstanceId.getInstance().getToken()));
            parameters.add(new FormDataModel("device_type", "android"));

            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));

            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            // Unlike the other tasks in this package, the URL carries no device ID.
            helper.setApiUrl(serverUrl + api_command);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("put");
            strResponse = helper.execute();

            JSONObject object = new JSONObject(strResponse);
            if (object.has("status")) {
                status = object.getString("status");
                Utilities.logI("UpdateDeviceTokenTask API call status : "+status);
                if (object.has("message")) {
                    message = object.getString("message");
                }
                // The status is matched exactly, so any other value, including "OK" in another
                // case, falls to the else branch.
                if (status.equals("ok")) {

                }else {
                    // On a non-ok status the flag is set to true. On ok the flag keeps whatever
                    // value it already had.
                    ApplicationPreferences.setDashBoardUpdateApi(thisActivity,true);
                }
            }else {
                // A JSON reply without a status key is handled the same way as a rejected one.
                ApplicationPreferences.setDashBoardUpdateApi(thisActivity,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("UpdateDeviceTokenTask API call status fail : "+e.getLocalizedMessage());
            // Exceptions, such as a failed request or a body that is not JSON, set the same flag
            // as a rejected reply. Callers therefore see one signal for every kind of failure.
            ApplicationPreferences.setDashBoardUpdateApi(thisActivity,true);
        }
    }
}
