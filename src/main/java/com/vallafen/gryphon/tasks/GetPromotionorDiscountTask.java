/*
 * Requests promotion and discount data from the API server and uses the reply in two independent
 * ways. First, it sets the stored total-pause flag from data.internet_status. Second, when the
 * top-level status is "ok", it caches the raw reply in tbl_OfflineCache under the command string.
 * run returns at once when Utilities.haveInternet reports no connection. Each step is guarded so
 * that a malformed reply leaves the preferences and the cache untouched. Errors are logged, never
 * thrown.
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
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetPromotionorDiscountTask implements Runnable {
    String strResponse = "";
    boolean cancelTask = false;
    Activity thisActivity;
    DatabaseConnection dbConnect;

    public GetPromotionorDiscountTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean isCancel) {
        cancelTask = isCancel;
    }

    @Override
    public void run() {
        try {
            if (!Utilities.haveInternet(thisActivity))
                return;
            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String apiCommand = thisActivity.getResources().getString(R.string.get_promotion_discounts);
            ArrayList<FormDataModel> paramPairs = new ArrayList<>();
            // The device id travels twice: as a query parameter and again as a header, next to the
            // token, app version and a fixed "android" device type.
            paramPairs.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            header.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            header.add(new FormDataModel("device_type", "android"));
            header.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(apiServerUrlStr + apiCommand);
            helper.setHeaders(header);
            helper.setParameters(paramPairs);
            helper.setMethod("get");
            strResponse = helper.execute();
            // This parse has its own empty catch, so a missing "data" object or a missing
            // internet_status field leaves the pause flag as it was. The cache step below still
            // runs.
            try {
                JSONObject jsonData = new JSONObject(strResponse);
                JSONObject jsonObject = jsonData.getJSONObject("data");
                // "active" maps to "un-paused". Any other value, for example "inactive", maps to
                // "paused".
                if (jsonObject.getString("internet_status").equals("active")) {
                    ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                } else {
                    ApplicationPreferences.setTotalPause(thisActivity, "paused");
                }
            } catch (Exception e) {
            }

            // The reply is parsed a second time here. If it is not JSON at all, the exception goes
            // to the outer catch, which logs it and skips caching.
            JSONObject jsonResObject = new JSONObject(strResponse);
            String status = "";
            if (jsonResObject.has("status")) {
                status = jsonResObject.getString("status");
            }
            // A missing status field leaves status as "", so only an explicit "ok" gets cached.
            if (status.equals("ok")) {
                ContentValues cValues = new ContentValues();
                // The key is the command string alone, without the server URL, unlike the other
                // tasks that write to this table.
                cValues.put("unique_id", apiCommand);
                cValues.put("data", strResponse);
                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    // If the insert throws, this line is skipped and the inner catch only prints
                    // the error. The outer finally then ends the still-open transaction, and
                    // because it was never marked successful, the insert is rolled back.
                    dbConnect.getWritableDatabase().endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" GetPromotionorDiscountTask : " + e.getLocalizedMessage());
        } finally {
            try {
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
