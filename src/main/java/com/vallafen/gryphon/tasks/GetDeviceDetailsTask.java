/*
 * Fetches details for one client device and caches the raw JSON reply in tbl_OfflineCache. The
 * client device is given to the constructor and sent as client_device_id. The request goes to the
 * endpoint for the current device, whose id comes from preferences. It is a GET with content-type
 * and token headers and 15-second timeouts. Only replies with status "ok" are stored. The key is
 * the URL, "/" and the client device id, so each client device gets its own row. Request and parse
 * errors are logged, while cache write errors are only printed.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class GetDeviceDetailsTask implements Runnable {
    Activity thisActivity;
    String strResponse = "";
    String status = "";
    String message = "";
    DatabaseConnection dbConnect;
    String device_id = "";
    String api_command = "";
    String mode = "";

    /**
     * deviceID is the client device to look up; it is separate from the preferences device id used
     * in the URL.
     */
    public GetDeviceDetailsTask(Activity activity, DatabaseConnection dbConnect, String deviceID) {
        this.device_id = deviceID;
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
    }

    @Override
    public void run() {
        try {
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            // The URL ends with the command, "/" and the current device id from preferences.
            String strURL = DCDservice + api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();

            FormDataModel paramData = new FormDataModel("client_device_id", device_id);
            param_list.add(paramData);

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

            final JSONObject jsonResult = new JSONObject(strResponse);
            if (jsonResult.has("status")) {
                status = jsonResult.getString("status");
                if (jsonResult.has("message"))
                    message = jsonResult.getString("message");
                // Other statuses are not stored, so the previous cached details for this client
                // device remain.
                if (status.equals("ok")) {
                    ContentValues content = new ContentValues();
                    // For client device 9 the key is strURL + "/9", which keeps the cached details
                    // of each client device in separate rows.
                    content.put("unique_id", strURL+"/"+ device_id);
                    content.put("data", strResponse);
                    content.put("insert_time", System.currentTimeMillis() + "");
                    try {
                        // The insert is committed only if setTransactionSuccessful runs before
                        // endTransaction in the finally; errors here are printed by the inner
                        // catch.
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
        }catch (Exception e){
            // Covers request and JSON parsing failures; nothing is cached in that case.
            Utilities.logErrors("   GetDeviceDetailsTask  :" + e.getLocalizedMessage());
        }

    }
}
