/*
 * As a Runnable, it checks for a network connection, sends a GET for the subscription history with
 * the saved token and device id as headers, and parses the reply as JSON. Only a reply whose
 * "status" is "ok" is written, as raw text, into tbl_OfflineCache under the full request URL,
 * replacing any row it conflicts with. Any failure along the way, from the request to JSON
 * parsing, ends the task with a log entry and leaves the cache as it was.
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

/**
 * Fetches the subscription history and stores the response in the offline cache.
 */
public class GetSubscriptionHistoryTask implements Runnable {


    /**
     * Raw body of the reply; it stays "" until execute returns.
     */
    String strResponse = "";
    Context thisActivity;
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    /**
     * The context serves resource lookups, preferences, the connectivity check and the HTTP
     * helper; the connection is used as given, for the cache write only.
     */
    public GetSubscriptionHistoryTask(Context thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }


    @Override
    public void run() {
        try {
            // Without a connection the task returns before any request, so an older cache row
            // stays in place.
            if (!Utilities.haveInternetOnlyCheck(thisActivity))
                return;
            String strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.subscription_history);

            // The request has no form parameters, so this list is passed empty.
            ArrayList<FormDataModel> fParams = new ArrayList<>();
            ArrayList<FormDataModel> hParams = new ArrayList<>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            hParams.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));


            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            // Connect, write and read timeouts all use the same value, 15.
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            // The same base-plus-command string becomes the cache key below, so a reader of the
            // cache must build the URL the same way.
            helper.setApiUrl(strAPIServerURL + api_command);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            helper.setMethod("get");
            strResponse = helper.execute();

            // A body that is not a JSON object throws here and lands in the outer catch, with
            // nothing cached.
            JSONObject obj = new JSONObject(strResponse);
            // A missing "status" or any value other than "ok" skips the cache write.
            if (obj.has("status") && obj.getString("status").equals("ok")) {
                ContentValues cValues = new ContentValues();
                cValues.put("unique_id", strAPIServerURL + api_command);
                cValues.put("data", strResponse);
                // The write time is stored as milliseconds since the epoch, written as decimal
                // text.
                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                    // Only reached when the insert did not throw; otherwise endTransaction rolls
                    // the insert back.
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the transaction is never left open
                    // after the insert.
                    dbConnect.getWritableDatabase().endTransaction();
                }


            }


        } catch (Exception e) {
            {
                // The class name prefix marks which task the logged message came from.
                Utilities.logErrors("GetSubscriptionHistoryTask : " + e.getLocalizedMessage());
            }
        }
    }
}
