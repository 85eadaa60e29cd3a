/*
 * Robolectric tests of the home screen's Notifications tab, fed by router events that the stub
 * server records before the screen opens. Most tests create an account, add events through
 * Notifications.event, then launch HomeActivity either with home plus openTab or with fromTray,
 * which lands on the tab already loaded. Checks find list rows by the bean class tagged on each
 * row and read their texts. The @After hook ends the last home screen, so its timers stop before
 * the next test starts.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.vallafen.gryphon.fragments.maintabs.NotificationFragment;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vallafen.gryphon.fragments.notification_details.Notifications.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Notifications tab lists what waits for the parent. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    /**
     * Runs after every test and ends the activity controller that the shared helpers keep in one
     * static field.
     */
    @After
    public void close() {
        Notifications.close();
    }

    /** The tab shows each waiting request with its user, and the security warnings last. */
    @Test
    public void tabListsPendingNotifications() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Events go in before launch, so the first load of the list contains them. The open-port
        // warning is added first, yet the check at the end expects it below the requests.
        event(account, "open_ports_notification", new JSONObject().put("mac", "aa:bb:cc:00:44:01").put("deviceName", "Camera")
                .put("ports", new JSONArray().put(new JSONObject().put("port", "23").put("serviceName", "telnet"))));
        event(account, "site_access_request", new JSONObject().put("user_id", "user_1").put("url", "games.example").put("gryphon_rank", "40"));
        event(account, "bedtime_extension_request", new JSONObject().put("user_id", "user_1"));
        HomeActivity home = home(account);
        openTab(home);
        // Tapping the tab puts NotificationFragment into frmRoot and tags the bottom bar with the
        // tab's name.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frmRoot) instanceof NotificationFragment);
        assertEquals("notifications", home.lnrBottomBar.getTag());
        // row lays the list out at 1080 by 4000 pixels first, so every row that fits that height
        // exists as a child.
        assertNotNull(row(home, PendingSiteAccessRequestsBean.class));
        assertNotNull(row(home, PendingBedtimeExtensionRequestBean.class));
        View site = row(home, PendingSiteAccessRequestsBean.class);
        // texts quotes each visible label, so the site row must show a whole label Family,
        // although that text is not among the event's fields.
        assertTrue(texts(site).contains("'Family'"));
        View port = row(home, OpenPortNotificationBean.class);
        // Both bottoms come from the layout pass inside row, and a larger bottom means lower on
        // screen.
        assertTrue(port.getBottom() > row(home, PendingBedtimeExtensionRequestBean.class).getBottom());
    }

    /** A firmware confirmation without its request time still lists, and so do the groups after it. */
    @Test
    public void confirmationWithoutRequestTimeKeepsTheRest() throws Exception {
        ApiServer.Account account = TestApp.account();
        // This firmware event carries an acknowledgement time and no request time. The list must
        // still build its row and go on to build the site row after it.
        event(account, "fw_update_confirmation_notification", new JSONObject().put("release_version", "2.007.000")
                .put("ts_req_ack_sent", "2024-05-01T10:00:00.000Z"));
        event(account, "site_access_request", new JSONObject().put("user_id", "user_1").put("url", "games.example"));
        HomeActivity home = home(account);
        openTab(home);
        assertNotNull(row(home, FwUpdateConfirmationNotificationBean.class));
        assertNotNull(row(home, PendingSiteAccessRequestsBean.class));
    }

    /** With nothing waiting, the tab says so. */
    @Test
    public void emptyList() {
        HomeActivity home = fromTray(TestApp.account());
        // Empty case: the empty label is shown and the list is hidden, so row would return null
        // here.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblNoPendingNotifications).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rvNotificationList).getVisibility());
    }

    /** An answer the router cannot take (offline) shows "device not reachable" and keeps the request. */
    @Test
    public void answerWhileRouterOffline() throws Exception {
        ApiServer.Account account = TestApp.account();
        event(account, "site_access_request", new JSONObject().put("request_id", "off1").put("user_id", "user_1").put("url", "games.example"));
        HomeActivity home = fromTray(account);
        open(home, PendingSiteAccessRequestsBean.class, "SiteAccessRequestFragment");
        // The router goes offline only after the detail screen has opened, so only the answer
        // fails.
        TestApp.router(account).online = false;
        home.findViewById(R.id.imgBlockAccess).performClick();
        assertEquals("device not reachable", dialogText());
        // Nothing is stored under request id off1, so the request is still waiting.
        assertNull(answer(account, "off1"));
    }
}
