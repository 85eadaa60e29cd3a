package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** What the shell tests share: the screen in frmRoot, the phone's network, started activities, the cache. */
class Shell {

    /**
     * Launches the app as the phone does (SplashActivity prepares the database and resets its
     * state) and returns the intent of the screen it opens; the started-activity queue is emptied.
     */
    static Intent launch() {
        Activity splash = TestApp.launch();
        TestApp.until(splash::isFinishing, 15000);
        startedLog.clear();
        collectStarted();
        Intent next = startedLog.isEmpty() ? null : startedLog.get(0);
        startedLog.clear();
        return next;
    }

    /** Launches the app and shows the MainActivity it opens. */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
    }

    /** Opens HomeActivity with the given extras (key, value, ...), the daily 2-FA prompt already seen. */
    static ActivityController<HomeActivity> home(Object... extras) {
        TestApp.twoFactorPromptSeen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer)
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    /** The phone's own connectivity, as the platform reports it. */
    static void online(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Every activity the app started since the launch, oldest first (Robolectric hands them out newest first). */
    static final List<Intent> startedLog = new ArrayList<>();

    static void collectStarted() {
        List<Intent> newest = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            newest.add(i);
        Collections.reverse(newest);
        startedLog.addAll(newest);
    }

    /** Takes the first started intent that matches, waiting up to millis; null if none. */
    static Intent take(Predicate<Intent> match, long millis) {
        Intent[] found = new Intent[1];
        TestApp.until(() -> {
            collectStarted();
            for (Intent i : startedLog)
                if (match.test(i)) {
                    found[0] = i;
                    startedLog.remove(i);
                    return true;
                }
            return false;
        }, millis);
        return found[0];
    }

    /** The first started activity of the given class not yet taken, waiting up to millis; null if none. */
    static Intent started(Class<? extends Activity> type, long millis) {
        return take(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()), millis);
    }

    /** The first started activity with the given action not yet taken; null if none. */
    static Intent startedAction(String action) {
        return take(i -> action.equals(i.getAction()), 0);
    }

    /** Stores a row in the app's offline cache, as the app stores a fetched reply. */
    static void cache(String uniqueId, String data) throws Exception {
        DatabaseConnection db = DatabaseConnection.getConnection();
        db.createDataBase();
        ContentValues cv = new ContentValues();
        cv.put("unique_id", uniqueId);
        cv.put("data", data);
        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
        try {
            db.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /** The app's offline-cache row for the key, or null. */
    static String cached(String uniqueId) {
        DatabaseConnection db = DatabaseConnection.getConnection();
        Cursor c = db.getReadableDatabase().rawQuery("select data from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
            db.close();
        }
    }
}
