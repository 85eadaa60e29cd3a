/*
 * Runs one GET against the server's MAC whitelisting endpoint for this device and, when the JSON
 * answer has status "ok" and a data object, saves data.enabled into the preferences. The request
 * URL comes from string resources and the stored device ID, and the stored token travels as the
 * Authorization header. The raw response, status and message are kept in fields while run works.
 * Any exception is caught and logged by the outer catch, and the stored flag is then left as it
 * was; this includes a failed request, a response that is not JSON, or a data object without
 * "enabled".
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Reads this device's "block new devices" (MAC address whitelisting) flag from the server and
 * stores it in preferences; nothing is written to the database.
 */
public class GetMACAddressWhiteListingTask implements Runnable {

    Activity thisActivity;
    /**
     * Hold the last response, status and message; they stay empty when the request or parsing
     * fails before they are set.
     */
    String strResponse = "", status = "", message = "";

    public GetMACAddressWhiteListingTask(Activity thisActivity) {
        this.thisActivity = thisActivity;
    }

    @Override
    public void run() {
        try {
            // Built as server URL + endpoint + "/" + device ID; the device ID is also repeated in
            // a header.
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                    + thisActivity.getResources().getString(R.string.mac_address_whitelisting)
                    + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            // The GET carries no form data, so the parameter list stays empty.
            ArrayList<FormDataModel> params = new ArrayList<>();
            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(url);
            helper.setHeaders(headers);
            helper.setParameters(params);
            helper.setMediaType(MultipartBody.FORM);
            helper.setMethod("get");
            strResponse = helper.execute();

            // Throws for a body that is not a JSON object, so the outer catch logs it and no
            // preference is touched.
            JSONObject obj = new JSONObject(strResponse);
            // An answer with no "status" key falls through silently: nothing is logged and nothing
            // is stored.
            if (obj.has("status")) {
                status = obj.getString("status");
                if (obj.has("message")) {
                    message = obj.getString("message");
                }
                // The preference changes only when status is "ok" and data is present; in every
                // other case the last stored value stays. The key is "enabled", as in the PUT.
                if (status.equals("ok") && obj.has("data")) {
                    // getBoolean throws when "enabled" is missing or cannot be read as a boolean,
                    // so the outer catch logs it instead of the else branch.
                    boolean enabled = obj.getJSONObject("data").getBoolean("enabled");
                    Utilities.logI("GetMACAddressWhiteListingTask value : " + enabled);
                    ApplicationPreferences.setMACWhiteListing(thisActivity, enabled);
                } else {
                    Utilities.logErrors("GetMACAddressWhiteListingTask status : " + status + " message : " + message);
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("GetMACAddressWhiteListingTask : " + e.getLocalizedMessage());
        }
    }
}
