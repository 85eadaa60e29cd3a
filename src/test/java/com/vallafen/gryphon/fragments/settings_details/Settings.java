package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the settings tests share: the signed-in app on its Settings tab, rows, dialogs. */
class Settings {

    /**
     * Signs the account in and starts the app as the phone does: the splash screen, the first
     * screen, then the HomeActivity it opens (today's two-factor prompt already seen); then opens
     * the Settings tab as a user would.
     */
    static HomeActivity open(ApiServer.Account account) {
        return settingsTab(start(account));
    }

    /** Opens the Settings tab of the home screen as a user would. */
    static HomeActivity settingsTab(HomeActivity home) {
        TestApp.until(() -> home.getFragmentManager().findFragmentById(R.id.frmRoot) != null, 10000);
        home.findViewById(R.id.lnrSettings).performClick();
        assertTrue(TestApp.until(() -> shown(home, "SettingsFragment"), 5000));
        return home;
    }

    /** The signed-in start up to the HomeActivity it opens. */
    static HomeActivity start(ApiServer.Account account) {
        TestApp.signIn(account);
        return (HomeActivity) follow(launch(), HomeActivity.class);
    }

    /**
     * The start of a signed-out app as a user signs in: the landing page's "Log in", the
     * account's e-mail and password on the sign-in screen, up to the HomeActivity it opens.
     */
    static HomeActivity signIn(ApiServer.Account account) {
        Activity main = launch();
        find(main, "Log in");
        click(main, R.id.lblLogIn);
        assertTrue(TestApp.until(() -> main.findViewById(R.id.lblSignIn) != null && main.findViewById(R.id.lblSignIn).isShown(), 8000));
        type(main, R.id.txtUserName, account.email);
        type(main, R.id.txtPassword, account.password);
        click(main, R.id.lblSignIn);
        return (HomeActivity) follow(main, HomeActivity.class);
    }

    /** The phone's start (today's two-factor prompt already seen): the splash screen, then the MainActivity it opens. */
    private static Activity launch() {
        TestApp.twoFactorPromptSeen();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        database().close();
        Activity splash = TestApp.launch();
        return follow(splash, MainActivity.class);
    }

    /** The app's database as an installed app has it (the splash only adds what an older one lacks). */
    static DatabaseConnection database() {
        try {
            DatabaseConnection db = new DatabaseConnection(RuntimeEnvironment.getApplication());
            db.createDataBase();
            return db;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until `from` starts an activity of the class, and shows it. */
    static Activity follow(Activity from, Class<? extends Activity> next) {
        Intent[] found = new Intent[1];
        assertTrue("starts " + next.getSimpleName(), TestApp.until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(next.getName()))
                    found[0] = i;
            return found[0] != null;
        }, 15000));
        return Robolectric.buildActivity(next, found[0]).setup().get();
    }

    /**
     * Ends a test: waits until the app's background tasks stop calling the stand-in, so that none
     * of them reaches into the next test's database. The screens are left as they are (not stopped
     * or destroyed): the app's delayed steps (a screen that closes itself 45 s after a save, say)
     * then still find their screen, whichever test runs by then.
     */
    static void close() {
        try {
            TestApp.settle(1500, 15000);
        } catch (RuntimeException leftover) {
            // a delayed step of the app after the test's checks
        }
        TestApp.server().paid = false;
    }

    static boolean shown(Activity home, String tag) {
        Fragment f = home.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() && f.getView() != null;
    }

    /** Taps a view of the screen and waits until the fragment with the tag shows. */
    static <T extends Fragment> T tap(Activity home, int id, String tag) {
        click(home, id);
        assertTrue("opens " + tag, TestApp.until(() -> shown(home, tag), 8000));
        @SuppressWarnings("unchecked")
        T f = (T) home.getFragmentManager().findFragmentByTag(tag);
        return f;
    }

    static void click(Activity home, int id) {
        View v = home.findViewById(id);
        assertTrue("view shown: " + home.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        TestApp.until(() -> false, 100);
    }

    /** Waits for a shown text view with exactly the text (a list row, say) and returns it. */
    static View find(Activity home, String text) {
        View[] found = new View[1];
        assertTrue("shows " + text, TestApp.until(() -> (found[0] = find(home.getWindow().getDecorView(), text)) != null, 15000));
        return found[0];
    }

    private static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The nearest enclosing view with the id (a list row's clickable frame, say). */
    static View ancestor(View v, int id) {
        while (v != null && v.getId() != id)
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertTrue("inside " + id, v != null);
        return v;
    }

    static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static void type(Activity home, int id, String text) {
        ((TextView) home.findViewById(id)).setText(text);
    }

    /** The showing dialog whose message is the text (alert or confirmation), or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView header = d.findViewById(R.id.lblHeader);
            if (d.isShowing() && header != null && header.getText().toString().equals(text))
                return d;
        }
        return null;
    }

    /** Waits for the dialog with the message; true when it shows. */
    static boolean alert(String text) {
        return TestApp.until(() -> dialog(text) != null, 10000);
    }

    /** Waits for the dialog with the message and taps its OK / Yes. */
    static void answerYes(String text) {
        assertTrue("dialog: " + text, alert(text));
        dialog(text).findViewById(R.id.lblOK).performClick();
        TestApp.until(() -> false, 100);
    }

    /**
     * On the wheel picker that shows, turns the wheels to the given positions (null leaves a
     * wheel as it is) and taps its confirm button.
     */
    static void pick(Integer... positions) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("a picker shows", popup != null && popup.isShowing());
        android.view.ViewGroup root = (android.view.ViewGroup) popup.getContentView();
        android.view.ViewGroup bar = (android.view.ViewGroup) root.getChildAt(0);
        android.view.ViewGroup wheels = (android.view.ViewGroup) root.getChildAt(1);
        for (int i = 0; i < positions.length; i++)
            if (positions[i] != null)
                ((android.widget.NumberPicker) wheels.getChildAt(i)).setValue(positions[i]);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        TestApp.until(() -> false, 100);
    }

    /** Waits for the three-button dialog with the message and taps its first button. */
    static void answerNow(String text) {
        Dialog[] found = new Dialog[1];
        assertTrue("dialog: " + text, TestApp.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(R.id.lblMessage);
                if (d.isShowing() && message != null && message.getText().toString().equals(text) && d.findViewById(R.id.lblNow) != null)
                    found[0] = d;
            }
            return found[0] != null;
        }, 10000));
        found[0].findViewById(R.id.lblNow).performClick();
        TestApp.until(() -> false, 100);
    }

    /** Types into the password prompt that shows and taps its OK. */
    static void enterPassword(String password) {
        Dialog[] found = new Dialog[1];
        assertTrue("password prompt", TestApp.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.txtEnterFiled) != null)
                    found[0] = d;
            return found[0] != null;
        }, 10000));
        ((TextView) found[0].findViewById(R.id.txtEnterFiled)).setText(password);
        found[0].findViewById(R.id.lblOK).performClick();
        TestApp.until(() -> false, 100);
    }

    static boolean toast(String text) {
        return TestApp.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The shown views with their ids and texts, one a line (to read a screen while writing a test). */
    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String id = "";
        try {
            id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception ignored) {
        }
        sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id);
        if (v instanceof TextView)
            sb.append(" '").append(((TextView) v).getText()).append('\'');
        if (v.getTag() != null)
            sb.append(" tag=").append(v.getTag());
        sb.append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                dump(((android.view.ViewGroup) v).getChildAt(i), indent + " ", sb);
    }
}
