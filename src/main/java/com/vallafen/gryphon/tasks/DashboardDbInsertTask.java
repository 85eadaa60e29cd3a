/*
 * Fetches this device's dashboard from the server and updates the pause preference from
 * data.internet_status. When the response status is "ok", it also caches the raw response in
 * tbl_OfflineCache under the same key that DashboardDbInsertFromStringTask uses. OkHttpHelper is
 * given its timeouts, URL, headers, parameters and method before execute is called.
 * setDashBoardApi(true) runs after success or after any caught exception, but not when the early
 * no-internet return is taken.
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

public class DashboardDbInsertTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public DashboardDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean cancel) {

        this.cancelTask = cancel;
    }

    @Override
    public void run() {

        try {


            // Returning here still runs the finally block, but it skips setDashBoardApi at the end
            // of run.
            if (!Utilities.haveInternet(thisActivity)) {

                return;
            }

            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.dashboard_api);
            // The key is also the request path: the URL below is the server URL followed by this
            // key.
            String unique_id = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);


            ArrayList<FormDataModel> parameterList = new ArrayList<>();
            parameterList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
            ArrayList<FormDataModel> headerList = new ArrayList<>();
            headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            headerList.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            headerList.add(new FormDataModel("device_type", "android"));
            headerList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(API_SERVER_URL + unique_id);
            okHttpHelper.setHeaders(headerList);
            okHttpHelper.setParameters(parameterList);
            okHttpHelper.setMethod("get");
            // execute returns the body as a string, so this call waits for the request on the
            // calling thread.
            strResponse = okHttpHelper.execute();

            // This is parsed apart from the status check, so a missing data.internet_status does
            // not stop the caching.
            try {
                JSONObject json = new JSONObject(strResponse);
                JSONObject data = json.getJSONObject("data");
                String internetStatus = data.getString("internet_status");
                if (internetStatus.equals("active")) {
                    ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                } else {
                    ApplicationPreferences.setTotalPause(thisActivity, "paused");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A response that is not JSON throws here and goes to the outer catch, so nothing is
            // cached.
            JSONObject result = new JSONObject(strResponse);
            // A missing status is treated as an empty string, so the response is not cached.
            String status = result.has("status") ? result.getString("status") : "";

            if (status.equals("ok")) {

                ContentValues initialValues = new ContentValues();
                initialValues.put("unique_id", unique_id);
                initialValues.put("data", strResponse);
                initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                try {
                    // Here beginTransaction is inside the try. If the insert throws, the
                    // transaction is left open, and the outer finally ends it unmarked, which
                    // rolls it back.
                    dbConnect.getWritableDatabase().beginTransaction();
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            Utilities.logErrors(" DashboardDbInsertTask : " + e.getLocalizedMessage());
        } finally {

            try {
                // This ends a transaction left open by a failed insert. When no transaction is
                // open, the exception from endTransaction is discarded by the empty catch.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }

        // This is also reached after failures, so it records that an attempt finished, not that it
        // succeeded.
        ApplicationPreferences.setDashBoardApi(thisActivity, true);
    }
}
