/*
 * Fetches the device's firmware version from the get-device-version endpoint, saves it in
 * preferences and caches the full JSON reply in tbl_OfflineCache. The constructor obtains the
 * shared connection from DatabaseConnection.getConnection, then creates and opens the database
 * before run uses it. run sends a GET through OkHttpHelper, built from the Activity, and acts only
 * on status "ok" with a data object.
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

public class GetFirmWareVersionActivityTask implements Runnable {
    Activity thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public GetFirmWareVersionActivityTask(Activity mActivity) {
        thisActivity = mActivity;

        try {
            // Setup errors are only printed. If dbConnect stays null, the later
            // getWritableDatabase call throws inside the catch around the cache write. In that
            // case the version still reaches preferences, but no row is written.
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setCancel(boolean cancelMe) {
        cancelTask = cancelMe;
    }

    @Override
    public void run() {
        try {

            if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String end_point = "get-device-version/";
                String id = ApplicationPreferences.getDeviceID(thisActivity);
                // For device ID 42 this is "get-device-version/42". It serves as the URL path
                // after the server address and as the cache key.
                String api_command = end_point + id;
                String url = api_server_url + api_command;
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");

                strResponse = helper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);

                String status = "";


                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                if (status.equals("ok")) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString throws when version is absent; the outer catch then logs it,
                        // and neither preferences nor the cache change.
                        String version = data.getString("version");
                        // Preferences are updated before the cache write, so a failed insert
                        // leaves the new version stored while the cached reply stays as before.
                        ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        //Update cache table, so it can be used when there is no internet
                    ContentValues newValues = new ContentValues();
                    newValues.put("unique_id", api_command);
                    newValues.put("data", strResponse);
                    newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // The finally ends the transaction on every path, so a failing insert is
                        // rolled back and only printed.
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
            }

        } catch (Exception ex2) {
            Utilities.logErrors("GetFirmwareVersionTask : "+ex2.getLocalizedMessage());
        }
    }
}
