/*
 * Fetches the pending notifications for the current device with a GET request and stores the raw
 * reply in tbl_OfflineCache, keyed by the pending notifications endpoint path. Unlike the Wi-Fi
 * tasks, it neither parses the reply nor checks its status, so whatever body execute returns is
 * cached. Failures are printed, and request failures are also logged through Utilities.logErrors.
 * A finally block ends any transaction still open when run finishes.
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

public class NotificationListDbInsertTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    private void setCancel(boolean val) {
        cancelTask = val;
    }

    public NotificationListDbInsertTask(Activity activity, DatabaseConnection dbConnect) {
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
    }

    public void run() {

        try {
            String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.pending_notifications_api);

            final String url = serverUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> parameters = new ArrayList<>();
            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));
            // Besides the token, the server receives the app version, the platform and the device
            // ID as headers.
            headers.add((new FormDataModel("app_version", Utilities.getAppVersion(thisActivity))));
            headers.add((new FormDataModel("device_type", "android")));
            headers.add((new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity))));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(url);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMethod("get");
            strResponse = helper.execute();
            Utilities.logV("okHttp Response: " + strResponse);

            ContentValues insertedValues = new ContentValues();
            // The key is the endpoint path without the device ID, so replies for different devices
            // share one key.
            insertedValues.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
            insertedValues.put("data", strResponse);
            insertedValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
            try {
                //cache the response in the offline table in one transaction
                dbConnect.getWritableDatabase().beginTransaction();
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertedValues, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" NotificationListDbInsertTask : "+e.getLocalizedMessage());
        } finally {
            try {
                // On the normal path the transaction has already ended, and any exception from
                // this extra call is absorbed by the empty catch. It only ends something when an
                // earlier step left the transaction open.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
                //handled exception
            }
        }
    }
}
