/*
 * Drives the signed-in app through the shared Settings helpers against accounts and routers built
 * in TestApp's ApiServer, checking both what the screens show and what reaches those server
 * objects. Each test makes its own account, opens the Settings tab, then taps into the router list
 * or the secondary admin screen. Because the app answers asynchronously, results are polled with
 * TestApp.until rather than read at once. After each test, close waits for the app's background
 * work and resets the server's paid flag.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routers on the account and the secondary admin. */
@RunWith(RobolectricTestRunner.class)
public class RoutersAndAdminTest {

    @After
    public void close() {
        // Runs after every test, so one test's background calls and paid flag do not carry into
        // the next.
        Settings.close();
    }

    /** The row of the router with that id in the My Gryphon list. */
    static View row(HomeActivity home, String deviceId) {
        // Only rows the RecyclerView has laid out are its children, so the wanted row must be
        // among them within the wait.
        RecyclerView list = home.findViewById(R.id.rvDevicesList);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the row back.
        View[] found = new View[1];
        assertTrue("row of " + deviceId, TestApp.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                Object bean = row.findViewById(R.id.ll_device).getTag();
                // The row is matched by the MyGryphonBean tagged on its ll_device frame, not by
                // its text. Every child is checked, so if two rows carry the id, the last one
                // wins.
                if (bean != null && deviceId.equals(((com.vallafen.gryphon.datamodels.settings.MyGryphonBean) bean).device_id))
                    found[0] = row;
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }

    /** A router on the account is renamed in the list; the service keeps the name. */
    @Test
    public void renameRouter() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytMyGryphon, "MyGryphonFragment");

        EditText name = row(home, router.id).findViewById(R.id.lblGryphonNameValue);
        name.setText("Den router");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The name reaches the server only after the app's call returns, so the router object is
        // polled for up to 8 s.
        assertTrue(TestApp.until(() -> "Den router".equals(router.name), 8000));
    }

    /** An offline router of the account cannot be switched to. */
    @Test
    public void offlineRouterRefused() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router first = TestApp.router(account);
        // The second id keeps the first id's tail from character 12 on. With a first id of
        // "aa:bb:cc:dd:ee:ff", it becomes "02:00:00:00:ee:ff".
        ApiServer.Router second = TestApp.server().newRouter("02:00:00:00:" + first.id.substring(12), account);
        second.name = "Cabin";
        second.online = false;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytMyGryphon, "MyGryphonFragment");

        row(home, second.id).findViewById(R.id.ll_device).performClick();
        // The condition never holds, so this only pauses for 300 ms to let the row's expansion
        // settle; its result is ignored.
        TestApp.until(() -> false, 300);
        row(home, second.id).findViewById(R.id.lblDeviceSelect).performClick();
        assertTrue(Settings.alert("Cabin is offline. Please check and try again."));
        // The refusal must leave the stored device id on the first router.
        assertEquals(first.id, ApplicationPreferences.getDeviceID(home));
    }

    /** Adding a router asks first, then opens the QR scan of the first screen. */
    @Test
    public void addRouter() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytMyGryphon, "MyGryphonFragment");

        Settings.click(home, R.id.imgAddRouter);
        Settings.answerYes(Settings.string(R.string.are_you_sure_you_want_to_add_new_device));
        assertTrue(TestApp.until(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells MainActivity to go straight to the QR scan.
        assertEquals("yes", intent.getStringExtra("open_qr"));
    }

    /** Without a secondary admin the screen says so and offers no removal. */
    @Test
    public void noSecondaryAdmin() {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytDeleteSecondaryUser, "SecondaryAdminDetailsFragment");
        assertTrue(TestApp.until(() -> home.findViewById(R.id.ll_secondaryempty).isShown(), 8000));
        assertFalse(home.findViewById(R.id.lblDeleteAdmin).isShown());
    }

    /** The primary admin sees the secondary admin and removes it with the password. */
    @Test
    public void removeSecondaryAdmin() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        ApiServer.Account helper = TestApp.account();
        // Links the helper to the router so the removal can be checked on the helper's side below.
        helper.routers.add(router.id);
        // JSONObject.put returns the same object, so the chain fills one admins area with the
        // secondary admin's e-mail, name and an empty requests map.
        router.area("admins").put("secondary_email", helper.email).put("secondary_name", helper.name).put("requests", new JSONObject());
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytDeleteSecondaryUser, "SecondaryAdminDetailsFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblAdminEmail).contains(helper.email), 8000));

        Settings.click(home, R.id.lblDeleteAdmin);
        // An empty password is tried first; it must raise the please-enter-password alert rather
        // than call the server.
        Settings.enterPassword("");
        assertTrue(Settings.alert(Settings.string(R.string.please_enter_password)));
        // Taps OK on that alert before the prompt is answered again with the real password.
        Settings.answerYes(Settings.string(R.string.please_enter_password));
        Settings.enterPassword(account.password);
        assertTrue(Settings.alert("The secondary admin has been removed"));
        assertFalse(helper.routers.contains(router.id));
        // optString gives "" both for an empty value and for a missing key, so either way of
        // clearing the admin passes.
        assertEquals("", router.area("admins").optString("secondary_email"));
    }
}
