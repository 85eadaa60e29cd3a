/*
 * Sends real requests through OkHttpHelper and OkHttpHelperContext to the stub ApiServer under
 * Robolectric and checks both the answers and what changes on the server. Each test signs in a
 * fresh TestApp account on a bare Activity. The static builders at the end set the URL, a form
 * Content-Type with the stored token, and a lower-case method. The second test also contrasts the
 * two helpers: only OkHttpHelper is shown starting the error screen for code 104.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.AlertDialogCustomErrorCodeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.ShellApi;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkHttpHelperTest {

    /** A JSON body, a query string and a multipart form each reach the server as the app sends them. */
    @Test
    public void bodiesAndQueriesReachTheServer() throws Exception {
        ApiServer.Account account = TestApp.account();
        // headers() reads the token from ApplicationPreferences when each helper is built, so this
        // sign-in has to come first.
        TestApp.signIn(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String device = ApplicationPreferences.getDeviceID(activity);

        OkHttpHelperContext pause = new OkHttpHelperContext(activity);
        // With scope user_id only user_1 is paused; the two status checks below expect user_1
        // paused and user_0 still active.
        pause.setApiUrl(url(activity, R.string.internet_pause_api) + "/" + device);
        pause.setHeaders(headers(activity));
        pause.setParameters(new ArrayList<>(Arrays.asList(new FormDataModel("device_id", device), new FormDataModel("action", "pause"),
                new FormDataModel("scope", "user_id"), new FormDataModel("user_id", "user_1"))));
        pause.setMethod("post");
        assertEquals("Internet paused", new JSONObject(pause.execute()).getString("message"));

        assertEquals("paused", userStatus(activity, device, "user_1"));
        assertEquals("active", userStatus(activity, device, "user_0"));

        OkHttpHelper pairing = new OkHttpHelper(activity);
        pairing.setApiUrl(url(activity, R.string.users_pairing_api));
        pairing.setHeaders(headers(activity));
        pairing.setParameters(Arrays.asList(new FormDataModel("device_id", device), new FormDataModel("temp_key", "not-the-key")));
        pairing.setMediaType(MultipartBody.FORM);
        pairing.setMethod("put");
        // The answer is the HTTP status, a dash and the body, e.g. "200-{...}", so substring(4)
        // skips the three digits and the dash and parses from the brace.
        String answer = pairing.executeWithErrorCode();
        assertTrue(answer, answer.startsWith("200-{"));
        assertEquals("authentication key mismatch", new JSONObject(answer.substring(4)).getString("message"));
    }

    /** The server's custom error codes, a server that never answers, and a method the helpers do not know. */
    @Test
    public void errorCodesTimeoutsAndUnknownMethods() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String features = url(activity, R.string.feature_list) + ApplicationPreferences.getDeviceID(activity);

        // a router gone from the account (104) opens the error screen; the service helper only returns the answer
        String router = account.routers.remove(0);
        OkHttpHelperContext service = getFromService(activity, features);
        assertEquals(104, new JSONObject(service.execute()).getInt("custom_error_code"));
        // getNextStartedActivity() also removes the intent it returns, so the next check sees only
        // what screen.execute() started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        OkHttpHelper screen = get(activity, features);
        String body = screen.execute();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDialogCustomErrorCodeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("104", shown.getStringExtra("custom_error_code"));
        assertEquals(new JSONObject(body).getString("message"), shown.getStringExtra("message"));
        // getIntExtra falls back to 0, so a missing open_fragment extra fails here.
        assertEquals(1201, shown.getIntExtra("open_fragment", 0));

        // firmware too old (106): the update dialog with the server's message
        account.routers.add(router);
        // minFirmwareVersion is static stub state that later tests also see, so the finally
        // restores it even if the request throws.
        String oldest = ShellApi.minFirmwareVersion;
        ShellApi.minFirmwareVersion = "99.0";
        try {
            body = get(activity, features).execute();
        } finally {
            ShellApi.minFirmwareVersion = oldest;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(new JSONObject(body).getString("message"), ((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString());

        // a server that takes the call and never answers: "" after the read timeout, "500-Error" for the form PUT
        String noProxy = System.getProperty("http.nonProxyHosts");
        System.setProperty("http.nonProxyHosts", "127.0.0.3");
        // Port 0 takes any free port; closing the socket at the end of the try makes accept()
        // throw, which ends the accepting thread.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.3"))) {
            // Accepted sockets are kept and never read or written, so each connection opens but
            // gets no reply.
            List<Socket> held = new ArrayList<>();
            new Thread(() -> {
                try {
                    while (true)
                        held.add(silent.accept());
                } catch (Exception closed) {
                }
            }).start();
            long start = System.currentTimeMillis();
            OkHttpHelper slow = get(activity, "http://127.0.0.3:" + silent.getLocalPort() + "/rest/never");
            slow.setReadTimeout(1);
            assertEquals("", slow.execute());
            // The same helper, switched to a multipart PUT, reports the timed-out call through
            // executeWithErrorCode() as "500-Error".
            slow.setMethod("put");
            slow.setMediaType(MultipartBody.FORM);
            slow.setParameters(Arrays.asList(new FormDataModel("device_id", "x")));
            assertEquals("500-Error", slow.executeWithErrorCode());
            assertTrue(System.currentTimeMillis() - start < 8000);
        } finally {
            // System.setProperty throws on a null value, so a property that was absent at the
            // start is cleared instead.
            if (noProxy == null)
                System.clearProperty("http.nonProxyHosts");
            else
                System.setProperty("http.nonProxyHosts", noProxy);
        }

        // the method name is lower case; any other spelling sends nothing
        OkHttpHelperContext upper = getFromService(activity, features);
        upper.setMethod("GET");
        // The call count is read before execute(), so an equal count afterwards proves no request
        // went out.
        int calls = TestApp.server().calls.size();
        assertEquals("", upper.execute());
        assertEquals(calls, TestApp.server().calls.size());
    }

    /**
     * Joins the base URL string and the path string with no separator between them.
     */
    static String url(Activity activity, int path) {
        return activity.getString(R.string.API_SERVER_URL) + activity.getString(path);
    }

    static ArrayList<FormDataModel> headers(Activity activity) {
        ArrayList<FormDataModel> headers = new ArrayList<>();
        headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
        headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(activity)));
        return headers;
    }

    /**
     * Reads data.internet_status from the user-info answer; a missing key makes JSONObject throw,
     * which fails the calling test.
     */
    static String userStatus(Activity activity, String device, String user) throws Exception {
        OkHttpHelper info = get(activity, url(activity, R.string.get_user_info_api) + "/" + device);
        info.setParameters(Arrays.asList(new FormDataModel("user_id", user)));
        return new JSONObject(info.execute()).getJSONObject("data").getString("internet_status");
    }

    static OkHttpHelper get(Activity activity, String url) {
        OkHttpHelper helper = new OkHttpHelper(activity);
        helper.setApiUrl(url);
        helper.setHeaders(headers(activity));
        helper.setMethod("get");
        return helper;
    }

    /**
     * Same setup as get(), but on OkHttpHelperContext, the helper the second test shows starting
     * no screen for code 104.
     */
    static OkHttpHelperContext getFromService(Activity activity, String url) {
        OkHttpHelperContext helper = new OkHttpHelperContext(activity);
        helper.setApiUrl(url);
        helper.setHeaders(headers(activity));
        helper.setMethod("get");
        return helper;
    }
}
