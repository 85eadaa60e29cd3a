/*
 * Polls the server for the device's firmware update state and records the outcome in
 * tbl_OfflineCache and in preferences. run requests the fw_update_force endpoint resource followed
 * by the stored device ID. On status "ok" with a data object it reads two progress flags, sets the
 * update-now preference to 1 while either is true and to 0 otherwise, and caches a progress
 * message, or an empty string when idle. On any other status it caches the server's message when
 * that text mentions "download" or "upgrade". Every row uses the endpoint path plus device ID as
 * its key.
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

public class GetFirmWareUpdateStatusTask implements Runnable {
    Context thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public GetFirmWareUpdateStatusTask(Context mActivity, DatabaseConnection db) {
        thisActivity = mActivity;
        dbConnect = db;

    }

    private void setCancel(boolean cancelMe) {
        cancelTask = cancelMe;
    }

    @Override
    public void run() {
        try {

            if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String end_point = thisActivity.getResources().getString(R.string.fw_update_force);
                String id = ApplicationPreferences.getDeviceID(thisActivity);
                // With device ID 42 this is the endpoint resource text followed by 42. The same
                // string is the path after the server URL and the cache key.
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

                // Both default to "". A reply without status therefore takes the non-ok branch,
                // and one without message caches nothing there.
                String status = "";
                String message = "";

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (status.equals("ok")) {
                    // With status "ok" but no data object, neither preferences nor the cache
                    // change.
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getBoolean throws if either flag is missing or is neither a boolean nor
                        // the text true/false. The outer catch then logs it, and preferences and
                        // the cache are left untouched.
                        boolean upgrade_is_progress = data.getBoolean("upgrade_is_progress");
                        boolean fw_download_in_progress = data.getBoolean("fw_download_in_progress");

                            //Update cache table, so it can be used when there is no internet
                            ContentValues newValues = new ContentValues();
                            newValues.put("unique_id", api_command);
                        // Exactly one branch runs. upgrade_is_progress takes precedence when both
                        // flags are true, and the last test holds whenever the first two fail, so
                        // data and insert_time are set in every case. For example, false and true
                        // stores the fw_update_update_in_progress string and sets the preference
                        // to 1.
                        if (upgrade_is_progress){
                            ApplicationPreferences.setUpdateNowTime(thisActivity, 1 );
                            newValues.put("data", thisActivity.getResources().getString(R.string.fw_update_download_in_progress));
                            newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        } else if (fw_download_in_progress){
                            ApplicationPreferences.setUpdateNowTime(thisActivity, 1 );
                            newValues.put("data", thisActivity.getResources().getString(R.string.fw_update_update_in_progress));
                            newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        }else if(!upgrade_is_progress && !fw_download_in_progress){
                            ApplicationPreferences.setUpdateNowTime(thisActivity, 0 );
                            // An empty data value records the idle state in the cache row; the row
                            // is not deleted.
                            newValues.put("data", "");
                            newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        }
                            Utilities.logI("upgrade_is_progress : " + upgrade_is_progress + " fw_download_in_progress : " + fw_download_in_progress);
                            try {
                                // The finally ends the transaction on every path, so an insert
                                // failure is rolled back and only printed.
                                dbConnect.getWritableDatabase().beginTransaction();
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
                    } else {
                        // A message containing both words matches here first. Both branches store
                        // the message under the same key, so the outcome is identical. A message
                        // with neither word leaves the cache unchanged.
                        if (message.contains("download")) {
                            ContentValues newValues = new ContentValues();
                            newValues.put("unique_id", api_command);
                            newValues.put("data", message);
                            newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try {
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (message.contains("upgrade")) {
                            ContentValues newValues = new ContentValues();
                            newValues.put("unique_id", api_command);
                            newValues.put("data", message);
                            newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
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
            // Covers network errors, non-JSON replies and missing fields; only the message is
            // logged.
            Utilities.logErrors("GetFirmwareUpdateStatusTask : "+ex2.getLocalizedMessage());
        }
    }
}
