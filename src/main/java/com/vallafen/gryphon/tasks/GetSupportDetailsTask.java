/*
 * The constructor takes the shared DatabaseConnection and creates and opens its database before
 * any request. run then sends a GET for the support information with the saved token, a 45 timeout
 * and a form media type, and clears the browsing-history request flag once the reply arrives. When
 * the reply's "status" is "ok", the raw text is saved first to the preferences and then to
 * tbl_OfflineCache under the request URL. No connectivity check is made here, so an offline
 * failure surfaces as an exception from the helper and is printed.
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

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Pulls the support information details, saves them in the preferences and the offline cache.
 */
public class GetSupportDetailsTask implements Runnable {

    /**
     * These fields keep the last reply text and its "status" and "message", each "" when absent.
     */
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    Activity thisActivity;
    DatabaseConnection dbConnect;

    /**
     * The database is created if needed and opened here, so run can write without setting it up.
     * Any exception is printed and dbConnect may stay null or closed; the later cache write then
     * throws.
     */
    public GetSupportDetailsTask(Activity thisActivity) {
        this.thisActivity = thisActivity;
        try {
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            String strAPIServerURL,  strAPICompleteURL;
            strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_support_info);
            strAPICompleteURL = strAPIServerURL + api_command;

            ArrayList<FormDataModel> fParams = new ArrayList<>();

            ArrayList<FormDataModel> hParams = new ArrayList<>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            // This task uses 45 for every timeout, three times the 15 used by the other fetch
            // tasks.
            helper.setConnectionTimeout(45);
            helper.setWriteTimeout(45);
            helper.setReadTimeout(45);
            helper.setApiUrl(strAPICompleteURL);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            // Sets the form media type on the helper, even though the request carries no
            // parameters.
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("get");
            strResponse = helper.execute();
            // The flag is cleared once execute returns, whatever the status; if execute throws,
            // this line is skipped and the flag keeps its value.
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);

            JSONObject resObject = new JSONObject(strResponse);
            // A reply without "status" is ignored; "message" is optional and read only when
            // present.
            if (resObject.has("status")){
                status = resObject.getString("status");
                if (resObject.has("message")) {
                    message = resObject.getString("message");
                }
                if (status.equals("ok")){
                    // The preferences copy is written before the cache write, so it is kept even
                    // if the database insert fails.
                    ApplicationPreferences.setSupportInfo(thisActivity, strResponse);

                    ContentValues cValues = new ContentValues();
                    // The cache key is the full request URL, for example base URL plus the support
                    // command, with no device id or user id.
                    cValues.put("unique_id", strAPICompleteURL);
                    cValues.put("data", strResponse);
                    cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE makes a fresh reply overwrite any row it collides with
                        // instead of failing.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // On the first start the table may not exist yet; the failed insert must
                        // not leave the transaction, and its write lock, open.
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                }
            }
        } catch (Exception ex) {
            // Errors from the request, from parsing, or from the finally block's endTransaction
            // end up here and are printed.
            ex.printStackTrace();
        }
    }
}
