/*
 * Runs the app's background refresh tasks against the stub server and checks where their answers
 * land: rows of tbl_OfflineCache and tbl_UserList, and values in ApplicationPreferences. run()
 * queues tasks on a single-thread executor and waits for it to finish, and cached() reads a cache
 * row straight from the writable database. The failure cases change shared stub state, either the
 * router's online flag or the active network, and compare stored values before and after. Two
 * tests run a refresh before any table exists, then create tbl_OfflineCache on another thread to
 * show the database was not left held.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.GetAddressTask;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.GetSupportDetailsTask;
import com.vallafen.gryphon.tasks.GetTimeZoneTask;
import com.vallafen.gryphon.tasks.GetWifiSetttingsTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** The refresh tasks a screen queues store the server's answers in the cache, the users table and the preferences. */
    @Test
    public void refreshTasksStoreWhatTheServerAnswers() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Activity screen = AppStart.launch();
        DatabaseConnection db = ParentActivity.getDatabaseConn();
        String device = ApplicationPreferences.getDeviceID(screen);
        // The schedule cache key is the full URL, including API_SERVER_URL, the device and the
        // user, while the dashboard and Wi-Fi keys are the API path alone.
        String schedule = screen.getString(R.string.API_SERVER_URL) + screen.getString(R.string.internet_schedule) + device + "/user_1";
        // Emptying both tables means every row checked below was written by this run.
        db.executeUpdate("delete from tbl_UserList");
        db.executeUpdate("delete from tbl_OfflineCache");

        // On one thread, the four tasks run one after another in this order.
        run(new DashboardDbInsertTask(screen, db), new UserListDbInsertTask(screen, db),
                new GetTimeZoneTask(screen), new GetInternetScheduleTask(screen, db, "user_1"));

        assertEquals("ok", new JSONObject(cached(screen.getString(R.string.dashboard_api) + "/" + device)).getString("status"));
        assertEquals("un-paused", ApplicationPreferences.getTotalPause(screen));
        assertEquals("ok", new JSONObject(cached(schedule)).getString("status"));
        // The time-zone answer is kept as raw JSON in the preferences, not in the cache table.
        assertEquals("ok", new JSONObject(ApplicationPreferences.getTimeZone(screen)).getString("status"));
        List<String> users = new ArrayList<>();
        try (Cursor cursor = db.executeQuery("select user_name from tbl_UserList")) {
            while (cursor.moveToNext())
                users.add(cursor.getString(0));
        }
        // The list is passed as the failure message, so a miss shows which user names were stored.
        assertTrue(users.toString(), users.contains("Guest") && users.contains("Family"));
    }

    /** A refused answer or a phone without a connection leaves what was stored before. */
    @Test
    public void failedRefreshesKeepWhatWasStored() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Activity screen = AppStart.launch();
        DatabaseConnection db = ParentActivity.getDatabaseConn();
        String dashboard = screen.getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(screen);
        run(new DashboardDbInsertTask(screen, db), new GetTimeZoneTask(screen));
        // Snapshot of the good answers, to compare against after the failing runs.
        String stored = cached(dashboard), zone = ApplicationPreferences.getTimeZone(screen);

        // The flag is changed while holding the server object's lock, so server code that locks
        // the same object sees the change as a whole.
        synchronized (TestApp.server()) {
            TestApp.router(account).online = false;
        }
        int calls = TestApp.server().calls.size();
        run(new DashboardDbInsertTask(screen, db), new GetTimeZoneTask(screen));
        // Both tasks still reach the server while the router is offline; only the server's answer
        // is refused.
        assertEquals(calls + 2, TestApp.server().calls.size());
        assertEquals(stored, cached(dashboard));
        assertEquals(zone, ApplicationPreferences.getTimeZone(screen));

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes both tasks skip their requests, so the call count below
        // stays where it was; the real network info is put back in finally.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            run(new DashboardDbInsertTask(screen, db), new GetTimeZoneTask(screen));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        assertEquals(calls + 2, TestApp.server().calls.size());
        assertEquals(stored, cached(dashboard));
    }

    /** A refresh answered before the first start has made the tables leaves the database free for that start. */
    @Test
    public void earlyRefreshLeavesTheDatabaseFree() throws Exception {
        // Called only for its side effect; no account is signed in for this test.
        TestApp.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetSupportDetailsTask early = new GetSupportDetailsTask(activity);
        // The same task object runs again further down, after the table exists.
        run(early);
        assertEquals("ok", new JSONObject(ApplicationPreferences.getSupportInfo(activity)).getString("status"));

        // the start then makes the tables through the shared connection
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // If the first run had left the database held, this statement would wait, and get() would
        // time out after 10 seconds.
        Future<?> created = pool.submit(() -> DatabaseConnection.getWritableDb().execSQL("CREATE TABLE IF NOT EXISTS tbl_OfflineCache "
                + "(unique_id TEXT NOT NULL PRIMARY KEY, data TEXT, insert_time TEXT)"));
        // shutdown() lets the pool's thread end after its one job.
        pool.shutdown();
        created.get(10, TimeUnit.SECONDS);
        // and the same refresh, run again, now keeps its answer in the cache
        run(early);
        // Support info is cached under the full URL.
        String support = screenUrl(activity, R.string.get_support_info);
        assertEquals("ok", new JSONObject(cached(support)).getString("status"));
    }

    /** A schedule refresh answered before the first start has made the tables leaves the database free for that start. */
    @Test
    public void earlyScheduleRefreshLeavesTheDatabaseFree() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The task is given DatabaseConnection.getConnection() here, because no screen was
        // launched to supply its connection.
        run(new GetInternetScheduleTask(activity, DatabaseConnection.getConnection(), "user_1"));

        // the start then makes the tables through the shared connection
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<?> created = pool.submit(() -> DatabaseConnection.getWritableDb().execSQL("CREATE TABLE IF NOT EXISTS tbl_OfflineCache "
                + "(unique_id TEXT NOT NULL PRIMARY KEY, data TEXT, insert_time TEXT)"));
        pool.shutdown();
        created.get(10, TimeUnit.SECONDS);
        // and the same refresh, run again, now keeps its answer in the cache
        run(new GetInternetScheduleTask(activity, DatabaseConnection.getConnection(), "user_1"));
        String schedule = screenUrl(activity, R.string.internet_schedule) + ApplicationPreferences.getDeviceID(activity) + "/user_1";
        assertEquals("ok", new JSONObject(cached(schedule)).getString("status"));
    }

    /** A refused Wi-Fi settings answer leaves the settings stored before. */
    @Test
    public void refusedWifiSettingsKeepTheStoredSettings() throws Exception {
        ApiServer.Account account = TestApp.account();
        TestApp.signIn(account);
        Activity screen = AppStart.launch();
        DatabaseConnection db = ParentActivity.getDatabaseConn();
        run(new GetWifiSetttingsTask(screen, db));
        String stored = cached(screen.getString(R.string.wifi_settings_api));
        assertEquals("ok", new JSONObject(stored).getString("status"));

        synchronized (TestApp.server()) {
            TestApp.router(account).online = false;
        }
        int calls = TestApp.server().calls.size();
        run(new GetWifiSetttingsTask(screen, db));
        // Exactly one request is made, and the refused answer must not replace the stored
        // settings.
        assertEquals(calls + 1, TestApp.server().calls.size());
        assertEquals(stored, cached(screen.getString(R.string.wifi_settings_api)));
    }

    /**
     * Same joining as OkHttpHelperTest.url: base URL and path with no separator.
     */
    static String screenUrl(Activity activity, int path) {
        return activity.getString(R.string.API_SERVER_URL) + activity.getString(path);
    }

    /** The address look-up goes to the outside geocoder, which nothing here answers; it ends with no address. */
    @Test
    public void addressLookUpEndsEmptyWithoutTheGeocoder() throws Exception {
        TestApp.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Location location = new Location("gps");
        location.setLatitude(40.7128);
        location.setLongitude(-74.006);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The task returns a value, so get() yields the address; it throws TimeoutException if the
        // look-up runs past 20 seconds.
        String address = pool.submit(new GetAddressTask(activity, location)).get(20, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals("", address);
    }

    /** Runs the tasks on an executor as the screens do, and waits for them. */
    static void run(Runnable... tasks) throws InterruptedException {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        for (Runnable task : tasks)
            pool.submit(task);
        // shutdown() lets the queued tasks finish; the result of TestApp.until is ignored, so a
        // run that does not end in time shows up only in the caller's later assertions.
        pool.shutdown();
        TestApp.until(pool::isTerminated, 20000);
    }

    static String cached(String key) {
        try (Cursor cursor = DatabaseConnection.getWritableDb().rawQuery("select data from tbl_OfflineCache where unique_id = ?", new String[]{key})) {
            // A missing row gives "" rather than null, so parsing a missing entry as JSON throws
            // and fails the test, and equality checks compare against "".
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }
}
