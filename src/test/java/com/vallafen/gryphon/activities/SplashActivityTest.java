/*
 * Launching through SplashActivity must reset a delayed-pause deadline that already lies in the
 * past to 0 and start MainActivity as the next screen.
 */
package com.vallafen.gryphon.activities;

import android.app.Activity;

import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The launch prepares the database, drops expired delayed pauses and opens MainActivity. */
    @Test
    public void launchPreparesAndOpensMain() {
        TestApp.server();
        // The activity is only built, not created, to give a Context for writing the preference
        // before TestApp.launch runs the real launch.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // The deadline is kept in seconds; now minus 60 means it expired a minute ago.
        ApplicationPreferences.setDelayedPauseDashBoard(splash, System.currentTimeMillis() / 1000 - 60);
        splash = TestApp.launch();
        final Activity from = splash;
        // peek leaves the intent in the queue, so the next line can still take and check it.
        assertTrue(TestApp.until(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(splash));
    }
}
