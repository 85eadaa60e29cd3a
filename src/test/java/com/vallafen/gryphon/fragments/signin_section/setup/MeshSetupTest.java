/*
 * Drive the app's add-a-repeater flow under Robolectric against stub servers. The flow starts at
 * Home, goes to Settings and then the node's QR screen, and continues through the code check, the
 * wired or wireless choice, the plug-in and wait screens, the pairing screens, and the place and
 * finish screens. The static helpers each stop at one of these points and are chained:
 * meshQrScreen, then plugInStep, then nodeOnline. Tests pick up the flow at the point they need.
 * Assertions read both the UI and the stub state: Setup.server().calls for requests the app made,
 * and each router's areas for what the cloud stored. meshNode reads the base's repeater list.
 */
package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.maintabs.SettingsFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshAccountActivatedFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshPairingGryphonWithThisAppFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshPairingWiredAppFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshQrCodeSetupFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshSetupSelectFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshWaitForGryphonToPowerupFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.PluginYourNextGryphonFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.SetUpMeshNodeCompleteFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.SetupGryphonMeshNodeFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.SetupApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a mesh node (repeater) from Settings. */
@RunWith(RobolectricTestRunner.class)
public class MeshSetupTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so Setup.quiet is reached
     * even when an assertion throws.
     */
    @After
    public void quiet() {
        Setup.quiet();
    }

    /** Home, then Settings, then "Connect with repeater": the node's QR screen. */
    static HomeActivity meshQrScreen(ApiServer.Account me) {
        HomeActivity home = Setup.openHome(me);
        // The Settings tab is clicked directly on its view. Later steps use Setup.click and then
        // Setup.shown, which gives each fragment up to 5000 ms to reach the top.
        home.findViewById(R.id.lnrSettings).performClick();
        Setup.shown(home, SettingsFragment.class, 5000);
        Setup.click(home, R.id.rytConnectWithRepeater);
        Setup.shown(home, MeshQrCodeSetupFragment.class, 5000);
        return home;
    }

    /** Scans the code: the code check opens (and goes on by itself when the code passes). */
    static void scan(Activity home, String code) {
        Setup.click(home, R.id.lblScanCode);
        Setup.scanned(home, code);
        // This only checks that the QR screen has left the top. Which screen comes next is for the
        // caller to check: a passing code leads to the setup choice, while a refused one leads to
        // the message screen, as nodeCodeRefusals shows.
        assertTrue(TestApp.until(() -> !(Setup.top(home) instanceof MeshQrCodeSetupFragment), 5000));
    }

    /** From the node's code through the setup choice, wired or wireless, to the plug-in step. */
    private static HomeActivity plugInStep(ApiServer.Account me, ApiServer.Router node, boolean wired) {
        HomeActivity home = meshQrScreen(me);
        scan(home, Setup.code(node));
        Setup.shown(home, MeshSetupSelectFragment.class, 10000);
        // The boolean picks the setup button. Both choices reach the same plug-in fragment, so
        // tests tell them apart by its text or by the link the cloud records later.
        Setup.click(home, wired ? R.id.lblWiredSetup : R.id.lblWirelessSetup);
        Setup.shown(home, PluginYourNextGryphonFragment.class, 5000);
        return home;
    }

    /** From the node's code through the setup choice and the plug-in step to the node being online. */
    static HomeActivity nodeOnline(ApiServer.Account me, ApiServer.Router node, boolean wired) {
        HomeActivity home = plugInStep(me, node, wired);
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshWaitForGryphonToPowerupFragment.class, 5000);
        // The blinking-light view counts as the sign that the node is online. The 10000 ms budget
        // leaves time for the wait screen's status requests to be answered.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.rlBlinkingLight).isShown(), 10000));
        return home;
    }

    /** The node as the base's mesh lists it ({} when it is not in it). */
    static JSONObject meshNode(ApiServer.Router base, ApiServer.Router node) {
        try {
            // This returns the first entry in the base's repeater list whose router_device_id
            // equals the node's id. If the node is not listed, it falls through to the empty
            // object.
            JSONArray nodes = SetupApi.repeaters(base);
            for (int i = 0; i < nodes.length(); i++)
                if (nodes.getJSONObject(i).getString("router_device_id").equals(node.id))
                    return nodes.getJSONObject(i);
        } catch (Exception e) {
            // Checked JSON exceptions are wrapped so that meshNode can be called inside
            // TestApp.until lambdas, which cannot throw them.
            throw new RuntimeException(e);
        }
        // An empty object is returned instead of null, so optString on it gives "" and the until
        // conditions keep polling instead of failing with a NullPointerException.
        return new JSONObject();
    }

    /**
     * Settings opens the node's QR screen; the scanner's result is checked with the
     * cloud and a Gryphon node goes on to the setup choice (wired setup is supported), its code kept.
     */
    @Test
    public void scanAndCheckNodeCode() {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = meshQrScreen(me);
        scan(home, Setup.code(node));
        Setup.shown(home, MeshSetupSelectFragment.class, 10000);
        // This proves the scanned code was checked with the cloud, not only read locally. The
        // request path carries the code exactly as scanned.
        assertTrue(Setup.server().calls.contains("GET qrcode-code-plan/" + Setup.code(node)));
        // The scanned code stays in preferences for the later setup screens.
        assertEquals(Setup.code(node), ApplicationPreferences.getMeshQrCode(home));
        assertEquals(Setup.string(R.string.setup_gryphon), Setup.text(home, R.id.lblTitle));
    }

    /** The base's own code, and a code no router has, are refused. */
    @Test
    public void nodeCodeRefusals() {
        ApiServer.Account me = TestApp.account();
        HomeActivity home = meshQrScreen(me);
        // TestApp.router(me) is the account's own base, so its code is the one that must be
        // refused as a node.
        scan(home, Setup.code(TestApp.router(me)));
        Setup.shown(home, MeshAccountActivatedFragment.class, 5000);
        // The refusal text is read as soon as the screen shows.
        assertEquals(Setup.string(R.string.btBaseCodeScanned), Setup.text(home, R.id.lblPlanDetails));
        Setup.click(home, R.id.lblScanAgain);
        Setup.shown(home, MeshQrCodeSetupFragment.class, 5000);
        // A made-up code that no stub router owns.
        scan(home, "0000DEADBEEF;gryphon");
        Setup.shown(home, MeshAccountActivatedFragment.class, 5000);
        // Unlike the base-code case, this text is polled for up to 10000 ms instead of being read
        // as soon as the screen shows.
        assertTrue(TestApp.until(() -> Setup.text(home, R.id.lblPlanDetails).equals(Setup.string(R.string.invalid_qr_scanned_mesh)), 10000));
    }

    /** Wired setup shows the cable instructions; Next goes on to the wait for the node. */
    @Test
    public void wiredChoiceAndPlugIn() {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = plugInStep(me, node, true);
        // This text is shown only for the wired choice that plugInStep was given (true).
        assertEquals(Setup.string(R.string.place_your_Gryphon_repeater_next_to_the_Gryphon_base_and_attach_the_Ethernet), Setup.text(home, R.id.lblPuligInNextText));
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshWaitForGryphonToPowerupFragment.class, 5000);
    }

    /** A wireless Gryphon node needs Bluetooth: the system prompt, then the wait screen. */
    @Test
    public void plugInNeedsBluetooth() {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = plugInStep(me, node, false);
        // Bluetooth is switched off before Next, so the app has to ask the system to turn it on
        // before it can go on.
        BluetoothAdapter.getDefaultAdapter().disable();
        Setup.click(home, R.id.lblNext);
        // Robolectric records the intent passed to startActivityForResult, which lets the test
        // check that it is the system's enable-Bluetooth request.
        Intent prompt = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        BluetoothAdapter.getDefaultAdapter().enable();
        // The adapter is turned back on before the RESULT_OK reply is delivered, so the app sees
        // Bluetooth on when it handles the result and moves to the wait screen.
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        Setup.shown(home, MeshWaitForGryphonToPowerupFragment.class, 5000);
    }

    /** Leaving the wait for a node that is not online yet stops asking the cloud about it. */
    @Test
    public void leavingTheWaitStopsPolling() {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = plugInStep(me, node, true);
        // With the node marked offline, the wait screen never sees it come online, so it keeps
        // sending status requests.
        node.online = false;
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshWaitForGryphonToPowerupFragment.class, 5000);
        String status = "GET device-connection-status/" + Setup.code(node);
        // Polling is first shown to be running, so the later absence of requests means something.
        assertTrue(TestApp.until(() -> Setup.server().calls.contains(status), 10000));

        Setup.click(home, R.id.frmBackArrow);
        Setup.shown(home, PluginYourNextGryphonFragment.class, 5000);
        // This condition never holds, so the call only lets 1000 ms pass. Any request already
        // under way when the screen was left can finish before the count is taken.
        TestApp.until(() -> false, 1000);
        int before = Setup.server().calls.size();
        // In the following 12000 ms window, no status request for this code may appear. Only the
        // calls made after the count are searched.
        TestApp.until(() -> false, 12000);
        assertFalse(Setup.server().calls.subList(before, Setup.server().calls.size()).contains(status));
    }

    /** The node comes online; wired, the cloud adds it to the mesh with a good signal; Next names its place. */
    @Test
    public void wiredNodeJoins() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router base = TestApp.router(me);
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = nodeOnline(me, node, true);
        // The node reached the online state through the cloud's connection-status check for its
        // code.
        assertTrue(Setup.server().calls.contains("GET device-connection-status/" + Setup.code(node)));
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshPairingWiredAppFragment.class, 5000);

        // The success text may come only after the cloud has added the node to the mesh and read
        // its signal, hence the longer 15000 ms wait.
        assertTrue(TestApp.until(() -> Setup.text(home, R.id.lblSignalStrengthMsg).equals(Setup.string(R.string.repeater_configured_successfully)), 15000));
        assertTrue(home.findViewById(R.id.lblDone).isShown());
        // The base's repeater list records how the node joined. The wired test expects "wired"
        // here, and wirelessNodeJoins expects "wireless".
        assertEquals("wired", meshNode(base, node).getString("link"));
        Setup.click(home, R.id.lblDone);
        Setup.shown(home, SetupGryphonMeshNodeFragment.class, 5000);
    }

    /** A wired node whose first reading is not in yet is waited for, not failed; its reading then shows. */
    @Test
    public void wiredNodeWaitsForItsFirstReading() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router base = TestApp.router(me);
        ApiServer.Router node = Setup.newRouter("gryphon");
        // The node's first signal reading is set to "-1" before setup, standing for a reading that
        // has not come in yet.
        node.area("radio").put("signal_strength", "-1");
        HomeActivity home = nodeOnline(me, node, true);
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshPairingWiredAppFragment.class, 5000);

        // The test first waits until the base's mesh entry carries the "-1" reading, so the screen
        // has had a not-yet-ready reading to handle.
        assertTrue(TestApp.until(() -> "-1".equals(meshNode(base, node).optString("signal_strength")), 10000));
        // Three more seconds pass, then the failure message must not be showing. A "-1" reading is
        // waited on, not treated as a failed configuration.
        TestApp.until(() -> false, 3000);
        assertNotEquals(Setup.string(R.string.configuration_failed_please_restart_repeater_and_try_again), Setup.text(home, R.id.lblError));
        // This gives the node's mesh entry a real reading of 40. The success text must then appear
        // within 20000 ms.
        meshNode(base, node).put("signal_strength", "40");
        assertTrue(TestApp.until(() -> Setup.text(home, R.id.lblSignalStrengthMsg).equals(Setup.string(R.string.repeater_configured_successfully)), 20000));
    }

    /** A wireless Gryphon node: Bluetooth on, then its pairing screen asks the cloud to open the node's setup Wi-Fi. */
    @Test
    public void wirelessGryphonNeedsBluetooth() {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = nodeOnline(me, node, false);
        // This follows the same Bluetooth prompt as plugInNeedsBluetooth, but on the Next after
        // the wait screen, for a wireless node that is already online.
        BluetoothAdapter.getDefaultAdapter().disable();
        Setup.click(home, R.id.lblNext);
        Intent prompt = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        Setup.shown(home, MeshPairingGryphonWithThisAppFragment.class, 10000);
        assertEquals(Setup.string(R.string.setup_gryphon), Setup.text(home, R.id.lblTitle));
        // The node's setup area records the cloud's request to turn on its setup Wi-Fi.
        assertTrue(TestApp.until(() -> node.area("setup").optBoolean("secure_wifi"), 10000));
    }

    /** Over the node's setup Wi-Fi the app hands it the base's networks; it joins the mesh and the signal is shown. */
    @Test
    public void wirelessNodeJoins() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router base = TestApp.router(me);
        ApiServer.Router node = Setup.newRouter("gryphon");
        HomeActivity home = nodeOnline(me, node, false);
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, MeshPairingGryphonWithThisAppFragment.class, 10000);
        assertTrue(TestApp.until(() -> node.area("setup").optBoolean("secure_wifi"), 10000));
        // The node's setup network is put on air only after the cloud asked for it. The app's
        // request to join is then awaited, and only after that does the phone join.
        Setup.onAir(Setup.secureSsid(node));
        TestApp.until(() -> false, 300);
        Setup.idle(10);
        assertTrue(TestApp.until(Setup::joinRequested, 10000));
        Setup.joinWifi(Setup.secureSsid(node), node);
        Setup.idle(15);

        assertTrue(TestApp.until(() -> Setup.text(home, R.id.lblSignalStrengthMsg).equals(Setup.string(R.string.connection_signal_to_main_gryphon_is_good)), 15000));
        assertTrue(home.findViewById(R.id.lblDone).isShown());
        // The node's mesh config must carry the same SSID as the base's primary network, which
        // shows the base's networks were handed to the node.
        String primary = base.area("wifi").getJSONObject("wifi_settings").getJSONObject("primary-network").getString("ssid");
        assertEquals(primary, node.area("mesh").getJSONObject("config").getString("ssid"));
        assertEquals("wireless", meshNode(base, node).getString("link"));
        Setup.click(home, R.id.lblDone);
        Setup.shown(home, SetupGryphonMeshNodeFragment.class, 5000);
    }

    /** The node's place after it joined, as the pairing screens open it. */
    static HomeActivity placeScreen(ApiServer.Account me, ApiServer.Router node) {
        // The place screen is opened directly with the arguments the pairing screens would pass
        // it, so the place tests skip the whole join flow. The QR screen underneath only provides
        // a HomeActivity in the Settings path.
        HomeActivity home = meshQrScreen(me);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("signal_strength", "40");
        args.putString("mac_id", node.id);
        args.putString("setup_type", "wired");
        args.putString("repeaterType", "gryphon");
        SetupGryphonMeshNodeFragment place = new SetupGryphonMeshNodeFragment();
        place.setArguments(args);
        // The place fragment replaces whatever is in frmRoot and is tagged with its class name,
        // the same way the flow's own navigation would leave it on top.
        home.getFragmentManager().beginTransaction().replace(R.id.frmRoot, place, "SetupGryphonMeshNodeFragment").commit();
        Setup.shown(home, SetupGryphonMeshNodeFragment.class, 5000);
        return home;
    }

    /**
     * This clicks the location row whose lblDeviceName text equals the given location, through its
     * frmBg view, then lets 200 ms pass. If no row matches, it throws an AssertionError naming the
     * location, so a renamed or missing entry fails the test at this step.
     */
    static void pick(Activity home, String location) {
        ViewGroup rows = home.findViewById(R.id.llLocations);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lblDeviceName)).getText().toString().equals(location)) {
                row.findViewById(R.id.frmBg).performClick();
                TestApp.until(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no location " + location);
    }

    /** The node's place is chosen ("Other" with a name), stored on the cloud; Done goes Home. */
    @Test
    public void placeAndFinish() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router base = TestApp.router(me);
        ApiServer.Router node = Setup.newRouter("gryphon");
        // The base's mesh gets an entry for the node with an empty location, so the cloud has a
        // repeater record to update once the place is chosen.
        base.area("mesh").put("repeaters", new JSONArray().put(new JSONObject().put("router_device_id", node.id).put("location", "")));
        HomeActivity home = placeScreen(me, node);
        pick(home, "Other");
        ((EditText) home.findViewById(R.id.txtOthers)).setText("  Attic ");
        Setup.click(home, R.id.lblNext);
        Setup.shown(home, SetUpMeshNodeCompleteFragment.class, 5000);

        assertTrue(TestApp.until(() -> "Attic".equals(meshNode(base, node).optString("location")), 10000));
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblDoneWithMySetup).isShown(), 10000));
        // On the complete screen, the app asks the cloud to compare versions for the base. Only
        // the start of the request is matched.
        assertTrue(Setup.server().calls.stream().anyMatch(c -> c.startsWith("GET compare-version/" + base.id)));
        Setup.click(home, R.id.lblDoneWithMySetup);
        // Done starts an activity instead of swapping a fragment, so the test waits until
        // Robolectric has recorded a started activity before it reads which one.
        assertTrue(TestApp.until(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A listed place goes straight on. */
    @Test
    public void listedPlace() throws Exception {
        ApiServer.Account me = TestApp.account();
        ApiServer.Router base = TestApp.router(me);
        ApiServer.Router node = Setup.newRouter("gryphon");
        base.area("mesh").put("repeaters", new JSONArray().put(new JSONObject().put("router_device_id", node.id).put("location", "")));
        HomeActivity home = placeScreen(me, node);
        // A listed place needs no Next click: picking the row alone moves to the complete screen
        // and stores the name.
        pick(home, "Kitchen");
        Setup.shown(home, SetUpMeshNodeCompleteFragment.class, 5000);
        assertTrue(TestApp.until(() -> "Kitchen".equals(meshNode(base, node).optString("location")), 10000));
    }
}
