/*
 * Downloads subscription details for the device whose ID is kept in preferences and caches the raw
 * JSON in tbl_OfflineCache, keyed by the full request URL, for use without a connection. run joins
 * the API_SERVER_URL resource, the device_details_for_user endpoint resource and the device ID. It
 * sends a GET through OkHttpHelperContext with token and device_id headers and writes the cache
 * row only when status is "ok". Failures end in a logged or printed exception; nothing is
 * returned.
 */
package com.vallafen.gryphon.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetDeviceSubscriptionDetailsFromDashBoardTask implements Runnable {
    Context thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public GetDeviceSubscriptionDetailsFromDashBoardTask(Context mActivity, DatabaseConnection db) {
        thisActivity = mActivity;
        dbConnect = db;

    }

    private void setCancel(boolean cancelMe) {
        cancelTask = cancelMe;
    }

    @Override
    public void run() {
        try {

            if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String end_point = thisActivity.getResources().getString(R.string.device_details_for_user);
                String id = ApplicationPreferences.getDeviceID(thisActivity);
                // The device ID is appended directly to the endpoint text; no separator is added
                // here.
                String api_command =  end_point+ id;
                String url = api_server_url + api_command;
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");

                strResponse = helper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);


                // getString throws when status is absent, where the other tasks test has() first.
                // The outer catch logs that case and nothing is cached.
                if (jsonObject.getString("status").equals("ok")) {

                    //Update cache table, so it can be used when there is no internet
                    ContentValues newValues = new ContentValues();
                    // The whole URL, host included, is the cache key, so a different server
                    // address or device ID gives a different key.
                    newValues.put("unique_id", url);
                    newValues.put("data", strResponse);
                    newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // The inner finally always ends the transaction. If the insert throws
                        // before setTransactionSuccessful, ending it rolls the write back, and the
                        // outer catch only prints the error.
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

        } catch (Exception exSubMain) {
            // Reached for network, JSON and resource errors; only the message is logged, not the
            // stack trace.
            Utilities.logErrors("GetDeviceSubscriptionDetailsFromDashBoardTask : " + exSubMain.getLocalizedMessage());
        }
    }
}
