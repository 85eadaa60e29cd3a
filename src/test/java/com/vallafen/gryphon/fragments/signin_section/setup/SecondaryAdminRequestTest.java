/*
 * Runs the secondary-admin flow against the stub ApiServer. An owner account holds a router, and a
 * second account scans that router's code and sends the request. The test then plays the owner's
 * side: request finds the request in the router's notifications, approve answers it over HTTP, and
 * push hands the answer to the app's messaging service. These helpers must run in that order,
 * because approve needs the request_id that request reads, and the push follows the approval the
 * server already holds. Assertions check the phone's preferences and the stub's account and router
 * objects, which the app's calls change.
 */
package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fcm.MyFirebaseMessagingService;
import com.vallafen.gryphon.fragments.signin_section.newsignin.AccountActivatedFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.NotificationsApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking the primary admin for secondary-admin access, the approval, and naming the router added that way. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryAdminRequestTest {

    /** The request reaches the primary admin; the approval's push makes this phone a secondary admin. */
    @After
    public void quiet() {
        // Each test leaves app calls in flight against the shared stub server; settling here keeps
        // them from landing in the next test.
        Setup.quiet();
    }

    @Test
    public void requestAndApproval() throws Exception {
        ApiServer.Account owner = TestApp.account();
        ApiServer.Router router = TestApp.router(owner);
        // Signed in last, so the phone's session belongs to this account and not to the owner who
        // holds the router.
        ApiServer.Account me = Setup.signedInWithoutRouter();
        MainActivity main = Setup.openMain();
        Setup.click(main, R.id.lblScanCode);
        // The code is the router id without colons, upper-cased, then ";" and its hardware type,
        // e.g. "a1:b2:c3:d4:e5:f6" of type guardian gives "A1B2C3D4E5F6;guardian".
        Setup.scanned(main, Setup.code(router));
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        // The send button only reads "send the request" once the code check has found that the
        // router already has a primary admin.
        TestApp.until(() -> Setup.text(main, R.id.lblSendRequest).equals(Setup.string(R.string.send_the_request)), 10000);

        Setup.click(main, R.id.lblSendRequest);
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblAccountStatus).equals(Setup.string(R.string.request_has_been_sent_to_primary_holder_for_approval)), 10000));
        assertEquals(Setup.string(R.string.send_the_request_again), Setup.text(main, R.id.lblSendRequest));
        // Read from the stub after the tap, so it fails with the account's email named if the
        // request never reached the server.
        String requestId = request(router, me);

        approve(owner, router, requestId);
        push(router, "Your secondary admin request is approved");
        // The push, not the HTTP approval, is what moves the phone on; Home is started with from =
        // "Sign".
        assertTrue(TestApp.until(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Sign", home.getStringExtra("from"));
        // The phone now points at the owner's router as a non-primary admin, and the stub account
        // lists the router too.
        assertEquals(router.id, ApplicationPreferences.getDeviceID(main));
        assertFalse(ApplicationPreferences.getIsPrimaryAdmin(main));
        assertTrue(me.routers.contains(router.id));
    }

    /** Added from My Gryphon, the approved router gets a name and becomes the default one. */
    @Test
    public void addedRouterIsNamed() throws Exception {
        ApiServer.Account owner = TestApp.account();
        ApiServer.Router router = TestApp.router(owner);
        ApiServer.Account me = TestApp.account();
        TestApp.signIn(me);
        Setup.launch();
        // The open_qr extra starts MainActivity on the QR screen, the way adding a router from My
        // Gryphon does, with the session kept.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_qr", "yes")).setup().get();
        Setup.click(main, R.id.lblScanCode);
        Setup.scanned(main, Setup.code(router));
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        TestApp.until(() -> Setup.text(main, R.id.lblSendRequest).equals(Setup.string(R.string.send_the_request)), 10000);
        Setup.click(main, R.id.lblSendRequest);
        TestApp.until(() -> Setup.text(main, R.id.lblAccountStatus).equals(Setup.string(R.string.request_has_been_sent_to_primary_holder_for_approval)), 10000);
        approve(owner, router, request(router, me));
        push(router, "Your secondary admin request is approved");
        // On this path the approval leads to the router-name form instead of Home.
        assertTrue(TestApp.until(() -> main.findViewById(R.id.llRouterName).isShown(), 5000));

        Setup.click(main, R.id.lblNext);
        // Tapping Next with the name empty is refused with an alert and does not leave the form.
        assertTrue(Setup.alertShows(Setup.string(R.string.please_enter_device_name)));
        ((EditText) main.findViewById(R.id.lblGryphonName)).setText("Den router");
        Setup.click(main, R.id.lblNext);
        assertTrue(TestApp.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Den router", router.name);
        // The name is stored on the stub router, and the router becomes default_router in the
        // account's data.
        assertEquals(router.id, me.data.optString("default_router"));
    }

    /** The request the router's primary admin got from the account. */
    static String request(ApiServer.Router router, ApiServer.Account from) throws Exception {
        // Returns the first entry whose email matches the account; any later duplicate from the
        // same email is ignored.
        JSONArray items = router.area("notifications").getJSONArray("secondary_admin_request");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("email").equals(from.email))
                return items.getJSONObject(i).getString("request_id");
        throw new AssertionError("no request from " + from.email);
    }

    /** The primary admin's phone approves the request. */
    static void approve(ApiServer.Account owner, ApiServer.Router router, String requestId) throws Exception {
        ApiServer server = Setup.server();
        // The URL is the stub's base address, the secondary_account_request path and the router
        // id. The Authorization header is the owner's token from signing in on the server, so the
        // stub treats this call as the primary admin's.
        Request put = new Request.Builder().url(server.strings.get("API_SERVER_URL") + server.strings.get("secondary_account_request") + router.id)
                .header("Authorization", server.signIn(owner)).header("device_id", router.id)
                .put(RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("request_id", requestId).put("approval_response", "1").toString()))
                .build();
        // An approval_response of "1" approves; the stub's reply must contain the quoted "ok".
        assertTrue(new OkHttpClient().newCall(put).execute().body().string().contains("\"ok\""));
    }

    /** The cloud's push about the answer reaches this phone. */
    static void push(ApiServer.Router router, String title) throws Exception {
        // setupService creates the service and runs its onCreate, so onMessageReceived runs in a
        // started service.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(NotificationsApi.notify(Setup.server(), router, "secondary_admin_response", new JSONObject().put("title", title))));
        // The condition never holds, so this is only a pause that lets the app handle the message
        // before the caller asserts.
        TestApp.until(() -> false, 200);
    }
}
