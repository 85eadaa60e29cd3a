/*
 * Robolectric tests for the alert, security-warning and notice screens of the Notifications tab.
 * Most tests follow one sequence: seed an event of one type on a fresh stub account with event(),
 * start HomeActivity through fromTray(), open the row whose bean class matches, and wait for the
 * detail fragment with the given tag. Each test then presses that screen's buttons and checks the
 * shown text, the dialog text, any started intent, or the answer the stub server recorded under
 * the notice's id. Every test shares the TestApp.server() stub and the statically imported
 * Notifications helpers, and close() runs after each one.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.CustomeNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.DHCPStaticIPConflictBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateAvailableNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.LocalDNSFallBackBean;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingMalwareNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PromotionAppliedBean;
import com.vallafen.gryphon.datamodels.notificationlist.RebootRequiredBean;
import com.vallafen.gryphon.datamodels.notificationlist.StripeEventsBean;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.vallafen.gryphon.fragments.notification_details.Notifications.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts, security warnings and notices in the Notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class AlertNotificationsTest {

    /**
     * JUnit runs this after every test method, including ones that failed, so
     * Notifications.close() always gets its turn before the next test starts.
     */
    @After
    public void close() {
        Notifications.close();
    }

    /** The detail screen with the tag is gone again (popped back to the list). */
    static boolean closed(HomeActivity home, String tag) {
        // Polls the fragment manager until no fragment carries the tag, giving up after the 10000
        // timeout. The result is the boolean from TestApp.until, which the tests assert is true.
        return TestApp.until(() -> home.getFragmentManager().findFragmentByTag(tag) == null, 10000);
    }

    /** An intrusion alert is reported to the cloud. */
    @Test
    public void intrusionReported() throws Exception {
        // Each test gets its own account, so request ids such as "in1" only have to be unique
        // within one test.
        ApiServer.Account account = TestApp.account();
        // The event type string picks the notice kind. The request_id given here is the key that
        // answer() later uses to find what the app sent back.
        event(account, "intrusion_detection_notification", new JSONObject().put("request_id", "in1").put("client_id", "aa:bb:cc:00:22:01")
                .put("client_name", "Camera").put("ip_address", "192.168.0.23").put("description", "Outbound scan"));
        // fromTray(account) supplies the HomeActivity that every later view lookup and
        // fragment-manager query runs against.
        HomeActivity home = fromTray(account);
        // The bean class selects which list row to open, and the tag names the fragment that is
        // expected to appear for it.
        open(home, PendingIntrusionDetectionNotificationBean.class, "IntrusionAlertFragment");
        assertEquals("Camera", text(home, R.id.lblDeviceName));
        home.findViewById(R.id.lblDeviceReportToGryphon).performClick();
        // Reporting gives no confirmation step: a single click leads straight to the result
        // dialog.
        assertEquals(string(R.string.reported), dialogText());
        // The recorded answer for "in1" holds the action, plus the device id taken from the
        // event's client_id.
        JSONObject sent = answer(account, "in1").getJSONObject("answer");
        assertEquals("report", sent.getString("action"));
        assertEquals("aa:bb:cc:00:22:01", sent.getString("client_device_id"));
    }

    /** A port scan is quarantined after the confirmation. */
    @Test
    public void portScanQuarantined() throws Exception {
        // The port-scan event uses different keys, mac and ipAddress, than the intrusion event.
        ApiServer.Account account = TestApp.account();
        event(account, "port_scanning_detection_notification", new JSONObject().put("request_id", "ps1").put("mac", "aa:bb:cc:00:22:02")
                .put("device_name", "Laptop").put("ipAddress", "192.168.0.31"));
        HomeActivity home = fromTray(account);
        open(home, PortScanDetectionNotificationBean.class, "PortScanningDetectionFragment");
        assertEquals("Laptop", text(home, R.id.lblName));
        home.findViewById(R.id.lblPortDetectionQuarantine).performClick();
        // ok() returns text that must equal the quarantine confirmation string, and only after
        // that does the success dialog's text get checked.
        assertEquals(string(R.string.psd_quarantine), ok());
        assertEquals(string(R.string.psd_quarantined_successfully), dialogText());
        // A quarantine is sent as approval_response "1".
        assertEquals("1", answer(account, "ps1").getJSONObject("answer").getString("approval_response"));
    }

    /** The owner will change the weak password personally. */
    @Test
    public void weakPasswordChangedByOwner() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The event type is spelled "device_penetratation_details", and that exact spelling is
        // what routes it to the weak-password screen.
        event(account, "device_penetratation_details", new JSONObject().put("request_id", "wp1").put("mac", "aa:bb:cc:00:22:03")
                .put("device_name", "NAS").put("ip_address", "192.168.0.40").put("service_name", "ssh").put("port", "22"));
        HomeActivity home = fromTray(account);
        open(home, WeakPswDetectionNotificationBean.class, "WeakPasswordDetectionFragment");
        // The port line is built as the port label, then " : ", then the port, then the service in
        // parentheses. Here that gives "<label> : 22 (ssh)".
        assertEquals(string(R.string.port) + " : 22 (ssh)", text(home, R.id.lblPortNum));
        home.findViewById(R.id.lblChangeMySelf).performClick();
        assertEquals(string(R.string.wpd_change_myself), ok());
        assertEquals(string(R.string.wpd_psw_change_yourself_successfully), dialogText());
        JSONObject sent = answer(account, "wp1").getJSONObject("answer");
        // Changing the password yourself is sent as approval_response "3".
        assertEquals("3", sent.getString("approval_response"));
        // No new password is entered on this path, so the password field comes back as an empty
        // string.
        assertEquals("", sent.getString("password"));
    }

    /** Open ports are acknowledged; the screen closes. */
    @Test
    public void openPortsAcknowledged() throws Exception {
        ApiServer.Account account = TestApp.account();
        // This event uses camelCase keys (requestId, deviceName), unlike most others. It carries
        // one entry in its ports array.
        event(account, "open_ports_notification", new JSONObject().put("requestId", "op1").put("mac", "aa:bb:cc:00:22:04")
                .put("deviceName", "Printer").put("ip", "192.168.0.50")
                .put("ports", new JSONArray().put(new JSONObject().put("port", "9100").put("serviceName", "jetdirect"))));
        HomeActivity home = fromTray(account);
        open(home, OpenPortNotificationBean.class, "OpenPortNotificationFragment");
        // The count comes from the size of the ports array: one entry gives "1 " followed by the
        // open-port string.
        assertEquals("1 " + string(R.string.open_port_found), text(home, R.id.lblSecurityDeviceCount));
        home.findViewById(R.id.lblOpenPortOk).performClick();
        // There is no dialog here. OK sends the answer and pops the screen, so the test waits for
        // the tag to disappear.
        assertTrue(closed(home, "OpenPortNotificationFragment"));
        JSONObject sent = answer(account, "op1").getJSONObject("answer");
        // The answer carries response "1" and repeats the device mac from the event.
        assertEquals("1", sent.getString("response"));
        assertEquals("aa:bb:cc:00:22:04", sent.getString("mac"));
    }

    /** A traffic anomaly is ignored after the confirmation. */
    @Test
    public void anomalyIgnored() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The anomaly_type value is shown on the screen after the anomaly label.
        event(account, "anomaly_detection_notification", new JSONObject().put("request_id", "an1").put("mac", "aa:bb:cc:00:22:05")
                .put("ip_address", "192.168.0.60").put("anomaly_type", "dns-tunnel"));
        HomeActivity home = fromTray(account);
        open(home, AnomalyNotificationBean.class, "AnomalyNotificationFragment");
        // The label is the anomaly_type string resource, then ": ", then the type value. Here that
        // is "<label>: dns-tunnel".
        assertEquals(string(R.string.anomaly_type) + ": dns-tunnel", text(home, R.id.lblAnomalyType));
        home.findViewById(R.id.lblIgnore).performClick();
        assertEquals(string(R.string.psd_ignore), ok());
        assertEquals(string(R.string.anomaly_ignored_successfully), dialogText());
        // Ignoring an anomaly is sent as approval_response "3", the same code used for changing a
        // weak password yourself.
        assertEquals("3", answer(account, "an1").getJSONObject("answer").getString("approval_response"));
    }

    /** The local DNS fallback notice is acknowledged and dismissed on the server. */
    @Test
    public void localDnsFallbackAcknowledged() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The notice has only a subject and a message, so the test checks just that it closes and
        // that an answer was recorded.
        event(account, "local_dns_fallback_notification", new JSONObject().put("request_id", "ld1")
                .put("subject", "DNS fallback").put("message", "The router uses its local DNS."));
        HomeActivity home = fromTray(account);
        open(home, LocalDNSFallBackBean.class, "LocalDNSFallBackFragment");
        home.findViewById(R.id.lblOk).performClick();
        assertTrue(closed(home, "LocalDNSFallBackFragment"));
        // Only the presence of an answer for "ld1" is checked, not what it contains.
        assertNotNull(answer(account, "ld1"));
    }

    /** "reboot required" reboots the whole network. */
    @Test
    public void rebootRequiredReboots() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The event carries no device. The reboot is aimed at the account's router.
        event(account, "reboot_required", new JSONObject().put("request_id", "rb1").put("message", "Please reboot."));
        HomeActivity home = fromTray(account);
        open(home, RebootRequiredBean.class, "RebootRequiredFragment");
        // The size of the server call log is taken before the click, so the later search covers
        // only calls made by pressing OK.
        int before = TestApp.server().calls.size();
        home.findViewById(R.id.lblOk).performClick();
        assertTrue(closed(home, "RebootRequiredFragment"));
        // The router's id forms part of the expected reboot call path.
        String router = TestApp.router(account).id;
        // The search succeeds only if one of the new calls is exactly "POST
        // device-reboot-by-user/" followed by the router id.
        assertTrue(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("POST device-reboot-by-user/" + router));
    }

    /** An IP conflict is acknowledged. */
    @Test
    public void ipConflictAcknowledged() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The mac value has the form "<mac>_<ip>". The screen's message must contain the part
        // after the underscore.
        event(account, "ip_conflict_detection_notification", new JSONObject().put("request_id", "ip1").put("mac", "aa:bb:cc:00:22:06_192.168.0.77")
                .put("conflict_type", "1").put("conflict_mac", "aa:bb:cc:00:22:07").put("subnet_ip", "192.168.0.1").put("subnet_series", "192.168.0"));
        HomeActivity home = fromTray(account);
        open(home, DHCPStaticIPConflictBean.class, "DHCPStaticIPConflictFragment");
        // The assertion is a containment check rather than equality, since the message wraps the
        // IP in other text.
        assertTrue(text(home, R.id.lblMessage).contains("192.168.0.77"));
        home.findViewById(R.id.lblOk).performClick();
        assertTrue(closed(home, "DHCPStaticIPConflictFragment"));
        assertNotNull(answer(account, "ip1"));
    }

    /** "software update available" is dismissed on the server and opens the update screen. */
    @Test
    public void updateAvailableOpensSoftwareUpdate() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The update-available event is keyed by "_id", not request_id, so answer() looks up
        // "fa1".
        event(account, "fw_update_available_notification", new JSONObject().put("_id", "fa1").put("version", "2.007.000")
                .put("subject", "Update").put("message", "A new version is out."));
        HomeActivity home = fromTray(account);
        open(home, FwUpdateAvailableNotificationBean.class, "SoftwareUpdateFragment");
        // There is no button press. Opening the update screen is enough to record an answer, so
        // the test polls until the answer for "fa1" exists.
        assertTrue(TestApp.until(() -> answer(account, "fa1") != null, 10000));
    }

    /** A confirmation notice opens the update screen, whose release notes come from the router's release. */
    @Test
    public void updateConfirmationShowsReleaseNotes() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Router state on the stub server is changed while holding the server object's monitor, so
        // the edit does not interleave with other code that locks the same object.
        synchronized (TestApp.server()) {
            TestApp.router(account).area("firmware").put("releaseDetails", new JSONObject().put("release_version", "2.006.000")
                    .put("priority", "normal").put("release_changes", "Faster Wi-Fi roaming.").put("button_url", "").put("button_text", ""));
        }
        // The release_version in the event matches the releaseDetails just stored on the router's
        // firmware area.
        event(account, "fw_update_confirmation_notification", new JSONObject().put("request_id", "fc1").put("release_version", "2.006.000"));
        HomeActivity home = fromTray(account);
        open(home, FwUpdateConfirmationNotificationBean.class, "SoftwareUpdateFragment");
        // This is a fixed pause: the condition is never true, so until returns only when the full
        // 1500 has elapsed. That gives the update screen time before its release-notes button is
        // pressed.
        TestApp.until(() -> false, 1500);
        home.findViewById(R.id.lblReleasenotes).performClick();
        // The test waits for the release-notes fragment to be attached before reading any of its
        // views.
        assertTrue(TestApp.until(() -> home.getFragmentManager().findFragmentByTag("ReleaseNotesFragment") != null, 5000));
        // idle() runs before the label is read, giving queued work on the new screen a chance to
        // fill it.
        idle();
        assertEquals("Faster Wi-Fi roaming.", text(home, R.id.lblPrivacyContent));
    }

    /**
     * No screen of the app opens the firmware confirmation screen; opened here as the
     * list opens the other notices, it shows the release's notes and sends the answer.
     */
    @Test
    public void firmwareUpdateConfirmed() throws Exception {
        // This test follows the same setup as the previous one, but with different release notes
        // so that each result is distinct.
        ApiServer.Account account = TestApp.account();
        synchronized (TestApp.server()) {
            TestApp.router(account).area("firmware").put("releaseDetails", new JSONObject().put("release_version", "2.007.000")
                    .put("priority", "normal").put("release_changes", "Security fixes.").put("button_url", "").put("button_text", ""));
        }
        event(account, "fw_update_confirmation_notification", new JSONObject().put("request_id", "fc2").put("release_version", "2.007.000"));
        HomeActivity home = fromTray(account);
        android.os.Bundle args = new android.os.Bundle();
        // The row's tag holds the notice bean. It is cast to Serializable so it can be passed to
        // the fragment under the "data" argument key.
        args.putSerializable("data", (java.io.Serializable) row(home, FwUpdateConfirmationNotificationBean.class).getTag());
        // The fragment is built and shown by hand, the way the list opens other notices.
        SotwareUpdateAvailableFragment screen = new SotwareUpdateAvailableFragment();
        screen.setArguments(args);
        // It is placed in frmRoot and added to the back stack, so it stays underneath when the
        // release-notes screen is pushed later.
        home.getFragmentManager().beginTransaction().replace(R.id.frmRoot, screen, "SotwareUpdateAvailableFragment")
                .addToBackStack("SotwareUpdateAvailableFragment").commit();
        // idle() runs after the commit so the fragment's views exist before lblReleasenotes is
        // looked up.
        idle();

        home.findViewById(R.id.lblReleasenotes).performClick();
        assertTrue(TestApp.until(() -> home.getFragmentManager().findFragmentByTag("ReleaseNotesFragment") != null, 10000));
        idle();
        assertEquals("Security fixes.", text(home, R.id.lblPrivacyContent));
        // The top back-stack entry is popped at once, so the next view lookup lands on the
        // confirmation screen rather than on the notes.
        home.getFragmentManager().popBackStackImmediate();

        // The install-tonight button sends the confirmation, and the success dialog appears
        // without an extra confirmation step.
        home.findViewById(R.id.lblInstallToNight).performClick();
        assertEquals(string(R.string.firmware_update_request_sent_successfully), dialogText());
        // Confirming the install is sent as approval_response "1".
        assertEquals("1", answer(account, "fc2").getJSONObject("answer").getString("approval_response"));
    }

    /** "software updated" is acknowledged and dismissed on the server. */
    @Test
    public void softwareUpdatedAcknowledged() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "fw_update_completed_notification", new JSONObject().put("request_id", "fd1").put("release_version", "2.006.000")
                .put("subject", "Updated").put("message", "Your Gryphon runs 2.006.000."));
        HomeActivity home = fromTray(account);
        open(home, FwUpdateCompletedNotificationBean.class, "SoftwareUpdatedFragment");
        // The screen shows the event's message field unchanged.
        assertEquals("Your Gryphon runs 2.006.000.", text(home, R.id.lblMessage));
        home.findViewById(R.id.lblOk).performClick();
        assertTrue(closed(home, "SoftwareUpdatedFragment"));
        assertNotNull(answer(account, "fd1"));
    }

    /** A promotion notice shows its text; OK dismisses it on the server. */
    @Test
    public void promotionAppliedDismissed() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The promotion event is keyed by "_id", and its msg text appears as is in the promo-code
        // label.
        event(account, "promotion_applied", new JSONObject().put("_id", "pr1").put("msg", "One month free, thanks to Sam."));
        HomeActivity home = fromTray(account);
        open(home, PromotionAppliedBean.class, "PromotionAppliedFragment");
        assertEquals("One month free, thanks to Sam.", text(home, R.id.lblPromoCode));
        // On this screen the gift-friends button is the one that dismisses the notice and closes
        // it.
        home.findViewById(R.id.lblGiftFriends).performClick();
        assertTrue(closed(home, "PromotionAppliedFragment"));
        assertNotNull(answer(account, "pr1"));
    }

    /** An announcement shows its page and its button opens the link. */
    @Test
    public void customNotificationOpensLink() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The custom notice is keyed by notification_content_id. Its action_button text becomes
        // the button label, and action_url becomes the link.
        event(account, "custom_notification", new JSONObject().put("notification_content_id", "cn1").put("notification_title", "New app")
                .put("notification_page_title", "News").put("notification_content", "Our new app is out.")
                .put("action_button", "Read more").put("action_url", "https://news.example/app"));
        HomeActivity home = fromTray(account);
        open(home, CustomeNotificationBean.class, "CustomNotificationFragment");
        assertEquals("Read more", text(home, R.id.lblGiftFriends));
        home.findViewById(R.id.lblGiftFriends).performClick();
        // getNextStartedActivity returns the next intent the Robolectric shadow application
        // recorded, here the one fired by the button.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/app", view.getDataString());
    }

    /** A payment event opens its receipt; OK dismisses it on the server. */
    @Test
    public void paymentEventReceiptAndDismiss() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The receipt URL sits inside the nested data object, next to the amount and currency.
        event(account, "stripe_events", new JSONObject().put("_id", "st1").put("type", "payment_success").put("subject", "Payment received")
                .put("message", "Thank you.").put("data", new JSONObject().put("receipt_url", "https://pay.example/r/1").put("amount", "999").put("currency", "usd")));
        HomeActivity home = fromTray(account);
        open(home, StripeEventsBean.class, "StripeEventsFragment");
        assertEquals("Payment received", text(home, R.id.lblSubHeader));
        // The receipt button starts an activity whose data string is the receipt_url.
        home.findViewById(R.id.lblStripeEventsReceipt).performClick();
        // Only the data string is checked here, not the intent's action.
        assertEquals("https://pay.example/r/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        home.findViewById(R.id.lblStripeEventsOK).performClick();
        assertTrue(closed(home, "StripeEventsFragment"));
        assertNotNull(answer(account, "st1"));
    }

    /** A malware alert shows the site and device; the device is quarantined. */
    @Test
    public void malwareQuarantined() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The malware event uses client_device_id and client_device_name, unlike the mac and
        // device_name keys of the other alerts.
        event(account, "malware_detection_notifications", new JSONObject().put("request_id", "mw1").put("client_device_id", "aa:bb:cc:00:22:08")
                .put("client_device_name", "Kim's PC").put("url_accessed", "bad.example").put("threat_level", "high")
                .put("ip_address", "192.168.0.80").put("device_type", "Computer"));
        HomeActivity home = fromTray(account);
        open(home, PendingMalwareNotificationBean.class, "MalwareAlertFragment");
        // The info label joins the accessed URL and the threat level with a newline.
        assertEquals("bad.example\nhigh", text(home, R.id.lblDeviceAlertInfo));
        home.findViewById(R.id.lblDeviceQuarantine).performClick();
        assertEquals(string(R.string.device_quarantined), dialogText());
        // Quarantining the device is sent with action "quarantine", the same action field that the
        // intrusion report uses.
        assertEquals("quarantine", answer(account, "mw1").getJSONObject("answer").getString("action"));
    }

    /** The owner opens the password form from the weak-password alert and sets a new device password. */
    @Test
    public void weakPasswordChangedInForm() throws Exception {
        // This uses the same event type as weakPasswordChangedByOwner, with its own request id and
        // mac.
        ApiServer.Account account = TestApp.account();
        event(account, "device_penetratation_details", new JSONObject().put("request_id", "wp2").put("mac", "aa:bb:cc:00:22:09")
                .put("device_name", "NAS").put("ip_address", "192.168.0.41").put("service_name", "ssh").put("port", "22"));
        HomeActivity home = fromTray(account);
        open(home, WeakPswDetectionNotificationBean.class, "WeakPasswordDetectionFragment");
        // The change button reveals the inline password form instead of opening a new screen.
        home.findViewById(R.id.lblWeakPswChange).performClick();
        // The form container must be VISIBLE before its fields are filled.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlPswChange).getVisibility());
        ((EditText) home.findViewById(R.id.txtPassword)).setText("NewSecret1");
        ((EditText) home.findViewById(R.id.txtConfirmPassword)).setText("NewSecret1");
        // Both fields hold the same value, and pressing confirm leads to the change-password
        // confirmation.
        home.findViewById(R.id.lblConfirmPassword).performClick();
        assertEquals(string(R.string.wpd_change_psw), ok());
        assertEquals(string(R.string.wpd_psw_updated_successfully), dialogText());
        JSONObject sent = answer(account, "wp2").getJSONObject("answer");
        assertEquals("1", sent.getString("approval_response"));
        // Changing the password here is sent as approval_response "1", and the entered password is
        // sent with it.
        assertEquals("NewSecret1", sent.getString("password"));
    }
}
