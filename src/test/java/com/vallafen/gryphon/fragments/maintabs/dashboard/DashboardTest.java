/*
 * Robolectric tests of the dashboard tab inside HomeActivity, run against the stub API server.
 * Each test seeds the account's router through TestApp.router(...).area(...) and Home.device
 * before Home.open. It then waits with TestApp.until for the counts or labels that show the first
 * reply was drawn, and acts through taps, dialogs or broadcasts. The results are checked on the
 * screen and in the router's stub state, the app's preferences or its offline cache. The screen
 * each test opens is ended in close, and count and emptyWeek help with call counts and seeded user
 * schedules.
 */
package com.vallafen.gryphon.fragments.maintabs.dashboard;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.dashboard_details.DeviceListFragment;
import com.vallafen.gryphon.fragments.dashboard_details.MalwareCountFragment;
import com.vallafen.gryphon.fragments.maintabs.DashboardFragment;
import com.vallafen.gryphon.fragments.maintabs.UsersFragment;
import com.vallafen.gryphon.fragments.settings_details.SubscriptionPlansFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.NotificationsApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.MyJobService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * JUnit runs this after every test, whether its assertions passed or not, so a screen opened
     * with Home.open never outlives its test.
     */
    @After
    public void close() {
        Home.close();
    }

    /** The dashboard counts the router's devices by category and shows what is in effect. */
    @Test
    public void dashboardShowsCountsAndInfoPanel() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Four devices give the expected tile counts: two Managed make 2, the Unmanaged printer 1,
        // the Iot camera counts under things as 1, and media stays 0.
        Home.device(account, "aa:00:00:00:00:01", "Anna's phone", "Managed");
        Home.device(account, "aa:00:00:00:00:02", "Laptop", "Managed");
        Home.device(account, "aa:00:00:00:00:03", "Camera", "Iot");
        Home.device(account, "aa:00:00:00:00:04", "Printer", "Unmanaged", "intrusion_monitoring", "Quarantined");
        // A user with internet_status paused and schedules without slots, which the info panel
        // must report as suspended with the user's name.
        TestApp.router(account).area("users").put("user_7", new JSONObject().put("user_id", "user_7").put("user_name", "Anna")
                .put("internet_status", "paused").put("internet_schedule", emptyWeek()).put("override_schedule", emptyWeek()));
        HomeActivity home = Home.open(account);

        // Managed reaching 2 is the sign that the dashboard reply has been drawn, so the other
        // counts are asserted without waiting.
        assertTrue(TestApp.until(() -> "2".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));
        assertEquals("1", Home.text(home, R.id.lblUnManagedDevicesCount));
        assertEquals("1", Home.text(home, R.id.lblThingsCount));
        assertEquals("0", Home.text(home, R.id.lblMediaDevicesCount));
        assertEquals(Home.string(R.string.pause), Home.text(home, R.id.lblPauseUnpause));
        assertTrue(TestApp.until(() -> Home.texts(home.findViewById(R.id.vfInfoDashboard))
                .contains(Home.string(R.string.internet_is_suspended_for) + " Anna"), 10000));
        // The alert and subscription icons may come from separate replies, so each is polled on
        // its own.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.imgIntrusionAlert).getVisibility() == View.VISIBLE, 10000));
        assertTrue(TestApp.until(() -> home.findViewById(R.id.gifSubscriptionStatus).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.imgSubscriptionStatus).getVisibility());
        // No malware notification was seeded, so the counter reads 0.
        assertEquals("0 " + Home.string(R.string.blocked), Home.text(home, R.id.lblMalwareCount));
        assertEquals("un-paused", ApplicationPreferences.getTotalPause(home));
        // The dashboard reply is cached under dashboard_api, a slash and the router id.
        assertNotNull(Home.cached(Home.string(R.string.dashboard_api) + "/" + TestApp.router(account).id));
    }

    /** Pausing now pauses the whole network on the router and turns the control to Resume. */
    @Test
    public void pauseNowPausesTheNetwork() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "0".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        home.findViewById(R.id.rytPauseUnpause).performClick();
        // Now applies the pause at once, with no battery prompt, unlike the delayed options.
        Home.tapInDialog(R.id.lblNow);

        assertTrue(TestApp.until(() -> Home.string(R.string.resume).equals(Home.text(home, R.id.lblPauseUnpause)), 10000));
        // Both the router's pause state and the app's total-pause preference must change, not only
        // the label.
        assertTrue(TestApp.router(account).area("pause").optBoolean("all"));
        assertEquals("paused", ApplicationPreferences.getTotalPause(home));
        assertTrue(TestApp.until(() -> Home.texts(home.findViewById(R.id.vfInfoDashboard))
                .contains(Home.string(R.string.internet_is_suspended_for_all)), 10000));
    }

    /** Resuming un-pauses the network the router had paused. */
    @Test
    public void resumeUnpausesTheNetwork() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account).area("pause").put("all", true);
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> Home.string(R.string.resume).equals(Home.text(home, R.id.lblPauseUnpause)), 10000));

        // Unlike Pause, a tap on Resume needs no dialog choice; it acts directly.
        home.findViewById(R.id.rytPauseUnpause).performClick();

        assertTrue(TestApp.until(() -> Home.string(R.string.pause).equals(Home.text(home, R.id.lblPauseUnpause)), 10000));
        assertFalse(TestApp.router(account).area("pause").optBoolean("all"));
        assertEquals("un-paused", ApplicationPreferences.getTotalPause(home));
    }

    /**
     * A pause in 5 minutes first asks for the battery-optimisation exemption; once granted,
     * the deadline is kept, the info panel counts down and the follow-up job is scheduled, while the
     * router is not paused yet.
     */
    @Test
    public void pauseInFiveMinutesAfterTheExemption() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "0".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        home.findViewById(R.id.rytPauseUnpause).performClick();
        Home.tapInDialog(R.id.lblIn5Minutes);
        // The 5-minute option first opens the platform's battery-optimisation request for a
        // result; until it is answered no deadline is stored.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(home));

        PowerManager pm = (PowerManager) home.getSystemService(Context.POWER_SERVICE);
        // The exemption is marked as granted in the PowerManager shadow before RESULT_OK is
        // delivered, so the result handler finds the app exempt.
        shadowOf(pm).setIgnoringBatteryOptimizations(home.getPackageName(), true);
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);

        // The deadline is stored in seconds as the grant time plus 300; with a few seconds of test
        // run the remainder lies in (290, 300], e.g. granted at 1000 gives 1300, read back at 1003
        // gives 297.
        long deadline = ApplicationPreferences.getDelayedPauseDashBoard(home) - System.currentTimeMillis() / 1000;
        assertTrue(deadline > 290 && deadline <= 300);
        // Once any time has passed under five minutes remain, so the countdown's minutes read 4.
        assertTrue(TestApp.until(() -> Home.texts(home.findViewById(R.id.vfInfoDashboard))
                .contains(Home.string(R.string.internet_will_be_suspended_for_all_in) + " 4:"), 10000));
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // The router is still unpaused; the pause itself is left to the scheduled job.
        assertFalse(TestApp.router(account).area("pause").optBoolean("all"));
    }

    /** A pending delayed pause shows its countdown from the pause control and can be cancelled. */
    @Test
    public void pendingDelayedPauseCanBeCancelled() {
        ApiServer.Account account = TestApp.account();
        // A deadline 600 s ahead is stored before the screen opens, so the dashboard starts with a
        // pending pause; after any elapsed time its minutes read 9.
        ApplicationPreferences.setDelayedPauseDashBoard(RuntimeEnvironment.getApplication(), System.currentTimeMillis() / 1000 + 600);
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> Home.texts(home.findViewById(R.id.vfInfoDashboard))
                .contains(Home.string(R.string.internet_will_be_suspended_for_all_in) + " 9:"), 10000));

        home.findViewById(R.id.rytPauseUnpause).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.internet_will_be_suspended_for_all_in) + " 9:"));
        // In the dialog shown for a pending pause, lblIn15Minutes is the option that cancels it.
        Home.tapInDialog(R.id.lblIn15Minutes);

        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(home));
        assertTrue(TestApp.until(() -> !Home.texts(home.findViewById(R.id.vfInfoDashboard))
                .contains(Home.string(R.string.internet_will_be_suspended_for_all_in)), 10000));
        // The control's tag returns to the empty string, with the deadline at 0 and the countdown
        // line gone.
        assertEquals("", home.findViewById(R.id.lblPauseUnpause).getTag());
        assertFalse(TestApp.router(account).area("pause").optBoolean("all"));
    }

    /** A category tile lists that category's devices by name; without a connection it tells so. */
    @Test
    public void tileOpensItsDeviceList() {
        ApiServer.Account account = TestApp.account();
        Home.device(account, "aa:00:00:00:00:01", "Zoe's tablet", "Managed");
        // The names differ in case on purpose: the expected list puts lowercase a before uppercase
        // Z, an order a plain character-code sort would reverse.
        Home.device(account, "aa:00:00:00:00:02", "anna's phone", "Managed");
        Home.device(account, "aa:00:00:00:00:03", "Camera", "Iot");
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "2".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        home.findViewById(R.id.rlManagedDevices).performClick();
        assertTrue(Home.shows(home, DeviceListFragment.class));
        assertTrue(TestApp.until(() -> Home.texts(Home.shown(home).getView()).contains("anna's phone\nnow\nZoe's tablet"), 10000));
        // The Iot camera belongs to another tile and must not appear in the managed list.
        assertFalse(Home.texts(Home.shown(home).getView()).contains("Camera"));

        home.getFragmentManager().popBackStackImmediate();
        // With the network gone, a tile tap must show exactly one alert and leave the dashboard in
        // place.
        Home.online(false);
        home.findViewById(R.id.rlThings).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.no_strong_internet)));
        assertFalse("one alert per tap", Home.dialogs().contains(Home.string(R.string.internet_not_connected)));
        assertTrue(Home.shown(home) instanceof DashboardFragment);
    }

    /** A device the router has not put in a category does not cut the tile's list short. */
    @Test
    public void tileListsPastAnUncategorisedDevice() {
        ApiServer.Account account = TestApp.account();
        // The first device loses its category key, so only the second counts and the managed count
        // is 1.
        Home.device(account, "aa:00:00:00:00:01", "Printer", "Managed").remove("category");
        Home.device(account, "aa:00:00:00:00:02", "anna's phone", "Managed");
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "1".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        home.findViewById(R.id.rlManagedDevices).performClick();
        assertTrue(Home.shows(home, DeviceListFragment.class));
        assertTrue(TestApp.until(() -> Home.texts(Home.shown(home).getView()).contains("anna's phone"), 10000));
        assertFalse(Home.texts(Home.shown(home).getView()).contains("Printer"));
    }

    /** An info-panel line about a user opens that user on the Users tab. */
    @Test
    public void infoPanelLineOpensItsUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account).area("users").put("user_7", new JSONObject().put("user_id", "user_7").put("user_name", "Anna")
                .put("internet_status", "paused").put("internet_schedule", emptyWeek()).put("override_schedule", emptyWeek()));
        HomeActivity home = Home.open(account);
        String line = Home.string(R.string.internet_is_suspended_for) + " Anna";
        assertTrue(TestApp.until(() -> Home.texts(home.findViewById(R.id.vfInfoDashboard)).contains(line), 10000));

        // Home.find locates the view inside the info panel carrying that line, which is then
        // tapped like a user would.
        Home.find(home.findViewById(R.id.vfInfoDashboard), line).performClick();

        assertTrue(Home.shows(home, UsersFragment.class));
        // The Users tab receives the user's id as selected_user_id, and the bottom bar is marked
        // as on the users tab.
        assertEquals("user_7", Home.shown(home).getArguments().getString("selected_user_id"));
        assertEquals("users", home.lnrBottomBar.getTag());
    }

    /** The shield (red while the router has no subscription) opens the plans. */
    @Test
    public void shieldOpensPlans() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        // No subscription is seeded for the router, so the animated shield is the one shown.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.gifSubscriptionStatus).getVisibility() == View.VISIBLE, 10000));

        home.findViewById(R.id.gifSubscriptionStatus).performClick();

        assertTrue(Home.shows(home, SubscriptionPlansFragment.class));
    }

    /** The malware counter opens the list of blocked sites with the device that tried each. */
    @Test
    public void malwareCounterOpensDetections() throws Exception {
        ApiServer.Account account = TestApp.account();
        // One malware notification is seeded before opening, so the counter must read 1 from the
        // first load.
        NotificationsApi.notify(TestApp.server(), TestApp.router(account), "malware_detection_notifications", new JSONObject()
                .put("url_accessed", "bad.example").put("client_device_name", "Laptop").put("device_type", "laptop")
                .put("threat_level", "high").put("title", "Malware blocked"));
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> ("1 " + Home.string(R.string.blocked)).equals(Home.text(home, R.id.lblMalwareCount)), 10000));

        home.findViewById(R.id.llMalwareCount).performClick();

        assertTrue(Home.shows(home, MalwareCountFragment.class));
        // Each detection row shows the accessed site, then the device name and threat level joined
        // by a dash.
        assertTrue(TestApp.until(() -> Home.texts(Home.shown(home).getView()).contains("bad.example\nLaptop - high"), 10000));
        assertEquals("1 " + Home.string(R.string.blocked), Home.text(home, R.id.lblMalwareCount));
    }

    /**
     * The dashboard's broadcasts redraw it from the router: a push refetches the counts, a
     * malware push the counter, and the delayed-pause service's broadcast the pause control.
     */
    @Test
    public void broadcastsRefreshTheDashboard() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "0".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));
        assertTrue(TestApp.until(() -> ("0 " + Home.string(R.string.blocked)).equals(Home.text(home, R.id.lblMalwareCount)), 10000));

        // Each step changes the router's state first, then sends its broadcast, so the new value
        // can only appear by refetching.
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        home.sendBroadcast(new Intent("DashboardFragment.PushNotificationReceived"));
        assertTrue(TestApp.until(() -> "1".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        NotificationsApi.notify(TestApp.server(), TestApp.router(account), "malware_detection_notifications",
                new JSONObject().put("url_accessed", "bad.example").put("client_device_name", "Phone"));
        home.sendBroadcast(new Intent("MalwareCount.PushNotificationReceived"));
        assertTrue(TestApp.until(() -> ("1 " + Home.string(R.string.blocked)).equals(Home.text(home, R.id.lblMalwareCount)), 10000));

        TestApp.router(account).area("pause").put("all", true);
        home.sendBroadcast(new Intent("DashboardFragment.DelayedPause"));
        assertTrue(TestApp.until(() -> Home.string(R.string.resume).equals(Home.text(home, R.id.lblPauseUnpause)), 10000));
    }

    /** The first dashboard after sign-in syncs the app list, time zone, promotion and more, once. */
    @Test
    public void firstDashboardSyncsOnce() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        String id = TestApp.router(account).id;

        // Each item of the first-open sync is polled on its own, as the requests run
        // independently.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getDefaultAppListRequestApi(home).contains("YouTube"), 10000));
        assertTrue(TestApp.until(() -> Home.cached(Home.string(R.string.get_promotion_discounts)) != null, 10000));
        assertTrue(TestApp.until(() -> Home.cached(Home.string(R.string.fw_update_force) + id) != null, 10000));
        assertTrue(TestApp.until(() -> Home.cached(Home.string(R.string.API_SERVER_URL) + Home.string(R.string.device_details_for_user) + id) != null, 10000));
        assertTrue(TestApp.until(() -> ApplicationPreferences.getTimeZone(home).length() > 0, 10000));
        assertTrue(TestApp.until(() -> TestApp.server().calls.contains("PUT " + Home.string(R.string.device_token)), 10000));
        Home.close();

        // Counted after the first screen is closed, so later full app-list requests can only come
        // from the second opening.
        int before = count("GET " + Home.string(R.string.app_list_get_full_list));
        HomeActivity again = Home.open(account);
        // Two dashboard fetches means the second opening has loaded; the extra second gives a
        // repeated sync time to show in the counts.
        assertTrue(TestApp.until(() -> count("GET " + Home.string(R.string.dashboard_api) + "/" + id) >= 2, 10000));
        TestApp.until(() -> false, 1000);
        assertEquals(before, count("GET " + Home.string(R.string.app_list_get_full_list)));
    }

    /** When the router stops answering, a refresh marks the home screen offline and keeps the last counts. */
    @Test
    public void unreachableRouterShowsOffline() {
        ApiServer.Account account = TestApp.account();
        Home.device(account, "aa:00:00:00:00:01", "Phone", "Managed");
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "1".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));
        // Waiting for the device-token PUT and a further second lets the first-open sync finish
        // before the router is taken offline.
        assertTrue(TestApp.until(() -> TestApp.server().calls.contains("PUT " + Home.string(R.string.device_token)), 10000));
        TestApp.until(() -> false, 1000);

        TestApp.router(account).online = false;
        // A second device is added while the router is unreachable; a managed count still at 1
        // proves the last counts are kept rather than refetched.
        Home.device(account, "aa:00:00:00:00:02", "Laptop", "Managed");
        // The delayed-pause broadcast is used here only to trigger a refresh of the dashboard.
        home.sendBroadcast(new Intent("DashboardFragment.DelayedPause"));

        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblOffline).getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", Home.text(home, R.id.lblManagedDevicesCount));
    }

    /** A pause is refused without a connection, and while an earlier pause request is in flight. */
    @Test
    public void pauseRefusedOfflineOrInFlight() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> "0".equals(Home.text(home, R.id.lblManagedDevicesCount)), 10000));

        Home.online(false);
        home.findViewById(R.id.rytPauseUnpause).performClick();
        Home.tapInDialog(R.id.lblNow);
        // Offline, the Now choice shows the no-strong-internet alert instead of pausing; lblOK
        // dismisses it.
        assertTrue(Home.dialogShows(Home.string(R.string.no_strong_internet)));
        Home.tapInDialog(R.id.lblOK);

        Home.online(true);
        // Marking a pause request as in flight must block the next one before any choice is
        // offered.
        ApplicationPreferences.setPauseRequestInProgress(home, true);
        home.findViewById(R.id.rytPauseUnpause).performClick();
        assertTrue(Home.dialogShows(Home.string(R.string.previous_pause_inprogress)));
        // No option dialog was shown, so the 5-minute choice cannot be found.
        assertEquals(null, Home.inDialog(R.id.lblIn5Minutes));
        // The short wait gives any request the tap might have sent time to reach the router before
        // its state is checked.
        TestApp.until(() -> false, 500);
        assertFalse(TestApp.router(account).area("pause").optBoolean("all"));
        assertEquals(Home.string(R.string.pause), Home.text(home, R.id.lblPauseUnpause));
    }

    /** A resume the router refuses tells why and leaves the control on Resume. */
    @Test
    public void refusedResumeStaysPaused() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.router(account).area("pause").put("all", true);
        HomeActivity home = Home.open(account);
        assertTrue(TestApp.until(() -> Home.string(R.string.resume).equals(Home.text(home, R.id.lblPauseUnpause)), 10000));
        // The router goes unreachable only after the screen shows Resume, so the refusal comes
        // from the resume request itself.
        TestApp.router(account).online = false;

        home.findViewById(R.id.rytPauseUnpause).performClick();

        assertTrue(Home.dialogShows("device not reachable"));
        assertEquals(Home.string(R.string.resume), Home.text(home, R.id.lblPauseUnpause));
        assertTrue(TestApp.router(account).area("pause").optBoolean("all"));
    }

    /**
     * Counts the recorded calls equal to the given one, e.g. calls GET a, GET b, GET a give 2 for
     * GET a; it holds the list's lock while iterating so calls recorded meanwhile do not interfere
     * with the loop.
     */
    static int count(String call) {
        synchronized (TestApp.server().calls) {
            int n = 0;
            for (String c : TestApp.server().calls)
                if (c.equals(call))
                    n++;
            return n;
        }
    }

    /**
     * Builds a schedule of seven days, each with an empty slots array, so the seeded users carry a
     * week with no time slots.
     */
    static JSONObject emptyWeek() throws Exception {
        JSONArray days = new JSONArray();
        for (int d = 0; d < 7; d++)
            days.put(new JSONObject().put("slots", new JSONArray()));
        return new JSONObject().put("days", days);
    }
}
