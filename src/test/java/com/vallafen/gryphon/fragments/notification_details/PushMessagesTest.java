/*
 * Robolectric tests of how the app reacts to push messages. In each test the stub server records a
 * router event through Notifications.event, which returns the push data, and push hands that data
 * to the messaging service as the platform would. The checks then look at what the app did: tray
 * entries and their tap intents, started activities, broadcasts, saved preferences, calls logged
 * on the server, and rows of the Notifications list. The tests show two paths. With no home screen
 * open, a push becomes a tray entry. With the screen open, the list refreshes and an alert
 * activity starts. Many checks poll with TestApp.until, since a reaction may come after push
 * returns.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.AlertDialogActivity;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingClientRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.vallafen.gryphon.fcm.MyFirebaseInstanceIDService;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.vallafen.gryphon.fragments.notification_details.Notifications.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, as the stand-in's router events send them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Runs after every test to end the home screen that the helpers opened last.
     */
    @After
    public void close() {
        Notifications.close();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every notification posted to the shadow NotificationManager during the current test.
     */
    static List<Notification> tray() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A new token is kept, and the home screen registers it with the cloud. */
    @Test
    public void tokenIsRegistered() {
        ApiServer.Account account = TestApp.account();
        // The refresh callback is called directly. The token it saves must equal the one
        // FirebaseInstanceId reports, before any home screen opens.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, ApplicationPreferences.getFCMDeviceToken(app()));
        home(account);
        // Polls for up to 15 s. The account data is read under the server's lock, the same lock
        // the other tests hold around server state.
        assertTrue(TestApp.until(() -> {
            synchronized (TestApp.server()) {
                return token.equals(account.data.optString("device_token"));
            }
        }, 15000));
    }

    /** In the background a push becomes a tray notification whose tap opens the Notifications tab. */
    @Test
    public void backgroundPushGoesToTrayAndOpensList() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Signed in but with no activity launched, so the push arrives with the app in the
        // background.
        TestApp.signIn(account);
        Map<String, String> push = event(account, "site_access_request", new JSONObject().put("title", "Kim asks for games.example")
                .put("user_id", "user_1").put("url", "games.example"));
        push(push);
        // Exactly one tray entry. Its content text is the event's title and its content title is
        // the app name.
        assertEquals(1, tray().size());
        Notification shown = tray().get(0);
        assertEquals("Kim asks for games.example", shadowOf(shown).getContentText().toString());
        assertEquals(app().getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());

        // The tap opens HomeActivity with open_fragment 1201, the same extra fromTray passes to
        // land on the Notifications tab.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1201, tap.getIntExtra("open_fragment", 0));

        // a second one carries its own request and still opens once the first was tapped
        push(event(account, "site_access_request", new JSONObject().put("title", "Kim asks for video.example")
                .put("user_id", "user_1").put("url", "video.example")));
        assertEquals(2, tray().size());
        // The tray's order is not fixed, so this picks whichever entry is not the first one.
        Notification second = tray().get(tray().get(0) == shown ? 1 : 0);
        // The customData extra carries the second request's own data, so the two entries do not
        // share one payload.
        assertTrue(shadowOf(second.contentIntent).getSavedIntent().getStringExtra("customData").contains("video.example"));
        // Each tap intent must start HomeActivity. started consumes one start per call, so two
        // non-null results mean both taps worked.
        shown.contentIntent.send();
        second.contentIntent.send();
        assertNotNull(started(HomeActivity.class));
        assertNotNull(started(HomeActivity.class));
        // The started intents are never built into activities, so a fresh home screen, opened as
        // from the tray, checks that the request is listed.
        HomeActivity home = fromTray(account);
        assertNotNull(row(home, PendingSiteAccessRequestsBean.class));
    }

    /** With the home screen open, a push refreshes the list and shows the in-app alert. */
    @Test
    public void foregroundPushRefreshesListAndAlerts() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = fromTray(account);
        // Before the push there is no row for a client request.
        assertEquals(null, row(home, PendingClientRequestsBean.class));
        push(event(account, "new_client_request", new JSONObject().put("title", "New device").put("client_id", "aa:bb:cc:00:33:01")
                .put("client_name", "Console").put("device_type", "Console")));
        assertTrue(TestApp.until(() -> row(home, PendingClientRequestsBean.class) != null, 10000));
        // With the home screen open, the push leaves no tray entry.
        assertTrue(tray().isEmpty());

        // In the foreground the app starts AlertDialogActivity instead. Building it from that
        // intent shows the dialog whose header dialogText reads.
        Intent alert = started(AlertDialogActivity.class);
        assertNotNull(alert);
        Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
        assertEquals(app().getString(R.string.new_device_found_Assign_to_user), dialogText());
    }

    /** Signed in on another phone: the session ends and the sign-in screens return. */
    @Test
    public void silentLogout() throws Exception {
        ApiServer.Account account = TestApp.account();
        fromTray(account);
        // Signing the same account in again on the server stands for the sign-in on another phone.
        TestApp.server().signIn(account);
        push(event(account, "silent_logout_request", new JSONObject().put("title", "Logout Request")));
        // Both the session token and the device id must end up empty.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getToken(app()).equals(""), 10000));
        assertEquals("", ApplicationPreferences.getDeviceID(app()));

        Intent alert = started(AlertDialogActivity.class);
        Activity dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        // ok taps OK and returns the dialog's text. MainActivity must start next and the alert
        // must finish.
        assertEquals(app().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed), ok());
        assertNotNull(started(MainActivity.class));
        assertTrue(dialog.isFinishing());
    }

    /** The router was unpaired elsewhere: the app unpairs too and returns to the start. */
    @Test
    public void silentUnpair() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The router id is read before the push, because the unpair removes the router from
        // account.routers.
        String router = TestApp.router(account).id;
        fromTray(account);
        push(event(account, "silent_unpair_request", new JSONObject().put("title", "Unpaired")));
        Intent main = started(MainActivity.class);
        assertNotNull(main);
        // MainActivity is told about the unpair through this extra with the value yes.
        assertEquals("yes", main.getStringExtra("silent_unpair_request"));
        assertEquals("", ApplicationPreferences.getDeviceID(app()));
        synchronized (TestApp.server()) {
            assertFalse(account.routers.contains(router));
        }
    }

    /** The primary admin's answer reaches the waiting sign-in screens. */
    @Test
    public void secondaryAdminAnswer() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        push(event(account, "secondary_admin_response", new JSONObject().put("title", "Your request was approved")));
        // Walks all broadcasts and keeps the last one with the action. Its message extra carries
        // the push's title.
        Intent relayed = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("MainActivity.SecondaryAdminSuccess".equals(i.getAction()))
                relayed = i;
        assertNotNull(relayed);
        assertEquals("Your request was approved", relayed.getStringExtra("message"));
    }

    /** Firmware progress: downloading marks the update as running; completion clears it and reloads the version. */
    @Test
    public void firmwareProgress() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        push(event(account, "fw-update-download-in-progress", new JSONObject().put("title", "Downloading")));
        // The download push sets the update-now time to 1 and the completion push sets it back to
        // 0.
        assertEquals(1, (long) ApplicationPreferences.getUpdateNowTime(app()));
        // The call log's size is taken before the completion push, so the sublist holds only later
        // calls. With 12 calls before, the search starts at index 12.
        int before = TestApp.server().calls.size();
        push(event(account, "fw_update_completed_notification", new JSONObject().put("title", "Updated").put("release_version", "2.006.000")));
        assertEquals(0, (long) ApplicationPreferences.getUpdateNowTime(app()));
        String id = TestApp.router(account).id;
        assertTrue(TestApp.until(() -> TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("GET get-device-version/" + id), 10000));
    }

    /** A malware push reloads the router's subscription details and tells the malware count. */
    @Test
    public void malwarePush() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        int before = TestApp.server().calls.size();
        push(event(account, "malware_detection_notifications", new JSONObject().put("title", "Malware").put("client_device_id", "aa:bb:cc:00:33:02")
                .put("url_accessed", "bad.example")));
        // Waits for the broadcast first. The details call is then checked without polling, so it
        // must already be logged by the time the broadcast is seen.
        assertTrue(TestApp.until(() -> broadcast("MalwareCount.PushNotificationReceived"), 10000));
        String id = TestApp.router(account).id;
        assertTrue(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("GET device-details-for-user/" + id));
    }

    /** A speed-test result push shows on the Network tab. */
    @Test
    public void speedTestResultShows() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = home(account);
        home.findViewById(R.id.lnrNetwork).performClick();
        TestApp.until(() -> home.findViewById(R.id.lblDownloadSpeedValue) != null, 10000);
        // A condition that never holds makes until wait out its whole 1000 ms limit, so the tab's
        // own work can finish before the push arrives.
        TestApp.until(() -> false, 1000);
        push(event(account, "speed-test-data-update", new JSONObject().put("title", "Speed test")
                .put("speed_test_data", new JSONObject().put("download_speed", "87.5").put("upload_speed", "10.4").put("ts", "Dec 17, 2026 09:00 AM"))));
        // Download shows 87.5 as sent, while upload is expected to read 10 for the 10.4 sent.
        assertTrue(TestApp.until(() -> text(home, R.id.lblDownloadSpeedValue).equals("87.5"), 10000));
        assertEquals("10", text(home, R.id.lblUploadSpeedValue));
    }

    /** A security warning push refreshes the open list and the network's warnings. */
    @Test
    public void securityWarningPush() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = fromTray(account);
        push(event(account, "open_ports_notification", new JSONObject().put("title", "Open port").put("mac", "aa:bb:cc:00:33:03")
                .put("deviceName", "Camera").put("ports", new JSONArray().put(new JSONObject().put("port", "23").put("serviceName", "telnet")))));
        // The broadcast is checked right after push, without waiting, so it must be sent during
        // onMessageReceived. The row of the list is polled afterwards.
        assertTrue(broadcast("SecurityWarningsReceiver"));
        assertTrue(TestApp.until(() -> row(home, OpenPortNotificationBean.class) != null, 10000));
    }

    /** A request answered by the other admin leaves the open list. */
    @Test
    public void otherAdminsAnswerLeavesList() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "site_access_request", new JSONObject().put("request_id", "oa1").put("user_id", "user_1").put("url", "games.example"));
        HomeActivity home = fromTray(account);
        assertNotNull(row(home, PendingSiteAccessRequestsBean.class));
        // The waiting site requests are removed under the server's lock, so the reload the push
        // causes finds none and the empty label shows.
        synchronized (TestApp.server()) {
            TestApp.router(account).area("notifications").remove("pending_site_acces_requests");
        }
        push(event(account, "admin_user_activity", new JSONObject().put("title", "Answered by another admin").put("activity_type", "notification_removed")));
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblNoPendingNotifications).getVisibility() == android.view.View.VISIBLE, 10000));
    }

    /** A time-zone change by the other admin is fetched again. */
    @Test
    public void otherAdminsTimezoneChange() throws Exception {
        ApiServer.Account account = TestApp.account();
        fromTray(account);
        int before = TestApp.server().calls.size();
        // activity_type picks the reaction. notification_removed reloads the list, and
        // timezone_settings_changed fetches the time-zone settings again.
        push(event(account, "admin_user_activity", new JSONObject().put("title", "Time zone changed").put("activity_type", "timezone_settings_changed")));
        String id = TestApp.router(account).id;
        assertTrue(TestApp.until(() -> TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("GET timezone-settings/" + id), 10000));
        // Besides the server call, the fetched zone must reach the saved preferences.
        assertTrue(TestApp.until(() -> !ApplicationPreferences.getTimeZone(app()).endsWith("(refresh)"), 10000));
    }
}
