/*
 * Downloads the feature list for the current device and caches the raw JSON reply in
 * tbl_OfflineCache, keyed by the request URL alone. The constructor prepares the shared
 * DatabaseConnection itself instead of taking one from the caller. run returns at once when there
 * is no connectivity. Otherwise it sends a GET with 20-second timeouts and device_type and
 * device_id headers. Only replies with status "ok" are written, replacing the earlier row for the
 * same URL. Exceptions are logged through Utilities.logErrors.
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

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class GetCompatibleFeaturesListTask implements Runnable {
    Context thisActivity;
    String strResponse = "";
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    /**
     * If database setup fails, the error is printed and the object is still built; the later cache
     * write would then fail and be caught by the inner catch in run.
     */
    public GetCompatibleFeaturesListTask(Context thisActivity) {
        this.thisActivity = thisActivity;
        try {
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // When offline, nothing is requested and the cached feature list stays as it was.
            if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                return;
            }
            Utilities.logI("Calling GetCompatibleFeaturesListTask");
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.feature_list);
            String strURL = DCDservice + api_command + ApplicationPreferences.getDeviceID(thisActivity);

            // Create the form-data.
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();

            ArrayList<FormDataModel> header_list = new ArrayList<FormDataModel>();
            FormDataModel headerData = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
            header_list.add(headerData);

            FormDataModel headerData3 = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
            header_list.add(headerData3);
            FormDataModel headerData6 = new FormDataModel("device_type", "android");
            header_list.add(headerData6);

            // The device id is sent both in the URL path and in this header.
            FormDataModel headerData5 = new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity));
            header_list.add(headerData5);


            OkHttpHelperContext okHelper = new OkHttpHelperContext(thisActivity);
            // These timeouts are 20 seconds, where the other requests here use 15.
            okHelper.setConnectionTimeout(20);
            okHelper.setWriteTimeout(20);
            okHelper.setReadTimeout(20);
            okHelper.setApiUrl(strURL);
            okHelper.setHeaders(header_list);
            okHelper.setParameters(param_list);
            okHelper.setMediaType(MultipartBody.FORM);
            okHelper.setMethod("get");
            strResponse = okHelper.execute();


            final JSONObject jsonResult = new JSONObject(strResponse);
            // A missing status is treated as empty, so that reply is simply not cached.
            String status = jsonResult.has("status") ? jsonResult.getString("status") : "";
            if (status.equals("ok")) {
                ContentValues content = new ContentValues();
                // The URL alone is the key, so each successful fetch replaces the single row for
                // this device.
                content.put("unique_id", strURL);
                content.put("data", strResponse);
                content.put("insert_time", System.currentTimeMillis() + "");
                try {
                    // The row is committed only when setTransactionSuccessful runs before
                    // endTransaction; a database error is printed and leaves the old row in place.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict(
                                "tbl_OfflineCache",
                                null,
                                content,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetCompatibleFeaturesListTask : " + e.getLocalizedMessage());
        }
    }


}
