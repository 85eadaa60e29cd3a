/*
 * Drive the first-time router setup under Robolectric against stub servers. The flow runs from the
 * scanned and checked code, through the install steps and the wait screen, to pairing over the
 * router's setup Wi-Fi, including the PPPoE and static-IP forms. The helpers chain: checkedCode
 * stops on the first install step, routerOnline continues to the online wait screen, and
 * phoneJoinsSetupWifi plays the network side of pairing. Each test uses the stub router's fields
 * and areas both to set up conditions, such as online, owner or the isp value in wan, and to check
 * what the app wrote, such as owner or the proto value in wan. Assertions also read the requests
 * recorded in Setup.server().calls.
 */
package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.GryphonAlreadyPairedFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.AccountActivatedFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.PairingGryphonWithThisAppFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.PairingGuardianWithThisAppFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.PluginYourMainGryphonFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SetupWifiNetworkFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.UnplugCurrentModemAndWifiFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.WaitForGryphonToPowerupFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the checked code through the install steps and the wait for the router to pairing it. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /**
     * JUnit runs this after every test, even one that failed an assertion.
     */
    @After
    public void quiet() {
        Setup.quiet();
    }

    /** Scans the router's code and takes OK on its plan: the first install step. */
    static MainActivity checkedCode(ApiServer.Router router) {
        MainActivity main = Setup.openMain();
        Setup.click(main, R.id.lblScanCode);
        Setup.scanned(main, Setup.code(router));
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        // The result of this wait is not asserted: it allows up to 10000 ms for the plan text to
        // be tagged "ok" and then clicks OK either way.
        TestApp.until(() -> "ok".equals(main.findViewById(R.id.lblPlanDetails).getTag()), 10000);
        Setup.click(main, R.id.lblOk);
        Setup.shown(main, UnplugCurrentModemAndWifiFragment.class, 5000);
        return main;
    }

    /** Through the install steps to the wait screen, until the router shows it is online. */
    static MainActivity routerOnline(ApiServer.Router router) {
        MainActivity main = checkedCode(router);
        Setup.click(main, R.id.lblNext);
        // Next is clicked twice: once from the unplug step to the plug-in step, and once from the
        // plug-in step to the wait screen, the order installSteps checks.
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, WaitForGryphonToPowerupFragment.class, 5000);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.rlBlinkingLight).isShown(), 10000));
        return main;
    }

    /** The router's setup Wi-Fi comes on when the cloud asks; the phone joins it when the app asks. */
    static void phoneJoinsSetupWifi(ApiServer.Router router) {
        // The test waits for the app's request to turn on the setup Wi-Fi before that network is
        // put on air.
        assertTrue(TestApp.until(() -> Setup.server().calls.contains("POST turn-on-secure-wifi"), 10000));
        Setup.onAir(Setup.secureSsid(router));
        TestApp.until(() -> false, 300);
        Setup.idle(15);
        // The phone joins only after the app has asked to join, so the join follows the app's
        // request and not the test's timing.
        assertTrue(TestApp.until(Setup::joinRequested, 5000));
        Setup.joinWifi(Setup.secureSsid(router), router);
        Setup.idle(15);
    }

    /** The install steps in order, each with its type's title; back returns a step. */
    @Test
    public void installSteps() {
        Setup.signedInWithoutRouter();
        // Setup.signedInWithoutRouter runs first, so the code is scanned from an account with no
        // router yet.
        MainActivity main = checkedCode(Setup.newRouter("guardian"));
        // The title follows the router type passed to newRouter. gryphonNeedsBluetooth checks the
        // other type's title.
        assertEquals(Setup.string(R.string.setup_guardian), Setup.text(main, R.id.lblTitle));
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, PluginYourMainGryphonFragment.class, 5000);
        assertEquals(Setup.string(R.string.plug_in_your_guardian_and_connect_modem), Setup.text(main, R.id.lblPlugInYourGryphon));
        // Back from the plug-in step returns exactly one step, to the unplug screen, and the two
        // Next clicks then reach the wait screen again.
        Setup.click(main, R.id.frmBackArrow);
        Setup.shown(main, UnplugCurrentModemAndWifiFragment.class, 5000);
        Setup.click(main, R.id.lblNext);
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, WaitForGryphonToPowerupFragment.class, 5000);
        assertEquals(Setup.string(R.string.setup_guardian), Setup.text(main, R.id.lblTitle));
    }

    /** The wait screen polls until the cloud sees the router online; Next (DHCP) opens the pairing. */
    @Test
    public void waitForRouterThenPair() {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = routerOnline(router);
        // Reaching the online state took at least one connection-status request for this router's
        // code.
        assertTrue(Setup.server().calls.contains("GET device-connection-status/" + Setup.code(router)));
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, PairingGuardianWithThisAppFragment.class, 5000);
        // Opening the pairing screen leads the app to ask the cloud to turn on the setup Wi-Fi.
        assertTrue(TestApp.until(() -> Setup.server().calls.contains("POST turn-on-secure-wifi"), 10000));
    }

    /** While the router is not online the wait screen keeps waiting. */
    @Test
    public void waitWhileRouterOffline() {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        // The router is marked offline before the flow starts, so every status poll reports it as
        // not online.
        router.online = false;
        MainActivity main = checkedCode(router);
        Setup.click(main, R.id.lblNext);
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, WaitForGryphonToPowerupFragment.class, 5000);
        assertTrue(TestApp.until(() -> Setup.server().calls.contains("GET device-connection-status/" + Setup.code(router)), 10000));
        // This condition never holds, so the call only lets 1500 ms of polling pass before the
        // views are read.
        TestApp.until(() -> false, 1500);
        assertTrue(main.findViewById(R.id.rlBlinkingLightWaiting).isShown());
        // Only the waiting animation may show. The online light stays hidden as long as the router
        // reports offline.
        assertTrue(!main.findViewById(R.id.rlBlinkingLight).isShown());
        // Back leaves the wait screen at the end of the test, and nothing is asserted after it.
        Setup.click(main, R.id.frmBackArrow);
    }

    /** The Guardian pairs over its setup Wi-Fi: the router is on the account, the app goes on to the Wi-Fi names. */
    @Test
    public void guardianPairsOverItsWifi() {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = routerOnline(router);
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, PairingGuardianWithThisAppFragment.class, 5000);
        phoneJoinsSetupWifi(router);

        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblSubTitle).equals(Setup.string(R.string.pairing_successful)), 10000));
        // Pairing is checked from both sides: the stub router and account record the owner, and
        // the app's preferences hold the device id and the primary-admin flag.
        assertEquals(me.email, router.owner);
        assertTrue(me.routers.contains(router.id));
        assertEquals(router.id, ApplicationPreferences.getDeviceID(main));
        assertTrue(ApplicationPreferences.getIsPrimaryAdmin(main));
        assertEquals(Setup.string(R.string.setup_guardian), Setup.text(main, R.id.lblTitle));
        // OK on the pairing-success screen moves on to naming the Wi-Fi networks.
        Setup.click(main, R.id.lblOK);
        Setup.shown(main, SetupWifiNetworkFragment.class, 5000);
    }

    /** A router whose line needs PPPoE, online and joined: the pairing screen shows the PPPoE form. */
    private static MainActivity pppoeForm(ApiServer.Router router) throws Exception {
        // The router's WAN reports that it needs PPPoE and expects this user name. Any other user
        // name leaves the line down in pppoeThenPair.
        router.area("wan").put("isp", "pppoe").put("isp_user", "alice@isp");
        MainActivity main = routerOnline(router);
        // The setup network is put on air and joined straight away, without waiting for the app's
        // join request, because this path goes through the PPPoE/static-IP button instead.
        Setup.onAir(Setup.secureSsid(router));
        Setup.joinWifi(Setup.secureSsid(router), router);
        Setup.click(main, R.id.lblPPPoEStaticIP);
        Setup.shown(main, PairingGuardianWithThisAppFragment.class, 5000);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.ll_pppoe).isShown(), 10000));
        return main;
    }

    /** A line that needs PPPoE: the WAN form, wrong then right credentials, then the pairing. */
    @Test
    public void pppoeThenPair() throws Exception {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = pppoeForm(router);

        // Next on the empty form is refused with the enter-name alert.
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        assertTrue(Setup.alertShows(Setup.string(R.string.please_enter_name)));
        ((EditText) main.findViewById(R.id.txtUserName)).setText("bob@isp");
        ((EditText) main.findViewById(R.id.txtPassword)).setText("pw");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        // proto in wan is set to "pppoe" even for the wrong user name; the failure shows only
        // afterwards, as the no-internet message.
        assertTrue(TestApp.until(() -> "pppoe".equals(router.area("wan").optString("proto")), 5000));
        // Setup.untilAdvancing is used where the screen changes after a delay, and it waits for
        // the no-internet message to show.
        assertTrue(Setup.untilAdvancing(() -> Setup.text(main, R.id.lblSubTitleMessage).equals(Setup.string(R.string.your_guardian_is_not_connected_with_internet_yet))));

        // Try again returns to the same PPPoE form, where only the user name is corrected and the
        // password is kept.
        Setup.click(main, R.id.lblTryagain);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.ll_pppoe).isShown(), 5000));
        ((EditText) main.findViewById(R.id.txtUserName)).setText("alice@isp");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        assertTrue(TestApp.until(() -> "alice@isp".equals(router.area("wan").optString("user_name")), 5000));
        // With the right user name, the line comes up and the blinking light shows. Next then
        // pairs the router in the same way as the Wi-Fi-only path.
        assertTrue(Setup.untilAdvancing(() -> main.findViewById(R.id.view_blinkin_light).isShown()));

        Setup.click(main, R.id.lblNext);
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblSubTitle).equals(Setup.string(R.string.pairing_successful)), 10000));
        assertEquals(me.email, router.owner);
    }

    /** An MTU too long to be a number gets the MTU message. */
    @Test
    public void pppoeOverlongMtu() throws Exception {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = pppoeForm(router);

        ((EditText) main.findViewById(R.id.txtUserName)).setText("alice@isp");
        ((EditText) main.findViewById(R.id.txtPassword)).setText("pw");
        ((EditText) main.findViewById(R.id.txtMTU)).setText("14920000000");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        assertTrue(Setup.alertShows(Setup.string(R.string.mtu_validation)));
    }

    /** A line with a fixed address: the static-IP form refuses addresses others use, then the WAN comes up. */
    @Test
    public void staticIpWan() throws Exception {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        // The router's WAN reports a fixed-address line, but the form still opens on PPPoE and the
        // static-IP tab has to be chosen.
        router.area("wan").put("isp", "static");
        MainActivity main = routerOnline(router);
        Setup.onAir(Setup.secureSsid(router));
        Setup.joinWifi(Setup.secureSsid(router), router);
        Setup.click(main, R.id.lblPPPoEStaticIP);
        Setup.shown(main, PairingGuardianWithThisAppFragment.class, 5000);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.ll_pppoe).isShown(), 10000));
        Setup.click(main, R.id.ll_select_staticIP);
        // This condition never holds, so the call only gives the tab switch 300 ms before fields
        // are filled in.
        TestApp.until(() -> false, 300);

        ((EditText) main.findViewById(R.id.txtWANIP)).setText("8.8.8.8");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        // The first address is refused with the message for addresses used by public servers.
        assertTrue(Setup.alertShows(Setup.string(R.string.wan_ip_add_is_used_public_server)));
        ((EditText) main.findViewById(R.id.txtWANIP)).setText("1.1.1.5");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        // The second address is refused with the message for addresses used by the router itself.
        assertTrue(Setup.alertShows(Setup.string(R.string.wan_ip_add_is_used_by_gryphon_guardain)));
        ((EditText) main.findViewById(R.id.txtWANIP)).setText("203.0.113.10");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);
        // An acceptable address moves the checks on to the next field. The subnet mask is still
        // empty, so its alert shows, which shows the fields are checked one at a time, in order.
        assertTrue(Setup.alertShows(Setup.string(R.string.please_enter_subnet_mask)));
        ((EditText) main.findViewById(R.id.txtSubnetMask)).setText("255.255.255.0");
        ((EditText) main.findViewById(R.id.txtGatewayIPaddress)).setText("203.0.113.1");
        ((EditText) main.findViewById(R.id.txtPrimaryDNS)).setText("9.9.9.9");
        Setup.click(main, R.id.lblNextPPPoEStaticIP);

        // Once every field passes, the router's WAN is switched to static with the typed address
        // and gateway, and then the line comes up.
        assertTrue(TestApp.until(() -> "static".equals(router.area("wan").optString("proto")), 5000));
        assertEquals("203.0.113.10", router.area("wan").getString("ip_address"));
        assertEquals("203.0.113.1", router.area("wan").getString("gateway"));
        assertTrue(Setup.untilAdvancing(() -> main.findViewById(R.id.view_blinkin_light).isShown()));
    }

    /** A Gryphon needs Bluetooth: the system prompt first, then its own pairing screen pairs it over its setup Wi-Fi. */
    @Test
    public void gryphonNeedsBluetooth() {
        ApiServer.Account me = Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("gryphon");
        MainActivity main = routerOnline(router);
        assertEquals(Setup.string(R.string.setup_gryphon), Setup.text(main, R.id.lblTitle));
        // Bluetooth is off when Next is clicked on the wait screen, so this router type asks the
        // system to enable it before its pairing screen opens.
        BluetoothAdapter.getDefaultAdapter().disable();
        Setup.click(main, R.id.lblNext);
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        BluetoothAdapter.getDefaultAdapter().enable();
        // The adapter is switched on before the RESULT_OK reply is delivered, so the app finds
        // Bluetooth on when it handles the result.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        Setup.shown(main, PairingGryphonWithThisAppFragment.class, 5000);
        assertEquals(Setup.string(R.string.setup_gryphon), Setup.text(main, R.id.lblTitle));
        phoneJoinsSetupWifi(router);
        // The router's setup area records that the cloud turned on its setup Wi-Fi.
        assertTrue(router.area("setup").optBoolean("secure_wifi"));
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblSubTitle).equals(Setup.string(R.string.pairing_successful)), 10000));
        assertEquals(me.email, router.owner);
        assertTrue(me.routers.contains(router.id));
    }

    /** Paired by another account meanwhile: the router says so and the app tells the user. */
    @Test
    public void alreadyPairedElsewhere() {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = routerOnline(router);
        Setup.click(main, R.id.lblNext);
        Setup.shown(main, PairingGuardianWithThisAppFragment.class, 5000);
        // After the pairing screen opens, the router is given to a second account. When the phone
        // then joins the setup Wi-Fi, the router reports another owner.
        router.owner = TestApp.account().email;
        phoneJoinsSetupWifi(router);
        Setup.shown(main, GryphonAlreadyPairedFragment.class, 10000);
        Setup.click(main, R.id.frmBackArrow);
        // Back from the already-paired screen returns to the QR screen, so a different code can be
        // scanned.
        Setup.shown(main, QrCodeSetupFragment.class, 5000);
    }
}
