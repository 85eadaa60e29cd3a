/*
 * Drives the app to each custom error-code screen by changing ApiServer data or ShellApi statics.
 * Each test then checks the dialog text, the stored preferences, the cached responses and where OK
 * leads. errorScreen waits for the AlertDialogCustomErrorCodeActivity intent, checks its
 * custom_error_code extra and builds the activity from it. ShellApi fields are reset in finally
 * blocks because statics live on from one test to the next.
 */
package com.vallafen.gryphon.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.fragments.signin_section.LandingPageFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.ShellApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogCustomErrorCodeActivityTest {

    Context ctx = RuntimeEnvironment.getApplication();

    /** Waits for the error screen the app opens, checks its code and shows it. */
    AlertDialogCustomErrorCodeActivity errorScreen(String code) {
        // 15 s is allowed because the error comes only after the app's network calls return.
        Intent intent = Shell.started(AlertDialogCustomErrorCodeActivity.class, 15000);
        assertNotNull(intent);
        // The code travels as a string extra, for example "100", not as a number.
        assertEquals(code, intent.getStringExtra("custom_error_code"));
        return Robolectric.buildActivity(AlertDialogCustomErrorCodeActivity.class, intent).setup().get();
    }

    static String header(Dialog dialog) {
        // Accepts any Dialog, so both the activity's alert and other dialogs can be read.
        return ((TextView) dialog.findViewById(R.id.lblHeader)).getText().toString();
    }

    /** Error code 100: an app the service no longer supports is sent to the Play Store. */
    @Test
    public void appTooOldLeadsToStore() {
        TestApp.signIn(TestApp.account());
        Shell.launch();
        // A minimum version far above the app's own, so the version check fails.
        ShellApi.minAppVersion = "99.0";
        try {
            // Opens home with the extra pair from/Sign.
            Shell.home("from", "Sign");
            AlertDialogCustomErrorCodeActivity error = errorScreen("100");
            assertTrue(header(error.alert).contains("no longer supported"));
            error.alert.findViewById(R.id.lblOK).performClick();
            Intent main = Shell.started(MainActivity.class, 2000);
            // OK returns to MainActivity and marks the intent with playstore set to yes.
            assertEquals("yes", main.getStringExtra("playstore"));
            // Building that MainActivity must lead on to HomeActivity and to an ACTION_VIEW of the
            // play_store_link string.
            Robolectric.buildActivity(MainActivity.class, main).setup();
            assertNotNull(Shell.started(HomeActivity.class, 2000));
            assertEquals(ctx.getString(R.string.play_store_link), Shell.startedAction(Intent.ACTION_VIEW).getDataString());
        } finally {
            // Restored even when an assertion fails, so later tests in the same JVM do not see the
            // raised minimum.
            ShellApi.minAppVersion = "";
        }
    }

    /** Error code 105: when the account is gone the next launch wipes the phone's data; OK leads to the landing page. */
    @Test
    public void goneAccountWipesData() {
        ApiServer server = TestApp.server();
        ApiServer.Account account = TestApp.account();
        String id = account.routers.get(0);
        TestApp.signIn(account);
        Shell.launch();
        // The cache key is the server URL, then the feature_list path, then the router id; it must
        // be cached before the account is removed.
        String features = ctx.getString(R.string.API_SERVER_URL) + ctx.getString(R.string.feature_list) + id;
        assertNotNull(Shell.cached(features));

        // ApiServer keys accounts by lower-cased e-mail, so the key is lower-cased the same way
        // here.
        server.accounts.remove(account.email.toLowerCase());
        // A fresh SplashActivity plays the next launch, which meets the missing account.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialogCustomErrorCodeActivity error = errorScreen("105");
        assertTrue(header(error.alert).contains("no longer active"));
        // The wipe runs after the screen opens, so the e-mail is polled; the device id, token and
        // cached feature list must then be gone too.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getUserEmail(ctx).isEmpty(), 5000));
        assertEquals("", ApplicationPreferences.getDeviceID(ctx));
        assertEquals("", ApplicationPreferences.getToken(ctx));
        assertNull(Shell.cached(features));

        error.alert.findViewById(R.id.lblOK).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shell.started(MainActivity.class, 2000)).setup().get();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment, 5000));
    }

    /** Error code 104: a router gone from the account switches the app, once, to the account's other router. */
    @Test
    public void routerGoneSwitchesToOtherRouter() throws Exception {
        ApiServer server = TestApp.server();
        ApiServer.Account account = TestApp.account();
        String first = account.routers.get(0);
        ApiServer.Router second;
        synchronized (server) {
            // The second id is the first id's first 15 characters plus "ff", or "fe" when the
            // first already ends in "ff", so the two never match. For example, "1a:2b:3c:4d:1a:2b"
            // gives "1a:2b:3c:4d:1a:ff".
            second = server.newRouter(first.substring(0, 15) + (first.endsWith("ff") ? "fe" : "ff"), account);
        }
        second.name = "Upstairs";
        TestApp.signIn(account);
        Shell.launch();
        // A cached device list naming both routers, with the second one marked not default, gives
        // the app a router to switch to.
        Shell.cache("device-details-for-user/get-device-list", "{\"status\":\"ok\",\"data\":["
                + "{\"device_id\":\"" + first + "\",\"device_name\":\"Gryphon\",\"is_default\":true,\"is_primary_admin\":true},"
                + "{\"device_id\":\"" + second.id + "\",\"device_name\":\"Upstairs\",\"is_default\":false,\"is_primary_admin\":true}]}");
        // Only the account's list loses the first router; the router record itself stays on the
        // server.
        account.routers.remove(first);

        Shell.home("from", "Sign");
        AlertDialogCustomErrorCodeActivity error = errorScreen("104");
        // The header gains the switch target after the screen opens, so it is polled.
        assertTrue(TestApp.until(() -> header(error.alert).endsWith("Switching to Upstairs(" + second.id + ")"), 5000));
        assertTrue(header(error.alert).startsWith("This Gryphon is no longer on your account"));
        // Unlike code 105, the account stays signed in.
        assertEquals(account.email, ApplicationPreferences.getUserEmail(ctx));
        assertNull(Shell.cached("device-details-for-user/get-device-list"));

        // the first router's other calls were refused too; the platform shows their screens as one
        TestApp.settle();
        while (Shell.started(AlertDialogCustomErrorCodeActivity.class, 0) != null) ;
        error.alert.findViewById(R.id.lblOK).performClick();
        Robolectric.buildActivity(MainActivity.class, Shell.started(MainActivity.class, 2000)).setup();
        Intent home = Shell.started(HomeActivity.class, 5000);
        assertNotNull(home);
        // The stored router id is now the second router's id.
        assertEquals(second.id, ApplicationPreferences.getDeviceID(ctx));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Home must ask for the second router's feature list.
        assertTrue(TestApp.until(() -> server.calls.contains("GET " + server.strings.get("feature_list") + second.id), 10000));
        TestApp.settle();
        // After settling, no new error screen appears, so the switch happened only once.
        assertNull(Shell.started(AlertDialogCustomErrorCodeActivity.class, 0));
    }

    /** Error code 106: a router firmware too old for the app brings the update alert; Update now asks the router to update. */
    @Test
    public void firmwareTooOldOffersUpdate() {
        ApiServer server = TestApp.server();
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Shell.launch();
        // A firmware minimum above the router's version, so the app reports the firmware as too
        // old.
        ShellApi.minFirmwareVersion = "9.0";
        // Clearing the static dialog means the wait below only sees a dialog this test causes.
        Utilities.dialog_fw_update = null;
        try {
            Shell.home("from", "Sign");
            assertTrue(TestApp.until(() -> Utilities.dialog_fw_update != null && Utilities.dialog_fw_update.isShowing(), 10000));
            Dialog alert = Utilities.dialog_fw_update;
            assertTrue(((TextView) alert.findViewById(R.id.lblMessage)).getText().toString().contains("firmware is too old"));
            // lblNow is the Update now button.
            alert.findViewById(R.id.lblNow).performClick();
            // The update request is a PUT to send-fota for the account's first router id.
            assertTrue(TestApp.until(() -> server.calls.contains("PUT get-device-version/send-fota/" + account.routers.get(0)), 5000));
        } finally {
            // Restored even on failure, as in appTooOldLeadsToStore.
            ShellApi.minFirmwareVersion = "";
        }
    }
}
