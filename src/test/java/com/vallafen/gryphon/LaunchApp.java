/*
 * Boots the app as a device launcher would, under Robolectric, and prints the view tree of the
 * first screen the user sees. launch starts ApiServer and creates the manifest's providers before
 * it builds the launcher activity. settle then idles the main looper and swaps to each activity
 * the current one starts. dump walks the visible views. main runs the class through JUnitCore and
 * turns the result into an exit code.
 */
package com.vallafen.gryphon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallafen.gryphon.stub.ApiServer;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the stand-in server from stubs/, then the manifest's launcher activity under
 * Robolectric; the main looper runs until the first screen settles, whose view tree is printed.
 * Not a surefire test (by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ApiServer.start();
        TestApp.createProviders();
        Context ctx = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher; if none is declared this is null and the next line
        // throws.
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup() takes the activity through create, start and resume, so its first looper tasks
        // are queued.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        System.out.println("launched " + a.getClass().getName() + " in " + ctx.getClass().getName());
        // Allows up to 30 s; if no activity is ever started, the whole 30 s is spent.
        a = settle(a, 30000);
        System.out.println("first screen: " + a.getClass().getName());
        dump(a.getWindow().getDecorView(), "");
    }

    /** Runs the main looper, following each activity the current one starts, until none starts. */
    static Activity settle(Activity a, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Each new activity resets the deadline to 3 s from now, so a chain of screens
                // ends 3 s after the last one starts.
                end = System.currentTimeMillis() + 3000;
            }
            // The pause gives background threads time to post results between looper idles.
            Thread.sleep(20);
        }
        return a;
    }

    static void dump(View v, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        System.out.println(indent + v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
                dump(((ViewGroup) v).getChildAt(k), indent + "  ");
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when every test passed; each failure's trace is printed first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
