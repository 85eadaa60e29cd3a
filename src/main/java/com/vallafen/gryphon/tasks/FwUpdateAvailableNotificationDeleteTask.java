/*
 * Deletes one firmware-update-available notification on the server for the device whose id is
 * stored in preferences. The notification is picked by the bean's _id. run builds the form
 * parameters and headers, sets up an OkHttpHelper with 15-second timeouts, sends a DELETE request
 * and waits for the answer. It then reads the status out of the JSON reply. Any exception along
 * the way is printed and swallowed, so run itself never throws.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateAvailableNotificationBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class FwUpdateAvailableNotificationDeleteTask implements Runnable {

    Activity thisActivity;

    FwUpdateAvailableNotificationBean fwUpdateAvailableNotificationBean;

    /**
     * Raw reply body from the last run; it stays empty until execute returns.
     */
    String strResponse = "";

    /**
     * Server status text, set only when the reply is JSON and has a status key; otherwise it stays
     * empty.
     */
    String status = "";

    boolean cancelTask = false;

    public FwUpdateAvailableNotificationDeleteTask(Activity activity, FwUpdateAvailableNotificationBean b) {
        this.thisActivity = activity;
        this.fwUpdateAvailableNotificationBean = b;
    }

    private void setCancel(boolean b) {
        cancelTask = b;
    }

    @Override
    public void run() {
        try {
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();
            // The notification's _id goes in the request_id form field, while the device id goes
            // in the URL path.
            FormDataModel paramData = new FormDataModel("request_id", fwUpdateAvailableNotificationBean._id);
            param_list.add(paramData);

            ArrayList<FormDataModel> header_list = new ArrayList<FormDataModel>();
            FormDataModel headerData = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
            header_list.add(headerData);

            // The token is read from preferences each time run starts, so a token refreshed before
            // run is the one sent.
            FormDataModel headerData3 = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
            header_list.add(headerData3);


            OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
            okHelper.setConnectionTimeout(15);
            okHelper.setWriteTimeout(15);
            okHelper.setReadTimeout(15);

            okHelper.setApiUrl(DCDservice + "firmware-update-available-notification/" + ApplicationPreferences.getDeviceID(thisActivity));

            okHelper.setHeaders(header_list);
            okHelper.setParameters(param_list);
            okHelper.setMediaType(MultipartBody.FORM);
            okHelper.setMethod("delete");
            // execute returns the whole response body as a string, so run blocks until the request
            // finishes or times out.
            strResponse = okHelper.execute();

            // An empty or non-JSON reply makes this constructor throw, which lands in the catch
            // below and leaves status empty.
            final JSONObject jsonResult = new JSONObject(strResponse);
            if (jsonResult.has("status")) {
                status = jsonResult.getString("status");
                status.equals("ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
