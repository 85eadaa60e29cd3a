package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The launch these tests start from: the splash screen, then the screen it opens. */
class AppStart {

    static Activity launch() {
        return launchController().get();
    }

    /** The screen the splash opens, shown (created, started, resumed), once the tables exist. */
    static ActivityController<MainActivity> launchController() {
        TestApp.server();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Activity splash = TestApp.launch();
        Intent next = started(splash, MainActivity.class);
        TestApp.until(AppStart::tablesReady, 15000);
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * A signed-in start: the home screen the first screen opens (today's two-factor prompt
     * already seen), once it shows its first tab.
     */
    static ActivityController<HomeActivity> home(ApiServer.Account account) {
        TestApp.signIn(account);
        TestApp.twoFactorPromptSeen();
        Intent next = started(launch(), HomeActivity.class);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity screen = home.get();
        TestApp.until(() -> screen.getFragmentManager().findFragmentById(R.id.frmRoot) != null, 10000);
        return home;
    }

    /** The intent with which the activity started a screen of the class, once it has (other starts are passed over). */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        final Intent[] found = {null};
        TestApp.until(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity())
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                    found[0] = i;
            return found[0] != null;
        }, 15000);
        if (found[0] == null)
            throw new AssertionError(from.getClass().getSimpleName() + " did not open " + screen.getSimpleName());
        return found[0];
    }

    /** The texts shown under the view, one a line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    /** Lays the list out on a tall screen, so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static boolean tablesReady() {
        try (Cursor c = DatabaseConnection.getWritableDb().rawQuery("select name from sqlite_master where name = 'tbl_DevicesList'", null)) {
            return c.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
