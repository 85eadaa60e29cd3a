/*
 * Fetches the blocked VPN list and caches the raw JSON reply in tbl_OfflineCache. With a non-empty
 * userId it calls the user_vpn_list_request endpoint and sends user_id as a form field. With an
 * empty userId it calls the device-wide get_blocked_vpn_list endpoint with no parameters. The
 * browsing-history request flag in preferences is set true before the call and false once execute
 * returns. Cache rows are keyed by URL plus userId, and CONFLICT_REPLACE keeps one row per key.
 * The caller supplies the database connection.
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

// gets the Blocked VPN list for that specific device
public class GetBlockedVPNListTask implements Runnable {
    Activity thisActivity;
    String strResponse = "";
    String status = "";
    String message = "";
    DatabaseConnection dbConnect;
    String userId = "";
    String api_command = "";
    String mode = "";

    /**
     * An empty userID selects the device-wide list; a null one makes the length check in run throw
     * and end in the catch.
     */
    public GetBlockedVPNListTask(Activity activity, DatabaseConnection dbConnect, String userID) {
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
        userId = userID;
    }

    @Override
    public void run() {
        try {
            // The flag is raised before any request work; the matching reset to false comes right
            // after execute returns.
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
            String DCDservice = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_blocked_vpn_list);
            // The device id is appended straight after the command string; no separator is added
            // here.
            String strURL = DCDservice + api_command + ApplicationPreferences.getDeviceID(thisActivity);
            if (userId.length() > 0) {
                api_command = thisActivity.getResources().getString(R.string.user_vpn_list_request);
                strURL = DCDservice + api_command + ApplicationPreferences.getDeviceID(thisActivity);
            }
            ArrayList<FormDataModel> param_list = new ArrayList<FormDataModel>();
            if (userId.length() > 0) {
                FormDataModel paramData = new FormDataModel("user_id", userId);
                param_list.add(paramData);
            }

            ArrayList<FormDataModel> header_list = new ArrayList<FormDataModel>();
            FormDataModel headerData = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
            header_list.add(headerData);

            FormDataModel headerData3 = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
            header_list.add(headerData3);

            OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
            okHelper.setConnectionTimeout(15);
            okHelper.setWriteTimeout(15);
            okHelper.setReadTimeout(15);
            okHelper.setApiUrl(strURL);
            okHelper.setHeaders(header_list);
            okHelper.setParameters(param_list);
            okHelper.setMediaType(MultipartBody.FORM);
            okHelper.setMethod("get");
            strResponse = okHelper.execute();
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
            final JSONObject jsonResult = new JSONObject(strResponse);
            if (jsonResult.has("status")) {
                status = jsonResult.getString("status");
                if (jsonResult.has("message"))
                    message = jsonResult.getString("message");
                // Only "ok" replies are cached; on any other status the existing cached row for
                // this key stays as it is.
                if (status.equals("ok")) {
                    ContentValues content = new ContentValues();
                    // The key is the URL plus userId, so each user's list on a device gets its own
                    // row and the device-wide list is keyed by the URL alone.
                    content.put("unique_id", strURL + userId);
                    content.put("data", strResponse);
                    content.put("insert_time", System.currentTimeMillis() + "");
                    try {
                        // setTransactionSuccessful must run before endTransaction, or the insert
                        // is rolled back. Cache failures are printed here and do not reach the
                        // outer catch.
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict(
                                    "tbl_OfflineCache",
                                    null,
                                    content,
                                    SQLiteDatabase.CONFLICT_REPLACE);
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
            e.printStackTrace();
            Utilities.logErrors("GetWhiteListURLListTask API failed : " + e.getLocalizedMessage());

        }
    }

}
