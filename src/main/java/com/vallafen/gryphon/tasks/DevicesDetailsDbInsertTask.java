/*
 * Requests the details of one device, named by the constructor's device_id, and caches the raw
 * response in tbl_OfflineCache when its status is "ok". The request URL is the server URL, the
 * command and this phone's ID, and the target device is sent as the client_device_id parameter.
 * The cache key appends "/" and device_id to that URL, which matches the key written by
 * DevicesDetailsDbInsertFromStringTask. No internet check comes first. A request exception or a
 * response that is not JSON lands in the outer catch, where it is printed and logged.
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

public class DevicesDetailsDbInsertTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String device_id = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public DevicesDetailsDbInsertTask(Activity thisActivity,
                                      DatabaseConnection dbConnect,
                                      String device_id) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.device_id = device_id;
    }

    private void setCancel(boolean cancel) {

        this.cancelTask = cancel;
    }

    @Override
    public void run() {

        try {

            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            // This string equals the request URL built below, so the cache key is that URL plus
            // the device suffix.
            String unique_id = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> parameterList = new ArrayList<>();
            // The target device is passed as a parameter, not in the path, so only the cache key
            // differs from one device to another.
            parameterList.add(new FormDataModel("client_device_id", device_id));
            ArrayList<FormDataModel> headerList = new ArrayList<>();
            headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            okHttpHelper.setHeaders(headerList);
            okHttpHelper.setParameters(parameterList);
            okHttpHelper.setMethod("get");
            // This waits for the request on the calling thread and returns the body as a string.
            strResponse = okHttpHelper.execute();

            JSONObject json = new JSONObject(strResponse);

            // Without a status nothing is stored. The message is read but not used in this class.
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

                    try {
                        // If the insert throws, the transaction stays open here until the outer
                        // finally ends it unmarked, which rolls it back.
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            Utilities.logErrors(" DeviceDetailsDbInsertTask : " + e.getLocalizedMessage());
        } finally {

            try {
                // This ends a transaction left open by a failed insert. When none is open, the
                // exception is discarded.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
