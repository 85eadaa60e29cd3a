/*
 * Drives the dashboard's Network tab against the stub API server, checking both what the screen
 * shows and what the stub router ends up holding. Each test first shapes the stub account (client
 * devices, mesh repeaters, notifications, feature flags, firmware) and then opens the tab through
 * network, which waits for the cached feature list and the base node before any tap. Steps then go
 * through Home's helpers: views are found by their visible text, rows are reached by walking up to
 * their frmBg container, and dialogs are matched by text and tapped by id. The activity lives in
 * the static Home.controller, so close runs after every test to end it.
 */
package com.vallafen.gryphon.fragments.maintabs.dashboard;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.maintabs.NetworkFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.AnomalyDetectionListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.ChannelSelectionFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.DevicePrioritizeMultipleFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.GryphonBaseEditFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.MeshPreferenceFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.NhDeviceListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.OpenPortsFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.OpenPortsListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.PortScanDetectionListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.PrioritizeFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.RepeaterLocationEditFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.WeakPswDetectionListFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.NotificationsApi;
import com.vallafen.gryphon.stub.SetupApi;
import com.vallafen.gryphon.stub.ShellApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activity on the JVM with shadowed platform classes, so the test can drive
 * the main looper and read shown dialogs directly.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * MAC of the first mesh repeater; it serves as the repeater's router_device_id and as its key
     * in the server's router map.
     */
    static final String REPEATER = "bb:00:00:00:00:01";
    /**
     * MAC of a second repeater, added only by the connection-preference test so there is another
     * node to choose.
     */
    static final String OFFICE = "bb:00:00:00:00:02";

    /**
     * Runs after each test, including a failed one, so a live activity and its timers do not carry
     * into the next test.
     */
    @After
    public void close() {
        Home.close();
    }

    /** Opens the Network tab once the feature list the tab reads is cached. */
    static HomeActivity network(ApiServer.Account account) {
        // Home.open signs in, builds the activity and waits for the dashboard's home tab, so the
        // tab bar exists before it is tapped.
        HomeActivity home = Home.open(account);
        // The router id is part of the cache key built on the next line.
        String id = TestApp.router(account).id;
        // The key is the server URL, then the feature_list path, then the router id with no slash
        // between them; a null row means the list has not been fetched and cached yet.
        assertTrue(TestApp.until(() -> Home.cached(Home.string(R.string.API_SERVER_URL) + Home.string(R.string.feature_list) + id) != null, 10000));
        // lnrNetwork is the Network entry in the tab bar; the tap swaps NetworkFragment into
        // frmRoot.
        home.findViewById(R.id.lnrNetwork).performClick();
        assertTrue(Home.shows(home, NetworkFragment.class));
        // The base node is the first row the mesh list shows, so waiting for it means the mesh
        // data has arrived; later lookups by node name would otherwise find nothing.
        assertTrue(TestApp.until(() -> node(home, Home.string(R.string.gryphon_base)) != null, 10000));
        return home;
    }

    /** A repeater in the router's mesh, in its kitchen, linked with the given signal. */
    static void repeater(ApiServer.Account account, String signal) throws Exception {
        // Holds the server's lock, as Home.device does, so other code that locks the server sees
        // the new router and its repeater entry together or not at all.
        synchronized (TestApp.server()) {
            // Registers the repeater as a router of its own, which lets a later test take it
            // offline through the server's router map.
            TestApp.server().newRouter(REPEATER, account);
            // The entry reports device_count "0" and an empty devices array; the devices the tab
            // counts for a node come from clients whose connected_to names it, as the first test
            // shows.
            SetupApi.repeaters(TestApp.router(account)).put(new JSONObject().put("router_device_id", REPEATER)
                    .put("host_name", "Gryphon").put("location", "Kitchen").put("device_count", "0").put("devices", new JSONArray())
                    .put("signal_strength", signal).put("hardware_type", "gryphon").put("version", "2.006.000"));
        }
    }

    /** The node row (or a view in it) showing the given name. */
    static View node(HomeActivity home, String name) {
        // laidOut lays the recycler out on a tall screen first, so rows below the placeholder
        // layout's edge exist; find then returns the first visible text containing the name, so a
        // name that sits inside another would match that one too.
        return Home.find(Home.laidOut(home.findViewById(R.id.rvConnectedDevices)), name);
    }

    /**
     * Climbs from a view found by text to its row, whose root has the id frmBg; row clicks are
     * handled there, not on the inner label.
     */
    static View row(View inRow) {
        View v = inRow;
        // The view must sit inside a frmBg; otherwise the walk runs past the top of the view tree
        // and the cast or the next getId fails.
        while (v.getId() != R.id.frmBg)
            v = (View) v.getParent();
        return v;
    }

    /** The Network tab shows the line, the mesh with its devices and the security warnings. */
    @Test
    public void networkTabShowsStatusMeshAndWarnings() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Phone has no connected_to, so it counts under the base node.
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        // Speaker names the repeater in connected_to, so it counts under the Kitchen node instead
        // of the base.
        Home.device(account, "aa:00:00:00:00:02", "Speaker", "Iot", "connected_to", REPEATER);
        // Signal "25" is what the signal-icon test later reads back as the RSSI.
        repeater(account, "25");
        // A status 0 open-ports notification for the Speaker is what makes the open-ports line
        // show its warning text and arrow further down.
        NotificationsApi.notify(TestApp.server(), TestApp.router(account), "open_ports_notification", new JSONObject()
                .put("mac", "aa:00:00:00:00:02").put("deviceName", "Speaker").put("ip", "192.168.0.30").put("status", 0)
                .put("ports", new JSONArray().put(new JSONObject().put("port", "23").put("serviceName", "telnet"))));
        // All stub data is set before the tab opens, so its first fetch already holds the devices,
        // the repeater and the warning.
        HomeActivity home = network(account);

        assertEquals(Home.string(R.string.online), Home.text(home, R.id.lblConnectionStatus));
        View base = row(node(home, Home.string(R.string.gryphon_base)));
        // One device under the base: Phone.
        assertEquals("1", ((android.widget.TextView) base.findViewById(R.id.lblDevicesCount)).getText().toString());
        View kitchen = row(node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)"));
        // One device under the Kitchen repeater: Speaker, even though the repeater entry itself
        // says device_count "0".
        assertEquals("1", ((android.widget.TextView) kitchen.findViewById(R.id.lblDevicesCount)).getText().toString());
        // The warnings load after the mesh, so this line waits for the label instead of reading it
        // at once.
        assertTrue(TestApp.until(() -> Home.string(R.string.open_ports).equals(Home.text(home, R.id.lblOpenPorts)), 10000));
        // No port-scan notification was sent, so that line keeps its plain title.
        assertEquals(Home.string(R.string.port_scan), Home.text(home, R.id.lblPortScanDetection));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblArrowOpenPort).getVisibility());
        // The SQM switch carries its state in its tag; "not_selected" is the off state, waited for
        // because the SQM settings arrive on their own fetch.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgSqmEnable).getTag()), 10000));
        // No speed_test area was filled in, so the last-test line falls back to the no-data text.
        assertEquals(Home.string(R.string.no_speed_test_data_available), Home.text(home, R.id.lblLastSeenTimeValue));

        // the router drops off: the tab shows the Offline label, and fetching the warnings again
        // (as a warning's push has it do) leaves the label shown
        TestApp.router(account).online = false;
        // Leaving for the home tab and coming back makes the Network tab load again, now against
        // the offline router.
        home.findViewById(R.id.lnrHome).performClick();
        // Lets the work started by the tab switch finish before switching back.
        TestApp.settle();
        home.findViewById(R.id.lnrNetwork).performClick();
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblOffline).getVisibility() == View.VISIBLE, 10000));
        TestApp.settle();
        // The broadcast's action is the string "SecurityWarningsReceiver"; the tab fetches its
        // warnings again on it, and the assertion after settling checks that this refetch does not
        // hide the Offline label.
        home.sendBroadcast(new Intent("SecurityWarningsReceiver"));
        TestApp.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblOffline).getVisibility());
    }

    /** The refresh icon fetches the mesh again and shows a repeater that joined since. */
    @Test
    public void refreshShowsNewRepeater() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = network(account);
        // Before the repeater exists, no Kitchen node is listed; the test relies on this to show
        // the refresh is what brings it.
        assertEquals(null, node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)"));

        // The repeater is added after the tab has loaded, so only a new fetch can show it.
        repeater(account, "25");
        home.findViewById(R.id.imgRefresh).performClick();

        assertTrue(TestApp.until(() -> node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)") != null, 10000));
        // Unlike the feature-list key, this one puts "/" between the network data path and the
        // router id; the cached response must now name the repeater's MAC.
        String cached = Home.cached(Home.string(R.string.API_SERVER_URL) + Home.string(R.string.network_data_api) + "/" + TestApp.router(account).id);
        assertTrue(cached.contains(REPEATER));
    }

    /** "Test now" asks the router for a speed test; two minutes later its result shows. */
    @Test
    public void speedTestResultShowsAfterTwoMinutes() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The result the stub hands back once the test has run: download 48.25 and upload 9.7.
        TestApp.router(account).area("speed_test").put("link_download", "48.25").put("link_upload", "9.7");
        HomeActivity home = network(account);

        home.findViewById(R.id.lblTestNow).performClick();
        // The router records a speed_test_id when the request reaches it, so this waits for the
        // request and not for any screen change.
        assertTrue(TestApp.until(() -> TestApp.router(account).area("speed_test").has("speed_test_id"), 10000));
        // While a test runs the button is disabled and the note below it is shown.
        assertFalse(home.findViewById(R.id.lblTestNow).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblSpeedTestNowAllowed).getVisibility());
        // A second tap while the first test runs changes the note to say the test could not be
        // performed.
        home.findViewById(R.id.lblTestNow).performClick();
        assertEquals(Home.string(R.string.speed_test_could_not_be_performed), Home.text(home, R.id.lblSpeedTestNowAllowed));

        // The condition is never true, so this returns false after waiting out the whole 500
        // limit; it works only as a pause, letting pending work finish before the clock is moved.
        TestApp.until(() -> false, 500);
        // Advances the main looper's clock by two minutes, running every task posted with a delay
        // inside that span, which is when the app asks for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(TestApp.until(() -> "48.25".equals(Home.text(home, R.id.lblDownloadSpeedValue)), 10000));
        // The upload of 9.7 shows as "10", so the upload value reaches the screen rounded, while
        // the download keeps its two decimals.
        assertEquals("10", Home.text(home, R.id.lblUploadSpeedValue));
        // Once the result shows, the note under the button goes away.
        assertEquals(View.GONE, home.findViewById(R.id.lblSpeedTestNowAllowed).getVisibility());
    }

    /** "Restart network", confirmed, restarts every node and tells the router's answer. */
    @Test
    public void restartNetworkAfterConfirmation() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = network(account);

        home.findViewById(R.id.lblRestartNetwork).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.restart_network_confirmation_popup)));
        // Nothing is restarted before the confirmation, so the reboot seen after the OK tap comes
        // from that tap.
        assertFalse(TestApp.router(account).area("reboots").has("all"));
        Home.tapInDialog(R.id.lblOK);

        // This text is matched as a literal, not as a string resource.
        assertTrue(Home.dialogShows("Your network is restarting"));
        // "all" is the reboot key for a whole-network restart; the base restart in another test
        // lands on the same key.
        assertTrue(TestApp.router(account).area("reboots").has("all"));
    }

    /** The SQM switch, confirmed, turns smart queue management on and back off. */
    @Test
    public void sqmSwitchTurnsOnAndOff() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = network(account);
        // Waits for the fetched SQM state first; a tap before it arrives would start from the
        // wrong state.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgSqmEnable).getTag()), 10000));

        home.findViewById(R.id.imgSqmEnable).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.sqm_do_you_want_to_enable)));
        Home.tapInDialog(R.id.lblOK);
        // The success dialog shows only after the router has taken the change, so the router check
        // below needs no wait of its own.
        assertTrue(Home.dialogShows(Home.string(R.string.sqm_mode_enabled_successfully)));
        assertTrue(TestApp.router(account).area("sqm").optBoolean("enabled"));
        // The switch's tag flips to "selected" once SQM is on.
        assertEquals("selected", home.findViewById(R.id.imgSqmEnable).getTag());
        // Closes the success dialog; otherwise it would still be showing and the next dialog check
        // could match old text.
        Home.tapInDialog(R.id.lblOK);

        home.findViewById(R.id.imgSqmEnable).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.sqm_do_you_want_to_disable)));
        Home.tapInDialog(R.id.lblOK);
        assertTrue(Home.dialogShows(Home.string(R.string.sqm_mode_disabled_successfully)));
        assertFalse(TestApp.router(account).area("sqm").optBoolean("enabled"));
        // The cached SQM settings are updated as well as the router, so the off state holds
        // without a fresh fetch.
        assertTrue(Home.cached(Home.string(R.string.API_SERVER_URL) + Home.string(R.string.sqm_settings) + "/" + TestApp.router(account).id)
                .contains("\"enabled\":false"));
    }

    /** A node's row lists its devices by network; a node without devices says so. */
    @Test
    public void nodeRowListsItsDevices() throws Exception {
        ApiServer.Account account = TestApp.account();
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        // An Unmanaged device with is_home "1" is the one listed under the guest network in the
        // check below.
        Home.device(account, "aa:00:00:00:00:02", "Visitor", "Unmanaged", "is_home", "1");
        repeater(account, "25");
        HomeActivity home = network(account);

        // The Kitchen repeater has no client naming it in connected_to, so its row gets the
        // no-devices dialog.
        row(node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)")).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.no_devices_connected)));
        // With no devices, the tap shows only the dialog and the tab stays on NetworkFragment.
        assertTrue(Home.shown(home) instanceof NetworkFragment);
        Home.tapInDialog(R.id.lblOK);

        // The base row, which has both clients, opens the device list screen instead.
        row(node(home, Home.string(R.string.gryphon_base))).performClick();
        assertTrue(Home.shows(home, NhDeviceListFragment.class));
        // The list fills in after its fetch, so this waits for a name before the order checks.
        assertTrue(TestApp.until(() -> Home.texts(Home.shown(home).getView()).contains("Phone"), 10000));
        // Home.texts joins the shown texts in view order, one per line, so index comparisons tell
        // the on-screen order.
        String shown = Home.texts(Home.shown(home).getView());
        // Each check passes the whole text as its message, so a failure prints what was shown;
        // taken together they require primary heading, Phone, guest heading, Visitor, in that
        // order.
        assertTrue(shown, shown.indexOf(Home.string(R.string.primary_network)) < shown.indexOf("Phone"));
        assertTrue(shown, shown.indexOf(Home.string(R.string.guest_network)) < shown.indexOf("Visitor"));
        assertTrue(shown, shown.indexOf("Phone") < shown.indexOf(Home.string(R.string.guest_network)));
    }

    /** A repeater's signal icon tells the signal the router measured for it. */
    @Test
    public void signalIconTellsRssi() throws Exception {
        ApiServer.Account account = TestApp.account();
        repeater(account, "25");
        HomeActivity home = network(account);

        // The icon sits inside the repeater's row, so row gives the view to search for it.
        row(node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)")).findViewById(R.id.imgSignalStrength).performClick();

        // The dialog joins the rssi label, ": " and the signal_strength the router reported, here
        // "25".
        assertTrue(Home.dialogShows(Home.string(R.string.rssi) + ": 25"));
    }

    /**
     * A repeater's name opens its screen: a new location is saved on the router and the
     * repeater restarts on request; an unreachable repeater is reported.
     */
    @Test
    public void repeaterLocationAndRestart() throws Exception {
        ApiServer.Account account = TestApp.account();
        repeater(account, "25");
        HomeActivity home = network(account);

        // The tap goes to the name text itself, not to the row, which is what opens the repeater's
        // own screen.
        node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)").performClick();
        assertTrue(Home.shows(home, RepeaterLocationEditFragment.class));
        // Kept so the next wait can tell when a different screen has replaced it.
        RepeaterLocationEditFragment details = (RepeaterLocationEditFragment) Home.shown(home);
        assertEquals("Kitchen", Home.text(home, R.id.lblLocationName));
        // Tapping the location name opens a separate screen listing the locations to choose from.
        home.findViewById(R.id.lblLocationName).performClick();
        assertTrue(TestApp.until(() -> Home.shown(home) != details, 10000));
        // Picking Bedroom saves it at once; there is no Save step on this screen.
        row(Home.find(home.findViewById(R.id.llLocations), "Bedroom")).performClick();

        assertTrue(Home.dialogShows(Home.string(R.string.repeater_location_changed_successfully)));
        // The repeater is the only entry in the router's repeater list, so index 0 is it.
        assertEquals("Bedroom", SetupApi.repeaters(TestApp.router(account)).getJSONObject(0).getString("location"));
        // After the save the app returns to the repeater's screen, which must now show the new
        // name.
        assertTrue(TestApp.until(() -> Home.shown(home) instanceof RepeaterLocationEditFragment
                && "Bedroom".equals(Home.text(home, R.id.lblLocationName)), 10000));
        Home.tapInDialog(R.id.lblOK);

        home.findViewById(R.id.lblRestartRepeater).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.are_you_sure_you_want_to_restart_this_repeater)));
        Home.tapInDialog(R.id.lblOK);
        assertTrue(Home.dialogShows("The repeater is restarting"));
        // A single repeater restart is recorded under that repeater's MAC, not under "all".
        assertTrue(TestApp.router(account).area("reboots").has(REPEATER));
        Home.tapInDialog(R.id.lblOK);

        // The repeater is a router in the server's map, keyed by its MAC, so taking it offline
        // there makes its restart fail.
        TestApp.server().routers.get(REPEATER).online = false;
        home.findViewById(R.id.lblRestartRepeater).performClick();
        // No text check before the OK tap; the confirmation dialog is assumed to be showing.
        Home.tapInDialog(R.id.lblOK);
        assertTrue(Home.dialogShows("device not reachable"));
    }

    /** A repeater set to connect always to another node keeps that preference on the router. */
    @Test
    public void repeaterConnectionPreference() throws Exception {
        ApiServer.Account account = TestApp.account();
        repeater(account, "25");
        synchronized (TestApp.server()) {
            // The Office node is built like the Kitchen one but without hardware_type or version.
            TestApp.server().newRouter(OFFICE, account);
            SetupApi.repeaters(TestApp.router(account)).put(new JSONObject().put("router_device_id", OFFICE)
                    .put("host_name", "Gryphon").put("location", "Office").put("device_count", "0").put("devices", new JSONArray())
                    .put("signal_strength", "30"));
        }
        HomeActivity home = network(account);

        node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)").performClick();
        assertTrue(Home.shows(home, RepeaterLocationEditFragment.class));
        // The preference starts as auto, and the node the repeater links to shows as the base.
        assertTrue(TestApp.until(() -> Home.string(R.string.auto).equals(Home.text(home, R.id.lblConnectPreferenceName)), 10000));
        assertEquals(Home.string(R.string.gryphon_base), Home.text(home, R.id.lblConnectToName));
        home.findViewById(R.id.lblConnectPreferenceName).performClick();
        assertTrue(Home.shows(home, MeshPreferenceFragment.class));
        assertTrue(TestApp.until(() -> Home.find(home.findViewById(R.id.llRepatersList), "(Office)") != null, 10000));
        // The repeater being edited is not offered as a node to connect to, only the other
        // repeater.
        assertEquals(null, Home.find(home.findViewById(R.id.llRepatersList), "(Kitchen)"));

        row(Home.find(home.findViewById(R.id.llRepatersList), "(Office)")).performClick();
        // Runs what the row tap posted to the main looper, so the selection is in place before
        // Save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lblSave).performClick();

        assertTrue(Home.dialogShows("Preference saved"));
        JSONObject kept = TestApp.router(account).area("preference").getJSONObject(REPEATER);
        // The router keeps preference 2 and the chosen node's MAC in to_mac under the edited
        // repeater's MAC.
        assertEquals(2, kept.getInt("preference"));
        assertEquals(OFFICE, kept.getString("to_mac"));
    }

    /** Save with the preference left as it came sends nothing to the router. */
    @Test
    public void unchangedConnectionPreferenceIsNotSent() throws Exception {
        ApiServer.Account account = TestApp.account();
        repeater(account, "25");
        HomeActivity home = network(account);

        node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)").performClick();
        assertTrue(Home.shows(home, RepeaterLocationEditFragment.class));
        assertTrue(TestApp.until(() -> Home.string(R.string.auto).equals(Home.text(home, R.id.lblConnectPreferenceName)), 10000));
        home.findViewById(R.id.lblConnectPreferenceName).performClick();
        assertTrue(Home.shows(home, MeshPreferenceFragment.class));
        // The server logs each request in calls; the count taken here marks where this test's Save
        // starts.
        int before = TestApp.server().calls.size();
        home.findViewById(R.id.lblSave).performClick();
        TestApp.settle();

        // Only the requests made after the Save tap are checked, so earlier PUTs cannot affect the
        // result.
        String calls = TestApp.server().calls.subList(before, TestApp.server().calls.size()).toString();
        assertFalse(calls, calls.contains("PUT " + Home.string(R.string.router_connection_preference)));
        // With nothing sent, the app stays on the preference screen.
        assertTrue(Home.shown(home) instanceof MeshPreferenceFragment);
    }

    /**
     * With 2.4 GHz channel selection on, the base's name opens its screen; a channel
     * chosen there is saved on the router (an unchanged one is refused), and the base restarts
     * on request.
     */
    @Test
    public void baseChannelAndRestart() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Turns on the 2.4 GHz channel-selection feature in the router's feature list before the
        // tab reads it; the base's screen shows the channel line with it on.
        ShellApi.features(TestApp.router(account)).put("2.4_channel_selection", new JSONObject().put("enabled", true).put("api_version", "v1"));
        HomeActivity home = network(account);

        node(home, Home.string(R.string.gryphon_base)).performClick();
        assertTrue(Home.shows(home, GryphonBaseEditFragment.class));
        // Channel selection starts at "Auto".
        assertTrue(TestApp.until(() -> "Auto".equals(Home.text(home, R.id.lbl_channel_selection)), 10000));

        home.findViewById(R.id.view_2_4_channel).performClick();
        assertTrue(Home.shows(home, ChannelSelectionFragment.class));
        // The channel list loads after its screen opens; "11" being listed means its rows exist.
        assertTrue(TestApp.until(() -> Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "11") != null, 10000));
        // Saving before any pick is refused with the no-change dialog.
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.no_chnages_applied)));
        Home.tapInDialog(R.id.lblOK);
        // find matches the first visible text containing "6", and the row around it is tapped to
        // pick that channel.
        row(Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "6")).performClick();
        // Lets the pick's posted work run before Save reads the selection.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lblSave).performClick();

        // The saving label changes to the applying text once the save has started.
        assertTrue(TestApp.until(() -> Home.string(R.string.applying_channel_settings).equals(Home.text(home, R.id.lblSavingSettings)), 10000));
        // The channel settings are stored per router id; the 2.4 GHz band sits under the key
        // "2.4GH".
        JSONObject channels = TestApp.router(account).area("channels").getJSONObject(TestApp.router(account).id);
        assertEquals("6", channels.getJSONObject("2.4GH").getString("current_channel"));

        // Pops the channel screen off the back stack at once to return to the base's screen for
        // its restart button.
        home.getFragmentManager().popBackStackImmediate();
        assertTrue(Home.shows(home, GryphonBaseEditFragment.class));
        home.findViewById(R.id.lblRestartBase).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.are_you_sure_you_want_to_restart_Gryphon_base)));
        Home.tapInDialog(R.id.lblOK);
        assertTrue(Home.dialogShows("Your network is restarting"));
        // Restarting the base records the same "all" reboot as restarting the whole network.
        assertTrue(TestApp.router(account).area("reboots").has("all"));
    }

    /** With single-device priority, the chosen device is prioritized on the router. */
    @Test
    public void prioritizeOneDevice() throws Exception {
        ApiServer.Account account = TestApp.account();
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        Home.device(account, "aa:00:00:00:00:02", "Console", "Entertainment");
        // With multiple priority turned off, the arrow opens the single-device screen instead of
        // the multi-select one used in the next test.
        ShellApi.features(TestApp.router(account)).put("priority_devices_multiple", new JSONObject().put("enabled", false).put("api_version", "v1"));
        HomeActivity home = network(account);

        home.findViewById(R.id.frmPrioritizedArrow).performClick();
        assertTrue(Home.shows(home, PrioritizeFragment.class));
        assertTrue(TestApp.until(() -> Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "Console") != null, 10000));
        // Before a choice, the list holds a row saying no device is prioritized; rvDevices was
        // laid out by the wait above, so its rows exist.
        assertNotNull(Home.find(home.findViewById(R.id.rvDevices), "No device prioritized"));
        row(Home.find(home.findViewById(R.id.rvDevices), "Console")).performClick();

        // Choosing a device saves and returns to the Network tab with no Save tap or dialog.
        assertTrue(Home.shows(home, NetworkFragment.class));
        JSONObject qos = TestApp.router(account).area("qos");
        assertEquals("aa:00:00:00:00:02", qos.getString("device_id"));
        assertTrue(qos.getBoolean("enabled"));
        // The cached network data is updated too, so the new priority device shows without a fresh
        // fetch.
        assertTrue(Home.cached(Home.string(R.string.API_SERVER_URL) + Home.string(R.string.network_data_api) + "/" + TestApp.router(account).id)
                .contains("\"priority_device\":{\"device_id\":\"aa:00:00:00:00:02\""));
    }

    /** Several devices are prioritized at once; saving with no change is refused. */
    @Test
    public void prioritizeSeveralDevices() throws Exception {
        ApiServer.Account account = TestApp.account();
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        Home.device(account, "aa:00:00:00:00:02", "Console", "Entertainment");
        // Three devices, of which two are chosen below, so the router check can show the unchosen
        // one is left out.
        Home.device(account, "aa:00:00:00:00:03", "Laptop", "Managed");
        HomeActivity home = network(account);

        home.findViewById(R.id.frmPrioritizedArrow).performClick();
        // This account does not turn multiple priority off, and the arrow opens the multi-select
        // screen.
        assertTrue(Home.shows(home, DevicePrioritizeMultipleFragment.class));
        assertTrue(TestApp.until(() -> Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "Console") != null, 10000));
        // Saving before any choice is refused with the no-change dialog.
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.no_chnages_applied)));
        Home.tapInDialog(R.id.lblOK);

        row(Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "Console")).performClick();
        // Each selection posts work to the main looper, so it is run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        row(Home.find(Home.laidOut(home.findViewById(R.id.rvDevices)), "Laptop")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lblSave).performClick();

        assertTrue(Home.dialogShows(Home.string(R.string.device_priority_successful)));
        String kept = TestApp.router(account).area("qos").getJSONArray("multiple").toString();
        // The router's list must hold Console and Laptop and not Phone.
        assertTrue(kept, kept.contains("aa:00:00:00:00:02") && kept.contains("aa:00:00:00:00:03") && !kept.contains("aa:00:00:00:00:01"));
    }

    /** The IoT port-safety screen lists the IoT devices with open ports, and a device its ports. */
    @Test
    public void iotPortSafetyShowsOpenPorts() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The Camera reports telnet on port 23 as open; that port is what its details screen must
        // show.
        Home.device(account, "aa:00:00:00:00:05", "Camera", "Iot", "open_ports",
                new JSONArray().put(new JSONObject().put("name", "telnet").put("port", "23")));
        // The Bulb is an IoT device with no open ports, so the port-safety list must leave it out.
        Home.device(account, "aa:00:00:00:00:06", "Bulb", "Iot");
        // The security-warnings feature is turned off for this account before the tab opens.
        ShellApi.features(TestApp.router(account)).put("security_warnings", new JSONObject().put("enabled", false).put("api_version", "v1"));
        HomeActivity home = network(account);
        // The IoT line shows the alerts text once the tab has found an IoT device with open ports.
        assertTrue(TestApp.until(() -> Home.string(R.string.alerts_present).equals(Home.text(home, R.id.lblIotPortSafety)), 10000));

        home.findViewById(R.id.lblIotPortSafety).performClick();
        assertTrue(Home.shows(home, IotPortSafetyFragment.class));
        View list = home.findViewById(R.id.rvIotPortSafetyDevices);
        assertTrue(TestApp.until(() -> Home.find(Home.laidOut(list), "Camera") != null, 10000));
        // The list was laid out by the wait above and is not laid out again, so the absence of
        // Bulb is checked on rows that exist.
        assertEquals(null, Home.find(list, "Bulb"));
        row(Home.find(list, "Camera")).performClick();

        assertTrue(Home.shows(home, OpenPortsFragment.class));
        // The details screen is laid out before its texts are read so its rows exist; "23" is the
        // Camera's open port.
        assertTrue(TestApp.until(() -> Home.texts(Home.laidOut(Home.shown(home).getView())).contains("23"), 10000));
    }

    /**
     * Each security-warning row lists its warnings; "Delete all", confirmed, clears
     * that list on the router.
     */
    @Test
    public void warningListsAreClearedOnTheRouter() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Four notifications, one per warning list, each for its own MAC so every list can be told
        // apart by it.
        NotificationsApi.notify(TestApp.server(), router, "open_ports_notification", new JSONObject().put("mac", "aa:00:00:00:00:07")
                .put("deviceName", "Speaker").put("ip", "192.168.0.30").put("status", 0)
                .put("ports", new JSONArray().put(new JSONObject().put("port", "23").put("serviceName", "telnet"))));
        NotificationsApi.notify(TestApp.server(), router, "port_scanning_detection_notification", new JSONObject()
                .put("mac", "aa:00:00:00:00:08").put("device_name", "Scanner").put("ipAddress", "192.168.0.31").put("status", 0));
        NotificationsApi.notify(TestApp.server(), router, "anomaly_detection_notification", new JSONObject()
                .put("mac", "aa:00:00:00:00:09").put("ip_address", "192.168.0.32").put("anomaly_type", "dns_tunnel").put("status", 0));
        NotificationsApi.notify(TestApp.server(), router, "device_penetratation_details", new JSONObject().put("mac", "aa:00:00:00:00:0a")
                .put("device_name", "Storage").put("service_name", "ssh").put("ip_address", "192.168.0.33")
                .put("device_password", "admin").put("port", "22").put("status", 0));
        // All four notifications are on the router before the tab opens and fetches them.
        HomeActivity home = network(account);
        // Each row holds, in order, the warning line's id, the list screen it opens, its
        // delete-all button, the string shown after success, the router's notification type and
        // the MAC that list must show.
        Object[][] lists = {
                {R.id.rlOpenPorts, OpenPortsListFragment.class, R.id.lblOpenPortDeleteAll, R.string.opd_delete_all_after_success, "open_ports_notification", "aa:00:00:00:00:07"},
                {R.id.rlPortScanDetection, PortScanDetectionListFragment.class, R.id.lblPortScanDeleteAll, R.string.psd_delete_all_after_success, "port_scanning_detection_notification", "aa:00:00:00:00:08"},
                {R.id.rlAnomalyDetection, AnomalyDetectionListFragment.class, R.id.lblAnomalyDeleteAll, R.string.anomaly_delete_all_after_success, "anomaly_detection_notification", "aa:00:00:00:00:09"},
                {R.id.rlWeakPswDetection, WeakPswDetectionListFragment.class, R.id.lblWeakPswDeleteAll, R.string.wpd_delete_all_after_success, "device_penetratation_details", "aa:00:00:00:00:0a"}};
        // Waits for the arrow of the last warning kind, so the warnings have loaded before any
        // line is tapped.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblArrowWeakPsw).getVisibility() == View.VISIBLE, 10000));
        for (Object[] list : lists) {
            home.findViewById((Integer) list[0]).performClick();
            assertTrue(Home.shows(home, (Class<?>) list[1]));
            // The MAC is the failure message, so a failing list is named by it.
            assertTrue((String) list[5], TestApp.until(() -> Home.texts(Home.laidOut(Home.shown(home).getView())).contains((String) list[5]), 10000));
            home.findViewById((Integer) list[2]).performClick();
            assertTrue(Home.dialogShows(Home.string(R.string.sw_delete_all)));
            Home.tapInDialog(R.id.lblOK);
            assertTrue(Home.dialogShows(Home.string((Integer) list[3])));
            // Deleting all empties only that type's array in the router's notifications.
            assertEquals(0, router.area("notifications").getJSONArray((String) list[4]).length());
            Home.tapInDialog(R.id.lblOK);
            // Dismissing the success dialog goes back to the Network tab, which the next row's tap
            // needs.
            assertTrue(Home.shows(home, NetworkFragment.class));
        }
    }

    /**
     * On firmware 2.005.521 or older a node's name offers the firmware update instead of
     * its screen; "Update now" starts it on the router.
     */
    @Test
    public void oldFirmwareOffersUpdate() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // The base reports 2.005.500, and the firmware area says an update is required with
        // updateStaus "0".
        router.version = "2.005.500";
        ShellApi.firmware(router).put("isUpdateRequired", true).put("updateStaus", "0");
        // The repeater is added after the version is set and reports its own newer version; the
        // test checks that tapping its node still brings up the update offer.
        repeater(account, "25");
        HomeActivity home = network(account);

        node(home, Home.string(R.string.mesh_repeater) + " (Kitchen)").performClick();

        // The update offer is a dialog; the tab stays on NetworkFragment under it.
        assertTrue(Home.dialogShows(Home.string(R.string.feature_requires_fw_update)));
        assertTrue(Home.shown(home) instanceof NetworkFragment);
        assertTrue(Home.dialogs().contains(Home.string(R.string.update_now)));
        // The button tapped has the id lblIn15Minutes, and the test then waits for the router's
        // updateStaus to move from "0" to "2".
        Home.tapInDialog(R.id.lblIn15Minutes);
        assertTrue(TestApp.until(() -> "2".equals(router.area("firmware").optString("updateStaus")), 10000));
    }

    /** An unreachable router refuses the refresh and the SQM change; the switch goes back. */
    @Test
    public void unreachableRouterRefusesChanges() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = network(account);
        // Waits for the fetched SQM state before the router goes offline, so the switch starts
        // from a known off state.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgSqmEnable).getTag()), 10000));
        TestApp.router(account).online = false;

        // A refresh against the offline router shows the not-reachable dialog, which is closed
        // before the next step.
        home.findViewById(R.id.imgRefresh).performClick();
        assertTrue(Home.dialogShows("device not reachable"));
        Home.tapInDialog(R.id.lblOK);

        home.findViewById(R.id.imgSqmEnable).performClick();
        // This OK tap confirms the SQM change; the request then fails on the offline router.
        Home.tapInDialog(R.id.lblOK);
        assertTrue(Home.dialogShows("device not reachable"));
        // After the failure the switch's tag goes back to "not_selected".
        assertEquals("not_selected", home.findViewById(R.id.imgSqmEnable).getTag());
        // The router's SQM stays off, so nothing reached it.
        assertFalse(TestApp.router(account).area("sqm").optBoolean("enabled"));
    }
}
