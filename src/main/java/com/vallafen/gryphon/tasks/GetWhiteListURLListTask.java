/*
 * Sets the browsing-history request flag before a GET for a user's whitelisted URLs and clears it
 * once the reply arrives. The URL is the base plus the command with the device id appended
 * directly, and the user id goes as a form parameter along with the saved token. A reply whose
 * "status" is "ok" is cached raw in tbl_OfflineCache under the request URL plus "/" and the user
 * id. If execute throws, the flag stays set, and the error is printed and logged.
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

/**
 * Fetches the whitelisted URLs of a user and stores the response in the offline cache.
 */
public class GetWhiteListURLListTask implements Runnable {

    /**
     * Fixed by the constructor, the user id is sent with the request and used in the cache key.
     */
    String user_id = "";
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String mode = "";
    Activity thisActivity;
    DatabaseConnection dbConnect;

    public GetWhiteListURLListTask(Activity thisActivity, DatabaseConnection dbConnect, String user_id) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.user_id = user_id;
    }

    @Override
    public void run() {
        try {
            // The flag is raised before the request; only a completed execute clears it again.
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
            String strAPIServerURL, strAPICompleteURL;
            strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_whitelist_urls_request);
            // The device id follows the command with no separator, unlike the slash-joined form
            // used for the cache key below.
            strAPICompleteURL = strAPIServerURL + api_command + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> fParams = new ArrayList<FormDataModel>();
            // Passed to the helper as a form parameter; the request URL carries only the device
            // id.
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
            // The form media type is set on the helper even though the method is GET.
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("get");
            strResponse = helper.execute();
            // Cleared whatever the reply says; a failed execute skips this line.
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
            JSONObject resObject = new JSONObject(strResponse);

            // Only a reply that has "status" is examined further; "message" is read when present.
            if (resObject.has("status")){
                status = resObject.getString("status");

                if (resObject.has("message")) {
                    message = resObject.getString("message");
                }

                // Only an "ok" reply replaces the cached copy.
                if (status.equals("ok")){
                    ContentValues cValues = new ContentValues();
                    // Example key: the request URL followed by "/7" for user id "7".
                    cValues.put("unique_id", strAPICompleteURL + "/" + user_id);
                    cValues.put("data", strResponse);
                    cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // The inner finally always ends the transaction; the outer catch prints any
                    // database error, so a cache failure does not reach the logger below.
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                            // Without this mark endTransaction would roll the insert back.
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Request and JSON failures are logged after the stack trace is printed.
            Utilities.logErrors("GetWhiteListURLListTask API failed : "+ex.getLocalizedMessage());

        }
    }
}
