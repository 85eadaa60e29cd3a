/*
 * Tests the weekly schedule screen reached from Alice's settings. The alice helper seeds one
 * Wednesday homework slot, the clock and a firmware version, and week opens the schedule fragment
 * and waits until the week has events. The tap helper lays the WeekView out at a fixed size and
 * sends a tap at the pixel for a day and minute, which opens the slot editor. Each test then edits
 * and saves in that editor and checks the success dialog and the profile JSON.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.weekview.WeekView;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's weekly schedule: view, add, edit, delete, clear and the weekly allowance. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyScheduleTest {

    @After
    public void tearDown() {
        Users.close();
    }

    /** Alice with homework on Wednesdays 15:00-16:00; the router is at Monday 10:00. */
    static JSONObject alice(ApiServer.Account account) throws Exception {
        // Monday at 10:00.
        Users.clock(account, 0, 600);
        // the weekly schedule needs firmware 5.7 or later
        TestApp.router(account).version = "5.070.000";
        JSONObject alice = Users.user(account, "user_2", "Alice", "M");
        // Wednesday 15:00 to 16:00 (900 plus 60 minutes), slotType 2, homework.
        Users.slots(alice, "internet_schedule", 2).put(new JSONObject().put("startTime", 900).put("duration", 60).put("slotType", 2).put("slotStatus", 1));
        return alice;
    }

    /** The week of Alice, from her settings' schedule row. */
    static HomeActivity week(ApiServer.Account account) {
        HomeActivity home = UserSettingsTest.aliceSettings(account);
        home.findViewById(R.id.rytAllowInternetSchedule).performClick();
        // The wait needs at least one event, so a schedule with no slots cannot use this helper.
        TestApp.until(() -> Users.fragment(home) instanceof InternetSchedulingFragment && events(home).size() > 0, 10000);
        return home;
    }

    static List<? extends WeekViewEvent> events(HomeActivity home) {
        WeekView week = home.findViewById(R.id.weekView);
        // Returns an empty list while the view or its loader is missing, so callers can poll it;
        // otherwise it returns whatever the loader gives for that argument.
        return week == null || week.getWeekViewLoader() == null ? java.util.Collections.<WeekViewEvent>emptyList() : week.getWeekViewLoader().onLoad(23999);
    }

    /** Taps the week at the day (Monday 0) and minute; a negative minute taps the day's header. */
    static void tap(HomeActivity home, int day, int minute) {
        WeekView week = home.findViewById(R.id.weekView);
        float density = home.getResources().getDisplayMetrics().density;
        // a week wide and tall enough for the whole day, so that the layout passes keep it unscrolled
        int height = (int) (40 * density + 24 * 48 * density);
        week.getLayoutParams().width = 1400;
        week.getLayoutParams().height = height;
        week.requestLayout();
        week.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 1400, height);
        // Monday (0) maps to column 1 and Sunday (6) to column 0, so the first column is Sunday.
        int column = (day + 1) % 7;
        // After a 60 px left margin, each column is 1340 / 7 ≈ 191.4 px wide, and the half column
        // lands the tap in its centre: Wednesday (column 3) gives 60 + 574.3 + 95.7 = 730.
        float x = 60 + column * (1340 / 7f) + 1340 / 14f;
        // Minute 930 gives 40 + 15.5 × 48 = 784 dp; a header tap hits the middle of the 40 dp
        // band.
        float y = minute < 0 ? 20 * density : 40 * density + minute / 60f * 48 * density;
        // Up to three tries, stopping once the editor is open, since one tap may not open it.
        for (int attempt = 0; attempt < 3 && !(Users.fragment(home) instanceof InternetScheduleAddNewTimeFragment); attempt++) {
            long now = SystemClock.uptimeMillis();
            // Down, then up at the same point 50 ms later, so the view reads a tap rather than a
            // scroll.
            week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            week.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            TestApp.until(() -> Users.fragment(home) instanceof InternetScheduleAddNewTimeFragment && Users.visible(home, R.id.lblSave), 3000);
        }
    }

    /** The week shows the user's slots. */
    @Test
    public void showsWeek() throws Exception {
        ApiServer.Account account = TestApp.account();
        alice(account);
        HomeActivity home = week(account);

        List<? extends WeekViewEvent> events = events(home);
        assertEquals(1, events.size());
        assertEquals("Homework", events.get(0).getEventType());
        assertEquals(2, events.get(0).getId());
        assertTrue(Users.called("GET", R.string.internet_schedule));
    }

    /** A slot tapped in the week gets a later end; the week sends it on return. */
    @Test
    public void editSlot() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        HomeActivity home = week(account);

        // 930 is 15:30, inside the Wednesday slot.
        tap(home, 2, 930);
        assertTrue(Users.fragment(home) instanceof InternetScheduleAddNewTimeFragment);
        home.findViewById(R.id.rl_EndTime).performClick();
        // Ending at 17:00 (1020) with the start at 900 gives 120 minutes.
        Users.pick(0, 4, 0, 1); // Wednesday, 5:00 PM
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.internet_schedule_updated), 10000));
        JSONObject slot = Users.slots(alice, "internet_schedule", 2).getJSONObject(0);
        assertEquals(900, slot.getInt("startTime"));
        assertEquals(120, slot.getInt("duration"));
    }

    /** An empty hour of Thursday adds a homework slot there. */
    @Test
    public void addSlot() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        HomeActivity home = week(account);

        // 10:10 on Thursday is free; the save is expected to start the slot at the hour, 600.
        tap(home, 3, 610);
        assertEquals("Homework", Users.text(home, R.id.lblCategory).trim());
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.internet_schedule_updated), 10000));
        JSONObject slot = Users.slots(alice, "internet_schedule", 3).getJSONObject(0);
        assertEquals(600, slot.getInt("startTime"));
        assertEquals(2, slot.getInt("slotType"));
    }

    /** A schedule that has no days yet takes the new slot. */
    @Test
    public void addSlotToEmptySchedule() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        // With no days there are no events, so the wait below watches for the schedule request
        // instead of using week.
        alice.getJSONObject("internet_schedule").put("days", new JSONArray());
        HomeActivity home = UserSettingsTest.aliceSettings(account);
        home.findViewById(R.id.rytAllowInternetSchedule).performClick();
        TestApp.until(() -> Users.fragment(home) instanceof InternetSchedulingFragment && Users.called("GET", R.string.internet_schedule), 10000);

        tap(home, 3, 610);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.internet_schedule_updated), 10000));
        // The save must produce a Thursday entry in the days array that was empty.
        JSONObject slot = Users.slots(alice, "internet_schedule", 3).getJSONObject(0);
        assertEquals(600, slot.getInt("startTime"));
    }

    /** Delete, once confirmed, removes the slot from the week. */
    @Test
    public void deleteSlot() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        HomeActivity home = week(account);

        tap(home, 2, 930);
        home.findViewById(R.id.lblClearEvent).performClick();
        // On this dialog, lblCancel is the view expected to carry out the delete, as the checks
        // below require.
        Users.tap(Users.string(R.string.do_you_want_to_delete_this_schedule_series), R.id.lblCancel);
        assertTrue(Users.shows(Users.string(R.string.internet_schedule_updated), 10000));
        assertEquals(0, Users.slots(alice, "internet_schedule", 2).length());
    }

    /** Clear, once confirmed, empties the whole week. */
    @Test
    public void clearWeek() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        // Friday from 22:00 for 540 minutes runs past midnight to 07:00, giving the clear a second
        // day to empty.
        Users.slots(alice, "internet_schedule", 4).put(new JSONObject().put("startTime", 1320).put("duration", 540).put("slotType", 1).put("slotStatus", 1));
        HomeActivity home = week(account);

        home.findViewById(R.id.lblClear).performClick();
        Users.tap(Users.string(R.string.clear_the_entire_weekly_schedule), R.id.lblOK);
        // Polls both the stored Wednesday slots and the week's events, since they change at
        // different times.
        assertTrue(TestApp.until(() -> alice.optJSONObject("internet_schedule").optJSONArray("days").optJSONObject(2).optJSONArray("slots").length() == 0
                && events(home).isEmpty(), 10000));
        assertEquals(0, Users.slots(alice, "internet_schedule", 4).length());
    }

    /** A day's header sets that day's screen-time allowance. */
    @Test
    public void weeklyAllowance() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        // Thursday is set apart so its value can show that only the tapped day changes.
        alice.getJSONArray("screentime").getJSONObject(3).put("duration", 60);
        HomeActivity home = week(account);

        // A minute below zero taps Friday's header, which opens the editor in the screen-time
        // category.
        tap(home, 4, -1);
        assertEquals("Screentime", Users.text(home, R.id.lblCategory).trim());
        home.findViewById(R.id.lblAllowanceTime).performClick();
        // 2 h is 120 minutes.
        Users.pick(2, 0);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.screentime_updated_successfully), 10000));
        assertEquals(120, alice.getJSONArray("screentime").getJSONObject(4).getInt("duration"));
        assertEquals(60, alice.getJSONArray("screentime").getJSONObject(3).getInt("duration"));
    }

    /** A day whose allowance differs keeps it, even where its hours plus minutes match. */
    @Test
    public void weeklyAllowanceKeepsOtherDays() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = alice(account);
        // Thursday's 75 minutes is 1 h 15 m (1 + 15 = 16) and Friday's 960 is 16 h 0 m (16 + 0 =
        // 16), so comparing hours plus minutes alone would see the two days as equal.
        alice.getJSONArray("screentime").getJSONObject(3).put("duration", 75);
        alice.getJSONArray("screentime").getJSONObject(4).put("duration", 960);
        HomeActivity home = week(account);

        tap(home, 4, -1);
        home.findViewById(R.id.lblAllowanceTime).performClick();
        Users.pick(2, 0);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.screentime_updated_successfully), 10000));
        assertEquals(120, alice.getJSONArray("screentime").getJSONObject(4).getInt("duration"));
        // Thursday keeps 75 although its hours plus minutes matched Friday's old value.
        assertEquals(75, alice.getJSONArray("screentime").getJSONObject(3).getInt("duration"));
    }
}
