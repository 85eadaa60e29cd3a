/*
 * Runs a GET for one user's details against the user info command with the device id appended,
 * sending the user id as a form parameter and the saved token in the headers. A reply whose
 * "status" is "ok" is stored raw in tbl_OfflineCache under a key built from the request URL with
 * the user id appended. There is no connectivity check, so network errors come back as exceptions
 * from the helper and are printed.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the details of a user and stores the response in the offline cache.
 */
public class GetUserDetailsFetchTask implements Runnable {

    /**
     * The user id is set once in the constructor and used both as a request parameter and as the
     * suffix of the cache key.
     */
    String user_id = "";
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String mode = "";
    Activity thisActivity;
    DatabaseConnection dbConnect;

    public GetUserDetailsFetchTask(Activity thisActivity, DatabaseConnection dbConnect, String user_id) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.user_id = user_id;
    }

    @Override
    public void run() {
        try {
            String strAPIServerURL, strAPIServerURLLocal, strAPICompleteURL;
            strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_user_info_api);
            // The device id is joined with a slash, for example "info" and "dev1" give
            // "info/dev1".
            api_command =  api_command + "/" +ApplicationPreferences.getDeviceID(thisActivity);
            strAPICompleteURL = strAPIServerURL + api_command;
            // The user id is appended with no separator, so ".../info/dev1" and user "42" give
            // ".../info/dev142" as the cache key.
            strAPIServerURLLocal = strAPIServerURL + api_command + user_id;

            ArrayList<FormDataModel> fParams = new ArrayList<FormDataModel>();
            // The user id goes to the helper as a form parameter; the request URL itself does not
            // contain it.
            fParams.add(new FormDataModel("user_id", user_id));

            ArrayList<FormDataModel> hParams = new ArrayList<FormDataModel>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(strAPICompleteURL);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            helper.setMethod("get");
            strResponse = helper.execute();

            JSONObject mainObject = new JSONObject(strResponse);
            // status keeps its prior value, "" on a first run, when the reply lacks the key.
            if (mainObject.has("status")) {
                status = mainObject.getString("status");
            }
            // Only an "ok" reply is cached; other statuses leave the stored row as it was.
            if (status.equals("ok")) {
                ContentValues cValues = new ContentValues();
                cValues.put("unique_id", strAPIServerURLLocal);
                cValues.put("data", strResponse);
                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                // The inner finally always ends the transaction, while the outer catch prints any
                // failure from begin, insert or end, so a cache error does not reach the outer
                // handler.
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                        // Commit mark; without it endTransaction rolls the insert back.
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Errors from the request or from JSON parsing are printed and the task ends.
            ex.printStackTrace();
        }
    }
}
