package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sign-in tests do as a user: start the app, find the screen shown, tap, read the alerts. */
class Screens {

    static final long WAIT = 10000;

    /**
     * Opens MainActivity as SplashActivity leaves it (its tables made, nobody signed in): the
     * landing page, without Splash's own timed hand-over.
     */
    static MainActivity start() {
        TestApp.prepareDatabase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(main, LandingPageFragment.class);
        return main;
    }

    /** Waits for the activity to start the given one (skipping other intents, e.g. permission requests). */
    static Intent started(Activity from, Class<? extends Activity> type) {
        return started(from, type, WAIT);
    }

    static Intent started(Activity from, Class<? extends Activity> type, long millis) {
        Intent[] found = {null};
        TestApp.until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
                    found[0] = i;
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** The fragment in frmRoot once it is of the given class (fails after the wait). */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + " but saw " + top(activity),
                TestApp.until(() -> type.isInstance(top(activity)) && top(activity).getView() != null, WAIT));
        return type.cast(top(activity));
    }

    static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    static void tap(Fragment fragment, int id) {
        assertTrue(fragment.getView().findViewById(id).performClick());
        TestApp.until(() -> true, 0);
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The texts of the app's alert dialogs on screen now. */
    static List<String> alerts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View header = dialog.findViewById(R.id.lblHeader);
            if (dialog.isShowing() && header instanceof TextView)
                texts.add(((TextView) header).getText().toString());
        }
        return texts;
    }

    /** Waits for an alert with this text; fails when none comes. */
    static void alert(String text) {
        assertTrue("expected alert \"" + text + "\" but saw " + alerts(), TestApp.until(() -> alerts().contains(text), WAIT));
    }

    /** Waits for an alert whose text contains the part, and returns its text. */
    static String alertContaining(String part) {
        String[] found = {null};
        assertTrue("expected an alert with \"" + part + "\" but saw " + alerts(), TestApp.until(() -> {
            for (String t : alerts())
                if (t.contains(part))
                    found[0] = t;
            return found[0] != null;
        }, WAIT));
        return found[0];
    }

    /** Taps OK on the alert showing this text. */
    static void ok(String text) {
        alert(text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View header = dialog.findViewById(R.id.lblHeader);
            if (dialog.isShowing() && header instanceof TextView && ((TextView) header).getText().toString().equals(text)) {
                dialog.findViewById(R.id.lblOK).performClick();
                TestApp.until(() -> true, 0);
                return;
            }
        }
    }

    /** The text of a string resource. */
    static String s(Activity activity, int id) {
        return activity.getResources().getString(id);
    }
}
