/*
 * Loads screen-time data for one user on this device from the API server and caches the raw reply
 * in tbl_OfflineCache when the server answers with status "ok". The constructor captures the
 * activity, the database connection and the user id. run builds the request from these and blocks
 * on it, then keeps the reply's status and message in fields. Unlike the other fetch tasks here,
 * it makes no connectivity check before sending. Any exception is only printed.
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

public class GetScreenTimeTask implements Runnable {

    /**
     * The status and message fields are overwritten by run only when the reply contains them.
     * Otherwise they keep their previous values, starting from "".
     */
    String user_id = "";
    String strResponse = "";
    String status = "";
    String message = "";
    Activity thisActivity;
    String api_command = "";
    String mode = "";
    DatabaseConnection dbConnect;

    public GetScreenTimeTask(Activity thisActivity, DatabaseConnection dbConnect, String user_id) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.user_id = user_id;

    }

    @Override
    public void run() {
        try {

            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.screentime_request);
            // The device id is appended straight after the command with no separator. For device
            // "D1", the URL is server + command + "D1".
            String url_api_command = apiServerUrlStr + api_command + ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> paramPairs = new ArrayList<>();

            paramPairs.add(new FormDataModel("user_id", user_id));
            paramPairs.add(new FormDataModel("scope", "user"));
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            OkHttpHelper screentime = new OkHttpHelper(thisActivity);
            screentime.setConnectionTimeout(15);
            screentime.setWriteTimeout(15);
            screentime.setReadTimeout(15);
            screentime.setApiUrl(url_api_command);
            screentime.setHeaders(header);
            screentime.setParameters(paramPairs);
            // Only this task sets a multipart form media type on the helper. It sends user_id and
            // scope=user as parameters on a GET.
            screentime.setMediaType(MultipartBody.FORM);
            screentime.setMethod("get");
            strResponse = screentime.execute();
            // A reply that is not JSON throws here and ends run through the outer catch, with
            // nothing cached.
            JSONObject jsonObject = new JSONObject(strResponse);
            // A reply without a status field is ignored entirely: no message is read and nothing
            // is stored.
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
                if (status.equals("ok")) {
                    ContentValues cValues = new ContentValues();
                    // The key adds the user id to the device-specific URL. Device "D1" with user
                    // "42" gives server + command + "D1/42", so each user and device pair gets its
                    // own row.
                    cValues.put("unique_id", url_api_command + "/" + user_id);
                    cValues.put("data", strResponse);
                    cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // beginTransaction sits outside the inner try, so a failure to open the
                    // transaction skips the finally and goes straight to the outer catch.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // If the insert throws, endTransaction runs without
                        // setTransactionSuccessful, which rolls the insert back.
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
