/*
 * Downloads the device's Wi-Fi settings with a GET request, caches the raw reply in
 * tbl_OfflineCache, and copies each network's SSID into ApplicationPreferences. run works in two
 * phases. The first fetches and caches, and returns early if anything in it throws. The second
 * phase, which reads the wifi_settings object, therefore only runs on a reply that already parsed
 * as JSON. Each network block is read the same way into a WifiObjects holder but only its ssid is
 * saved, and later blocks can overwrite a preference set by earlier ones.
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

public class GetWifiSetttingsTask implements Runnable {

    Activity thisActivity;
    /**
     * strResponse carries the reply from the fetch phase into the parse phase. status keeps the
     * last parsed status.
     */
    String strResponse = "", status = "", message = "";
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    private void setCancel(boolean val) {
        cancelTask = val;
    }

    public GetWifiSetttingsTask(Activity activity, DatabaseConnection dbConnect) {
        this.thisActivity = activity;
        this.dbConnect = dbConnect;
    }

    public void run() {
        try {
            String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.wifi_settings_api);
            // Here the path and the device ID are joined with a slash, unlike the channel task,
            // which appends the ID directly.
            final String api_url = baseUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> parameters = new ArrayList<>();
            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add((new FormDataModel("Content-Type", "application/x-www-form-urlencoded")));
            headers.add((new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity))));
            // The device ID travels both in the path and in a device_id header.
            headers.add((new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity))));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(api_url);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMethod("get");
            strResponse = helper.execute();

            // The response is cached only when its status is ok, so an error body does not
            // replace the previously cached settings.
            ContentValues insertedValues = new ContentValues();
            // The cache key is the bare endpoint path, without the base URL or device ID. Readers
            // must look the row up by the same resource string, and replies for different device
            // IDs share this key.
            insertedValues.put("unique_id", api_command);
            insertedValues.put("data", strResponse);
            insertedValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
            // A missing status gives optString's default, which never equals "ok", so such a reply
            // is not cached. A body that is not a JSON object throws here, and run returns before
            // the parse phase.
            if (new JSONObject(strResponse).optString("status").equalsIgnoreCase("ok")) {
                try {
                    //cache the response in the offline table in one transaction
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertedValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        // Ending in finally rolls the insert back whenever
                        // setTransactionSuccessful was not reached.
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
            // Returning here skips parsing when building the URL, the request or the JSON check
            // failed, so no preference changes.
            return;
        }
        try {
            // The same string is parsed again. This cannot fail, because it already parsed in the
            // first phase.
            JSONObject object = new JSONObject(strResponse);
            if (object.has("status")) {
                status = object.getString("status");
                // As in the caching check, the status is matched ignoring case. A reply without
                // wifi_settings changes no preference.
                if (status.equalsIgnoreCase("ok") && object.has("wifi_settings")) {
                    JSONObject wifi_settings = object.getJSONObject("wifi_settings");
                    if (wifi_settings.has("things-network")) {
                        // getString and getBoolean throw on a missing key or a wrong type. The
                        // throw ends the whole parse in the silent catch below, so blocks after
                        // the faulty one are not applied while SSIDs saved before it stay.
                        JSONObject obj1 = wifi_settings.getJSONObject("things-network");
                        WifiObjects objWifi = new WifiObjects();
                        objWifi.ssid = obj1.getString("ssid");
                        objWifi.password = obj1.getString("password");
                        objWifi.broad_cast = obj1.getBoolean("broad_cast");
                        ApplicationPreferences.setThingsSsid(thisActivity, objWifi.ssid);
                    }

                    if (wifi_settings.has("primary-network")) {
                        JSONObject obj1 = wifi_settings.getJSONObject("primary-network");
                        WifiObjects objWifi = new WifiObjects();
                        objWifi.ssid = obj1.getString("ssid");
                        objWifi.password = obj1.getString("password");
                        objWifi.broad_cast = obj1.getBoolean("broad_cast");
                        ApplicationPreferences.setPrimarySsid(thisActivity, objWifi.ssid);
                    }

                    if (wifi_settings.has("guest-network")) {
                        JSONObject obj1 = wifi_settings.getJSONObject("guest-network");
                        WifiObjects objWifi = new WifiObjects();
                        objWifi.ssid = obj1.getString("ssid");
                        objWifi.password = obj1.getString("password");
                        objWifi.broad_cast = obj1.getBoolean("broad_cast");
                        ApplicationPreferences.setGuestSsid(thisActivity, objWifi.ssid);
                    }

                    // This block runs after primary-network and writes the same preference. When
                    // both blocks are present, the primary-2.4 SSID is the one kept.
                    if (wifi_settings.has("primary-2.4")) {
                        JSONObject obj1 = wifi_settings.getJSONObject("primary-2.4");
                        WifiObjects objWifi = new WifiObjects();
                        objWifi.ssid = obj1.getString("ssid");
                        objWifi.password = obj1.getString("password");
                        objWifi.broad_cast = obj1.getBoolean("broad_cast");
                        ApplicationPreferences.setPrimarySsid(thisActivity, objWifi.ssid);
                    }

                    if (wifi_settings.has("primary-5.0")) {
                        JSONObject obj1 = wifi_settings.getJSONObject("primary-5.0");
                        WifiObjects objWifi = new WifiObjects();
                        objWifi.ssid = obj1.getString("ssid");
                        objWifi.password = obj1.getString("password");
                        objWifi.broad_cast = obj1.getBoolean("broad_cast");
                        ApplicationPreferences.setPrimary5GHzSsid(thisActivity, objWifi.ssid);
                    } else {
                        ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
                    }

                }
            }

        }

        catch (Exception e) {

        }
    }


    /**
     * Holds one network's fields while its block is read. Only ssid is used afterwards.
     */
    class WifiObjects {
        public String ssid = "", password = "";
        public boolean broad_cast = false;
    }
}
