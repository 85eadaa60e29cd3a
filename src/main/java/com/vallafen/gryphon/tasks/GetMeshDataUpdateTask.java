/*
 * Requests the mesh view for this device and, on status "ok", stores only the data.mesh_view array
 * as JSON text in tbl_OfflineCache under a constant key, replacing a conflicting row. The key does
 * not include the device ID, so every run writes to the same key whichever device is current. A
 * failed request, a non-JSON body or a missing data.mesh_view is caught and logged by the outer
 * catch. A database error is only printed, and in either case no row is written.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the refreshed mesh topology and, on status "ok", caches the data.mesh_view array (node
 * [0] the base router, [1..] the repeaters) under the key "mesh_view" read by the mesh setup
 * screens.
 */
public class GetMeshDataUpdateTask implements Runnable {

    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "", status = "", message = "", api_command = "";

    public GetMeshDataUpdateTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    @Override
    public void run() {
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_mesh_data_update_api);
            // Request URL: server URL + command + "/" + device ID.
            url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> arrFormData = new ArrayList<>();
            ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
            arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            // Unlike the preference tasks, this request also reports the app version and platform
            // in headers.
            arrHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            arrHeaders.add(new FormDataModel("device_type", "android"));
            arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            // Timeouts of 45, three times the 15 used by the preference tasks.
            helper.setConnectionTimeout(45);
            helper.setWriteTimeout(45);
            helper.setReadTimeout(45);
            helper.setApiUrl(url);
            helper.setHeaders(arrHeaders);
            helper.setParameters(arrFormData);
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("get");
            strResponse = helper.execute();

            JSONObject jobj = new JSONObject(strResponse);
            if (jobj.has("status")) {
                status = jobj.getString("status");
                if (jobj.has("message")) {
                    message = jobj.getString("message");
                }
                Utilities.logI("GetMeshDataUpdateTask meshData API response status : " + status + " message : " + message);
                // Any other status caches nothing; the status and message only appear in the log
                // line above.
                if (status.equals("ok")) {
                    // getJSONObject/getJSONArray throw when "data" or "mesh_view" is absent or has
                    // the wrong type, so the outer catch logs it and nothing is written.
                    JSONArray mesh_view = jobj.getJSONObject("data").getJSONArray("mesh_view");
                    ContentValues values = new ContentValues();
                    values.put("unique_id", "mesh_view");
                    // Only the array is stored, not the status/message envelope, so readers parse
                    // a JSON array rather than the full response.
                    values.put("data", mesh_view.toString());
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // The inner finally always ends the transaction; the outer catch also covers
                    // beginTransaction itself, so database errors are printed here and never reach
                    // the outer error log.
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetMeshDataUpdateTask : " + e.getLocalizedMessage());
        }
    }
}
