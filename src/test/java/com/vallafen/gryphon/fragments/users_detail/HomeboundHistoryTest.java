/*
 * Drives the app under Robolectric against the stub API server to check that a Homebound device's
 * connection history, opened from its Homebound details, lists the events the server holds. The
 * two static helpers build one server-side event and the row text the list should show for it, so
 * the test and the app use the same date conversion. historyFromDetails turns the server's paid
 * flag on, and tearDown turns it off again along with closing the Users state.
 */
package com.vallafen.gryphon.fragments.users_detail;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.notificationscreen.NotificationsAdapter;
import com.vallafen.gryphon.fragments.notification_details.HomeboundClientConnectionEventFragment;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A Homebound device's connection history. */
@RunWith(RobolectricTestRunner.class)
public class HomeboundHistoryTest {

    @After
    public void tearDown() {
        Users.close();
        // historyFromDetails sets paid; clearing it here stops the next test from starting on a
        // paid server.
        TestApp.server().paid = false;
    }

    /**
     * Every event uses the same client_device_id as the device added in historyFromDetails, so
     * each one belongs to Family TV.
     */
    static JSONObject event(String id, String status, String when, String message) throws Exception {
        return new JSONObject().put("_id", id).put("client_device_id", "aa:bb:cc:00:00:01").put("connection_status", status)
                .put("happened_on", when).put("message", message);
    }

    /**
     * Expected row text is the timestamp run through the adapter's own date conversion, then " -
     * ", then the message. The check therefore follows whatever format the adapter produces.
     */
    static String row(String when, String message) {
        return NotificationsAdapter.doDateFormatConversion(when) + " - " + message;
    }

    /** The history opened from the device's Homebound details lists the events the server holds. */
    @Test
    public void historyFromDetails() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.server().paid = true;
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        // Two events, disconnected and then connected, so the test can see that both rows are
        // listed and not only the latest one.
        DeviceSettingsTest.homebound(account).put("connection_history", new JSONArray()
                .put(event("e1", "disconnected", "2024-05-01T08:00:00.000Z", "Family TV disconnected"))
                .put(event("e2", "connected", "2024-05-01T17:30:00.000Z", "Family TV connected")));
        HomeActivity home = DevicesTest.tvDetails(account);
        // The result of this wait is not asserted; if the switch never appears, the assertion that
        // follows fails instead.
        TestApp.until(() -> Users.visible(home, R.id.rtyHomeboundOnOff), 5000);
        home.findViewById(R.id.rtyHomeboundOnOff).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundDetailsFragment && Users.visible(home, R.id.lblRemoveHomebound), 5000));

        home.findViewById(R.id.rytHomeboundConnectionHistory).performClick();
        // The longer limit covers the fragment change as well as the history request. The
        // connected row is checked inside the wait, and the disconnected row once the list is
        // filled.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof HomeboundClientConnectionEventFragment
                && Users.row(home, R.id.rvEvents, R.id.lblClientName, row("2024-05-01T17:30:00.000Z", "Family TV connected")) != null, 10000));
        assertTrue(Users.row(home, R.id.rvEvents, R.id.lblClientName, row("2024-05-01T08:00:00.000Z", "Family TV disconnected")) != null);
        // Confirms that the app sent a GET to the endpoint named by this string resource.
        assertTrue(Users.called("GET", R.string.homebound_client_connection_history));
    }
}
