/*
 * Caches a device-details JSON response that was fetched elsewhere in tbl_OfflineCache, but only
 * when its status is "ok". The row key is the server URL, the details command, this phone's device
 * ID and then the device_id given to the constructor, so each device gets its own row and a newer
 * response replaces the older one on conflict. status and message stay in fields after run, but
 * this class does not read them. Parse and database errors are printed and dropped.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONObject;

public class DevicesDetailsDbInsertFromStringTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String device_id = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public DevicesDetailsDbInsertFromStringTask(Activity thisActivity,
                                                DatabaseConnection dbConnect,
                                                String device_id,
                                                String strResponse) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.device_id = device_id;
        this.strResponse = strResponse;
    }

    private void setCancel(boolean cancel) {

        this.cancelTask = cancel;
    }

    @Override
    public void run() {

        try {

            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            // With server URL S, command C and phone ID P, this is "SC/P", and the insert below
            // adds "/" and device_id to give "SC/P/D".
            String unique_id = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);


            // Text that is not JSON throws to the outer catch, so nothing is stored.
            JSONObject json = new JSONObject(strResponse);

            // A response without a status key is ignored entirely.
            if (json.has("status")) {

                status = json.getString("status");

                if (json.has("message")) {

                    message = json.getString("message");
                }

                if (status.equals("ok")) {

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("unique_id", unique_id + "/" + device_id);
                    initialValues.put("data", strResponse);
                    initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    // The transaction begins outside the try, so the finally only ends a
                    // transaction that actually began, and a failed insert is rolled back.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
