/*
 * Turns a Location into a "city@@state@@country" string by calling the Google geocoding web
 * service over a plain HttpURLConnection. call runs on whatever thread executes it, after lowering
 * that thread's priority. The body is read only on HTTP 200 and parsed as JSON. The first result's
 * address_components are scanned, and each component is matched on its first type only. A non-200
 * response, a status other than "OK", missing components or any exception all make call return an
 * empty string.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Process;
import android.util.Log;

import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

// class to get the Physical address on Latitude and Longitude coordinates
public class GetAddressTask implements Callable<String> {

    Activity thisActivity;
    IntermediateProgressLoading loading = null;
    boolean flag_lat_long = false;
    boolean flag_locationname = false;

    Resources res;

    Location location;

    /**
     * The location must be non-null; otherwise getLatitude in call throws, the catch swallows it,
     * and call returns an empty string.
     */
    public GetAddressTask(Activity activity, Location location) {
        this.thisActivity = activity;
        this.location = location;
        res = thisActivity.getResources();
    }

    @Override
    public String call() throws Exception {
        String strJSON = "";
        // setThreadPriority applies to the calling thread and stays in effect after call returns,
        // so a pooled executor thread keeps the background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String STATUS = "";
        String CITY = "";
        String STATE = "";
        String COUNTRY = "";
        // Stays empty unless parsing reaches the point where the three parts are joined.
        String FORMAT_ADDRESS = "";
        try {
            // extracting coordinates.
            String strLatitude = String.valueOf(location.getLatitude());
            String strLongitude = String.valueOf(location.getLongitude());
            Log.v("", "strLatitude-->> " + strLatitude);
            Log.v("", "strLongitude-->> " + strLongitude);
            // preparing URL for the request, sensor is always set to true in the request.
            String strURL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + strLatitude + "," + strLongitude + "&sensor=true";
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(strURL).openConnection();
            try {
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // On any other status code strJSON stays empty, JSONObject then throws, and call
            // returns an empty string.
            if (urlConnection.getResponseCode() == 200) {
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The body is copied in 4096-byte chunks into bos; the inner finally closes the
                // stream even if a read fails.
                byte[] buffer = new byte[4096];
                int n = -1;
                try {
                    while ((n = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // new String uses the platform default charset, which is UTF-8 on Android.
                strJSON = new String(bos.toByteArray());
            }
            } finally {
                // disconnect runs in finally, so the connection is released whether reading
                // succeeds or throws.
                urlConnection.disconnect();
            }

            final JSONObject jsonResult = new JSONObject(strJSON);

            STATUS = "";
            if (jsonResult.has("status")) {
                STATUS = jsonResult.getString("status");
            }
            // Parsing the geocode result.
            if (STATUS.equals("OK")) {
                // Only the first result is used; results beyond index 0 are ignored.
                JSONObject objectPlace = jsonResult.getJSONArray("results").getJSONObject(0);
                if (objectPlace.has("formatted_address")) {
                    String FORMATTED_ADDRESS = objectPlace.getString("formatted_address");
                    Log.v("", "formatted_address-->> " + FORMATTED_ADDRESS);
                }
                objectPlace.getString("formatted_address");
                if (objectPlace.has("address_components")) {
                    JSONArray array = objectPlace.getJSONArray("address_components");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject formattedAddress = array.getJSONObject(j);
                        if (formattedAddress.has("types")) {
                            formattedAddress.getJSONArray("types");
                            // Only the first entry of types decides the match, so a component
                            // typed ["locality", "political"] counts as the city.
                            String types = formattedAddress.getJSONArray("types").get(0).toString();

                            // If several components match the same type, the last one wins,
                            // because each match overwrites the one before.
                            if (types.equalsIgnoreCase("locality")) {
                                if (formattedAddress.has("long_name"))
                                    CITY = formattedAddress.getString("long_name");
                            }
                            if (types.equalsIgnoreCase("administrative_area_level_1")) {
                                if (formattedAddress.has("long_name"))
                                    STATE = formattedAddress.getString("long_name");

                            }
                            if (types.equalsIgnoreCase("country")) {
                                if (formattedAddress.has("long_name"))
                                    COUNTRY = formattedAddress.getString("long_name");

                            }
                        }
                    }
                    // For example, Springfield, Illinois and United States give
                    // "Springfield@@Illinois@@United States". A missing city gives
                    // "@@Illinois@@United States".
                    FORMAT_ADDRESS = CITY + "@@" + STATE + "@@" + COUNTRY;
                }

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return FORMAT_ADDRESS;
    }
}
