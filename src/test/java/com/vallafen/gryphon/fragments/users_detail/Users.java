package com.vallafen.gryphon.fragments.users_detail;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.UsersApi;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the users and devices tests share: the signed-in home screen, its Users tab, dialogs. */
class Users {

    static ActivityController<HomeActivity> controller;

    /** The home screen of a signed-in account, after the launch has prepared the database. */
    static HomeActivity home(ApiServer.Account account) {
        TestApp.signIn(account);
        // the daily two-factor prompt was already shown today
        TestApp.twoFactorPromptSeen();
        SplashActivity splash = TestApp.launch();
        TestApp.until(() -> shadowOf(splash).peekNextStartedActivity() != null, 15000);
        TestApp.until(Users::tablesReady, 10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        int before = TestApp.server().calls.size();
        controller = Robolectric.buildActivity(HomeActivity.class, intent).create();
        HomeActivity home = controller.get();
        controller.start().postCreate(null).resume().visible();
        // the start opens its first tab twice: from the cached firmware state, then after fetching it
        // (the two-factor status check comes next)
        TestApp.until(() -> called(before, "POST user-two-fa-login-request/status-check"), 10000);
        TestApp.until(() -> false, 200);
        return home;
    }

    /** Taps the Users tab and waits until the selected user's details show. */
    static HomeActivity usersTab(ApiServer.Account account) {
        HomeActivity home = home(account);
        home.findViewById(R.id.lnrUsers).performClick();
        TestApp.until(() -> visible(home, R.id.lnrDetails), 10000);
        return home;
    }

    static void close() {
        TestApp.close(controller);
        controller = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.dismiss();
    }

    static boolean tablesReady() {
        try {
            Cursor c = DatabaseConnection.getConnection().getReadableDatabase()
                    .rawQuery("select name from sqlite_master where name = 'tbl_DevicesList'", null);
            return c.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean visible(HomeActivity home, int id) {
        View v = home.findViewById(id);
        return v != null && v.isShown();
    }

    static Fragment fragment(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A profile made on the stand-in (as an earlier add-user did), beside Guest and Family. */
    static JSONObject user(ApiServer.Account account, String id, String name, String age) throws Exception {
        JSONObject user = UsersApi.newUser(id, name, age);
        UsersApi.users(TestApp.router(account)).put(id, user);
        return user;
    }

    /** A client device connected to the router. */
    static JSONObject device(ApiServer.Account account, String mac, String name, String type, String userId) throws Exception {
        JSONObject device = new JSONObject().put("device_id", mac).put("device_name", name).put("device_type", type)
                .put("user_id", userId).put("category", userId.isEmpty() ? "Unmanaged" : "Managed").put("internet_status", "active")
                .put("ip_address", "192.168.0." + (10 + TestApp.router(account).area("devices").length())).put("manufacturer", "Acme")
                .put("last_seen", "Online").put("static_ip", "").put("isStaticIP", "false").put("intrusion_monitoring", "No");
        TestApp.router(account).area("devices").put(mac, device);
        return device;
    }

    /** The dialog now showing the text, or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing())
                continue;
            if (find(d.getWindow().getDecorView(), text))
                return d;
        }
        return null;
    }

    /** The dialog now showing a view with the id, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown())
                return d;
        return null;
    }

    static boolean shows(String text, long millis) {
        return TestApp.until(() -> dialog(text) != null, millis);
    }

    /** Taps a view of the dialog showing the text. */
    static void tap(String text, int id) {
        Dialog d = dialog(text);
        if (d == null)
            throw new AssertionError("no dialog shows: " + text);
        d.findViewById(id).performClick();
    }

    static boolean find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown())
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (find(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Scrolls a list row by row (as a swipe would) and returns the row whose view `id` shows the text. */
    static View row(HomeActivity home, int listId, int id, String text) {
        RecyclerView list = home.findViewById(listId);
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int p = 0; p < Math.max(count, 1); p++) {
            if (p > 0)
                list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && t.getText().toString().trim().equals(text))
                    return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Turns the wheels of the picker now open to the values (in order) and taps its confirm button. */
    static void pick(int... values) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing())
            throw new AssertionError("no picker is open");
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(popup.getContentView(), wheels);
        for (int i = 0; i < values.length; i++)
            wheels.get(i).setValue(values[i]);
        ViewGroup bar = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker)
            out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** Sets the router's clock: day 0 is Monday, minutes since midnight. */
    static void clock(ApiServer.Account account, int dayId, int minutes) throws Exception {
        TestApp.router(account).area("clock").put("dayId", dayId).put("minutes", minutes);
    }

    /** A profile's slots of one day, weekly or (override) this week only. */
    static JSONArray slots(JSONObject user, String schedule, int day) throws Exception {
        return user.getJSONObject(schedule).getJSONArray("days").getJSONObject(day).getJSONArray("slots");
    }

    static boolean called(int from, String call) {
        synchronized (TestApp.server().calls) {
            return TestApp.server().calls.subList(from, TestApp.server().calls.size()).contains(call);
        }
    }

    /** The last request to the stand-in whose path starts with the path of the string resource. */
    static boolean called(String method, int pathId) {
        String path = method + " " + string(pathId);
        synchronized (TestApp.server().calls) {
            for (String call : TestApp.server().calls)
                if (call.startsWith(path))
                    return true;
        }
        return false;
    }
}
