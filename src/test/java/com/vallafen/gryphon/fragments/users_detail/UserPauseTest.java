/*
 * Checks pausing and resuming a user from the pause icon on the Family row of the Users tab,
 * against the stub server and the app's stored preferences. Immediate pauses and resumes are read
 * from the user's internet_status on the server. A five-minute pause is read from the
 * delayed-pause list that ApplicationPreferences keeps on the phone, while the server status stays
 * active. Some tests write preferences directly first to set up a state: delayed device pauses, a
 * whole-network pause, or a pause already in progress.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pausing and resuming a user from the Users tab. */
@RunWith(RobolectricTestRunner.class)
public class UserPauseTest {

    @After
    public void tearDown() {
        Users.close();
    }

    /**
     * Every test acts on the user named Family, so the icon is always taken from that row.
     */
    static View pauseIcon(HomeActivity home) {
        return Users.row(home, R.id.rvUserList, R.id.lblUserType, "Family").findViewById(R.id.imgPauseResume);
    }

    /** Suspend now pauses the user on the router. */
    @Test
    public void pauseNow() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The returned object is the server's record of the user, so its internet_status can be
        // polled after the tap.
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        HomeActivity home = Users.usersTab(account);

        pauseIcon(home).performClick();
        // dialogWith finds the open dialog that holds lblNow, and its Now option pauses at once.
        Users.dialogWith(R.id.lblNow).findViewById(R.id.lblNow).performClick();
        assertTrue(TestApp.until(() -> family.optString("internet_status").equals("paused"), 10000));
        // The in-progress flag must clear once the pause completes. While the flag is set, pauses
        // are refused, as pauseRefusedWhileNetworkPausedOrPauseInProgress shows.
        assertTrue(TestApp.until(() -> !ApplicationPreferences.getPauseRequestInProgress(home), 5000));
    }

    /** Pausing a user drops the delayed pauses of its devices and keeps those of other users' devices. */
    @Test
    public void pauseNowKeepsOtherUsersDeviceDelays() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        Users.user(account, "user_2", "Anna", "A");
        HomeActivity home = Users.usersTab(account);
        // currentTimeMillis is in milliseconds, so at is in epoch seconds, 300 seconds from now.
        long at = System.currentTimeMillis() / 1000 + 300;
        // One delayed device pause per user: Tablet belongs to user_1 and Laptop belongs to
        // user_2.
        ApplicationPreferences.setDelayedPauseDeviceLevel(home, new JSONArray()
                .put(new JSONObject().put("device_name", "Tablet").put("device_id", "aa:00:00:00:00:01").put("user_id", "user_1").put("pause_time", at))
                .put(new JSONObject().put("device_name", "Laptop").put("device_id", "aa:00:00:00:00:02").put("user_id", "user_2").put("pause_time", at)).toString());

        pauseIcon(home).performClick();
        Users.dialogWith(R.id.lblNow).findViewById(R.id.lblNow).performClick();
        assertTrue(TestApp.until(() -> family.optString("internet_status").equals("paused"), 10000));
        // Waits until no stored entry mentions user_1. The checks that follow require that exactly
        // the Laptop entry, owned by user_2, is left.
        assertTrue(TestApp.until(() -> !ApplicationPreferences.getDelayedPauseDeviceLevel(home).contains("user_1"), 5000));
        JSONArray delayed = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(home));
        assertEquals(1, delayed.length());
        assertEquals("Laptop", delayed.getJSONObject(0).getString("device_name"));
    }

    /** Suspend in 5 minutes is kept on the phone; the icon then shows the countdown, which cancels. */
    @Test
    public void pauseIn5MinutesThenCancel() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        HomeActivity home = Users.usersTab(account);
        Context app = RuntimeEnvironment.getApplication();
        // This is the only test that sets this, and the only one that chooses the five-minute
        // option right after.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);

        pauseIcon(home).performClick();
        Users.dialogWith(R.id.lblIn5Minutes).findViewById(R.id.lblIn5Minutes).performClick();
        // The delayed list is read straight after the click, with no wait, so the choice is stored
        // synchronously.
        JSONArray delayed = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(home));
        assertEquals("user_1", delayed.getJSONObject(0).getString("user_id"));
        // pause_time is in seconds. Requiring more than now plus 290 allows a few seconds of slack
        // below the five minutes.
        assertTrue(delayed.getJSONObject(0).getLong("pause_time") > System.currentTimeMillis() / 1000 + 290);
        // The server is not told yet, so the user stays active.
        assertEquals("active", family.getString("internet_status"));

        // Tapping the icon while a delay is pending offers to cancel it instead of starting a new
        // pause.
        pauseIcon(home).performClick();
        assertTrue(Users.shows(Users.string(R.string.cancel_suspend), 3000));
        String message = ((TextView) Users.dialog(Users.string(R.string.cancel_suspend)).findViewById(R.id.lblMessage)).getText().toString();
        // Accepts "suspended" or "suspeded" and a remaining time of 4 or 5 minutes plus two digits
        // of seconds, for example "Family Will be suspended in 4:59 minutes.".
        assertTrue(message, message.matches("Family Will be suspen?ded in [45]:\\d\\d minutes\\."));
        // In this dialog, lblIn15Minutes is the button that cancels. The delayed list must then be
        // empty.
        Users.tap(Users.string(R.string.cancel_suspend), R.id.lblIn15Minutes);
        assertEquals(0, new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(home)).length());
    }

    /** The icon of a paused user resumes it. */
    @Test
    public void resume() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Seeded as paused, so the icon's tap is a resume, which sets the status back to active.
        JSONObject family = Users.user(account, "user_1", "Family", "A").put("internet_status", "paused");
        HomeActivity home = Users.usersTab(account);

        pauseIcon(home).performClick();
        assertTrue(TestApp.until(() -> family.optString("internet_status").equals("active"), 10000));
    }

    /** No pause of one user while the whole network is paused, nor while another is on its way. */
    @Test
    public void pauseRefusedWhileNetworkPausedOrPauseInProgress() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        HomeActivity home = Users.usersTab(account);

        // "paused" marks the whole network as paused. The tap must show the internet_paused dialog
        // and must not pause the user.
        ApplicationPreferences.setTotalPause(home, "paused");
        pauseIcon(home).performClick();
        assertTrue(Users.shows(Users.string(R.string.internet_paused), 2000));
        Users.tap(Users.string(R.string.internet_paused), R.id.lblOK);

        ApplicationPreferences.setTotalPause(home, "un-paused");
        // The network is un-paused first, so the in-progress flag alone causes the second refusal.
        ApplicationPreferences.setPauseRequestInProgress(home, true);
        pauseIcon(home).performClick();
        assertTrue(Users.shows(Users.string(R.string.previous_pause_inprogress), 2000));
        // Neither refusal reached the router.
        assertEquals("active", family.getString("internet_status"));
    }
}
