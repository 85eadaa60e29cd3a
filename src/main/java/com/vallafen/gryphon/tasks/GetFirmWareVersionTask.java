/*
 * Performs the same version fetch as the Activity variant but needs only a Context, and sends the
 * request through OkHttpHelperContext. The constructor opens the shared DatabaseConnection. run
 * requests get-device-version plus the stored device ID. On status "ok" with a data object it
 * saves data.version to preferences and caches the whole reply in tbl_OfflineCache, keyed by that
 * path.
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

public class GetFirmWareVersionTask implements Runnable {
    Context thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public GetFirmWareVersionTask(Context mActivity) {
        thisActivity = mActivity;

        try {
            // Setup errors are only printed. A null dbConnect makes the cache write throw inside
            // its own catch after the version is already saved to preferences.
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
                // Device ID 42 gives "get-device-version/42", used both in the URL and as the
                // cache key.
                String api_command = end_point + id;
                String url = api_server_url + api_command;
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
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

                // A missing status stays "", so nothing happens; status "ok" without data also
                // changes nothing.
                if (status.equals("ok")) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String version = data.getString("version");
                        ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        //Update cache table, so it can be used when there is no internet
                    ContentValues newValues = new ContentValues();
                    newValues.put("unique_id", api_command);
                    newValues.put("data", strResponse);
                    newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        // One handle is fetched and reused for begin, insert, success mark and
                        // end, so all four calls act on the same database object.
                        SQLiteDatabase db = dbConnect.getWritableDatabase();
                        db.beginTransaction();
                        try {
                            db.insertWithOnConflict("tbl_OfflineCache", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                            // The success mark is what makes endTransaction commit. If the insert
                            // throws first, the finally rolls back and the outer catch only
                            // prints.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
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
