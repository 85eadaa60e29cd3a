/*
 * Fetches Wi-Fi channel data for the current device with a GET request and, when the reply's
 * status is "ok", stores the raw reply in tbl_OfflineCache keyed by the full request URL. run does
 * everything on the calling thread in one pass: it builds the URL and headers, runs the blocking
 * request, parses the reply, then writes it. Any failure in the request, the JSON parsing or the
 * database write is only printed, so callers learn the outcome only through the fields run leaves
 * set.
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

public class GetWiFiChannelTask implements Runnable {

    Activity thisActivity;
    /**
     * strResponse, status and message hold the last reply and its parsed fields after run.
     * api_command is the endpoint path with the device ID appended.
     */
    String strResponse = "", status = "", message = "", api_command = "";
    DatabaseConnection dbConnect;

    public GetWiFiChannelTask(Activity activity, DatabaseConnection dbConnect) {
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
    }

    public void run() {
        try {
            String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // The device ID is appended straight to the path resource with no separator, so the
            // resource string itself must end where the ID belongs.
            api_command = thisActivity.getResources().getString(R.string.wifi_channel) + ApplicationPreferences.getDeviceID(thisActivity);
            final String api_url = baseUrl + api_command;
            ArrayList<FormDataModel> parameters = new ArrayList<>();
            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            // Each phase gets 45 seconds, longer than the 15 used by the other tasks in this
            // package.
            helper.setConnectionTimeout(45);
            helper.setWriteTimeout(45);
            helper.setReadTimeout(45);
            helper.setApiUrl(api_url);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("get");
            // execute returns the reply body, so it waits on the network. run therefore belongs on
            // a worker thread.
            strResponse = helper.execute();

            // The flag is cleared as soon as the request returns and before parsing. It is cleared
            // even when the reply is not JSON or its status is not ok.
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);

            //start creating json object using response
            JSONObject object = new JSONObject(strResponse);
            // A reply with no status key writes nothing. So does a body that is not a JSON object,
            // because the constructor above throws and the outer catch takes over.
            if (object.has("status")) {
                status = object.getString("status");
                if (object.has("message")) {
                    message = object.getString("message");
                }
                // The comparison is exact and case-sensitive, so "OK" is not treated as success
                // here.
                if (status.equals("ok")) {
                    ContentValues insertedValues = new ContentValues();
                    // The key includes the device ID, so replies for different devices get
                    // different keys. With CONFLICT_REPLACE, a key that collides on a unique
                    // column replaces the older row.
                    insertedValues.put("unique_id", api_url);
                    insertedValues.put("data", strResponse);
                    insertedValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        //cache the response in the offline table in one transaction
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertedValues, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            // endTransaction runs in finally, so the transaction always ends. If
                            // setTransactionSuccessful was not reached because the insert threw,
                            // the insert is rolled back.
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception errMessage) {
                        errMessage.printStackTrace();
                    }

                }
            }    //end check if condition json has status or not

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
