/*
 * Reads this device's stealth-mode setting from the API server and stores it in
 * ApplicationPreferences. run returns at once with no connectivity. It sends a GET whose path ends
 * in the device id and updates the preference only when the reply has status "ok" and a data
 * object. It writes nothing to the database. Any error is logged and leaves the stored setting
 * unchanged.
 */
package com.vallafen.gryphon.tasks;

import android.content.Context;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetStealthModeTask implements Runnable {
    String strResponse = "";
    boolean cancelTask = false;
    Context thisActivity;

    public GetStealthModeTask(Context thisActivity) {
        this.thisActivity = thisActivity;
    }

    private void setCancel(boolean isCancel) {
        cancelTask = isCancel;
    }

    @Override
    public void run() {
        try {
            if (!Utilities.haveInternetOnlyCheck(thisActivity))
                return;
            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // The device id is joined to the command with a "/", for device "D1" giving command +
            // "/D1". It is also sent again as a header.
            String apiCommand = thisActivity.getResources().getString(R.string.stealth_mode)
                    + "/"+ ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> paramPairs = new ArrayList<>();
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            header.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(apiServerUrlStr + apiCommand);
            helper.setHeaders(header);
            helper.setParameters(paramPairs);
            helper.setMethod("get");
            strResponse = helper.execute();

            // A non-JSON reply throws here, so the preference is left as it was and the error is
            // logged.
            JSONObject jsonResObject = new JSONObject(strResponse);
            String status = "";
            if (jsonResObject.has("status")) {
                status = jsonResObject.getString("status");
            }
            // A missing status leaves status as "", so only an explicit "ok" reaches the
            // preference update.
            if (status.equals("ok")) {
                if(jsonResObject.has("data")){
                    JSONObject jsonObject = jsonResObject.getJSONObject("data");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false". Any
                    // other value, or a missing key, throws into the catch before setStealthMode
                    // runs.
                    boolean mode = jsonObject.getBoolean("stealth_mode");
                    Utilities.logI("GetStealthModeTask value : "+mode);
                    ApplicationPreferences.setStealthMode(thisActivity,mode);
                }

            }


        } catch (Exception e) {
            // Because nothing is rethrown, a failed read is indistinguishable to callers from a
            // successful run that kept the old value.
            Utilities.logErrors("GetStealthModeTask : " + e.getLocalizedMessage());
        }

    }
}
