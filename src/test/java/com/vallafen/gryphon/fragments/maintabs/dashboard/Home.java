package com.vallafen.gryphon.fragments.maintabs.dashboard;

import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the dashboard and network tests do as a user: open the home screen, tap, read what shows. */
class Home {

    static ActivityController<HomeActivity> controller;

    /**
     * Signs the account in and opens the home screen as SplashActivity leaves the app (its
     * database and tables made), with today's two-factor prompt already seen; waits for the
     * dashboard, its home tab.
     */
    static HomeActivity open(ApiServer.Account account) {
        TestApp.prepareDatabase();
        TestApp.signIn(account);
        TestApp.twoFactorPromptSeen();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TestApp.until(() -> shown(home) != null, 10000);
        return home;
    }

    /** Ends the screen as the platform would, so its timers stop. */
    static void close() {
        TestApp.close(controller);
        controller = null;
    }

    static Fragment shown(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    static boolean shows(HomeActivity home, Class<?> type) {
        return TestApp.until(() -> type.isInstance(shown(home)), 10000);
    }

    static String text(android.app.Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Every text shown under the view, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The texts of the dialogs showing now, latest last. */
    static String dialogs() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                sb.append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }

    static boolean dialogShows(String text) {
        return TestApp.until(() -> dialogs().contains(text), 10000);
    }

    /** The view of the given id in the latest showing dialog that shows one, or null. */
    static View inDialog(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null && v.getVisibility() == View.VISIBLE)
                return v;
        }
        return null;
    }

    /** Taps the view of the given id in the latest showing dialog that has one. */
    static void tapInDialog(int id) {
        View v = inDialog(id);
        if (v == null)
            throw new AssertionError("no showing dialog has that view");
        v.performClick();
    }

    /** The app's offline-cache row for the key, or null. */
    static String cached(String uniqueId) {
        Cursor c = DatabaseConnection.getConnection().getReadableDatabase()
                .rawQuery("select data from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** A client device that joined the account's router, with what the router sees of it. */
    static JSONObject device(ApiServer.Account account, String mac, String name, String category, Object... fields) {
        try {
            JSONObject device = new JSONObject().put("device_id", mac).put("device_name", name).put("device_type", "phone")
                    .put("user_id", "").put("category", category).put("internet_status", "active").put("ip_address", "192.168.0.20")
                    .put("manufacturer", "").put("last_seen", "now").put("intrusion_monitoring", "Monitored");
            for (int i = 0; i < fields.length; i += 2)
                device.put((String) fields[i], fields[i + 1]);
            synchronized (TestApp.server()) {
                TestApp.router(account).area("devices").put(mac, device);
            }
            return device;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The list laid out on a tall screen, so that its rows exist even where the placeholder layout
     * leaves it no room (the rows stay until the list is laid out again).
     */
    static View laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The visible view under root whose text contains the given text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The phone's own connection, as the platform reports it. */
    static void online(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
