/*
 * Sends a GET for one repeater's connection preference and writes the raw response into
 * tbl_OfflineCache whenever it has a status, replacing a conflicting row. The repeater is named by
 * its MAC in the router_device_id parameter. The request URL puts a slash before the device ID,
 * but the cache key does not, so the two strings differ and readers must rebuild the key exactly.
 * A failed request or an unparsable answer is logged by the outer catch. A failed insert is
 * printed, and in each of these cases the cache keeps its old row.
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

import org.json.JSONObject;

/**
 * Fetches the connection preference of one mesh repeater (which node it attaches to, auto or
 * fixed) and caches the response under the URL + device ID + repeater MAC, with no separators,
 * where the repeater screen reads it.
 */
public class GetMeshConnectionPreferenceTask implements Runnable {

    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Repeater MAC; it is both the request parameter and the last part of the cache key.
     */
    String mac_id = "";
    String strResponse = "", status = "", message = "", api_command = "";

    public GetMeshConnectionPreferenceTask(Activity thisActivity, DatabaseConnection dbConnect, String mac_id) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.mac_id = mac_id;
    }

    @Override
    public void run() {
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.router_connection_preference);
            // Same path as the preference PUT; the repeater is named by router_device_id.
            String api_url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            // Example: server "S", command "c", device "D", MAC "M" give the request URL "Sc/D"
            // and the key "ScDM", so each repeater of a device gets its own key.
            String unique_id = url + api_command + ApplicationPreferences.getDeviceID(thisActivity) + mac_id;

            ArrayList<FormDataModel> params = new ArrayList<>();
            // The repeater is identified only by this parameter, not by the request path.
            params.add(new FormDataModel("router_device_id", mac_id));
            ArrayList<FormDataModel> headerList = new ArrayList<>();
            headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            headerList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(api_url);
            okHttpHelper.setHeaders(headerList);
            okHttpHelper.setParameters(params);
            okHttpHelper.setMediaType(MultipartBody.FORM);
            okHttpHelper.setMethod("get");
            strResponse = okHttpHelper.execute();

            // A body that is not JSON throws here; nothing is cached and the outer catch logs it.
            JSONObject jsonObject = new JSONObject(strResponse);
            // Any answer with a status is cached: the reader shows the preference for "ok" and the
            // server's message otherwise.
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
                Utilities.logI("GetMeshConnectionPreferenceTask status : " + status + " message : " + message);
                ContentValues values = new ContentValues();
                values.put("unique_id", unique_id);
                values.put("data", strResponse);
                // Insert time in milliseconds since the epoch, stored as text.
                values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                // Each getWritableDatabase call must reach the same database for this
                // begin/commit/end sequence to pair up; endTransaction sits in finally so the
                // transaction is always closed.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and
                    // inserts this one, instead of failing on a second fetch.
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    // If the insert throws, setTransactionSuccessful is skipped, so endTransaction
                    // rolls the write back and the error is only printed.
                    e.printStackTrace();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetMeshConnectionPreferenceTask : " + e.getLocalizedMessage());
        }
    }
}
