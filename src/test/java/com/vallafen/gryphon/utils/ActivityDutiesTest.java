/*
 * Checks, under Robolectric, the duties a screen's lifecycle carries out for the whole app. The
 * first test seeds a backdated log file and a posted notification, and launches through the splash
 * to the first screen. It then reads the preferences, the shared database connection, the image
 * loader, the notification tray and the log to confirm start-up ran, and pauses and resumes to
 * flip the stored visibility flag. The second test turns crash reports on, crashes a worker
 * thread, and checks the log and the process kill.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.ParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDutiesTest {

    /** What every screen does when it opens, comes to the front and leaves it. */
    @Test
    public void screensKeepTheSharedDuties() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The log sits at the app's fixed path and name under external storage, the same file the
        // crash test reads later.
        File log = new File(new File(Environment.getExternalStorageDirectory(), Utilities.logFilePath), Utilities.logFileName);
        // The folder may not exist yet in a fresh sandbox.
        log.getParentFile().mkdirs();
        try (FileWriter old = new FileWriter(log)) {
            old.write("yesterday's line\n");
        }
        // Backdating by 26 × 3600 × 1000 = 93,600,000 ms makes the file more than a day old, and
        // the launch is expected to drop its old line.
        log.setLastModified(System.currentTimeMillis() - 26 * 3600 * 1000L);
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder with a channel id needs API 26 or later; the notification posted
        // with id 7 must be gone from the tray after the launch.
        tray.notify(7, new Notification.Builder(app, "default").setContentText("earlier push").build());

        // Taken before the launch, so the stored visibility time, in epoch milliseconds, must be
        // at least this.
        long before = System.currentTimeMillis();
        ActivityController<? extends Activity> screen = AppStart.launchController();
        ParentActivity activity = (ParentActivity) screen.get();
        assertTrue(ApplicationPreferences.getAppOpened(activity));
        assertNotNull(ParentActivity.getDatabaseConn());
        assertNotNull(activity.picasso);
        assertEquals(0, shadowOf(tray).size());
        assertTrue(ApplicationPreferences.getAppVisibility(activity));
        assertTrue(Long.parseLong(ApplicationPreferences.getLastAppVisibilityTime(activity)) >= before);
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("yesterday's line"));

        screen.pause();
        assertFalse(ApplicationPreferences.getAppVisibility(activity));
        screen.resume();
        assertTrue(ApplicationPreferences.getAppVisibility(activity));
    }

    /** With crash reports on, an uncaught error is written to the log and ends the process. */
    @Test
    public void crashIsLoggedAndEndsTheProcess() throws Exception {
        // The platform handler and security manager are saved so the finally block can put them
        // back for the tests that follow.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager none = System.getSecurityManager();
        Utilities.exception_email = true;
        try {
            AppStart.launch();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptionHandler);

            // the process's exit is refused here so that the test run goes on
            final boolean[] exited = {false};
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    exited[0] = true;
                    throw new SecurityException("exit refused in the test");
                }

                // Every other permission check is allowed, so setting and restoring the security
                // manager itself is not refused.
                @Override
                public void checkPermission(Permission perm) {
                }
            });
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash on a worker");
            });
            crashing.start();
            // join returns only after the default handler has run on the dying thread, so the kill
            // and the log can be checked next.
            crashing.join();
            // Removed as soon as the crash is handled; the finally block repeats this in case
            // something before it throws.
            System.setSecurityManager(none);

            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(exited[0]);
            File log = new File(new File(Environment.getExternalStorageDirectory(), Utilities.logFilePath), Utilities.logFileName);
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text.contains("Uncaught exception"));
            assertTrue(text.contains("java.lang.IllegalStateException: crash on a worker"));
        } finally {
            System.setSecurityManager(none);
            Utilities.exception_email = false;
            Thread.setDefaultUncaughtExceptionHandler(platform);
            ShadowProcess.clearKilledProcesses();
        }
    }
}
