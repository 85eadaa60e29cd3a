/*
 * Checks the status of a secondary account request for a device id taken from a scanned code and
 * caches the raw reply in tbl_OfflineCache. The constructor keeps the scanned text. run takes the
 * part before the first ";" as the id, sends an authenticated GET, and stores the reply once it
 * parses as JSON. The reply's status is not checked before storing. Errors are printed and logged.
 * A finally block closes any transaction the inner block left open.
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

public class GetSecondaryAccountStatusTask implements Runnable {

    String strResponse = "";
    String status = "";
    String message = "";
    boolean cancelTask = false;
    Activity thisActivity;
    String api_command = "";
    String device_id = "";
    DatabaseConnection dbConnect;

    public GetSecondaryAccountStatusTask(Activity thisActivity, DatabaseConnection dbConnect, String device_id) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.device_id = device_id;

    }

    private void setCancel(boolean isCancel) {
        cancelTask = isCancel;
    }

    @Override
    public void run() {
        try {
            String apiServerUrlStr = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.secondary_account_request_status_check);
            // The local shadows the field: the field keeps the whole scanned text, and the local
            // holds only the id used in the URL.
            String device_id;
            device_id = this.device_id;

            if (this.device_id.contains(";")) {
                // Example: "AB12;extra" gives "AB12". The -1 limit keeps trailing empty parts, so
                // "AB12;" splits into "AB12" and "".
                device_id = this.device_id.split(";", -1)[0]; //first part of the scanned code is the device id
                String scanExtra = this.device_id.split(";", -1)[1];
            }
            // Unlike the details task, this URL puts a "/" between the command and the id, for
            // example server + command + "/AB12".
            String url_api_command = apiServerUrlStr + api_command + "/" + device_id;
            Utilities.logI("Qrcode device_id : " + device_id);
            ArrayList<FormDataModel> paramPairs = new ArrayList<>();
            ArrayList<FormDataModel> header = new ArrayList<>();
            header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper secondaryDeets = new OkHttpHelper(thisActivity);
            secondaryDeets.setConnectionTimeout(15);
            secondaryDeets.setWriteTimeout(15);
            secondaryDeets.setReadTimeout(15);
            secondaryDeets.setApiUrl(url_api_command);
            secondaryDeets.setHeaders(header);
            secondaryDeets.setParameters(paramPairs);
            secondaryDeets.setMethod("get");
            strResponse = secondaryDeets.execute();
            // The parsed object is not read. Parsing only stops a non-JSON reply from being
            // cached, by throwing into the outer catch.
            JSONObject jsonObject =  new JSONObject(strResponse);
            ContentValues cValues = new ContentValues();
            // The key has no device id, so status replies for every device overwrite the same row.
            cValues.put("unique_id", apiServerUrlStr + api_command);
            cValues.put("data", strResponse);
            cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

            try {
                dbConnect.getWritableDatabase().beginTransaction();
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                // If the insert throws, this line is skipped and the finally below ends the open
                // transaction unmarked, rolling the insert back.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" GetSecondaryAccountStatusTask : " + e.getLocalizedMessage());
        } finally {
            try {
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
