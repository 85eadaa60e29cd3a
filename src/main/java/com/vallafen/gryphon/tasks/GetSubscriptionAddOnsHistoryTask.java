/*
 * Fetches the subscription add-on history from the API server and caches the raw reply in
 * tbl_OfflineCache, keyed by the request URL, when the server reports status "ok". run returns at
 * once when Utilities.haveInternetOnlyCheck reports no connection. It sends an empty parameter
 * list with token and device id headers and blocks on the reply. Any failure is logged or printed
 * and never reaches the caller.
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

public class GetSubscriptionAddOnsHistoryTask implements Runnable {
    String strResponse = "";
    boolean cancelTask = false;
    Context thisActivity;
    DatabaseConnection dbConnect;

    public GetSubscriptionAddOnsHistoryTask(Context thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean isCancel) {
        cancelTask = isCancel;
    }

    @Override
    public void run() {
        try {
            if (!Utilities.haveInternetOnlyCheck(thisActivity))
                return;
            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String apiCommand = thisActivity.getResources().getString(R.string.subscription_addon_history);

            ArrayList<FormDataModel> paramPairs = new ArrayList<>();
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            header.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(apiServerUrlStr + apiCommand);
            helper.setHeaders(header);
            helper.setParameters(paramPairs);
            helper.setMethod("get");
            // The reply must be JSON: otherwise the parse below throws into the outer catch and
            // nothing is cached.
            strResponse = helper.execute();

            JSONObject jsonResObject = new JSONObject(strResponse);
            String status = "";
            if (jsonResObject.has("status")) {
                status = jsonResObject.getString("status");
            }
            // A reply without a status field leaves status as "", so error replies never replace a
            // previously cached good history.
            if (status.equals("ok")) {
                ContentValues cValues = new ContentValues();
                // One row per endpoint. CONFLICT_REPLACE swaps out the earlier row when the key
                // clashes with a unique constraint.
                cValues.put("unique_id", apiServerUrlStr + apiCommand);
                cValues.put("data", strResponse);
                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    // The finally ends the transaction even if the insert throws. Since
                    // setTransactionSuccessful was not reached in that case, the insert is rolled
                    // back.
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            Utilities.logErrors("GetSubscriptionAddOnsHistoryTask : " + e.getLocalizedMessage());
        }

    }
}
