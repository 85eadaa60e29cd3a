/*
 * Fetches the account's device list from the API and stores the raw JSON reply in tbl_OfflineCache
 * under a fixed key, so the list can be read back without a connection. run builds the URL from
 * the API_SERVER_URL resource and sends a GET through OkHttpHelper with token, app version and
 * platform headers. It parses the reply and writes it to the cache only when status is "ok".
 * Nothing is returned; the only lasting effects are the cache row and log output.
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

public class GetDeviceListForAccountTask implements Runnable {
    Activity thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    /**
     * Compared against "empty" in run. It decides only whether a device_id header is sent and
     * never supplies its value. The two-argument constructor leaves it as "", which means the
     * header is sent.
     */
    String deviceId = "";
    boolean cancelTask = false;

    public GetDeviceListForAccountTask(Activity mActivity, DatabaseConnection db) {
        thisActivity = mActivity;
        dbConnect = db;
    }

    public GetDeviceListForAccountTask(Activity mActivity, DatabaseConnection db, String deviceId) {
        thisActivity = mActivity;
        dbConnect = db;
        this.deviceId = deviceId;
    }

    private void setCancel(boolean cancelMe) {
        cancelTask = cancelMe;
    }

    @Override
    public void run() {
        try {

            ContentValues newValues;

            // Without a connection run does nothing, and any earlier cached row stays as it was.
            if (Utilities.haveInternet(thisActivity)) {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = "device-details-for-user/get-device-list";
                String url = api_server_url + api_command;
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));

                // Only the literal "empty" suppresses the header; any other value, including "",
                // sends the ID stored in preferences. A null deviceId throws here and ends in the
                // outer catch.
                if (deviceId.equals("empty")) {
                    Utilities.logI("DeviceIdAccoutnTask : empty");
                } else {
                    headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                    Utilities.logI("DeviceIdAccoutnTask : " + ApplicationPreferences.getDeviceID(thisActivity));
                }

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");

                strResponse = helper.execute();

                // A reply that is not a JSON object throws JSONException, which the outer catch
                // logs, and nothing is cached.
                JSONObject jsonObject = new JSONObject(strResponse);

                String status = "";

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                if (status.equals("ok")) {

                    //Update cache table, so it can be used when there is no internet

                    newValues = new ContentValues();
                    // The key is the fixed command path, not the full URL, so repeated successful
                    // fetches target a single key.
                    newValues.put("unique_id", "device-details-for-user/get-device-list");
                    newValues.put("data", strResponse);
                    newValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        // If the insert throws, the inner catch swallows it before endTransaction
                        // is reached. The finally block then ends the transaction without the
                        // success mark, so the write is rolled back.
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception ex) {
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors(" GetDeviceListForAccountTask : "+ex.getLocalizedMessage());
        } finally {
            // Runs on every exit, whether or not a transaction is still open; anything
            // endTransaction throws here is ignored.
            try {
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception ex2) {
            }
        }
    }
}
