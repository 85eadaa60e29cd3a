/*
 * Sends one HTTP request with OkHttp, configured through setters, and returns the response body as
 * a string. A caller sets the URL, method, parameters, headers and timeouts, then calls execute or
 * executeWithErrorCode, which dispatch on the method string to one private action method. Each
 * action builds a new client with the timeouts, encodes the parameters (query string for GET, JSON
 * body for POST, PUT and DELETE, multipart form for the error-code PUT), attaches the headers,
 * runs the call synchronously and logs the request path and response code. Failures are caught and
 * turned into an empty or default string rather than thrown.
 */
package com.vallafen.gryphon.utils.apihelp;

import android.content.Context;

import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The setters only store values, so one instance can be reused, and each execute call reads
 * whatever state is current at that moment.
 */
public class OkHttpHelperContext {
    /**
     * Key/value pairs sent as query parameters or body fields. The setter stores the caller's list
     * itself, so the caller's later changes to that list reach the next request; a null list makes
     * the action throw, and execute then returns an empty string.
     */
    ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
    ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
    /**
     * Matched case-sensitively against lowercase names, so "GET" matches no branch and execute
     * returns "".
     */
    String method = "get", api_url = "";
    /**
     * Used only by actionPutWithErrorCode as the multipart type; the JSON actions always send
     * application/json.
     */
    MediaType mediaType;
    /**
     * When true, full request and response text goes through logEwithoutLogStore, in addition to
     * the short logI lines that are always written.
     */
    boolean log= false;
    /**
     * Values are seconds, passed to OkHttp with TimeUnit.SECONDS; in OkHttp a value of 0 means no
     * timeout.
     */
    int connection_timeout = 15, write_timeout = 15, read_timeout = 15;

    DatabaseConnection dbConnect;
    Context thisContext;

    /**
     * Keeps the application context rather than the passed one, so a helper held past an
     * Activity's lifetime does not hold on to that Activity.
     */
    public OkHttpHelperContext(Context thisContext) {
        this.thisContext = thisContext.getApplicationContext();
    }

    public void setLog(boolean value) {
        log = value;
    }

    public void setApiUrl(String value) {
        api_url = value;
    }

    public void setMediaType(MediaType value) {
        mediaType = value;
    }

    public void setParameters(ArrayList<FormDataModel> value) {
        lstParams = value;
    }

    public void setHeaders(ArrayList<FormDataModel> value) {
        lstHeaders = value;
    }

    public void setMethod(String value) {
        method = value;
    }

    public void setConnectionTimeout(int value) {
        connection_timeout = value;
    }

    public void setWriteTimeout(int value) {
        write_timeout = value;
    }

    public void setReadTimeout(int value) {
        read_timeout = value;
    }

    /**
     * Runs the request on the calling thread and blocks until it finishes. On Android this must
     * run off the main thread, or the network exception is caught and "" is returned. An unmatched
     * method string also returns "".
     */
    public String execute() {
        try {
            String result = "";
            try {
                if (method.equals("get"))
                    result = actionGet();
                else if (method.equals("post"))
                    result = actionPost();
                else if (method.equals("put"))
                    result = actionPut();
                else if (method.equals("delete"))
                    result = actionDelete();
            } catch (Exception e) {
                // Exceptions thrown before the call is sent, such as a malformed URL or a null
                // parameter list, end up here, so the caller receives "".
                e.printStackTrace();
            }
            return result;
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Same dispatch as execute, except that "put" sends a multipart form and returns the status
     * code prefixed to the body.
     */
    public String executeWithErrorCode() {
        try {
            String result = "";
            try {
                if (method.equals("get"))
                    result = actionGet();
                else if (method.equals("post"))
                    result = actionPost();
                else if (method.equals("put"))
                    result = actionPutWithErrorCode();
                else if (method.equals("delete"))
                    result = actionDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Builds a GET URL from the parameters and returns the body whatever the status code, so a 404
     * error page is returned just like a success.
     */
    private String actionGet() throws Exception {
        String strResponse = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        // Keys and values are URL-encoded as UTF-8, and a null value becomes the text "null"
        // because of the "" + concatenation.
        String params = "";
        for (FormDataModel item : lstParams) {
            params += "&" + URLEncoder.encode("" + item.key, "UTF-8") + "=" + URLEncoder.encode("" + item.value, "UTF-8");
        }
        // Drops the leading separator. For example, params a=1 and b="x y" build "&a=1&b=x+y",
        // which becomes "a=1&b=x+y" and then api_url?a=1&b=x+y; with no params, no "?" is added.
        params = params.replaceFirst("&", "");
        String api_url = this.api_url;
        if (params.length() > 0)
            api_url += "?" + params;

        Request.Builder request = new Request.Builder();
        request.get();

        for (FormDataModel item : lstHeaders) {
            request.addHeader(item.key, "" + item.value);
        }
        request.url(new URL(api_url));

        String url_string = "";

        // If the URL has no "rest/", index 1 is out of bounds, the error is swallowed, and the
        // logged path stays "". For example, ".../rest/users/42" gives "users/42".
        try {
            // Logged endpoint path is taken from the base URL, without the query string
            url_string = this.api_url.split("rest/")[1];
        } catch (Exception e) {
        }
        try {

            // Replaces the stored device ID in the logged path with the literal "deviceID", so
            // logI lines do not carry the ID; an empty stored ID skips this step.
            if(ApplicationPreferences.getDeviceID(thisContext).length()>0)
            {
                url_string = url_string.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
            }
        } catch (Exception e) {
        }
        try {
            if (log) {
                Utilities.logEwithoutLogStore("request url: " + api_url);
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            try {
                Utilities.logI("Request url GET : "+url_string);
            } catch (Exception e) {
            }

            // The call is synchronous, and connect, write and read each get their own timeout from
            // the fields.
            Response response = client.newCall(request.build()).execute();

            // A response body can be read only once, so it is read here into strResponse and
            // reused by the log lines and the return value.
            strResponse = response.body().string();

            try {
                // Only non-200 responses log the body, keeping successful calls short in the log.
                if (response.code() == 200)

                    Utilities.logI("Response from app for GET " + url_string + " API" + " : responseCode : " + response.code());
                else
                    Utilities.logI("Response from app for GET "+url_string+" API"+" : responseCode : " + response.code() + "   strResponse : " + " " + strResponse);
            }catch(Exception n){

            }

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + response.code());
                Utilities.logEwithoutLogStore("response: " + strResponse);
            }

            return strResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a network or read failure, and returns "" because strResponse was
        // never assigned.
        return strResponse;
    }

    /**
     * Sends the parameters as a JSON object body and returns the raw response body, or "" if the
     * call fails.
     */
    private String actionPost() throws Exception {
        String strResponse = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();
        // JSONObject.put with a repeated key keeps the last value, and a null value removes the
        // key, so such fields are not sent.
        JSONObject object = new JSONObject();
        for (FormDataModel item : lstParams) {
            object.put(item.key, item.value);
        }
        String api_url = this.api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel item : lstHeaders) {
            request.addHeader(item.key, "" + item.value);
        }
        // The content type is fixed to JSON UTF-8 regardless of the mediaType field.
        request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()));
        request.url(new URL(api_url));

        Request req  = request.build();
        String url_string = "";

        try {
            url_string = api_url.split("rest/")[1];
        } catch (Exception e) {
        }
        try {

            if(ApplicationPreferences.getDeviceID(thisContext).length()>0)
            {
                url_string = url_string.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
            }
        } catch (Exception e) {
        }
        try {

            if (log) {
                // The "?" and JSON here only shape the log text; the request itself carries the
                // JSON in its body, not in the URL.
                Utilities.logEwithoutLogStore("request url: " + api_url + "?" + object.toString());
                Utilities.logEwithoutLogStore("request method: " + method);
            }
            try {
                Utilities.logI("Request url POST : "+url_string);
            } catch (Exception e) {
            }

            Response response = client.newCall(req).execute();

            strResponse = response.body().string();
            try
            {

                if(response.code()==200)

                Utilities.logI("Response from app for POST "+url_string+" API"+" : responseCode : " + response.code() );
                else
                    Utilities.logI("Response from app for POST "+url_string+" API"+" : responseCode : " + response.code() +"   strResponse : " + " " + strResponse);

            }catch (Exception e)
            {

            }
            if (log) {
                Utilities.logEwithoutLogStore("response code: " + response.code());
                Utilities.logEwithoutLogStore("response: " + strResponse);
            }

            return strResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strResponse;
    }

    /**
     * Same flow as actionPost, but sent with the PUT verb.
     */
    private String actionPut() throws Exception {
        String strResponse = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        JSONObject object = new JSONObject();
        for (FormDataModel item : lstParams) {
            object.put(item.key, item.value);
        }

        String api_url = this.api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel item : lstHeaders) {
            request.addHeader(item.key, "" + item.value);
        }
        request.put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()));
        request.url(new URL(api_url));

        String url_string = "";

        try {
            url_string = api_url.split("rest/")[1];
        } catch (Exception e) {
        }
        try {

            if(ApplicationPreferences.getDeviceID(thisContext).length()>0)
            {
                url_string = url_string.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
            }
        } catch (Exception e) {
        }

        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + api_url + "?" + object.toString());
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            try {
                Utilities.logI("Request url PUT : "+url_string);
            } catch (Exception e) {
            }

            Response response = client.newCall(request.build()).execute();

            strResponse = response.body().string();
            try
            {
                if(response.code()==200)
                Utilities.logI("Response from app for PUT "+url_string+" API"+" : responseCode : " + response.code());
                else
                    Utilities.logI("Response from app for PUT "+url_string+" API"+" : responseCode : " + response.code() +"   strResponse : " + " " + strResponse);

            }catch (Exception e)
            {

            }
            if (log) {
                Utilities.logEwithoutLogStore("response code: " + response.code());
                Utilities.logEwithoutLogStore("response: " + strResponse);
            }

            return strResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strResponse;
    }

    /**
     * Encodes the parameters as multipart form fields and returns "code-body", for example
     * "200-{...}" or "404-Not Found", so callers can split on the first "-" to read the status.
     */
    private String actionPutWithErrorCode() throws Exception {
        // Returned when the request fails before a response is read
        String strResponse = "500-Error";
        String params = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        // OkHttp rejects a null type or one that is not multipart, so setMediaType must be called
        // with a multipart type before executeWithErrorCode runs a put; otherwise the exception
        // reaches executeWithErrorCode and "" is returned.
        requestBody.setType(mediaType);
        for (FormDataModel item : lstParams) {
            requestBody.addFormDataPart(item.key, "" + item.value);
            // This unencoded copy of the parameters is used only by the log line below.
            params += "&" + item.key + "=" + item.value;
        }

        params = params.replaceFirst("&", "");

        // OkHttp refuses to build a multipart body with no parts, so an empty parameter list makes
        // executeWithErrorCode return "" instead of "500-Error".
        RequestBody requestBdy = requestBody.build();


        String api_url = this.api_url;
        Request.Builder request = new Request.Builder();
        for (FormDataModel item : lstHeaders) {
            request.addHeader(item.key, "" + item.value);
        }
        request.put(requestBdy);
        request.url(new URL(api_url));
        String url_string = "";

        try {
            url_string = api_url.split("rest/")[1];
        } catch (Exception e) {
        }
        try {

            if(ApplicationPreferences.getDeviceID(thisContext).length()>0)
            {
                url_string = url_string.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
            }
        } catch (Exception e) {
        }
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + api_url + "?" + params);
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            try {
                Utilities.logI("Request url PUT : "+url_string);
            } catch (Exception e) {
            }

            Response response = client.newCall(request.build()).execute();

            // The status code is joined to the body before anything else, so even an empty body
            // gives something like "204-".
            strResponse = response.code()+"-"+response.body().string();
            try
            {
                if(response.code()==200)

                    Utilities.logI("Response from app for putWithErrorCodeAPI "+url_string+" API"+" : responseCode : " + response.code());
                else
                    Utilities.logI("Response from app for putWithErrorCodeAPI "+url_string+" API"+" : responseCode : " + response.code() +"   strResponse : " + " " + strResponse);

            }catch (Exception e)
            {

            }
            if (log) {
                Utilities.logEwithoutLogStore("response code: " + response.code());
                Utilities.logEwithoutLogStore("response: " + strResponse);
            }

            return strResponse;
        } catch (Exception e) {
            // On a network failure strResponse still holds "500-Error", which is the value
            // returned below.
            e.printStackTrace();
        }


        return strResponse;
    }

    /**
     * Sends a JSON body with the DELETE verb, built the same way as in actionPost.
     */
    private String actionDelete() throws Exception {
        String strResponse = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        JSONObject object = new JSONObject();
        for (FormDataModel item : lstParams) {
            object.put(item.key, item.value);
        }

        String api_url = this.api_url;


        Request.Builder request = new Request.Builder();
        for (FormDataModel item : lstHeaders) {
            request.addHeader(item.key, "" + item.value);
        }
        // OkHttp's delete(RequestBody) attaches the body, so the parameters travel in the body and
        // not in the query string.
        request.delete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()));
        request.url(new URL(api_url));

        String url_string = "";

        try {
            url_string = api_url.split("rest/")[1];
        } catch (Exception e) {
        }
        try {

            if(ApplicationPreferences.getDeviceID(thisContext).length()>0)
            {
                url_string = url_string.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
            }
        } catch (Exception e) {
        }
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + api_url + "?" + object.toString());
                Utilities.logEwithoutLogStore("request method: " + method);
            }
            try {
                Utilities.logI("Request url DELETE : "+url_string);
            } catch (Exception e) {
            }

            Response response = client.newCall(request.build()).execute();

            strResponse = response.body().string();
            try
            {
                if(response.code()==200)

                Utilities.logI("Response from app for DELETE "+url_string+" API"+" : responseCode : " + response.code() );
                else
                    Utilities.logI("Response from app for DELETE "+url_string+" API"+" : responseCode : " + response.code() +"   strResponse : " + " " + strResponse);

            }catch (Exception e)
            {

            }

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + response.code());
                Utilities.logEwithoutLogStore("response: " + strResponse);
            }

            return strResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strResponse;
    }


}
