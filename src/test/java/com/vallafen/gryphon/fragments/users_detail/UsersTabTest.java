/*
 * Drives the home screen's Users tab under Robolectric. Each test seeds the router's clock,
 * profiles, slots and devices through Users, opens the tab and clicks views, then asserts on
 * visible text, on shown dialogs and on the profile JSON. The server's handlers are expected to
 * update that JSON in place, because the test still holds the same objects it seeded. The After
 * hook closes the activity between tests.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Users tab: users, their devices, today's slots and screen time. */
@RunWith(RobolectricTestRunner.class)
public class UsersTabTest {

    @After
    public void tearDown() {
        // Ends the activity, clears the shared controller and dismisses showing dialogs, so a
        // later test's dialog lookup cannot match a leftover one.
        Users.close();
    }

    /** A user's row shows that user's devices and today's bedtime. */
    @Test
    public void showsUsersDevicesAndTodaysSchedule() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Day 2 is Wednesday (day 0 is Monday) and 600 minutes is 10:00 AM.
        Users.clock(account, 2, 600);
        JSONObject alice = Users.user(account, "user_2", "Alice", "E");
        // Start 1380 is 23:00 and 59 minutes more ends at 1439, 23:59, so the row shows 11:00 PM
        // to 11:59 PM; slotType 1 is what the tab labels bedtime.
        Users.slots(alice, "internet_schedule", 2).put(new JSONObject().put("startTime", 1380).put("duration", 59).put("slotType", 1).put("slotStatus", 1));
        // Only this device belongs to user_2; the next one, owned by user_1, must not count
        // towards Alice's "1 device".
        Users.device(account, "aa:bb:cc:00:00:01", "Alice tablet", "tablet", "user_2");
        Users.device(account, "aa:bb:cc:00:00:02", "Family TV", "tv", "user_1");
        HomeActivity home = Users.usersTab(account);

        View row = Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice");
        assertNotNull(row);
        assertEquals("1 device", ((TextView) row.findViewById(R.id.lblDeviceCount)).getText().toString());
        // Selecting Alice should narrow the device list and its header to her one tablet.
        row.findViewById(R.id.frmBg).performClick();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvDeviceList, R.id.lblDeviceName, "Alice tablet") != null, 5000));
        assertEquals(Users.string(R.string.devices) + " [1]", Users.text(home, R.id.lblDevicesHeader));
        assertEquals(Users.string(R.string.bedtime), Users.text(home, R.id.lblTodayTimeType));
        assertEquals("11:00 PM", Users.text(home, R.id.lblTodayTimeStartTime));
        assertEquals("11:59 PM", Users.text(home, R.id.lblTodayTimeEndTime));
    }

    /** Refresh reads the screen time the router has counted since. */
    @Test
    public void refreshShowsScreenTimeUsed() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        // Every day gets 120 minutes, so today's allowance is 2 h whichever day the unset clock
        // reports.
        for (int d = 0; d < 7; d++)
            family.getJSONArray("screentime").getJSONObject(d).put("duration", 120);
        HomeActivity home = Users.usersTab(account);
        // Remaining over allowed, with nothing used yet.
        assertEquals("02:00 / 02:00", Users.text(home, R.id.lblScreenTimeRemaining));

        // Set after the tab has loaded, so only the refresh can bring it in: 120 - 30 = 90
        // remaining gives "01:30 / 02:00", and 30 used gives "00h : 30m".
        family.put("screentime_used", 30);
        home.findViewById(R.id.imgRefresh).performClick();
        assertTrue(TestApp.until(() -> Users.text(home, R.id.lblScreenTimeRemaining).equals("01:30 / 02:00"), 5000));
        assertEquals(Users.string(R.string.screen_time) + " [00h : 30m]", Users.text(home, R.id.lblScreenTimeUsed));
        assertTrue(Users.called("GET", R.string.get_all_screentime_info));
    }

    /** Refresh with a slot today that already ended fetches the list once and lists every slot. */
    @Test
    public void refreshWithEndedSlotFetchesOnce() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.clock(account, 2, 600);
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        // 480 to 540 is 08:00 to 09:00, which ended before the clock's 10:00.
        Users.slots(family, "internet_schedule", 2).put(new JSONObject().put("startTime", 480).put("duration", 60).put("slotType", 2).put("slotStatus", 1));
        HomeActivity home = Users.usersTab(account);
        // Snapshot of the call count, so that only requests caused by the refresh are counted.
        int before = TestApp.server().calls.size();

        home.findViewById(R.id.imgRefresh).performClick();
        // The condition is never true, so this just lets 3 s of background work run, giving a
        // repeated fetch time to appear.
        TestApp.until(() -> false, 3000);
        int fetches = 0;
        for (String call : TestApp.server().calls.subList(before, TestApp.server().calls.size()))
            if (call.startsWith("GET " + Users.string(R.string.get_user_and_device_list)))
                fetches++;
        assertEquals(1, fetches);
        // The ended slot is still the one shown for today.
        assertEquals("08:00 AM", Users.text(home, R.id.lblTodayTimeStartTime));
    }

    /** The selected user whose screen time is used up keeps the count of devices; the pause button says so. */
    @Test
    public void usedUpScreenTimeKeepsDeviceCount() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.clock(account, 2, 600);
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        // Index 2 is today (Wednesday); 60 allowed and 60 used leaves zero remaining.
        family.getJSONArray("screentime").getJSONObject(2).put("duration", 60);
        family.put("screentime_used", 60);
        Users.device(account, "aa:bb:cc:00:00:02", "Family TV", "tv", "user_1");
        HomeActivity home = Users.usersTab(account);

        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Family").findViewById(R.id.frmBg).performClick();
        // The pause/resume button shows only on the selected row, so this also waits for the
        // selection to take effect.
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvUserList, R.id.lblUserType, "Family").findViewById(R.id.imgPauseResume).isShown(), 5000));
        View row = Users.row(home, R.id.rvUserList, R.id.lblUserType, "Family");
        // The row is looked up again after the wait, since the list may have rebound its views.
        assertEquals("1 device", ((TextView) row.findViewById(R.id.lblDeviceCount)).getText().toString());
        row.findViewById(R.id.imgPauseResume).performClick();
        // With no time left, the pause button answers with the used-up dialog.
        assertTrue(Users.shows(Users.string(R.string.screen_time_has_been_used_up), 3000));
    }

    /** After the app was in the background, a user added elsewhere shows up when the push tells of it. */
    @Test
    public void userAddedAfterBackgroundShows() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Users.usersTab(account);
        // Pause and stop, then restart and resume, act out a trip to the background and back,
        // using the controller that Users.home stored.
        Users.controller.pause().stop();
        Users.controller.restart().start().resume();

        // Added only after the return, so Alice can appear only if the broadcast below makes the
        // tab fetch the list again.
        Users.user(account, "user_2", "Alice", "E");
        home.sendBroadcast(new Intent("NewUserAdded"));
        TestApp.settle();
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice") != null, 10000));
    }

    /** A profile with a homework slot today (Wednesday) at 15:00-16:00, the router at 10:00. */
    static JSONObject aliceWithHomework(ApiServer.Account account) throws Exception {
        Users.clock(account, 2, 600);
        JSONObject alice = Users.user(account, "user_2", "Alice", "E");
        // Start 900 and 60 minutes make 15:00 to 16:00, later today than the clock's 10:00.
        Users.slots(alice, "internet_schedule", 2).put(new JSONObject().put("startTime", 900).put("duration", 60).put("slotType", 2).put("slotStatus", 1));
        return alice;
    }

    static HomeActivity selectAlice(ApiServer.Account account) {
        HomeActivity home = Users.usersTab(account);
        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.frmBg).performClick();
        // Waits for the homework slot to show, but returns even if the wait times out, leaving the
        // caller's assertions to fail.
        TestApp.until(() -> Users.text(home, R.id.lblTodayTimeType).equals(Users.string(R.string.homework)), 5000);
        return home;
    }

    /** The switch of today's homework turns it off for today only. */
    @Test
    public void todaySlotSwitchTurnsItOffForToday() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = aliceWithHomework(account);
        HomeActivity home = selectAlice(account);
        // The tag marks the switch as on, matching slotStatus 1.
        assertEquals("selected", home.findViewById(R.id.imgTodayTimeSwitch).getTag());

        home.findViewById(R.id.imgTodayTimeSwitch).performClick();
        assertTrue(Users.shows(Users.string(R.string.scheduleTemporarily_updated_for_today), 10000));
        // The weekly schedule keeps status 1 while this week's override copy for Wednesday gets 0,
        // so the change holds for today only.
        assertEquals(0, Users.slots(alice, "override_schedule", 2).getJSONObject(0).getInt("slotStatus"));
        assertEquals(1, Users.slots(alice, "internet_schedule", 2).getJSONObject(0).getInt("slotStatus"));
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgTodayTimeSwitch).getTag()), 5000));
    }

    /** A today slot opens the editor for today; a later end is saved for today only. */
    @Test
    public void editTodaySlotForToday() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = aliceWithHomework(account);
        HomeActivity home = selectAlice(account);

        home.findViewById(R.id.llTodayTime).performClick();
        // The editor must be shown with its end-time row before that row can be clicked.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof InternetScheduleAddNewTimeFragment && Users.visible(home, R.id.rl_EndTime), 10000));
        home.findViewById(R.id.rl_EndTime).performClick();
        // Ending at 17:30 (1050 minutes) with the start at 900 gives the 150-minute duration
        // checked below.
        Users.pick(0, 4, 30, 1); // today, 5:30 PM
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.scheduleTemporarily_updated_for_today), 10000));
        JSONObject slot = Users.slots(alice, "override_schedule", 2).getJSONObject(0);
        assertEquals(900, slot.getInt("startTime"));
        assertEquals(150, slot.getInt("duration"));
        // The weekly slot keeps its 60 minutes.
        assertEquals(60, Users.slots(alice, "internet_schedule", 2).getJSONObject(0).getInt("duration"));
    }

    /** The screen time remaining opens today's allowance; a new one is saved for today. */
    @Test
    public void editTodaysScreenTime() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.clock(account, 2, 600);
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        HomeActivity home = Users.usersTab(account);

        home.findViewById(R.id.rlScreenTimeRemaining).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof ScreenTimeAddNewTimeFragment && Users.visible(home, R.id.lblAllowanceTime), 10000));
        home.findViewById(R.id.lblAllowanceTime).performClick();
        // 3 h 30 is 210 minutes, saved for index 2, today.
        Users.pick(3, 2); // 3 h 30
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.screentime_temporarily_updated_for_today), 10000));
        assertEquals(210, family.getJSONArray("screentime").getJSONObject(2).getInt("duration"));
        // Thursday keeps its 1440 minutes (24 h), so only today changed.
        assertEquals(1440, family.getJSONArray("screentime").getJSONObject(3).getInt("duration"));
    }

    /** A reward is added to today's allowance; more than 24 hours in all is refused. */
    @Test
    public void rewardTodaysScreenTime() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.clock(account, 2, 600);
        JSONObject family = Users.user(account, "user_1", "Family", "A");
        family.getJSONArray("screentime").getJSONObject(2).put("duration", 120);
        HomeActivity home = Users.usersTab(account);
        home.findViewById(R.id.rlScreenTimeRemaining).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof ScreenTimeAddNewTimeFragment && Users.visible(home, R.id.lbl_RewardTime), 10000));

        home.findViewById(R.id.lbl_RewardTime).performClick();
        // A 23 h reward is 1380 minutes, and 120 + 1380 = 1500 exceeds 1440, so the save is
        // refused.
        Users.pick(23, 0);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.total_hours_should_not_be_greater_than_24_hours), 3000));
        // OK closes the refusal so the reward row can be tapped again.
        Users.tap(Users.string(R.string.total_hours_should_not_be_greater_than_24_hours), R.id.lblOK);

        home.findViewById(R.id.lbl_RewardTime).performClick();
        // A 1 h reward gives 120 + 60 = 180, within 24 h, so it is saved.
        Users.pick(1, 0);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.screentime_temporarily_updated_for_today), 10000));
        // The reward is kept apart as an extension, leaving the base allowance of 120 as it was.
        assertEquals(60, family.getJSONArray("screentime").getJSONObject(2).getInt("extension"));
        assertEquals(120, family.getJSONArray("screentime").getJSONObject(2).getInt("duration"));
    }
}
