/*
 * Asks the server whether two-factor login is on for the signed-in account and stores the answer
 * in ApplicationPreferences as the text "true" or "false". The constructor prepares the shared
 * DatabaseConnection. run does the network work: it returns early when there is no connection.
 * Otherwise it POSTs to the status-check endpoint with token and device_id headers. The preference
 * is written only when the reply's status is "ok" and it carries a data object. In every other
 * case the stored value is left as it was, and exceptions are only logged.
 */
package com.vallafen.gryphon.tasks;

import android.content.Context;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class Get2FactorAuthStatus implements Runnable {

    Context thisActivity;
    String strResponse = "";
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    /**
     * Calls createDataBase before openDataBase on the shared connection; any failure is printed
     * and the object is still built.
     */
    public Get2FactorAuthStatus(Context activity) {
        this.thisActivity = activity;
        try {
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setCancel(boolean b) {
        cancelTask = b;
    }


    @Override
    public void run() {
        try {
            // Without connectivity the task ends here and the stored two-factor setting is left
            // unchanged.
            if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                return;
            }
            Utilities.logI("Calling Get2FactorAuthStatus");
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);

            // Create the form-data.
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();

            // One form parameter is always sent, built from two empty strings.
            FormDataModel paramData = new FormDataModel("", "");
            param_list.add(paramData);
            ArrayList<FormDataModel> header_list = new ArrayList<FormDataModel>();
            FormDataModel headerData = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
            header_list.add(headerData);

            FormDataModel headerData3 = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
            header_list.add(headerData3);

            // Here the device id travels as a request header rather than in the URL path.
            FormDataModel headerData2 = new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity));
            header_list.add(headerData2);

            OkHttpHelperContext okHelper = new OkHttpHelperContext(thisActivity);
            okHelper.setConnectionTimeout(15);
            okHelper.setWriteTimeout(15);
            okHelper.setReadTimeout(15);

            okHelper.setApiUrl(DCDservice + "user-two-fa-login-request/" + "status-check");

            okHelper.setHeaders(header_list);
            okHelper.setParameters(param_list);
            okHelper.setMediaType(MultipartBody.FORM);
            okHelper.setMethod("post");
            strResponse = okHelper.execute();

            final JSONObject jsonResult = new JSONObject(strResponse);
            // A reply without a status key is treated as an empty status, so it fails the "ok"
            // test instead of throwing.
            String status = jsonResult.has("status") ? jsonResult.getString("status") : "";
            if (status.equals("ok")) {
                if (jsonResult.has("data")) {
                    JSONObject dataObj = jsonResult.getJSONObject("data");
                    // getBoolean throws if the key is missing or not a boolean; the outer catch
                    // then logs it and the preference keeps its old value.
                    boolean two_fa_login_enabled = dataObj.getBoolean("two_fa_login_enabled");
                    // Concatenating with an empty string stores the flag as "true" or "false".
                    ApplicationPreferences.setTwoFactorAuthentication(thisActivity, two_fa_login_enabled + "");
                    Utilities.logI("Get2FactorAuthStatus : status " + two_fa_login_enabled);
                }

            }
        } catch (Exception e) {
            Utilities.logErrors("Get2FactorAuthStatus : " + e.getLocalizedMessage());
        }
    }


}
