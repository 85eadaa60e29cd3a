/*
 * Drives the delayed pause end to end against the stub API server. A pause chosen for five
 * minutes, on the dashboard or for one user on the Users tab, is stored in the preferences with
 * its due time in epoch seconds. Each test then moves that time to now instead of waiting. The
 * dashboard pause is carried out by running MyJobService with parameters built from a JobInfo, and
 * the user pause by the DelayedPauseService that a boot broadcast starts. Success is read from the
 * router state the stub server keeps and from the stored pause being reset.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedPauseTest {

    /**
     * Set by openHome so that close can tear the screen down after each test; it stays null in a
     * test that never opens the home screen.
     */
    ActivityController<HomeActivity> home;

    @After
    public void close() {
        // Teardown is skipped when a test already destroyed the screen itself.
        if (home != null && !home.get().isDestroyed())
            home.pause().stop().destroy();
    }

    /** "pause in 5 minutes" on the dashboard reaches the router when the scheduled job runs at that time. */
    @Test
    public void scheduledJobSendsTheDuePause() {
        ApiServer.Account account = TestApp.account();
        HomeActivity screen = openHome(account);
        PowerManager power = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        TestApp.until(() -> screen.findViewById(R.id.rytPauseUnpause) != null, 10000);

        screen.findViewById(R.id.rytPauseUnpause).performClick();
        tapInDialog(R.id.lblIn5Minutes);
        // The due time is in epoch seconds: five minutes is now + 300 s, and anything past now +
        // 290 s is accepted to allow for the time the taps took.
        assertTrue(ApplicationPreferences.getDelayedPauseDashBoard(screen) > System.currentTimeMillis() / 1000 + 290);
        JobScheduler scheduler = (JobScheduler) screen.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken to be the one the tap scheduled; its service class is
        // checked next.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // Scheduling alone must not pause the router yet.
        assertFalse(TestApp.router(account).area("pause").optBoolean("all"));

        // five minutes on: the pause is due when the platform runs the job
        ApplicationPreferences.setDelayedPauseDashBoard(screen, System.currentTimeMillis() / 1000);
        MyJobService service = Robolectric.setupService(MyJobService.class);
        // onStartJob returning true tells the platform the work goes on after the call returns, so
        // the router state is polled below rather than read at once.
        assertTrue(service.onStartJob(params(job)));
        assertTrue(TestApp.until(() -> TestApp.router(account).area("pause").optBoolean("all"), 10000));
        assertTrue(TestApp.until(() -> screen.getString(R.string.resume).equals(text(screen, R.id.lblPauseUnpause)), 10000));
        // Once sent, the total pause reads "paused" and the delayed time is reset to 0, meaning
        // none pending.
        assertEquals("paused", ApplicationPreferences.getTotalPause(screen));
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(screen));

        // the job it scheduled next finds nothing pending and ends the chain
        List<JobInfo> next = scheduler.getAllPendingJobs();
        assertTrue(next.size() > 0);
        // The newest pending job is last in the list; running it with nothing due must leave no
        // job scheduled.
        Robolectric.setupService(MyJobService.class).onStartJob(params(next.get(next.size() - 1)));
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }

    /** A job that runs two minutes late, as after the phone slept, still sends the overdue pause. */
    @Test
    public void lateJobSendsTheOverduePause() {
        ApiServer.Account account = TestApp.account();
        HomeActivity screen = openHome(account);
        // A due time 120 s in the past, as it would be when the job runs late.
        ApplicationPreferences.setDelayedPauseDashBoard(screen, System.currentTimeMillis() / 1000 - 120);
        // Nothing was scheduled in this test, so a job with id 1 and a zero deadline is built here
        // just to run the service.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(screen, MyJobService.class)).setOverrideDeadline(0).build();

        Robolectric.setupService(MyJobService.class).onStartJob(params(job));
        assertTrue(TestApp.until(() -> TestApp.router(account).area("pause").optBoolean("all"), 10000));
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(screen));
    }

    /**
     * "pause in 5 minutes" for a user on the Users tab; the phone restarts, and the
     * delayed-pause service sends the user's pause when its time comes.
     */
    @Test
    public void backgroundServiceSendsTheDuePause() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity screen = openHome(account);
        PowerManager power = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        screen.findViewById(R.id.lnrUsers).performClick();
        // The row may not exist yet, so pauseIconOf is polled until it returns the icon.
        assertTrue(TestApp.until(() -> pauseIconOf(screen, "Family") != null, 10000));

        pauseIconOf(screen, "Family").performClick();
        tapInDialog(R.id.lblIn5Minutes);
        // User-level pauses are kept as a JSON array of objects holding user_id and pause_time in
        // epoch seconds; the tap must add exactly one, for user_1.
        JSONArray pending = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(screen));
        assertEquals(1, pending.length());
        assertEquals("user_1", pending.getJSONObject(0).getString("user_id"));
        assertTrue(pending.getJSONObject(0).getLong("pause_time") > System.currentTimeMillis() / 1000 + 290);

        // the phone restarts, no screen of the app shows, and five minutes on the pause is due
        home.pause().stop().destroy();
        pending.getJSONObject(0).put("pause_time", System.currentTimeMillis() / 1000);
        ApplicationPreferences.setDelayedPauseUserLevel(screen, pending.toString());
        // The boot broadcast makes the receiver start DelayedPauseService; its intent is taken
        // from the shadow below and used to build and start the service by hand.
        screen.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.until(() -> false, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start.
        ServiceController<DelayedPauseService> service = Robolectric.buildService(DelayedPauseService.class, started).create().startCommand(0, 1);
        try {
            assertTrue(TestApp.until(() -> "paused".equals(userStatus(account, "user_1")), 10000));
            // user_0 had no pause due, so it must stay active.
            assertEquals("active", userStatus(account, "user_0"));
            // Once the pause is sent, the entry is removed, leaving an empty array.
            assertTrue(TestApp.until(() -> "[]".equals(ApplicationPreferences.getDelayedPauseUserLevel(screen)), 5000));
        } finally {
            // Destroyed even when an assertion fails, so the service does not outlive the test.
            service.destroy();
        }
    }

    /** After a restart, and after the service is killed, the receiver starts the delayed-pause service again. */
    @Test
    public void receiverRestartsTheService() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.until(() -> false, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DelayedPauseService.class.getName(), started.getComponent().getClassName());

        // Destroying the service plays the part of it being killed; the restart must then show up
        // as a new started-service intent.
        Robolectric.buildService(DelayedPauseService.class, started).create().startCommand(0, 1).destroy();
        TestApp.until(() -> false, 100);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DelayedPauseService.class.getName(), started.getComponent().getClassName());
    }

    static String userStatus(ApiServer.Account account, String user) {
        // Reads while holding the lock of the object TestApp.server() returns, so the read does
        // not overlap code synchronized on that same object.
        synchronized (TestApp.server()) {
            return TestApp.router(account).area("users").optJSONObject(user).optString("internet_status");
        }
    }

    /** The pause icon of the user's row on the Users tab, once the list shows it. */
    static View pauseIconOf(Activity screen, String user) {
        RecyclerView list = screen.findViewById(R.id.rvUserList);
        if (list == null)
            return null;
        // Forces a layout on a 1080 × 4000 px area so the adapter's rows exist as children;
        // without it getChildCount could be 0.
        AppStart.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View icon = row.findViewById(R.id.imgPauseResume);
            // A row matches when any visible text in it contains the name, so "Family" also
            // matches a longer name that holds it.
            if (icon != null && AppStart.texts(row).contains(user))
                return icon;
        }
        // Null lets callers poll until the list and the row appear.
        return null;
    }

    HomeActivity openHome(ApiServer.Account account) {
        home = AppStart.home(account);
        return home.get();
    }

    /**
     * JobParameters has no public constructor, so its hidden one is called by reflection with
     * thirteen arguments in their declared order. Only the job id and extras come from the job;
     * the rest are nulls, zero and fixed flags. The list must match the constructor of the SDK the
     * tests run on, or the call fails.
     */
    static JobParameters params(JobInfo job) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    static void tapInDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, so the choice in the topmost open dialog is clicked;
        // closed dialogs and missing or hidden views are passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows that choice");
    }

    static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Null when the view is missing or is not a TextView, which lets it sit in a polling
        // condition.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
