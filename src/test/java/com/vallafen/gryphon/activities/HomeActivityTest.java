package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.fragments.FirmwareCheckUpdateFragment;
import com.vallafen.gryphon.fragments.maintabs.DashboardFragment;
import com.vallafen.gryphon.fragments.maintabs.NetworkFragment;
import com.vallafen.gryphon.fragments.maintabs.NotificationFragment;
import com.vallafen.gryphon.fragments.maintabs.SettingsFragment;
import com.vallafen.gryphon.fragments.maintabs.UsersFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    ActivityController<HomeActivity> controller;
    ApiServer server = TestApp.server();
    int callsBefore;

    /** Signs the account in, launches the app and opens HomeActivity with the given extras (key, value, ...). */
    HomeActivity open(ApiServer.Account account, Object... extras) {
        TestApp.signIn(account);
        Shell.launch();
        callsBefore = server.calls.size();
        controller = Shell.home(extras);
        return controller.get();
    }

    /**
     * Waits until the opening checks are through (the firmware state is routed, then the 2-FA status
     * is asked for), so that a late routing does not switch the tab under the user.
     */
    void settled() {
        assertTrue(TestApp.until(() -> server.calls.subList(callsBefore, server.calls.size())
                .contains("POST user-two-fa-login-request/status-check"), 10000));
        TestApp.until(() -> false, 200);
    }

    /** The phone is protected by a PIN, pattern or fingerprint. */
    static void phoneHasScreenLock(Context ctx) {
        KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    /** The phone's screen-lock check the activity asked for since the last look, or null. */
    static Intent askedForScreenLock(Activity activity) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if ("android.app.action.CONFIRM_DEVICE_CREDENTIAL".equals(i.intent.getAction()))
                return i.intent;
        return null;
    }

    /** Ends the screen as the platform would, so its timers stop. */
    @After
    public void close() {
        TestApp.close(controller);
    }

    /** Each bottom-bar tab replaces the screen with its own fragment and marks the tab. */
    @Test
    public void tabsSwitchScreens() {
        HomeActivity home = open(TestApp.account());
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof DashboardFragment, 10000));
        settled();
        Object[][] tabs = {{R.id.lnrNotifications, NotificationFragment.class, "notifications"},
                {R.id.lnrUsers, UsersFragment.class, "users"}, {R.id.lnrNetwork, NetworkFragment.class, "network"},
                {R.id.lnrSettings, SettingsFragment.class, "settings"}, {R.id.lnrHome, DashboardFragment.class, "home"}};
        for (Object[] tab : tabs) {
            home.findViewById((Integer) tab[0]).performClick();
            assertTrue(TestApp.until(() -> ((Class<?>) tab[1]).isInstance(Shell.shown(home)), 5000));
            assertEquals(tab[2], home.lnrBottomBar.getTag());
        }
    }

    /** A tab tap closes the detail screens opened on it; re-tapping the open tab keeps its screen. */
    @Test
    public void tabTapClearsDetailScreens() {
        HomeActivity home = open(TestApp.account());
        settled();
        home.lnrSettings.performClick();
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof SettingsFragment, 5000));
        SettingsFragment settings = (SettingsFragment) Shell.shown(home);
        home.findViewById(R.id.rytUserAccount).performClick();
        assertTrue(TestApp.until(() -> home.getFragmentManager().getBackStackEntryCount() == 1, 5000));
        home.lnrSettings.performClick();
        assertTrue(TestApp.until(() -> Shell.shown(home) == settings, 5000));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
    }

    /** After sign-in the feature list and firmware state are fetched and cached, then the home tab opens. */
    @Test
    public void signInLoadsFeaturesAndFirmwareThenHome() throws Exception {
        ApiServer.Account account = TestApp.account();
        String id = account.routers.get(0);
        HomeActivity home = open(account, "from", "Sign");
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof DashboardFragment, 10000));
        assertEquals("home", home.lnrBottomBar.getTag());
        String features = Shell.cached(home.getString(R.string.API_SERVER_URL) + home.getString(R.string.feature_list) + id);
        assertNotNull(features);
        assertTrue(new JSONObject(features).getJSONArray("data").length() > 0);
        assertTrue(TestApp.until(() -> Shell.cached("get-device-version/" + id) != null, 5000));
        assertEquals(TestApp.router(account).version, ApplicationPreferences.getSoftwareVersion(home));
        assertTrue(server.calls.contains("GET get-device-version/" + id));
    }

    /** While the router applies a required update the firmware screen replaces the tabs. */
    @Test
    public void firmwareUpdateInProgressGatesHome() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account).area("firmware").put("isUpdateRequired", true).put("updateStaus", "3");
        TestApp.signIn(account);
        Shell.launch();
        HomeActivity home;
        synchronized (server) {  // the firmware state arrives after the tabs are up, as over a network
            controller = Shell.home();
            home = controller.get();
            assertTrue(TestApp.until(() -> Shell.shown(home) instanceof DashboardFragment, 5000));
        }
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof FirmwareCheckUpdateFragment, 10000));
        assertEquals(View.GONE, home.frmBottomBar.getVisibility());
    }

    /** An update that is only offered does not gate, and a tapped notification opens that tab. */
    @Test
    public void offeredUpdateDoesNotGateAndNotificationOpensItsTab() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account).area("firmware").put("isUpdateRequired", true).put("updateStaus", "0");
        TestApp.signIn(account);
        Shell.launch();
        HomeActivity home;
        Fragment first;
        synchronized (server) {
            callsBefore = server.calls.size();
            controller = Shell.home("open_fragment", 1201);
            home = controller.get();
            assertTrue(TestApp.until(() -> Shell.shown(home) instanceof NotificationFragment, 5000));
            first = Shell.shown(home);
        }
        settled();
        assertSame(first, Shell.shown(home));
        assertEquals("notifications", home.lnrBottomBar.getTag());
    }

    /** A refused feature list is tried three times, then home opens all the same. */
    @Test
    public void refusedFeatureListIsRetriedThenHomeOpens() {
        ApiServer.Account account = TestApp.account();
        String id = account.routers.get(0);
        TestApp.signIn(account);
        account.routers.clear();
        Shell.launch();
        int before = server.calls.size();
        controller = Shell.home("from", "Sign");
        HomeActivity home = controller.get();
        String firmware = "GET get-device-version/" + id;
        assertTrue(TestApp.until(() -> server.calls.subList(before, server.calls.size()).contains(firmware), 15000));
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof DashboardFragment, 5000));
        List<String> calls = new ArrayList<>(server.calls.subList(before, server.calls.size()));
        String features = "GET " + home.getString(R.string.feature_list) + id;
        assertEquals(3, calls.subList(0, calls.indexOf(firmware)).stream().filter(features::equals).count());
    }

    /** With the app lock on, opening asks for the phone's lock; a failed check closes the app. */
    @Test
    public void appLockAsksAndClosesOnFailure() {
        Context ctx = RuntimeEnvironment.getApplication();
        ApplicationPreferences.setScreenLockEnabled(ctx, true);
        phoneHasScreenLock(ctx);
        HomeActivity home = open(TestApp.account());
        Intent ask = askedForScreenLock(home);
        assertNotNull(ask);
        shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Failure: Unable to verify user's identity", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    /** After an unlock the app asks again only when it was away for more than two minutes. */
    @Test
    public void appLockAsksAgainAfterTwoMinutesAway() {
        Context ctx = RuntimeEnvironment.getApplication();
        ApplicationPreferences.setScreenLockEnabled(ctx, true);
        phoneHasScreenLock(ctx);
        HomeActivity home = open(TestApp.account());
        Intent ask = askedForScreenLock(home);
        controller.pause();
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        controller.resume();
        assertFalse(home.isFinishing());
        assertNull(askedForScreenLock(home));

        controller.pause().stop();
        controller.restart().start().resume();
        assertNull(askedForScreenLock(home));

        controller.pause().stop();
        ApplicationPreferences.setBgTimeScreenLock(ctx, System.currentTimeMillis() - 3 * 60 * 1000);
        controller.restart().start().resume();
        assertNotNull(askedForScreenLock(home));
    }

    /** The stealth-mode "i" on Settings shows its help text; Close hides it. */
    @Test
    public void infoPopupShowsAndCloses() {
        HomeActivity home = open(TestApp.account());
        settled();
        home.lnrSettings.performClick();
        assertTrue(TestApp.until(() -> Shell.shown(home) instanceof SettingsFragment, 5000));
        home.findViewById(R.id.imgStealthmodeInfo).performClick();
        assertEquals(View.VISIBLE, home.rl_info_screen.getVisibility());
        assertEquals(home.getString(R.string.steath_mode_help_text), home.lblInfoMessage.getText().toString());
        assertEquals(View.GONE, home.lblInfoMessage2.getVisibility());
        home.lblCancelInfo.performClick();
        assertEquals(View.GONE, home.rl_info_screen.getVisibility());
    }

    /** The age-group text also shows its second line; Back closes an open popup first. */
    @Test
    public void infoPopupAgeGroupAndBack() {
        HomeActivity home = open(TestApp.account());
        TestApp.until(() -> Shell.shown(home) instanceof DashboardFragment, 10000);
        home.showPopup(home.lnrHome, home.getString(R.string.popup_age_group));
        assertEquals(View.VISIBLE, home.lblInfoMessage2.getVisibility());
        assertEquals(View.VISIBLE, home.lblInfoMessageImage.getVisibility());
        assertTrue(home.checkInfoIsShowing());
        assertEquals(View.GONE, home.rl_info_screen.getVisibility());
        assertFalse(home.checkInfoIsShowing());
    }

    /** The banner shown for a phone without network goes when an API reply comes back ok. */
    @Test
    public void okReplyHidesNoInternetBanner() {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Shell.online(false);
        Shell.launch();
        synchronized (server) {
            controller = Shell.home("from", "Sign");
            assertEquals(View.VISIBLE, controller.get().lblNoInternet.getVisibility());
        }
        HomeActivity shown = controller.get();
        assertTrue(TestApp.until(() -> shown.lblNoInternet.getVisibility() == View.GONE, 10000));
    }
}
