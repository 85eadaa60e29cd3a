/*
 * Drives a device's settings screens through the home activity against the stub server and checks
 * both the stored JSON and what the screen shows. Covered here: unblocking a device by assigning a
 * user, Homebound access (switch, refusal, history, removal, removal while backgrounded),
 * intrusion quarantine, the fixed address and port forwarding rules. Most tests reach the device
 * through DevicesTest.tvDetails, and small helpers seed a Homebound record or open a screen first.
 * The tests poll with TestApp.until because the requests finish asynchronously, and several read
 * the device object they seeded to see what the server stored.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.widget.EditText;
import android.widget.RadioButton;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.notification_details.HomeboundClientConnectionEventFragment;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A device's blocking, Homebound access, intrusion monitoring and fixed address. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @After
    public void tearDown() {
        Users.close();
        // Turns off the paid flag that the Homebound tests switch on, so it does not carry into a
        // later test.
        TestApp.server().paid = false;
    }

    /** A Homebound client record of the Family TV, access on. */
    static JSONObject homebound(ApiServer.Account account) throws Exception {
        // The record's client_mac_id is the Family TV's MAC, which links the access to that
        // device, and it is stored under the key "hb1". The access starts on.
        JSONObject record = new JSONObject().put("_id", "hb1").put("client_mac_id", "aa:bb:cc:00:00:01").put("homebound_status_set_by_admin", true);
        TestApp.router(account).area("homebound").put("hb1", record);
        // Callers keep this object and poll it, or the area's "hb1" key, to see what the server
        // changed.
        return record;
    }

    /** A blocked device, found in the dashboard's unmanaged list, is unblocked by giving it a user. */
    @Test
    public void unblock() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.user(account, "user_2", "Alice", "M");
        // Turns on MAC whitelisting for the router, which is the setting under which the phone's
        // blocked flag is set.
        TestApp.router(account).area("security").put("mac_whitelisting", true);
        JSONObject phone = Users.device(account, "aa:bb:cc:00:00:07", "Visitor phone", "Phone", "").put("blocked", true);
        HomeActivity home = Users.home(account);

        TestApp.until(() -> Users.visible(home, R.id.rlUnManagedDevices), 10000);
        home.findViewById(R.id.rlUnManagedDevices).performClick();
        // The blocked phone is reached through the dashboard's unmanaged devices tile, not through
        // a user's device list.
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Visitor phone") != null, 10000));
        Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Visitor phone").findViewById(R.id.frmBg).performClick();
        // The MAC check makes sure the details belong to the visitor phone and are not left over
        // from another screen.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceDetailsFragment && Users.visible(home, R.id.lblUnblockDevice)
                && Users.text(home, R.id.lblMacAddress).equals("aa:bb:cc:00:00:07"), 10000));

        home.findViewById(R.id.lblUnblockDevice).performClick();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvUsers, R.id.lblDeviceName, "Alice") != null, 5000));
        Users.row(home, R.id.rvUsers, R.id.lblDeviceName, "Alice").findViewById(R.id.frmBg).performClick();
        // The condition holds at once; the call sits between choosing Alice and pressing save.
        TestApp.until(() -> true, 1000);
        home.findViewById(R.id.lblSave).performClick();
        // optBoolean defaults to true here, so the blocked key must be present and false; a
        // missing key keeps this condition false.
        assertTrue(TestApp.until(() -> phone.optString("user_id").equals("user_2") && !phone.optBoolean("blocked", true)
                && phone.optString("category").equals("Managed"), 10000));
    }

    /** The Homebound switch turns the device's access off. */
    @Test
    public void homeboundOff() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.server().paid = true;
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        JSONObject record = homebound(account);
        HomeActivity home = DevicesTest.tvDetails(account);
        // The switch reports its state through its view tag, and "selected" means access is on.
        assertTrue(TestApp.until(() -> "selected".equals(home.findViewById(R.id.ivHomeboundOnOff).getTag()), 5000));

        home.findViewById(R.id.ivHomeboundOnOff).performClick();
        // optBoolean defaults to false, so this passes when the flag is false or when the key is
        // gone.
        assertTrue(TestApp.until(() -> !record.optBoolean("homebound_status_set_by_admin"), 10000));
    }

    /** When the server refuses the change (the request is gone), the switch shows the access again. */
    @Test
    public void homeboundRefusedKeepsSwitch() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openHomeboundDetails(account);
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment
                && "selected".equals(home.findViewById(R.id.ivHomeboundOnOff).getTag()), 5000));

        // Deleting the server's record before the tap makes the status change fail on the server.
        TestApp.router(account).area("homebound").remove("hb1");
        home.findViewById(R.id.ivHomeboundOnOff).performClick();
        // Waiting for the PUT first matters: the tag is already "selected" before the tap, so
        // without this the next check could pass before the request was even made.
        assertTrue(TestApp.until(() -> Users.called("PUT", R.string.homebound_client_status_change_by_admin), 10000));
        assertTrue(TestApp.until(() -> "selected".equals(home.findViewById(R.id.ivHomeboundOnOff).getTag()), 10000));
    }

    /** Opens the Homebound details of a TV that has a Homebound access, on a paid plan. */
    private static HomeActivity openHomeboundDetails(ApiServer.Account account) throws Exception {
        // The plan is set to paid before the screen opens. The helper does not assert its waits;
        // each caller checks which fragment is showing.
        TestApp.server().paid = true;
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        homebound(account);
        HomeActivity home = DevicesTest.tvDetails(account);
        // The Homebound row is awaited but not asserted before it is tapped.
        TestApp.until(() -> Users.visible(home, R.id.rtyHomeboundOnOff), 5000);
        home.findViewById(R.id.rtyHomeboundOnOff).performClick();
        return home;
    }

    /** From the Homebound details, the connection history opens and the access is removed. */
    @Test
    public void homeboundDetailsAndRemoval() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openHomeboundDetails(account);
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment && Users.visible(home, R.id.lblRemoveHomebound), 5000));

        home.findViewById(R.id.rytHomeboundConnectionHistory).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundClientConnectionEventFragment, 5000));
        // The history screen is tied to the device, so its title is expected to show the device
        // name.
        assertTrue(TestApp.until(() -> Users.text(home, R.id.lblUserText).equals("Family TV"), 5000));
        home.findViewById(R.id.frmBackArrow).performClick();
        // This wait after going back is not asserted; the removal tap below relies on the details
        // screen being back.
        TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment && Users.visible(home, R.id.lblRemoveHomebound), 5000);

        home.findViewById(R.id.lblRemoveHomebound).performClick();
        Users.tap(Users.string(R.string.are_you_sure_you_want_remove_homebound_access), R.id.lblOK);
        // Success is judged by the server's side: the "hb1" key is gone from the homebound area.
        assertTrue(TestApp.until(() -> !TestApp.router(account).area("homebound").has("hb1"), 10000));
    }

    /** Removing the access from the dashboard's device list and tapping OK on the answer lands back on that list. */
    @Test
    public void homeboundRemovalLandsOnList() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.server().paid = true;
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        homebound(account);
        // Unlike openHomeboundDetails, this reaches the device through the dashboard's managed
        // devices list, which sets where the screen returns to.
        HomeActivity home = Users.home(account);
        TestApp.until(() -> Users.visible(home, R.id.rlManagedDevices), 10000);
        home.findViewById(R.id.rlManagedDevices).performClick();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Family TV") != null, 10000));
        Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Family TV").findViewById(R.id.frmBg).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceDetailsFragment && Users.visible(home, R.id.rtyHomeboundOnOff), 10000));
        home.findViewById(R.id.rtyHomeboundOnOff).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment && Users.visible(home, R.id.lblRemoveHomebound), 5000));

        home.findViewById(R.id.lblRemoveHomebound).performClick();
        Users.tap(Users.string(R.string.are_you_sure_you_want_remove_homebound_access), R.id.lblOK);
        // The answer dialog appears while the device details are still showing; leaving that
        // screen happens only after OK.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceDetailsFragment && Users.dialog("Homebound access removed") != null, 10000));
        Users.tap("Homebound access removed", R.id.lblOK);
        // settle runs the pending work started by OK before the fragment is checked without
        // polling.
        TestApp.settle();
        assertTrue(Users.fragment(home) instanceof com.vallafen.gryphon.fragments.dashboard_details.DeviceListFragment);
    }

    /** Removing the access and putting the app in the background before the screen closes does not crash it. */
    @Test
    public void homeboundRemovalInBackground() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openHomeboundDetails(account);
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment && Users.visible(home, R.id.lblRemoveHomebound), 5000));

        home.findViewById(R.id.lblRemoveHomebound).performClick();
        Users.tap(Users.string(R.string.are_you_sure_you_want_remove_homebound_access), R.id.lblOK);
        assertTrue(Users.shows("Homebound access removed", 10000));
        // Moves the activity to the background in lifecycle order (pause, stop, then save state)
        // while the removal's answer dialog is showing. The test has no assertion after this; it
        // passes if restarting and resuming throws nothing.
        Users.controller.pause().stop().saveInstanceState(new android.os.Bundle());
        // The condition never holds, so this waits out its 3000 ms limit while the activity stays
        // stopped.
        TestApp.until(() -> false, 3000);
        Users.controller.restart().resume();
    }

    /** Opens the intrusion monitoring of a webcam under monitoring. */
    private static HomeActivity openIntrusionMonitoring(JSONObject cam, ApiServer.Account account) throws Exception {
        // Setting the field before opening the details means they load with the device already
        // under monitoring. The device must be named "Family TV" because tvDetails finds it by
        // that name, whatever its type.
        cam.put("intrusion_monitoring", "Actively Monitored");
        HomeActivity home = DevicesTest.tvDetails(account);
        home.findViewById(R.id.rllIntrusionDetection).performClick();
        // radioButton2 is the choice that the quarantine tests check.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof IntrusionMonitoringFragment && Users.visible(home, R.id.radioButton2), 5000));
        return home;
    }

    /** A quarantine answered after the user went back to the device leaves the user there. */
    @Test
    public void quarantineAnsweredAfterLeaving() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject cam = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "Webcam", "user_1");
        HomeActivity home = openIntrusionMonitoring(cam, account);
        ((RadioButton) home.findViewById(R.id.radioButton2)).setChecked(true);
        // Going back right away means the server's answer comes after the monitoring screen has
        // closed.
        home.findViewById(R.id.frmBackArrow).performClick();
        assertTrue(TestApp.until(() -> cam.optString("intrusion_monitoring").equals("Quarantined"), 10000));
        TestApp.settle();
        // The user must stay on the device details and not be sent elsewhere by the late answer.
        assertTrue(Users.fragment(home) instanceof DeviceDetailsFragment);
    }

    /** A quarantine answered while the app is in the background does not crash it. */
    @Test
    public void quarantineAnsweredInBackground() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject cam = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "Webcam", "user_1");
        HomeActivity home = openIntrusionMonitoring(cam, account);
        ((RadioButton) home.findViewById(R.id.radioButton2)).setChecked(true);
        // The activity is stopped and its state saved before the answer arrives, so the answer is
        // handled while backgrounded.
        Users.controller.pause().stop().saveInstanceState(new android.os.Bundle());
        assertTrue(TestApp.until(() -> cam.optString("intrusion_monitoring").equals("Quarantined"), 10000));
        TestApp.settle();
        // There is no assertion after resuming; the test passes if nothing throws.
        Users.controller.restart().resume();
    }

    /** An IoT device under monitoring is put in quarantine. */
    @Test
    public void quarantine() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject cam = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "Webcam", "user_1");
        HomeActivity home = openIntrusionMonitoring(cam, account);
        ((RadioButton) home.findViewById(R.id.radioButton2)).setChecked(true);
        assertTrue(TestApp.until(() -> cam.optString("intrusion_monitoring").equals("Quarantined"), 10000));
    }

    /** The address the device has is reserved as its fixed one; an empty or out-of-range last part is refused. */
    @Test
    public void staticIp() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = DevicesTest.tvDetails(account);

        home.findViewById(R.id.rllStaticIP).performClick();
        // Waiting for "192" in the first box shows the screen has filled in the device's current
        // address before the switch is toggled.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof StaticIpFragment
                && Users.text(home, R.id.ip_first).equals("192"), 10000));
        home.findViewById(R.id.imgEnableStaticIpSwitch).performClick();
        ((EditText) home.findViewById(R.id.ip_fourth)).setText("");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.StaticIpEmpty), 3000));
        Users.tap(Users.string(R.string.StaticIpEmpty), R.id.lblOK);
        ((EditText) home.findViewById(R.id.ip_fourth)).setText("300");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.staticip_validation), 3000));
        Users.tap(Users.string(R.string.staticip_validation), R.id.lblOK);

        ((EditText) home.findViewById(R.id.ip_fourth)).setText("10");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> tv.optString("static_ip").equals("192.168.0.10"), 10000));
        // The flag is stored as the string "true", not as a boolean.
        assertEquals("true", tv.getString("isStaticIP"));
        // Also checks that the router's devices area entry for this MAC has a non-empty fixed
        // address.
        assertFalse(TestApp.router(account).area("devices").getJSONObject("aa:bb:cc:00:00:01").getString("static_ip").isEmpty());
    }

    /** After the screen refreshes, a new last part of a fixed address is saved. */
    @Test
    public void staticIpAfterRefresh() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1")
                .put("static_ip", "192.168.0.20").put("isStaticIP", "true");
        HomeActivity home = DevicesTest.tvDetails(account);

        home.findViewById(R.id.rllStaticIP).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof StaticIpFragment
                && Users.text(home, R.id.ip_fourth).equals("20"), 10000));
        // Changes the server's address and then sends the broadcast the screen listens to for
        // reloading; the wait below shows it picked up 21.
        tv.put("static_ip", "192.168.0.21");
        home.sendBroadcast(new android.content.Intent("DeviceDetailsUpdated"));
        assertTrue(TestApp.until(() -> Users.text(home, R.id.ip_fourth).equals("21"), 10000));

        ((EditText) home.findViewById(R.id.ip_fourth)).setText("30");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> tv.optString("static_ip").equals("192.168.0.30"), 10000));
    }

    /** A forwarding rule is added and saved; a port out of range is refused first. */
    @Test
    public void portForwarding() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = openPortForwardingWithOneRule(account);
        android.view.ViewGroup rules = home.findViewById(R.id.ll_portRules);
        assertEquals(1, rules.getChildCount());
        android.view.View failure = rules.getChildAt(0).findViewById(R.id.lblFailure);
        // The failure label is captured once; the same view is checked again after both the
        // refused save and the edit.
        assertEquals(android.view.View.INVISIBLE, failure.getVisibility());
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_external)).setText("70000");
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_internal)).setText("80");
        home.findViewById(R.id.lblSave).performClick();
        // Either way of showing the range error is accepted: inline on the rule or as a dialog.
        assertTrue(TestApp.until(() -> ((android.widget.TextView) rules.getChildAt(0).findViewById(R.id.lblFailure)).getText().toString()
                .equals(Users.string(R.string.port_values_range)) || Users.dialog(Users.string(R.string.port_values_range)) != null, 3000));
        // optString gives "" for a missing key, so this asserts port forwarding was never stored.
        assertEquals("", tv.optString("port_forwarding"));
        assertEquals(android.view.View.VISIBLE, failure.getVisibility());

        ((EditText) rules.getChildAt(0).findViewById(R.id.port_external)).setText("8080");
        // Checked with no wait, so editing the external port must hide the failure label at once.
        assertEquals(android.view.View.INVISIBLE, failure.getVisibility());
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> tv.optString("port_forwarding").equals("true"), 10000));
        // The external port is stored as d_port_range and the internal one as r_port_range, both
        // as strings.
        JSONObject rule = tv.getJSONArray("port_forwarding_range_rules").getJSONObject(0);
        assertEquals("8080", rule.getString("d_port_range"));
        assertEquals("80", rule.getString("r_port_range"));
    }

    /** Opens the TV's port forwarding, switches it on and adds one empty rule. */
    private static HomeActivity openPortForwardingWithOneRule(ApiServer.Account account) {
        // The switch is turned on before the first rule is added. No wait follows the two taps;
        // callers read the rules container directly.
        HomeActivity home = DevicesTest.tvDetails(account);
        home.findViewById(R.id.rllPortForwarding).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof PortForwardingFragment && Users.visible(home, R.id.imgEnablePortForwardSwitch), 5000));
        home.findViewById(R.id.imgEnablePortForwardSwitch).performClick();
        home.findViewById(R.id.lblAddRules).performClick();
        return home;
    }

    /** Two rules on the same outside port are refused, one of them written with a leading zero. */
    @Test
    public void portForwardingSamePortTwice() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = openPortForwardingWithOneRule(account);
        home.findViewById(R.id.lblAddRules).performClick();
        android.view.ViewGroup rules = home.findViewById(R.id.ll_portRules);
        assertEquals(2, rules.getChildCount());
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_external)).setText("08080");
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_internal)).setText("80");
        ((EditText) rules.getChildAt(1).findViewById(R.id.port_external)).setText("8080");
        ((EditText) rules.getChildAt(1).findViewById(R.id.port_internal)).setText("81");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.external_port_cannot_be_same), 3000));
        // The refused save leaves port forwarding unset on the device.
        assertEquals("", tv.optString("port_forwarding"));
    }

    /** Saving the rules keeps the device's intrusion monitoring as it was. */
    @Test
    public void portForwardingKeepsMonitoring() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject cam = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "Webcam", "user_1")
                .put("intrusion_monitoring", "Actively Monitored");
        HomeActivity home = openPortForwardingWithOneRule(account);
        android.view.ViewGroup rules = home.findViewById(R.id.ll_portRules);
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_external)).setText("8080");
        ((EditText) rules.getChildAt(0).findViewById(R.id.port_internal)).setText("80");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> cam.optString("port_forwarding").equals("true"), 10000));
        // The monitoring value is read back after the port save to show the save did not overwrite
        // it.
        assertEquals("Actively Monitored", cam.getString("intrusion_monitoring"));
    }
}
