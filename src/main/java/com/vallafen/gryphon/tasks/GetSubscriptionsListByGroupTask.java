/*
 * As a Runnable, it requests the full subscription list grouped by group, but only when the device
 * has a connection. The GET carries the saved token and device id as headers and no parameters. A
 * JSON reply with "status" equal to "ok" is stored whole in tbl_OfflineCache, keyed by the request
 * URL, and replaces any conflicting row. Errors in the request or in parsing end the task, log a
 * message, and leave the cache unchanged.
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
 * Fetches the full subscription list by group and stores the response in the offline cache.
 */
public class GetSubscriptionsListByGroupTask implements Runnable {


    /**
     * Holds the reply text once execute returns; "" before that.
     */
    String strResponse = "";
    Context thisActivity;
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    /**
     * The connection is kept as passed in and is not opened here; the context provides strings,
     * preferences and the network check.
     */
    public GetSubscriptionsListByGroupTask(Context thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }


    @Override
    public void run() {
        try {
            // No network means no request and no cache change.
            if (!Utilities.haveInternetOnlyCheck(thisActivity))
                return;
            String strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.subscriptions_get_full_list_by_group);

            // The form parameter list stays empty for this GET.
            ArrayList<FormDataModel> fParams = new ArrayList<>();
            ArrayList<FormDataModel> hParams = new ArrayList<>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            hParams.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));


            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            // All three timeouts use 15, the same value as the other GET tasks that use this
            // helper.
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            // Base URL and command are joined with no separator, and this exact string is reused
            // as unique_id.
            helper.setApiUrl(strAPIServerURL + api_command);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            helper.setMethod("get");
            strResponse = helper.execute();

            // Parsing throws for a reply that is not a JSON object; the outer catch then logs it.
            JSONObject obj = new JSONObject(strResponse);
            // Only an "ok" status is cached; an error reply never overwrites a stored good one.
            if (obj.has("status") && obj.getString("status").equals("ok")) {
                ContentValues cValues = new ContentValues();
                cValues.put("unique_id", strAPIServerURL + api_command);
                cValues.put("data", strResponse);
                // insert_time holds the current epoch milliseconds as a string.
                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                    // Marks the insert for commit; skipped if the insert threw, so endTransaction
                    // then rolls it back.
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always ends the transaction so its write lock is released even after a
                    // failed insert.
                    dbConnect.getWritableDatabase().endTransaction();
                }


            }


        } catch (Exception e) {
            {
                Utilities.logErrors("GetSubscriptionDetailsByIdTask : " + e.getLocalizedMessage());
            }
        }
    }
}
