/*
 * Runs one blocking GET of the IGMP snooping setting for the device ID in preferences, so it must
 * run off the UI thread. On success, it writes the raw JSON body to tbl_OfflineCache. The key is
 * the full request URL (server, igmp_snooping path and device ID), so each device keeps one row
 * that later fetches replace. Nothing is returned or posted to the UI; callers see the result only
 * by reading the cache.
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

import org.json.JSONObject;

/**
 * Fetches the IGMP snooping setting of this device and, on status "ok", caches the response under
 * the request URL, where the network settings screen reads it first.
 */
public class GetIgmpSnoopingTask implements Runnable {

    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * These fields hold the last response, status and message; running the same instance again
     * overwrites them.
     */
    String strResponse = "", status = "", message = "";

    public GetIgmpSnoopingTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    @Override
    public void run() {
        try {
            // For example, with device ID D1 the URL ends in "/D1", and that exact string becomes
            // the cache key.
            String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.igmp_snooping) +
                    "/" + ApplicationPreferences.getDeviceID(thisActivity);
            // An empty parameter list, so the GET carries only headers.
            ArrayList<FormDataModel> dataList = new ArrayList<>();
            ArrayList<FormDataModel> headersList = new ArrayList<>();
            headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            headersList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            headersList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(20);
            okHttpHelper.setWriteTimeout(20);
            okHttpHelper.setReadTimeout(20);
            okHttpHelper.setApiUrl(apiUrl);
            okHttpHelper.setHeaders(headersList);
            okHttpHelper.setParameters(dataList);
            okHttpHelper.setMethod("get");
            // Network and JSON failures from here on fall to the outer catch and are only logged.
            strResponse = okHttpHelper.execute();

            JSONObject responseJson = new JSONObject(strResponse);
            if (responseJson.has("status")) {
                status = responseJson.getString("status");
                if (responseJson.has("message")) {
                    message = responseJson.getString("message");
                }
                Utilities.logI("GetIgmpSnoopingTask igmp_snooping API response status : " + status + " message : " + message);
                // Only the exact "ok" is cached; any other status, or a reply without one, leaves
                // the previous row in place.
                if (status.equals("ok")) {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", apiUrl);
                    values.put("data", strResponse);
                    // Stored as text: milliseconds since the epoch.
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            // With CONFLICT_REPLACE, a row that collides on a unique constraint is
                            // replaced instead of failing the insert.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        // A failed cache write is printed and changes nothing else.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetIgmpSnoopingTask igmp_snooping API : " + e.getLocalizedMessage());
        }
    }
}
