/*
 * Sends one synchronous HTTP request with OkHttp, built from settings held in fields, and returns
 * the response body as a string. A caller sets the URL, method, parameters, headers and timeouts
 * through the setters, then calls execute or executeWithErrorCode, which pick an action method by
 * the method string. Each action method builds its own client and request, logs a shortened path
 * and reads the body. For GET, POST and PUT it also passes the status and body to
 * customErrorCodeHandling. That handler reacts to JSON replies by opening a dialog activity,
 * showing alerts or hiding offline labels, and the class also defines a background task that
 * empties database tables and preferences.
 */
package com.vallafen.gryphon.utils.apihelp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.vallafen.gryphon.activities.AlertDialogCustomErrorCodeActivity;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelper {


    /**
     * Parameters become the query string for GET, a JSON body for POST, PUT and DELETE, or
     * multipart form parts for the error-code PUT. Both lists start empty, so a request made
     * without calling either setter sends no parameters or headers.
     */
    List<FormDataModel> lstParams = new ArrayList();
    List<FormDataModel> lstHeaders = new ArrayList();
    /**
     * Compared case-sensitively against lowercase names in execute. Any other value, such as
     * "GET", makes execute return an empty string without sending anything.
     */
    String method = "get";
    String api_url = "";
    boolean log = false;
    /**
     * The activity is used for preferences, UI-thread work, starting activities, and the
     * HomeActivity casts in the error handling and cleanup.
     */
    Activity thisActivity;
    Context thisContext;
    /**
     * Timeouts are in seconds. Each request reads them when it builds its client, so changing them
     * after one call affects only later requests.
     */
    int connection_timeout        = 15;
    int write_timeout                = 15;
    int read_timeout                 = 15;
    /**
     * Used only as the multipart type in actionPutWithErrorCode; the other actions send a fixed
     * JSON media type.
     */
    MediaType mediaType;
    /**
     * Keeps the passed activity for all later UI and preference work, along with its application
     * context.
     */
    public  OkHttpHelper(Activity currentActivity){
        thisContext = currentActivity.getApplicationContext();
        thisActivity = currentActivity;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setApiUrl(String api_url) {
        this.api_url = api_url;
    }

    public void setMediaType(MediaType mediaType){ this.mediaType = mediaType;}

    /**
     * Stores the caller's list itself, so changes the caller makes to that list before execute are
     * sent.
     */
    public void setParameters(List<FormDataModel> lstParams) {
        this.lstParams = lstParams;
    }
    public void setHeaders(List<FormDataModel> lstHeaders) {
        this.lstHeaders = lstHeaders;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setConnectionTimeout(int connection_timeout){
        this.connection_timeout = connection_timeout;
    }

    public void setWriteTimeout(int write_timeout){
        this.write_timeout = write_timeout;
    }

    public void setReadTimeout(int read_timeout){
        this.read_timeout = read_timeout;
    }


    /**
     * Assigned by DeletePrefAndDb from the HomeActivity's connection just before the tables are
     * emptied.
     */
    DatabaseConnection dbConnect;


    /**
     * Runs the request on the calling thread and blocks until it finishes. Exceptions thrown by
     * the action methods are printed and turn into an empty string, for example a
     * MalformedURLException from a bad api_url or a JSONException while building a body. The
     * caller therefore cannot tell a failed call from an empty body.
     */
    public String execute() {
        try {
            if (method.equals("get")) {
                return actionGet();
            } else if (method.equals("post")) {
                return actionPost();
            } else if (method.equals("put")) {
                return actionPut();
            }else if( method.equals("delete")){
                return actionDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return "";
    }


    /**
     * Same dispatch as execute, except that put goes to actionPutWithErrorCode, whose result is
     * prefixed with the status code, e.g. "404-<body>". Results from get, post and delete carry no
     * code.
     */
    public String executeWithErrorCode() {
        try {
            if (method.equals("get")) {
                return actionGet();
            } else if (method.equals("post")) {
                return actionPost();
            } else if (method.equals("put")) {
                return actionPutWithErrorCode();
            }else if( method.equals("delete")){
                return actionDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return "";
    }

    private String actionGet() throws Exception {
        String strResponse = "";
        // A new client per call, so each request uses the current timeout fields.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        // Each pair adds "&k=v", then the first "&" is dropped. For example, a=1,b=2 gives
        // "&a=1&b=2", which becomes "a=1&b=2". Keys and values are URL-encoded. With no parameters,
        // api_url is used unchanged.
        String qs = "";
        for (FormDataModel model : lstParams) {
            qs += "&" + URLEncoder.encode("" + model.key, "UTF-8") + "=" + URLEncoder.encode("" + model.value, "UTF-8");
        }
        String queryString = qs.replaceFirst("&", "");
        String url = "";
        if (queryString.length() > 0) {
            url = api_url + "?" + queryString;
        } else {
            url = api_url;
        }
        Request.Builder request = new Request.Builder();
        request.get(); // set request data and method
        for (FormDataModel model : lstHeaders) {
            // Appending "" turns any value object into its string form, so a null value becomes
            // the text null.
            request.addHeader(model.key, model.value + "");
        }
        request.url(new URL(url)); // geo request url
        Response response = null;
        String actionUrl = "";
        try {
            // Builds a path for logging only: the text after the first "rest/", with the stored
            // device ID swapped for the word deviceID. For example, ".../rest/devices/ABC/status"
            // with device ID ABC logs "devices/deviceID/status". If the URL has no "rest/", index
            // 1 is out of range, the exception is swallowed and actionUrl stays empty.
            String[] strUrl = api_url.split("rest/");
            actionUrl = strUrl[1];
            try {
                // The length check matters because String.replace with an empty target would
                // insert deviceID at every position of the path.
                if (ApplicationPreferences.getDeviceID(thisActivity).length() > 0) {
                    actionUrl = actionUrl.replace(ApplicationPreferences.getDeviceID(thisActivity), "deviceID");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        try {
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + url);
                Utilities.logEwithoutLogStore("Request method: " + method);
            }
            try {
                Utilities.logI("Request url GET : "+actionUrl);
            } catch (Exception e) {
            }

            // Blocks until the reply arrives. OkHttp returns non-2xx replies as normal responses,
            // so 4xx and 5xx bodies are read and returned like successes. Network errors and
            // timeouts land in the catch below and leave strResponse empty.
            response = client.newCall(request.build()).execute();
            // string() reads the whole body at once and closes it, so the body is read a single
            // time and the text is reused for logging and error handling.
            strResponse = response.body().string();
            try {
                if(response.code() == 200){
                    Utilities.logI("Response from app for GET "+actionUrl+" API : responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for GET "+actionUrl+" API : responseCode : "+response.code()+"   strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }
            try {
                // Failures inside the handler are swallowed, so a malformed error reply cannot
                // discard the body already read.
                customErrorCodeHandling(response.code(), strResponse);
            } catch (Exception e) {
            }
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for GET "+actionUrl+" API : "+e.getLocalizedMessage());
        }
        return strResponse;
    }

    private String actionPost() throws Exception {
        String strResponse = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        // Parameters become one JSON object. A repeated key keeps the last value because put
        // replaces the earlier one.
        JSONObject data = new JSONObject();
        for (FormDataModel model : lstParams) {
            data.put(model.key, model.value);
        }
        String url = api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel model : lstHeaders) {
            request.addHeader(model.key, model.value + "");
        }
        // The body is always JSON with a fixed UTF-8 media type, whatever the mediaType field
        // holds.
        request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()));
        request.url(new URL(url));
        Response response = null;
        final Request req = request.build();
        String actionUrl = "";
        try {
            String[] strUrl = url.split("rest/");
            actionUrl = strUrl[1];
            try {
                if (ApplicationPreferences.getDeviceID(thisActivity).length() > 0) {
                    actionUrl = actionUrl.replace(ApplicationPreferences.getDeviceID(thisActivity), "deviceID");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        try {
            if (log) {
                // The URL, a question mark and the JSON are joined only for this log line; the
                // body is not sent as a query string.
                Utilities.logEwithoutLogStore("Request url: " + url + "?" + data.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);
            }
            try {
                Utilities.logI("Request url POST : "+actionUrl);
            } catch (Exception e) {
            }

            response = client.newCall(req).execute();
            strResponse = response.body().string();
            try {
                if(response.code() == 200){
                    Utilities.logI("Response from app for POST "+actionUrl+" API : responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for POST "+actionUrl+" API : responseCode : "+response.code()+"   strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }
            try {
                customErrorCodeHandling(response.code(), strResponse);
            } catch (Exception e) {
            }
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for POST "+actionUrl+" API : "+e.getLocalizedMessage());
        }
        return strResponse;
    }


    private String actionPut() throws Exception {
        String strResponse = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        // Same JSON body as POST; only the verb and the log labels differ.
        JSONObject data = new JSONObject();
        for (FormDataModel model : lstParams) {
            data.put(model.key, model.value);
        }
        String url = api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel model : lstHeaders) {
            request.addHeader(model.key, model.value + "");
        }
        request.put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()));
        request.url(new URL(url));
        Response response = null;

        String actionUrl = "";
        try {
            String[] strUrl = url.split("rest/");
            actionUrl = strUrl[1];
            try {
                if (ApplicationPreferences.getDeviceID(thisActivity).length() > 0) {
                    actionUrl = actionUrl.replace(ApplicationPreferences.getDeviceID(thisActivity), "deviceID");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + url + "?" + data.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);
            }
            try {
                Utilities.logI("Request url PUT : "+actionUrl);
            } catch (Exception e) {
            }

            response = client.newCall(request.build()).execute();
            strResponse = response.body().string();
            try {
                if(response.code() == 200){
                    Utilities.logI("Response from app for PUT "+actionUrl+" API : responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for PUT "+actionUrl+" API : responseCode : "+response.code()+"   strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            try {
                customErrorCodeHandling(response.code(), strResponse);
            } catch (Exception e) {
            }
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for API PUT "+actionUrl+" : "+e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * Sends parameters as multipart form fields instead of JSON and returns "<status>-<body>".
     * That gives, e.g., "200-{...}" on success or "500-Error" when the call throws, so callers can
     * split off the code at the first dash. Unlike the plain PUT, it does not call
     * customErrorCodeHandling.
     */
    private String actionPutWithErrorCode() throws Exception {
        String strResponse = "";
        String qs = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        MultipartBody.Builder multipartBody;
        multipartBody = new MultipartBody.Builder();
        // The multipart type comes from setMediaType; this is the only action that reads that
        // field.
        multipartBody.setType(mediaType);
        for (FormDataModel model : lstParams) {
            multipartBody.addFormDataPart(model.key, model.value + "");
            // qs is not URL-encoded and appears only in the log line below.
            qs += "&" + model.key + "=" + model.value;
        }
        String queryString = qs.replaceFirst("&", "");
        RequestBody requestBody = multipartBody.build();

        String url = api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel model : lstHeaders) {
            request.addHeader(model.key, model.value + "");
        }
        request.put(requestBody);
        request.url(new URL(url));
        Response response = null;

        String actionUrl = "";
        try {
            String[] strUrl = url.split("rest/");
            actionUrl = strUrl[1];
            try {
                if (ApplicationPreferences.getDeviceID(thisActivity).length() > 0) {
                    actionUrl = actionUrl.replace(ApplicationPreferences.getDeviceID(thisActivity), "deviceID");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + url + "?" + queryString);
                Utilities.logEwithoutLogStore("Request method: " + method);
            }
            try {
                Utilities.logI("Request url PUT : "+actionUrl);
            } catch (Exception e) {
            }

            response = client.newCall(request.build()).execute();
            // The code is prepended before logging, so the logged response already includes it.
            strResponse = response.code() + "-" + response.body().string();

            try {
                if(response.code() == 200){
                    Utilities.logI("Response from app for putWithErrorCodeAPI : responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for putWithErrorCodeAPI : responseCode : "+response.code()+"   strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown call is reported as status 500 so the result keeps the "code-body" shape.
            strResponse = 500 + "-" + "Error";
            Utilities.logI("Response from app for API : "+e.getLocalizedMessage());
        }

        return strResponse;
    }


    private String actionDelete() throws Exception {
        String strResponse = "";
        String qs = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        // Values go into a JSON body sent along with the DELETE request.
        JSONObject data = new JSONObject();
        for (FormDataModel model : lstParams) {
            qs += "&" + model.key + "=" + model.value;
            data.put(model.key, model.value);
        }

        String url = api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel model : lstHeaders) {
            request.addHeader(model.key, model.value + "");
        }
        request.delete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()));
        request.url(new URL(url));
        Response response = null;

        String actionUrl = "";
        try {
            String[] strUrl = url.split("rest/");
            actionUrl = strUrl[1];
            try {
                if (ApplicationPreferences.getDeviceID(thisActivity).length() > 0) {
                    actionUrl = actionUrl.replace(ApplicationPreferences.getDeviceID(thisActivity), "deviceID");
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + url + "?" + data.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);
            }
            try {
                Utilities.logI("Request url DELETE : "+actionUrl);
            } catch (Exception e) {
            }
            // Unlike GET, POST and PUT, DELETE replies are not passed to customErrorCodeHandling.
            response = client.newCall(request.build()).execute();
            strResponse = response.body().string();

            try {
                if(response.code() == 200){
                    Utilities.logI("Response from app for DELETE "+actionUrl+"  API : responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for DELETE "+actionUrl+"  API : responseCode : "+response.code()+"   strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for DELETE "+actionUrl+" API : "+e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * Reads the body as JSON with a status field. For a 400 whose status is not "ok", the message
     * and custom_error_code fields decide the reaction and the method returns. For a 200 whose
     * status is "ok", the offline labels on HomeActivity are hidden. Any other code, a body that
     * is not JSON, or a missing status does nothing, because the exceptions are swallowed.
     */
    void customErrorCodeHandling(int responseCode, String strResponse) {

        try {
            if (responseCode == 400) {

                JSONObject resObj = new JSONObject(strResponse);
                String status = resObj.getString("status");
                String message = "";
                if (!status.equals("ok")) {
                    if (resObj.has("message")) {
                        message = resObj.getString("message");
                    }

                    if (resObj.has("custom_error_code")) {
                        // getString also accepts a numeric JSON value and returns its text, so
                        // both 104 and "104" parse. A non-numeric value throws and ends the
                        // handling.
                        int custom_error_code = Integer.parseInt(resObj.getString("custom_error_code"));
                        // Codes 100, 104 and 105 open the error dialog activity, passing the
                        // message and code in the extras along with the open_fragment value.
                        if (custom_error_code == 100 || custom_error_code == 105 || custom_error_code == 104) {
                            try {
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("open_fragment", 1201);
                                mBundle.putString("message", message);
                                mBundle.putString("custom_error_code", custom_error_code + "");

                                Intent in = new Intent(thisActivity,AlertDialogCustomErrorCodeActivity.class);
                                in.putExtras(mBundle);
                                // NEW_TASK allows the start from any context. SINGLE_TOP with
                                // CLEAR_TOP reuses a running dialog instance instead of stacking a
                                // second one when several requests fail.
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                thisActivity.startActivity(in);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utilities.logErrors("customErrorCodeHandling code : 100 : "+e.getLocalizedMessage());
                            }

                        } else if (custom_error_code == 104) {
                            forceLogout();
                            showAlert(message, custom_error_code);
                        } else {
                            // Any other custom code goes to showAlert, which picks the alert type.
                            showAlert(message, custom_error_code);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
        try {
            if (responseCode == 200) {
                JSONObject resObj = new JSONObject(strResponse);
                String status = resObj.getString("status");
                Utilities.logI("response::OK hiding the Offline and No Internet lables");
                if(status.equals("ok")){
                    // The labels are views, so they are changed on the UI thread; the request
                    // itself ran on the calling thread.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only HomeActivity has these labels; on other activities a good reply
                            // changes nothing.
                            if (thisActivity instanceof HomeActivity) {
                                ((HomeActivity) thisActivity).lblNoInternet.setVisibility(View.GONE);
                                ((HomeActivity) thisActivity).lblOffline.setVisibility(View.GONE);
                            }
                        }
                    });
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * An empty message shows nothing. For 104 the alert runs only while no custom error code is
     * stored and the current activity is recorded as HomeActivity. Storing the message then blocks
     * repeats until that preference is cleared. Code 106 shows the firmware update alert, and
     * every other code a plain alert.
     */
    void showAlert(final String message, final int custom_error_code) {

        if (message.length() > 0) {

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (custom_error_code == 104) {

                        if (ApplicationPreferences.getcustom_error_code(thisActivity).length() == 0 && custom_error_code == 104 && ApplicationPreferences.getCurrentActivity(thisActivity).equals("HomeActivity")) {
                            ApplicationPreferences.setcustom_error_code(thisActivity, message);


                            Utilities.showActivity(thisActivity, SplashActivity.class);
                            Utilities.showToast(thisActivity, message);

                        }

                    } else if (custom_error_code == 106) {
                        Utilities.showFirmwareUpdateAlert(thisActivity, message);
                    } else {
                        Utilities.showAlert(thisActivity, message);
                    }

                }
            });
        }
    }

    /**
     * Returns at once because the cleanup runs on a one-thread executor. shutdown stops new tasks
     * but does not cancel the one already submitted.
     */
    void forceLogout(){

        try{
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new OkHttpHelper.DeletePrefAndDb());
            executor.shutdown();
        }catch(Exception e){}

    }

    /**
     * Empties every table in the app database, clears notifications, then clears the shared
     * preferences and the stored device ID. thisActivity has to be a HomeActivity. Otherwise the
     * cast throws, the table step is skipped, and the preference steps still run.
     */
    class DeletePrefAndDb implements Runnable{
        @Override
        public void run() {
            try {
                dbConnect = ((HomeActivity) thisActivity).dbConnect;
                // get all table names
                String sql = "SELECT name FROM sqlite_master order by name";
                Cursor cursor = dbConnect.executeQuery(sql);
                // This moveToNext moves to the first row. The loop then runs getCount times and
                // advances at its end. With no rows nothing is deleted and notifications stay.
                if (cursor != null && cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getCount(); i++) {

                        try {
                            // sqlite_master also lists indexes and other non-table objects. A
                            // delete on one of those throws and is skipped, so the loop goes on to
                            // the next name.
                            dbConnect.executeUpdate("delete from " + cursor.getString(cursor.getColumnIndex("name")));
                        } catch (Exception e) {
                        }
                        // Notifications are cleared once, after the last row, on the UI thread.
                        if (i == cursor.getCount() - 1) {
                            Utilities.logV("delete finished");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //this will clear your all notifications
                                    ((NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                }
                            });
                        }
                        cursor.moveToNext();
                    }

                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Preferences are cleared first and the log flag and last-unpair time are written
                // afterwards, so this clear does not wipe those two values.
                SharedPreferences pref = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();
                ApplicationPreferences.setLog(thisActivity,true);
                // Stores the current time in milliseconds as text.
                ApplicationPreferences.setLasUnpairTime(thisActivity, String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Clearing the device ID also stops the request logs from replacing it with
                // deviceID, since they check for a non-empty ID.
                ApplicationPreferences.setDeviceID(thisActivity,"");
            }catch (Exception e){}

        }

    }

}
