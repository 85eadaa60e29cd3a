/*
 * Drives each kind of pending request a parent can answer from the Notifications tab through a
 * Robolectric HomeActivity, against the ApiServer stub. Each test follows the same path:
 * event(...) seeds a request in the stub account, fromTray(...) opens the home screen, and
 * open(...) taps the list row of the given bean class and returns the detail fragment found under
 * the given tag. A button press or long press then answers the request. The test reads what the
 * stub received with answer(account, requestId) and checks the confirmation dialog text, and
 * sometimes inspects the stub's router data while holding the server's lock. Notifications.close()
 * runs after every test.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientRequest;
import com.vallafen.gryphon.datamodels.notificationlist.OverrideScheduleBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingClientRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.SecondaryAdminRequest;
import com.vallafen.gryphon.datamodels.notificationlist.VPNNotificationRequestBean;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.vallafen.gryphon.fragments.notification_details.Notifications.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The requests a parent answers from the Notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class RequestNotificationsTest {

    /**
     * Runs after each test, pass or fail, so the next test starts from a closed Notifications
     * setup.
     */
    @After
    public void close() {
        Notifications.close();
    }

    /** A new device is named, typed and assigned to a user; the request leaves the list. */
    @Test
    public void newDeviceIsAssignedToUser() throws Exception {
        // A fresh stub account per test; its user user_1 is shown as Family, which is why the
        // tests tap and expect that name while the answers carry user_1.
        ApiServer.Account account = TestApp.account();
        // client_id becomes the key under which the stub stores the device, read back below from
        // the devices area.
        event(account, "new_client_request", new JSONObject().put("request_id", "nc1").put("client_id", "aa:bb:cc:00:11:22")
                .put("client_name", "Tablet of Kim").put("device_type", "Tablet").put("vendor", "Acme"));
        HomeActivity home = fromTray(account);
        // The cast holds only if the PendingClientRequestsBean row opens a
        // NewDeviceConnetedFragment; the two fields read next come straight from the event's
        // client_name and vendor.
        NewDeviceConnetedFragment screen = (NewDeviceConnetedFragment) open(home, PendingClientRequestsBean.class, "NewDeviceConnetedFragment");
        assertEquals("Tablet of Kim", screen.lblDeviceName.getText().toString());
        assertEquals("Acme", screen.lblManufacturer.getText().toString());

        // This click must make the users list rvUsers reachable; tapItem returns false if no row
        // labelled Family was found, which fails the test before Save.
        home.findViewById(R.id.lblUnblockDevice).performClick();
        assertTrue(tapItem(home.findViewById(R.id.rvUsers), "Family"));
        // Called between the tap and Save so that work queued by the tap has run before saving.
        idle();
        home.findViewById(R.id.lblSave).performClick();

        // The answer is polled rather than read at once, with a 10000 limit, and the test fails
        // only if nothing is recorded for nc1 in that time.
        assertTrue(TestApp.until(() -> answer(account, "nc1") != null, 10000));
        JSONObject sent = answer(account, "nc1").getJSONObject("answer");
        // approval_response 1 is the managed answer: the stub then stores the device under user_1
        // with category Managed, as checked below.
        assertEquals("1", sent.getString("approval_response"));
        assertEquals("user_1", sent.getString("user_id"));
        assertEquals("Tablet", sent.getString("device_type"));
        assertEquals("Tablet of Kim", sent.getString("name"));
        // The stub's router data is read while holding the server's monitor, the same lock the
        // tests take when they edit it.
        synchronized (TestApp.server()) {
            JSONObject device = TestApp.router(account).area("devices").getJSONObject("aa:bb:cc:00:11:22");
            assertEquals("user_1", device.getString("user_id"));
            assertEquals("Managed", device.getString("category"));
        }
        // Waiting for the fragment tag to disappear confirms that the detail screen closed itself
        // after the answer went through.
        assertTrue(TestApp.until(() -> home.getFragmentManager().findFragmentByTag("NewDeviceConnetedFragment") == null, 10000));

        // back on the list, the "new device" tip shows once today
        TestApp.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lbl_ok) != null, 5000);
        // The wait above is not asserted, so this line is what fails if the tip dialog never
        // appeared.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lbl_ok));
        // getInt falls back to 1, so a missing NoofTimes key would fail here; 2 means the counter
        // was stored after the tip was shown.
        assertEquals(2, home.getSharedPreferences("MyPrefs", 0).getInt("NoofTimes", 1));
    }

    /** The name and assignment are checked before anything is sent. */
    @Test
    public void newDeviceChecksNameAndUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "new_client_request", new JSONObject().put("request_id", "nc2").put("client_id", "aa:bb:cc:00:11:23")
                .put("client_name", "Phone").put("device_type", "Phone"));
        HomeActivity home = fromTray(account);
        NewDeviceConnetedFragment screen = (NewDeviceConnetedFragment) open(home, PendingClientRequestsBean.class, "NewDeviceConnetedFragment");
        home.findViewById(R.id.lblUnblockDevice).performClick();
        android.widget.EditText name = screen.lblDeviceName;

        // With the valid name Phone but no user chosen, Save gives the assign-a-user message.
        home.findViewById(R.id.lblSave).performClick();
        assertEquals(string(R.string.please_assign_device_under_user), dialogText());
        // A one-letter name, still with no user chosen, gives the length message instead, so the
        // name length is checked before the user.
        name.setText("P");
        home.findViewById(R.id.lblSave).performClick();
        assertEquals(string(R.string.device_name_should_be_2_to_32_characters), dialogText());
        // An empty name gets its own message rather than the length one, so emptiness is checked
        // before length.
        name.setText("");
        home.findViewById(R.id.lblSave).performClick();
        assertEquals(string(R.string.please_enter_device_name), dialogText());
        // None of the three rejected saves reached the stub.
        assertNull(answer(account, "nc2"));
    }

    /** "keep it unmanaged" answers 2 (no MAC whitelisting) and closes the request. */
    @Test
    public void newDeviceKeptUnmanaged() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "new_client_request", new JSONObject().put("request_id", "nc3").put("client_id", "aa:bb:cc:00:11:24")
                .put("client_name", "Bulb").put("device_type", "Light"));
        HomeActivity home = fromTray(account);
        open(home, PendingClientRequestsBean.class, "NewDeviceConnetedFragment");
        // The unmanaged option is the lblForgotDevice view, so its label is checked before tapping
        // it.
        assertEquals(string(R.string.keep_it_unmanaged), text(home, R.id.lblForgotDevice));
        home.findViewById(R.id.lblForgotDevice).performClick();
        // Polled as in the managed case; 2 is the unmanaged answer, distinct from 1 for managed.
        assertTrue(TestApp.until(() -> answer(account, "nc3") != null, 10000));
        assertEquals("2", answer(account, "nc3").getJSONObject("answer").getString("approval_response"));
    }

    /** A long press on Allow offers "allow now"; the answer is sent and confirmed. */
    @Test
    public void siteAccessAllowedNow() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "site_access_request", new JSONObject().put("request_id", "sa1").put("user_id", "user_1")
                .put("url", "games.example").put("gryphon_rank", "40"));
        HomeActivity home = fromTray(account);
        open(home, PendingSiteAccessRequestsBean.class, "SiteAccessRequestFragment");
        // The URL and the user's display name come from the event's url and user_id.
        assertEquals("games.example", text(home, R.id.lblSiteUrl));
        assertEquals("Family " + string(R.string.requested_access_to), text(home, R.id.lblDescMsg));

        // A long press, not a click, reveals lnrAdvanceOptionsBar with the allow-now choice.
        home.findViewById(R.id.imgAllowAccess).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrAdvanceOptionsBar).getVisibility());
        home.findViewById(R.id.lnrAllowNow).performClick();
        // The dialog joins the resource text and the user's name with one space.
        assertEquals(string(R.string.site_approved_for) + " Family", dialogText());
        // Unlike the new-device tests, this answer is read at once, without polling.
        assertEquals("1", answer(account, "sa1").getJSONObject("answer").getString("approval_response"));
    }

    /** Block answers 0. */
    @Test
    public void siteAccessBlocked() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "site_access_request", new JSONObject().put("request_id", "sa2").put("user_id", "user_1").put("url", "chat.example"));
        HomeActivity home = fromTray(account);
        open(home, PendingSiteAccessRequestsBean.class, "SiteAccessRequestFragment");
        // A plain click on Block sends 0 directly, with no options bar.
        home.findViewById(R.id.imgBlockAccess).performClick();
        assertEquals(string(R.string.site_declined_for) + " Family", dialogText());
        assertEquals("0", answer(account, "sa2").getJSONObject("answer").getString("approval_response"));
    }

    /** A request answered elsewhere meanwhile gets the server's refusal, shown as it is. */
    @Test
    public void siteAccessAnsweredElsewhere() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "site_access_request", new JSONObject().put("request_id", "sa3").put("user_id", "user_1").put("url", "video.example"));
        HomeActivity home = fromTray(account);
        open(home, PendingSiteAccessRequestsBean.class, "SiteAccessRequestFragment");
        synchronized (TestApp.server()) {
            // Removing the pending list from the stub's notifications area makes the request
            // unknown to the server before the answer is sent.
            TestApp.router(account).area("notifications").remove("pending_site_acces_requests");
        }
        home.findViewById(R.id.imgBlockAccess).performClick();
        // The server's own message appears in the dialog rather than a resource string.
        assertEquals("request not found", dialogText());
        // The refused answer is not recorded for sa3.
        assertNull(answer(account, "sa3"));
    }

    /** A homework website is added to the list. */
    @Test
    public void homeworkWebsiteAllowed() throws Exception {
        ApiServer.Account account = TestApp.account();
        // gryphon_rank travels with the event, but no assertion here depends on it.
        event(account, "homework_url_add_request", new JSONObject().put("request_id", "hw1").put("user_id", "user_1")
                .put("url", "maths.example").put("gryphon_rank", "95"));
        HomeActivity home = fromTray(account);
        open(home, PendingHomeworkUrlAddRequestBean.class, "HomeWorkUrlAddRequestFragment");
        // A single click on Allow adds a homework URL to the whitelist.
        home.findViewById(R.id.imgAllowAccess).performClick();
        assertEquals(string(R.string.site_added_to_Whitelist), dialogText());
        assertEquals("1", answer(account, "hw1").getJSONObject("answer").getString("approval_response"));
    }

    /** A long press on Accept offers the periods; one hour is sent. */
    @Test
    public void bedtimeExtendedByOneHour() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "bedtime_extension_request", new JSONObject().put("request_id", "be1").put("user_id", "user_1"));
        HomeActivity home = fromTray(account);
        open(home, PendingBedtimeExtensionRequestBean.class, "BedtimeExtensionFragment");
        assertEquals("Family", text(home, R.id.lblUserText));
        // The long press shows lnrTimeBar with the period choices.
        home.findViewById(R.id.imgBedtimeAccept).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrTimeBar).getVisibility());
        home.findViewById(R.id.lbl1hr).performClick();
        // The period goes into the message in minutes: lbl1hr gives "60".
        assertEquals(string(R.string.bedtime_extension_shall_be_for_mins, "60"), dialogText());
        JSONObject sent = answer(account, "be1").getJSONObject("answer");
        assertEquals("1", sent.getString("approval_response"));
        // The period is sent as a string of minutes, matching the message.
        assertEquals("60", sent.getString("period"));
    }

    /** Reject sends no period. */
    @Test
    public void bedtimeExtensionRejected() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "bedtime_extension_request", new JSONObject().put("request_id", "be2").put("user_id", "user_1"));
        HomeActivity home = fromTray(account);
        open(home, PendingBedtimeExtensionRequestBean.class, "BedtimeExtensionFragment");
        home.findViewById(R.id.imgBedtimeReject).performClick();
        assertEquals(string(R.string.no_bedtime_extension_for_today), dialogText());
        JSONObject sent = answer(account, "be2").getJSONObject("answer");
        assertEquals("0", sent.getString("approval_response"));
        // A rejection carries approval_response 0 and leaves the period key out entirely instead
        // of sending it empty.
        assertTrue(!sent.has("period"));
    }

    /** "homework done" is accepted: full internet again. */
    @Test
    public void homeworkDoneAccepted() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "homework_time_end_request", new JSONObject().put("request_id", "hd1").put("user_id", "user_1"));
        HomeActivity home = fromTray(account);
        open(home, PendingHomeworkTimeEndRequestBean.class, "HomeworkDoneFragment");
        // Accept on this screen uses the same imgBedtimeAccept id as the bedtime layout.
        home.findViewById(R.id.imgBedtimeAccept).performClick();
        assertEquals(string(R.string.enabled_full_internet_access), dialogText());
        assertEquals("1", answer(account, "hd1").getJSONObject("answer").getString("approval_response"));
    }

    /** An un-pause request is accepted with the scope it came with; on another, a long press on Accept offers "All devices". */
    @Test
    public void unpauseAccepted() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Two requests with the same user and scope, so the second can still be answered after the
        // first leaves the list.
        event(account, "unpause_request", new JSONObject().put("request_id", "up1").put("user_id", "user_1").put("scope", "device"));
        event(account, "unpause_request", new JSONObject().put("request_id", "up2").put("user_id", "user_1").put("scope", "device"));
        HomeActivity home = fromTray(account);
        // The test does not fix the list order of up1 and up2, so it reads the request_id of
        // whichever one opened and takes the other as second.
        String first = ((UnPauseFragment) open(home, PendingUnpauseRequestBean.class, "UnPauseFragment")).data.request_id;
        String second = first.equals("up1") ? "up2" : "up1";
        // A plain click keeps the scope the request came with, device here.
        home.findViewById(R.id.imgBedtimeAccept).performClick();
        assertTrue(TestApp.until(() -> answer(account, first) != null, 10000));
        JSONObject sent = answer(account, first).getJSONObject("answer");
        assertEquals("1", sent.getString("approval_response"));
        assertEquals("device", sent.getString("scope"));
        assertEquals(string(R.string.resumed_internet_for_this_device), ok());

        // Waits until the unpause row carries the second request as its tag, which shows that the
        // first was removed and the list refreshed.
        assertTrue(TestApp.until(() -> row(home, PendingUnpauseRequestBean.class) != null
                && second.equals(((PendingUnpauseRequestBean) row(home, PendingUnpauseRequestBean.class).getTag()).request_id), 10000));
        open(home, PendingUnpauseRequestBean.class, "UnPauseFragment");
        // A long press opens the scope choices in rytDevices.
        home.findViewById(R.id.imgBedtimeAccept).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rytDevices).getVisibility());
        home.findViewById(R.id.lblAllDevices).performClick();
        assertTrue(TestApp.until(() -> answer(account, second) != null, 10000));
        // Choosing All devices widens the scope from device to user.
        assertEquals("user", answer(account, second).getJSONObject("answer").getString("scope"));
        assertEquals(string(R.string.resumed_internet_for) + " Family " + string(R.string.devices_small), dialogText());
    }

    /** A request to cancel homework time is declined. */
    @Test
    public void overrideScheduleDeclined() throws Exception {
        ApiServer.Account account = TestApp.account();
        // start_time 1020 must show as 05:00 PM: 1020 / 60 = 17 hours past midnight, which is 5 PM
        // in 12-hour form.
        event(account, "override_schedule_action_request", new JSONObject().put("request_id", "os1").put("user_name", "Family")
                .put("start_time", "1020").put("end_time", "1080").put("slot_type", "2").put("mac", "aa:bb:cc:00:11:25"));
        HomeActivity home = fromTray(account);
        open(home, OverrideScheduleBean.class, "OverrideExtenstionFragment");
        assertTrue(text(home, R.id.lblDesc).contains("05:00 PM"));
        home.findViewById(R.id.imgBedtimeReject).performClick();
        // With slot_type 2 the decline message is the homework-time one.
        assertEquals(string(R.string.homework_time_cancel_request_declined), dialogText());
        assertEquals("0", answer(account, "os1").getJSONObject("answer").getString("approval_response"));
    }

    /** A bedtime slot's override is approved for 2 hours: that period is sent and confirmed. */
    @Test
    public void overrideBedtimeExtendedByTwoHours() throws Exception {
        ApiServer.Account account = TestApp.account();
        // A bedtime slot, slot_type 1, whose end_time 420 is below its start_time 1260; only the
        // period is asserted.
        event(account, "override_schedule_action_request", new JSONObject().put("request_id", "os3").put("user_name", "Family")
                .put("start_time", "1260").put("end_time", "420").put("slot_type", "1").put("mac", "aa:bb:cc:00:11:25"));
        HomeActivity home = fromTray(account);
        open(home, OverrideScheduleBean.class, "OverrideExtenstionFragment");
        home.findViewById(R.id.imgBedtimeAccept).performLongClick();
        // lbl2hr sends 120 minutes and reuses the bedtime-extension message format.
        home.findViewById(R.id.lbl2hr).performClick();
        assertEquals(string(R.string.bedtime_extension_shall_be_for_mins, "120"), dialogText());
        JSONObject sent = answer(account, "os3").getJSONObject("answer");
        assertEquals("1", sent.getString("approval_response"));
        assertEquals("120", sent.getString("period"));
    }

    /** The primary admin approves a secondary admin. */
    @Test
    public void secondaryAdminApproved() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The confirmation names the requester by the event's name, Alex.
        event(account, "secondary_admin_request", new JSONObject().put("request_id", "sa9").put("name", "Alex")
                .put("email", "alex@example.com").put("secondary_user_id", "u77"));
        HomeActivity home = fromTray(account);
        open(home, SecondaryAdminRequest.class, "SecondaryAdminRequest");
        home.findViewById(R.id.imgBedtimeAccept).performClick();
        assertEquals(string(R.string.secondary_admin_request_approved_for) + " Alex", dialogText());
        assertEquals("1", answer(account, "sa9").getJSONObject("answer").getString("approval_response"));
    }

    /** A Homebound client request is declined; the device's MAC stands in for its name. */
    @Test
    public void homeboundRequestDeclined() throws Exception {
        ApiServer.Account account = TestApp.account();
        // This event is keyed by _id instead of request_id, and answer(...) is looked up by that
        // _id; it has no name field, so the MAC is shown in its place.
        event(account, "homebound_client_approval_request", new JSONObject().put("_id", "hb1").put("client_mac_id", "aa:bb:cc:00:11:26")
                .put("homebound_client_id", "c1").put("unique_request_code", "X1").put("request_processed", false));
        HomeActivity home = fromTray(account);
        open(home, HomeboundClientRequest.class, "HomeboundClientRequestFragment");
        assertEquals("aa:bb:cc:00:11:26", text(home, R.id.lblUserText));
        home.findViewById(R.id.imgBedtimeReject).performClick();
        assertEquals(string(R.string.homebound_client_request_declined_for) + " aa:bb:cc:00:11:26", dialogText());
        assertEquals("0", answer(account, "hb1").getJSONObject("answer").getString("approval_response"));
    }

    /** A blocked VPN is allowed. */
    @Test
    public void vpnAllowed() throws Exception {
        ApiServer.Account account = TestApp.account();
        // vpn_ip must appear in the description, and the confirmation names the device by
        // client_id.
        event(account, "vpn_auto_block_notification_request", new JSONObject().put("request_id", "vp1").put("vpn_ip", "203.0.113.9")
                .put("client_id", "aa:bb:cc:00:11:27").put("user_id", "user_1"));
        HomeActivity home = fromTray(account);
        open(home, VPNNotificationRequestBean.class, "VPNNotificationFragment");
        assertTrue(text(home, R.id.lblDesc).contains("203.0.113.9"));
        home.findViewById(R.id.lblVpnAccept).performClick();
        assertEquals(string(R.string.vpn_request_approved_for) + " aa:bb:cc:00:11:27", dialogText());
        assertEquals("1", answer(account, "vp1").getJSONObject("answer").getString("approval_response"));
    }

    /** A request for a slot from noon to half past midnight shows those hours as 12 in the 12-hour format. */
    @Test
    public void overrideScheduleShowsNoonAndMidnightAsTwelve() throws Exception {
        ApiServer.Account account = TestApp.account();
        // 720 minutes is noon and 30 is half past midnight; the 12-hour display must show both
        // hours as 12, not 0, with PM and AM.
        event(account, "override_schedule_action_request", new JSONObject().put("request_id", "os2").put("user_name", "Family")
                .put("start_time", "720").put("end_time", "30").put("slot_type", "2").put("mac", "aa:bb:cc:00:11:25"));
        HomeActivity home = fromTray(account);
        open(home, OverrideScheduleBean.class, "OverrideExtenstionFragment");
        // Each time appears after its label resource and " : ".
        assertTrue(text(home, R.id.lblDesc).contains(string(R.string.start_time) + " : 12:00 PM"));
        assertTrue(text(home, R.id.lblDesc).contains(string(R.string.end_time) + " : 12:30 AM"));
    }
}
