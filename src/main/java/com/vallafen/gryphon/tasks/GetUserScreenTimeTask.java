/*
 * Sends a GET for the screen time of every user on this device, with the token, app version,
 * platform and device id as headers. From an "ok" reply it walks "data.users" and, for each user
 * that has a "screentime" object, renames "consumedTime" to "consumed_time". It then updates that
 * user's existing tbl_UserList row with the screen time JSON and with the reply's shared
 * "routerTime" and "dayId". Users with no row are skipped, not inserted. All updates run in one
 * transaction, opened only for a non-empty user list and committed after parsing ends, whether it
 * succeeded or failed.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.database.Cursor;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the screen time of all users and updates it in tbl_UserList.
 */
public class GetUserScreenTimeTask implements Runnable {


    /**
     * Raw reply text; status and type are not set by run.
     */
    String strResponse = "";
    String status = "";
    String type = "";
    Activity thisActivity;
    boolean cancelTask = false;
    DatabaseConnection dbConnect;

    public GetUserScreenTimeTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    public void setCancel(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }


    @Override
    public void run() {
        try {
            // Log line marking the start of the request.
            Utilities.logI("GetUserScreenTimeTask calling get-user_and_device-list API");
            String strAPICompleteURL = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                    + thisActivity.getResources().getString(R.string.get_all_screentime_info);
            // The device id is appended after a slash to the screen time command.
            strAPICompleteURL = strAPICompleteURL + "/" +ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> fParams = new ArrayList<FormDataModel>();
            ArrayList<FormDataModel> hParams = new ArrayList<FormDataModel>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            hParams.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            hParams.add(new FormDataModel("device_type", "android"));
            hParams.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));
            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(strAPICompleteURL);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            helper.setMethod("get");
            strResponse = helper.execute();
            try {
                JSONObject objMain = new JSONObject(strResponse);
                if (objMain.has("status")) {
                    if (objMain.getString("status").equals("ok")) {
                        // A reply that is "ok" must carry "data"; without it getJSONObject throws
                        // into the first catch.
                        JSONObject objData = objMain.getJSONObject("data");
                        if (objData.has("users")) {
                            JSONArray usersArray = objData.getJSONArray("users");
                            // The transaction is begun only when there is at least one user, so an
                            // empty list opens nothing.
                            if (usersArray.length() > 0)
                                dbConnect.getWritableDatabase().beginTransaction();
                            for (int i = 0; i < usersArray.length(); i++) {
                                JSONObject objUser = usersArray.getJSONObject(i);
                                // A user entry without "user_id" throws, which stops the loop;
                                // rows already updated remain part of the open transaction.
                                String user_id = objUser.getString("user_id");
                                if (objUser.has("screentime")) {
                                    JSONObject sObject = objUser.getJSONObject("screentime");
                                    // Store the consumed time under the key "consumed_time"
                                    if (sObject.has("consumedTime")) {
                                        // Because sObject is the object held inside objUser, this
                                        // rename shows up when objUser's "screentime" is read as
                                        // text for the update.
                                        sObject.put("consumed_time", sObject.getString("consumedTime"));
                                        sObject.remove("consumedTime");
                                    }
                                    // Counts existing rows so the update runs only for users that
                                    // already have one.
                                    String queryExists = "select * from tbl_UserList where user_id = ? ";
                                    Cursor cur = dbConnect.getWritableDatabase().rawQuery(queryExists, new String[]{user_id});
                                    int count = cur.getCount();
                                    // The cursor is closed right after counting so it is not left
                                    // open during the update.
                                    cur.close();
                                    if (count > 0) {
                                        // "routerTime" and "dayId" come from the shared data
                                        // object, so every user in one reply gets the same two
                                        // values; either one missing throws and stops the loop.
                                        dbConnect.getWritableDatabase().execSQL("UPDATE tbl_UserList SET screentime=?, timeInMinutes=?, dayId=? WHERE user_id = ?",
                                                new Object[]{objUser.getString("screentime"), objData.getString("routerTime"), objData.getString("dayId"), user_id});
                                    }


                                }
                            }
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Label 1 marks a JSON error inside the reply handling.
                Utilities.logErrors("GetUserScreenTimeTask Parsing get-all-screentime-info 1 API response timeout  : "+e.getLocalizedMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Label 2 marks failures outside the JSON block, such as the request itself.
            Utilities.logErrors("GetUserScreenTimeTask Parsing get-all-screentime-info 2 API response timeout  : "+e.getLocalizedMessage());
        }
        try {
            // Runs after both catch blocks, so updates made before any failure are committed too.
            // When no transaction was begun, the call throws and the catch below logs it.
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
        } catch (Exception e) {
            // Label 3 marks a failure while committing or ending the transaction.
            Utilities.logErrors("GetUserScreenTimeTask Parsing get-all-screentime-info 3 API response timeout  : "+e.getLocalizedMessage());
        }
    }


}
