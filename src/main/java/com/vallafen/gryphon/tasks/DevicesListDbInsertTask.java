/*
 * Downloads the device list for this device ID and rebuilds tbl_DevicesList in one transaction:
 * all existing rows are deleted, then one row is inserted per entry of data.devices. The
 * preference set through setDevicesListDbInsertTask is false while the request runs and true once
 * it returns or fails. When cancelTask is true, it is checked before each row and again after the
 * loop, and the transaction then ends without being marked successful, which rolls back the delete
 * as well as the inserts.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesListDbInsertTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    String status = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public DevicesListDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean cancel) {

        this.cancelTask = cancel;
    }

    @Override
    public void run() {

        try {

            // The flag is cleared before the request and set again right after execute, or in the
            // catch, so it stays false only while the request is outstanding.
            ApplicationPreferences.setDevicesListDbInsertTask(thisActivity, false);
            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.get_all_devices_list);

            // There are no parameters. The device ID travels in the URL path and in the device_id
            // header.
            ArrayList<FormDataModel> parameterList = new ArrayList<>();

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
            okHttpHelper.setApiUrl(API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            okHttpHelper.setHeaders(headerList);
            okHttpHelper.setParameters(parameterList);
            okHttpHelper.setMethod("get");
            // This waits for the response on the calling thread.
            strResponse = okHttpHelper.execute();
            // The flag is set before parsing, so a parse failure later still leaves it true; the
            // catch also sets it true.
            ApplicationPreferences.setDevicesListDbInsertTask(thisActivity, true);

            JSONObject json = new JSONObject(strResponse);

            if (json.has("status")) {

                status = json.getString("status");

                // The table is changed only for an "ok" status with a data.devices array. A
                // missing data object throws into the catch, and the old list is kept.
                if (status.equals("ok")) {

                    JSONObject dataObject = json.getJSONObject("data");

                    if (dataObject.has("devices")) {

                        JSONArray devices = dataObject.getJSONArray("devices");

                        // The delete and the inserts share this transaction, so an exception
                        // midway skips setTransactionSuccessful, and ending the transaction
                        // restores the previous list.
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().execSQL("delete from tbl_DevicesList");

                        // An empty devices array still commits the delete, which leaves the table
                        // empty.
                        for (int i = 0; i < devices.length(); i++) {

                            // the open transaction is ended in the finally block
                            if (cancelTask) {

                                // Returning here skips both endTransaction calls below, so only
                                // the finally ends the transaction, unmarked, and discards the
                                // partial rebuild.
                                return;
                            }

                            // Each device gets fresh values. Keys missing from an entry are simply
                            // not set by this insert.
                            ContentValues initialValues = new ContentValues();
                            // An entry that is not a JSON object throws, and the whole rebuild is
                            // rolled back.
                            JSONObject device = devices.getJSONObject(i);

                            if (device.has("user_id")) {

                                initialValues.put("user_id", device.getString("user_id"));
                            }

                            if (device.has("device_id")) {

                                initialValues.put("device_id", device.getString("device_id"));
                            }

                            if (device.has("device_name")) {

                                initialValues.put("device_name", device.getString("device_name"));
                            }

                            if (device.has("device_type")) {

                                initialValues.put("device_type", device.getString("device_type"));
                            }

                            if (device.has("manufacturer")) {

                                initialValues.put("manufacturer", device.getString("manufacturer"));
                            }

                            if (device.has("ip_address")) {

                                initialValues.put("ip_address", device.getString("ip_address"));
                            }

                            if (device.has("last_seen")) {

                                initialValues.put("last_seen", device.getString("last_seen"));
                            }

                            if (device.has("internet_status")) {

                                initialValues.put("internet_status", device.getString("internet_status"));
                            }

                            if (device.has("category")) {

                                initialValues.put("category", device.getString("category"));
                            }

                            if (device.has("intrusion_monitoring")) {

                                initialValues.put("intrusion_monitoring", device.getString("intrusion_monitoring"));
                            }

                            if (device.has("homebound")) {

                                initialValues.put("homebound", device.getString("homebound"));
                            }

                            // If rows conflict on a unique constraint, a later entry in the same
                            // response replaces the earlier one instead of failing the rebuild.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_DevicesList", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }

                        // A cancel set after the last row still discards the whole rebuild,
                        // because the else ends the transaction unmarked.
                        if (!cancelTask) {

                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } else {

                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    }
                }
            }
        } catch (Exception e) {

            // This also runs when execute throws before the flag was set true, so the flag does
            // not stay false.
            ApplicationPreferences.setDevicesListDbInsertTask(thisActivity, true);
            e.printStackTrace();
            Utilities.logErrors(" DevicesListDbInsertTask : " + e.getLocalizedMessage());

        } finally {

            try {
                // This ends a transaction left open by an exception or by the in-loop return.
                // After a normal end above no transaction is open, and the exception that follows
                // is ignored.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
