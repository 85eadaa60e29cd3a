/*
 * Takes a dashboard JSON response that was fetched elsewhere, updates the stored pause preference
 * from its internet status, and caches the raw text in tbl_OfflineCache. The cache key is the
 * dashboard command, a slash and this device's ID, so a later write for the same device replaces
 * the earlier row on conflict. run returns nothing, and each failure is printed and otherwise
 * ignored.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONObject;

public class DashboardDbInsertFromStringTask implements Runnable {

    Activity thisActivity;
    String strResponse = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public DashboardDbInsertFromStringTask(Activity thisActivity, DatabaseConnection dbConnect,
                                           String strResponse) {

        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.strResponse = strResponse;
    }

    private void setCancel(boolean cancel) {

        this.cancelTask = cancel;
    }

    @Override
    public void run() {

        try {

            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.dashboard_api);
            // For example, command "dash" and device ID "P1" give the key "dash/P1". The server
            // URL is not part of this key, unlike the device-details keys.
            String unique_id = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            // This parse has its own try, so text that is not JSON, or that lacks
            // data.internet_status, still reaches the cache insert below.
            try {
                JSONObject json = new JSONObject(strResponse);
                JSONObject data = json.getJSONObject("data");
                String internetStatus = data.getString("internet_status");
                // Any other value, including "Active" in a different case, stores "paused".
                if (internetStatus.equals("active")) {
                    ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                } else {
                    ApplicationPreferences.setTotalPause(thisActivity, "paused");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues initialValues = new ContentValues();
            initialValues.put("unique_id", unique_id);
            initialValues.put("data", strResponse);
            // The time is stored as milliseconds since the epoch, written as text.
            initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

            // The transaction begins before the try, so the finally only ends a transaction that
            // was started. If the insert throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the row back.
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

        } catch (Exception e) {

            e.printStackTrace();

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
