/*
 * Fetches the homebound approval response for the stored device and caches the raw JSON in
 * tbl_OfflineCache, keyed by the full request URL. It calls the server without a connectivity
 * check first, and any failure is only printed. status and message are fields, so after run they
 * hold values from the most recent reply that carried them.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class GetHomeboundClientsListTask implements Runnable {
    String api_command = "";
    /**
     * run writes status, message and api_command but never clears them. A second run keeps earlier
     * values wherever a reply lacks the field.
     */
    String status = "";
    String message = "";
    String strResponse = "";
    String mode = "";

    DatabaseConnection dbConnect;
    Activity thisActivity;

    public GetHomeboundClientsListTask(Activity mactivity, DatabaseConnection db) {
        thisActivity = mactivity;
        dbConnect = db;
    }

    @Override
    public void run() {
        try {

                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.homebound_approval_response);
                // The device ID is appended to the endpoint resource with no separator added here.
                // The result is both the request URL and the cache key.
                String api_url = api_server_url + api_command + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelperContext helperFileUpload = new OkHttpHelperContext(thisActivity);
                helperFileUpload.setConnectionTimeout(15);
                helperFileUpload.setWriteTimeout(15);
                helperFileUpload.setReadTimeout(15);
                helperFileUpload.setApiUrl(api_url);
                helperFileUpload.setHeaders(headers);
                helperFileUpload.setParameters(parameters);
                helperFileUpload.setMediaType(MultipartBody.FORM);
                helperFileUpload.setMethod("get");


                strResponse = helperFileUpload.execute();

                JSONObject jsonObject = new JSONObject(strResponse);

                // Without a status field nothing is recorded. Any status other than "ok" only
                // updates the fields.
                if (jsonObject.has("status")){
                    status = jsonObject.getString("status");

                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    if (status.equals("ok")) {
                        //Update cache table, so it can be used when there is no internet
                        ContentValues newValues = new ContentValues();
                        newValues.put("unique_id", api_url);
                        newValues.put("data", strResponse);
                        newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        // beginTransaction sits outside the inner try, so its failure goes to the
                        // outer catch. Once the transaction has begun, the finally always ends it,
                        // rolling back if the insert throws before setTransactionSuccessful.
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    }

                }

        } catch (Exception ex) {
            // Network, JSON and database errors all end here with a printed stack trace and no log
            // entry.
            ex.printStackTrace();
        }
    }
}
