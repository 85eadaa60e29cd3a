/*
 * Runs one blocking GET for one user's internet schedule on the stored device, so it must run off
 * the UI thread. The request carries user_id as a parameter and the token as Authorization. A JSON
 * reply with status "ok" is cached whole, replacing any earlier row for that user; any other
 * status is logged with its message. HTTP and parsing failures end in the outer catch and are only
 * logged, and nothing reaches the UI.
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

/**
 * Requests the internet schedule (weekly slots and today's overrides) of one user on this device
 * and caches the response per user when the server reports status "ok".
 */
public class GetInternetScheduleTask implements Runnable {

    /**
     * Selects the user both in the request and in the cache key. An empty ID still sends, and it
     * caches under a key ending in "/".
     */
    String user_id = "";
    String strResponse = "";
    String status = "";
    String message = "";
    Activity thisActivity;
    /**
     * Set in run from the internet_schedule resource.
     */
    String api_command = "";
    DatabaseConnection dbConnect;

    public GetInternetScheduleTask(Activity thisActivity, DatabaseConnection dbConnect, String user_id) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.user_id = user_id;
    }

    @Override
    public void run() {
        try {
            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.internet_schedule);
            // The device ID follows the command with no separator, as in the schedule PUT.
            String url_api_command = apiServerUrlStr + api_command + ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> paramPairs = new ArrayList<>();
            // user_id goes through the helper's parameter list, next to the form media type set
            // below.
            paramPairs.add(new FormDataModel("user_id", user_id));
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper schedule = new OkHttpHelper(thisActivity);
            // Connect, write and read each allow 30 seconds.
            schedule.setConnectionTimeout(30);
            schedule.setWriteTimeout(30);
            schedule.setReadTimeout(30);
            schedule.setApiUrl(url_api_command);
            schedule.setHeaders(header);
            schedule.setParameters(paramPairs);
            schedule.setMediaType(MultipartBody.FORM);
            schedule.setMethod("get");
            strResponse = schedule.execute();

            // A reply without a status is ignored: it is neither cached nor logged.
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
                if (status.equals("ok")) {
                    // The readers look the schedule up under the URL + "/" + user ID.
                    ContentValues cValues = new ContentValues();
                    cValues.put("unique_id", url_api_command + "/" + user_id);
                    cValues.put("data", strResponse);
                    cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // A failed insert is caught inside the transaction, so endTransaction runs
                    // without success and the write is rolled back.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } else {
                    // A reply that is not "ok" keeps the previously cached schedule for this user.
                    Utilities.logErrors("GetInternetScheduleTask status : " + status + " message : " + message);
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetInternetScheduleTask : " + e.getLocalizedMessage());
        }
    }
}
