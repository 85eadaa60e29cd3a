/*
 * Tests the Wi-Fi part of the first setup against the stub server. paired puts a fresh guardian on
 * the account and writes the device id, primary-admin flag and setup type into preferences, so
 * later screens run without real Bluetooth pairing. Some tests swap SetupWifiNetworkFragment into
 * frmRoot of an opened MainActivity and check the intent it starts. Others open MainActivity
 * straight on the Wi-Fi step through settingUp's extras. setupDone chains settingUp, naming and
 * the done tap to reach the secondary-admin screen, and from there the two-factor preference
 * decides between offering 2-FA and opening Home.
 */
package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.LabelMainGryphonFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SecondaryAdminInfoFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SettingUpWifiNetworkFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SetupWifiNetworkFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After pairing, naming the Wi-Fi networks, applying them and finishing the setup. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    @After
    public void quiet() {
        // Settles the app's background calls so they do not reach the stub during the next test.
        Setup.quiet();
    }

    /** The app started without a router, then the Guardian paired to the account as the secure Wi-Fi pairing leaves it. */
    static ApiServer.Router paired(ApiServer.Account me, Activity main) {
        ApiServer.Router router = Setup.newRouter("guardian");
        // Owner and the account's router list are set on the stub objects directly, so the server
        // sees this account as the router's primary admin.
        router.owner = me.email;
        me.routers.add(router.id);
        // The activity is used only as a preference context; appliesAndFinishes passes the
        // launcher returned by Setup.launch.
        ApplicationPreferences.setDeviceID(main, router.id);
        ApplicationPreferences.setIsPrimaryAdmin(main, true);
        ApplicationPreferences.setSetupType(main, "guardian");
        return router;
    }

    /** MainActivity opened on the Wi-Fi step as the Wi-Fi names screen opens it, with no IoT value. */
    static Activity settingUp(ApiServer.Router router, boolean changed, String primary) throws Exception {
        // Mirrors the JSON the Wi-Fi names screen sends, with primary-network and guest-network
        // objects and their broad_cast flags, but with no IoT key.
        JSONObject wifi = new JSONObject()
                .put("primary-network", new JSONObject().put("ssid", primary).put("password", "homepass1").put("broad_cast", true))
                .put("guest-network", new JSONObject().put("ssid", "Home Guest").put("password", "guestpass1").put("broad_cast", true));
        // activity_open selects the Wi-Fi step. The flag is passed as the string "true" or
        // "false", the form namesTheNetworks sees the names screen use.
        Intent intent = new Intent().putExtra("activity_open", "SettingUpWifiNetworkFragment")
                .putExtra("isSsidPasswordChanged", "" + changed).putExtra("wifi_settings_input", wifi.toString())
                .putExtra("router_device_id", router.id);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Setup.shown(main, SettingUpWifiNetworkFragment.class, 5000);
        return main;
    }

    /** The router's networks are shown; new names go on to the Wi-Fi step with the settings to apply. */
    @Test
    public void namesTheNetworks() {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        MainActivity main = Setup.openMain();
        ApiServer.Router router = paired(me, main);
        main.getFragmentManager().beginTransaction().replace(R.id.frmRoot, new SetupWifiNetworkFragment(), "SetupWifiNetworkFragment").commit();
        Setup.shown(main, SetupWifiNetworkFragment.class, 5000);
        // The default names end in the MAC's last four hex digits upper-cased. The stub ids are
        // lower-case, e.g. "a1b2c3d4e5f6" gives "E5F6", so the names are "Gryphon-E5F6" and
        // "Gryphon-Guest-E5F6".
        String suffix = router.id.replace(":", "").substring(8).toUpperCase();
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.txtPrimaryWifiName).equals("Gryphon-" + suffix), 10000));
        assertEquals("Gryphon-Guest-" + suffix, Setup.text(main, R.id.txtGuestWifiName));

        ((EditText) main.findViewById(R.id.txtPrimaryWifiName)).setText("H");
        Setup.click(main, R.id.lblNext);
        // A one-letter primary name is refused with the SSID validation alert.
        assertTrue(Setup.alertShows(Setup.string(R.string.WifiPrimarySSIDValidation)));
        ((EditText) main.findViewById(R.id.txtPrimaryWifiName)).setText("Home Net");
        ((EditText) main.findViewById(R.id.txtGuestWifiName)).setText("Home Net");
        Setup.click(main, R.id.lblNext);
        // Identical primary and guest names are refused with an alert of their own.
        assertTrue(Setup.alertShows(Setup.string(R.string.please_use_different_ssids_for_primary_and_guest_networks)));
        ((EditText) main.findViewById(R.id.txtGuestWifiName)).setText("Home Guest");
        Setup.click(main, R.id.lblNext);

        // Only the third Next gets past the checks. It starts MainActivity again on the Wi-Fi step
        // with a changed flag, the router id and the settings JSON, and it saves both names in
        // preferences.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SettingUpWifiNetworkFragment", next.getStringExtra("activity_open"));
        assertEquals("true", next.getStringExtra("isSsidPasswordChanged"));
        assertEquals(router.id, next.getStringExtra("router_device_id"));
        assertTrue(next.getStringExtra("wifi_settings_input").contains("\"Home Guest\""));
        assertEquals("Home Net", ApplicationPreferences.getPrimarySsid(main));
        assertEquals("Home Guest", ApplicationPreferences.getGuestSsid(main));
    }

    /** With a name per band, a new 5 GHz password alone goes on as a change. */
    @Test
    public void newFiveGhzPasswordIsAChange() throws Exception {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        MainActivity main = Setup.openMain();
        ApiServer.Router router = paired(me, main);
        // Per-band keys primary-2.4 and primary-5.0 replace primary-network. The 5 GHz field
        // showing "Home 5" proves the screen read this layout.
        router.area("wifi").put("wifi_settings", new JSONObject()
                .put("primary-2.4", new JSONObject().put("ssid", "Home 24").put("password", "homepass1").put("broad_cast", true))
                .put("primary-5.0", new JSONObject().put("ssid", "Home 5").put("password", "homepass5").put("broad_cast", true))
                .put("guest-network", new JSONObject().put("ssid", "Home Guest").put("password", "guestpass1").put("broad_cast", true)));
        main.getFragmentManager().beginTransaction().replace(R.id.frmRoot, new SetupWifiNetworkFragment(), "SetupWifiNetworkFragment").commit();
        Setup.shown(main, SetupWifiNetworkFragment.class, 5000);
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.txtPri5GHzNetName).equals("Home 5"), 10000));

        ((EditText) main.findViewById(R.id.txtPrimaryWifiPass_5G)).setText("homepass55");
        Setup.click(main, R.id.lblNext);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The names are unchanged, yet the different 5 GHz password alone is enough for the flag
        // to be "true".
        assertEquals("true", next.getStringExtra("isSsidPasswordChanged"));
        assertTrue(next.getStringExtra("wifi_settings_input").contains("\"homepass55\""));
    }

    /**
     * The router takes the new networks, keeping its IoT network on, gets its name, and the setup
     * is done (or goes on to a mesh node).
     */
    @Test
    public void appliesAndFinishes() throws Exception {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        ApiServer.Router router = paired(me, Setup.launch());
        // put returns the wifi area itself, so iot_network_enable is set on the area next to an
        // empty wifi_settings.
        router.area("wifi").put("wifi_settings", new JSONObject()).put("iot_network_enable", 1);
        // Offline, the first apply fails and the screen shows the try-again button with the stub's
        // "device not reachable" error.
        router.online = false;
        Activity main = settingUp(router, true, "Home Net");
        assertTrue(TestApp.until(() -> main.findViewById(R.id.lblTryagain).isShown(), 10000));
        assertEquals("device not reachable", Setup.text(main, R.id.lblError));

        router.online = true;
        Setup.click(main, R.id.lblTryagain);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.llRouterName).isShown(), 10000));
        // After the retry the router holds the new primary name, and iot_network_enable stays 1
        // although the extras carried no IoT value.
        assertEquals("Home Net", router.area("wifi").getJSONObject("wifi_settings").getJSONObject("primary-network").getString("ssid"));
        assertEquals(1, router.area("wifi").getInt("iot_network_enable"));
        ((EditText) main.findViewById(R.id.lblGryphonName)).setText("Living room");
        Setup.click(main, R.id.lblNext);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.lblDoneWithMySetup).isShown(), 10000));
        // The name typed in the form is stored on the stub router before the done screen appears.
        assertEquals("Living room", router.name);

        Setup.click(main, R.id.lblContinueMesh);
        // Continuing with a mesh node leads to the screen that labels the main Gryphon.
        Setup.shown(main, LabelMainGryphonFragment.class, 5000);
    }

    /** Done with the setup: the screen about secondary admins that ends it. */
    static Activity setupDone(ApiServer.Router router) throws Exception {
        // Opened with the changed flag false and an empty primary name; the test only needs to
        // pass through naming.
        Activity main = settingUp(router, false, "");
        ((EditText) main.findViewById(R.id.lblGryphonName)).setText("Hall");
        Setup.click(main, R.id.lblNext);
        TestApp.until(() -> main.findViewById(R.id.lblDoneWithMySetup).isShown(), 10000);
        Setup.click(main, R.id.lblDoneWithMySetup);
        Setup.shown(main, SecondaryAdminInfoFragment.class, 5000);
        // On this screen the OK button reads "done with my setup", which is how the end of the
        // setup is recognised.
        assertEquals(Setup.string(R.string.done_with_mysetup), Setup.text(main, R.id.lblOK));
        return main;
    }

    /** At the end of the setup with 2-FA off, the app offers to turn it on. */
    @Test
    public void finishOffersTwoFactor() throws Exception {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        Activity main = setupDone(paired(me, Setup.launch()));
        // The preference holds the string "false", set after reaching the screen so that only the
        // final tap reads it.
        ApplicationPreferences.setTwoFactorAuthentication(main, "false");
        Setup.click(main, R.id.lblOK);
        Setup.shown(main, StartTwoFactorAuthFragment.class, 5000);
        // Offering 2-FA also records 2FADateTime in the MyPrefs preferences.
        assertTrue(main.getSharedPreferences("MyPrefs", 0).getString("2FADateTime", "").length() > 0);
    }

    /** With 2-FA on, the end of the setup checks the firmware and opens Home. */
    @Test
    public void finishAsAdmin() throws Exception {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        ApiServer.Router router = paired(me, Setup.launch());
        Activity main = setupDone(router);
        ApplicationPreferences.setTwoFactorAuthentication(main, "true");
        Setup.click(main, R.id.lblOK);
        assertTrue(TestApp.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Sign", home.getStringExtra("from"));
        // The stub logs each call as method and path, so this proves the firmware version was
        // asked for this router.
        assertTrue(Setup.server().calls.contains("GET get-device-version/" + router.id));
    }
}
