/*
 * Requests one user's browsing history for the current device and caches the raw JSON reply in
 * tbl_OfflineCache. The request is a GET with type=user_history, user_id and device_id as form
 * fields, plus a content-type header and the auth token. The browsing-history request flag in
 * preferences is set true before the call. It is set back to false after execute returns, and also
 * in the catch, so it ends false even when the request throws. Only replies with status "ok" are
 * stored.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class GetBrowsingHistoryTask implements Runnable {
    Activity thisActivity;
    String strResponse = "";
    String status = "";
    String message = "";
    DatabaseConnection dbConnect;
    String api_command = "";
    String mode = "";
    String user_id = "";

    public GetBrowsingHistoryTask(Activity activity, DatabaseConnection dbConnect, String user_id) {
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
        this.user_id = user_id;
    }

    @Override
    public void run() {
        try {
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
            // The URL ends with the command, a slash and the device id, for example the command
            // followed by "/abc" for device abc.
            api_command += "/" + ApplicationPreferences.getDeviceID(thisActivity);
            String strURL = DCDservice + api_command;
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();

            FormDataModel paramData1 = new FormDataModel("type", "user_history");
            param_list.add(paramData1);

            // user_id is sent even when empty; no check selects a different endpoint here.
            FormDataModel paramData2 = new FormDataModel("user_id", user_id);
            param_list.add(paramData2);

            FormDataModel paramData3 = new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity));
            param_list.add(paramData3);

            ArrayList<FormDataModel> header_list = new ArrayList<FormDataModel>();
            FormDataModel headerData = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
            header_list.add(headerData);

            FormDataModel headerData3 = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
            header_list.add(headerData3);


            OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
            okHelper.setConnectionTimeout(15);
            okHelper.setWriteTimeout(15);
            okHelper.setReadTimeout(15);
            okHelper.setApiUrl(strURL);
            okHelper.setHeaders(header_list);
            okHelper.setParameters(param_list);
            okHelper.setMediaType(MultipartBody.FORM);
            okHelper.setMethod("get");
            strResponse = okHelper.execute();
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
            final JSONObject jsonResult = new JSONObject(strResponse);
            if (jsonResult.has("status")) {
                status = jsonResult.getString("status");
                if (jsonResult.has("message"))
                    message = jsonResult.getString("message");
                // Replies with any other status are not cached, and the previous row for this key
                // is kept.
                if (status.equals("ok")) {
                    ContentValues content = new ContentValues();
                    // The key adds "/" and the user id to the URL, so for user 7 the key is strURL
                    // + "/7" and each user has a separate cached row.
                    content.put("unique_id", strURL + "/" + user_id);
                    content.put("data", strResponse);
                    content.put("insert_time", System.currentTimeMillis() + "");
                    try {
                        // The insert is committed only if setTransactionSuccessful runs before
                        // endTransaction in the finally; cache errors are printed and do not reset
                        // the flag.
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict(
                                    "tbl_OfflineCache",
                                    null,
                                    content,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
        }
    }


}
