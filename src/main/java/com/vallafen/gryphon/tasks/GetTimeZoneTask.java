/*
 * When online, it requests the device's time zone settings by GET, with the device id appended to
 * the command and also sent as a header. On an "ok" reply that has "data", a non-empty
 * "timezone_location" means the raw reply is stored in the preferences as is. An empty location
 * triggers a lookup in the app's list of known time zones: an entry whose value equals the reply's
 * "timezone" supplies the location, and a rebuilt reply with that location is stored instead. If
 * the lookup throws, the raw reply is stored; if it finds no match, the preferences are left
 * unchanged.
 */
package com.vallafen.gryphon.tasks;

import android.content.Context;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTimeZoneTask implements Runnable {


    /**
     * Raw reply text, later stored whole in the preferences when no lookup is needed.
     */
    String strResponse = "";
    Context thisActivity;
    boolean cancelTask = false;

    public GetTimeZoneTask(Context thisActivity) {
        this.thisActivity = thisActivity;
    }

    private void setCancel(boolean cancelTask) {
        this.cancelTask = cancelTask;
    }


    @Override
    public void run() {
        try {
            // Offline, the task returns at once and the stored time zone is kept.
            if (!Utilities.haveInternetOnlyCheck(thisActivity))
                return;
            String strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.timezone_settings);
            // The device id becomes the last path segment: a command "tz" and a device id "d1"
            // give "tz/d1".
            api_command = api_command + "/" +ApplicationPreferences.getDeviceID(thisActivity);
            ArrayList<FormDataModel> fParams = new ArrayList<>();
            ArrayList<FormDataModel> hParams = new ArrayList<>();
            hParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            hParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            hParams.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));


            OkHttpHelperContext helper = new OkHttpHelperContext(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(strAPIServerURL + api_command);
            helper.setHeaders(hParams);
            helper.setParameters(fParams);
            helper.setMethod("get");
            strResponse = helper.execute();

            JSONObject obj = new JSONObject(strResponse);
            // Defaults to "" so a reply without "status" fails the "ok" check below instead of
            // throwing.
            String status = "";
            if (obj.has("status")) {
                status = obj.getString("status");
            }
            if (status.equals("ok")) {
                if(obj.has("data")){
                    JSONObject dataObj = obj.getJSONObject("data");
                    // getString throws when "timezone_location" is missing, which ends the task in
                    // the outer catch with nothing stored.
                    String strTimeZone = dataObj.getString("timezone_location");
                    Utilities.logI("timezone new new 1 : " + strTimeZone);
                    JSONArray timeZonesArray = new JSONArray();
                    if(strTimeZone.length() == 0) {
                        // No location from the server: look it up from the known time zones by offset
                        try{
                            // Each array entry is read as an object whose first key is a location
                            // name and whose value is the offset text compared against the reply's
                            // "timezone".
                            timeZonesArray = new JSONArray(Utilities.strTimeZones);
                            for(int i=0;i<timeZonesArray.length();i++){
                                JSONObject zoneObj = timeZonesArray.getJSONObject(i);
                                // Read again on each pass; a missing "timezone" throws into the
                                // catch below, which stores the raw reply.
                                String strTimeZones = dataObj.getString("timezone");
                                String strTimeZonesNew = zoneObj.getString(zoneObj.keys().next().toString());
                                // The loop does not stop at a match, so when several entries carry
                                // the same offset, the last one written wins.
                                if(strTimeZones.equals(strTimeZonesNew)){
                                    // The rebuilt reply keeps the server's shape, with "status"
                                    // and "data" at the top level, plus a nested "status" and the
                                    // matched key as "timezone_location".
                                    JSONObject newObj = new JSONObject();
                                    newObj.put("status","ok");
                                    JSONObject newZoneObj = new JSONObject();
                                    newZoneObj.put("status","ok");
                                    newZoneObj.put("timezone",dataObj.getString("timezone"));
                                    newZoneObj.put("timezone_location",zoneObj.keys().next());
                                    newObj.put("data",newZoneObj);
                                    // Concatenating with "" stores the object's JSON text.
                                    ApplicationPreferences.setTimeZone(thisActivity, newObj+"");
                                    Utilities.logI("timezone new new : " + ApplicationPreferences.getTimeZone(thisActivity));
                                }
                            }
                        }catch (Exception e){
                            // Any failure in the lookup falls back to the server reply, whose
                            // location is empty.
                            ApplicationPreferences.setTimeZone(thisActivity, strResponse);
                        }
                    }else {
                        // The server already supplied a location, so its reply is stored
                        // unchanged.
                        ApplicationPreferences.setTimeZone(thisActivity, strResponse);
                    }

                }

            }


        } catch (Exception e) {
            // Request and parsing errors end here; the earlier preference value stays in place.
            Utilities.logErrors("GetTimeZoneTask : " + e.getLocalizedMessage());
        }
    }
}
