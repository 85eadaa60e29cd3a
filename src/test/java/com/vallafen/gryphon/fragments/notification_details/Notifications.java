package com.vallafen.gryphon.fragments.notification_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.fcm.MyFirebaseMessagingService;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.NotificationsApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the notification tests share: the signed-in home screen, its Notifications tab, pushes. */
class Notifications {

    /** The home screen of a signed-in account, after the launch has prepared the database. */
    static HomeActivity home(ApiServer.Account account) {
        return start(account, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /**
     * The home screen as a tap on a tray notification opens it (open_fragment 1201): on the
     * Notifications tab, its list loaded.
     */
    static HomeActivity fromTray(ApiServer.Account account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("open_fragment", 1201);
        HomeActivity home = start(account, intent);
        TestApp.until(() -> loaded(home), 10000);
        return home;
    }

    private static HomeActivity start(ApiServer.Account account, Intent intent) {
        // the first launch (no session yet) prepares the database and moves on to the sign-in screens
        ApplicationPreferences.setDeviceID(RuntimeEnvironment.getApplication(), "");
        SplashActivity splash = TestApp.launch();
        TestApp.until(() -> shadowOf(splash).getNextStartedActivity() != null, 15000);
        TestApp.signIn(account);
        // the daily two-factor prompt was already shown today
        TestApp.twoFactorPromptSeen();
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        TestApp.until(() -> home.getFragmentManager().findFragmentById(R.id.frmRoot) != null, 10000);
        return home;
    }

    private static ActivityController<HomeActivity> controller;

    /** Ends the home screen opened last, as the platform would, so its timers stop. */
    static void close() {
        TestApp.close(controller);
        controller = null;
    }

    static boolean loaded(HomeActivity home) {
        View loading = home.findViewById(R.id.lblLoading);
        return loading != null && loading.getVisibility() == View.GONE;
    }

    /** Taps the Notifications tab and waits for the list (or its empty label) to show. */
    static void openTab(HomeActivity home) {
        home.findViewById(R.id.lnrNotifications).performClick();
        TestApp.until(() -> loaded(home), 10000);
    }

    /** The row of the list showing a notification of the bean class, or null. */
    static View row(Activity home, Class<?> bean) {
        RecyclerView list = home.findViewById(R.id.rvNotificationList);
        if (list == null || list.getVisibility() != View.VISIBLE)
            return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View frm = list.getChildAt(i).findViewById(R.id.frmBg);
            if (frm != null && bean.isInstance(frm.getTag()))
                return frm;
        }
        return null;
    }

    /** Taps the row of the bean class in the shown list: the detail screen it opens. */
    static Fragment open(HomeActivity home, Class<?> bean, String tag) {
        TestApp.until(() -> row(home, bean) != null, 10000);
        row(home, bean).performClick();
        TestApp.until(() -> home.getFragmentManager().findFragmentByTag(tag) != null
                && home.getFragmentManager().findFragmentByTag(tag).isResumed(), 10000);
        return home.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the item of a list that shows the text (laying the list out first); false if none does. */
    static boolean tapItem(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (texts(item).contains("'" + text + "'")) {
                View frm = item.findViewById(R.id.frmBg);
                (frm != null ? frm : item).performClick();
                return true;
            }
        }
        return false;
    }

    /** The next activity the app started of the given class, passing over others; null if none. */
    static Intent started(Class<? extends Activity> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        TestApp.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        }, 10000);
        return found[0];
    }

    /** Whether the app has sent a broadcast with the action. */
    static boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }

    /** Runs what the main looper has queued (handler messages, posted work). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A router event: the stand-in keeps the notification and gives the push it sends. */
    static Map<String, String> event(ApiServer.Account account, String type, JSONObject fields) {
        return NotificationsApi.notify(TestApp.server(), TestApp.router(account), type, fields);
    }

    /** Delivers a push as the platform does. */
    static void push(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The text of the newest dialog's header, once one with text shows; "" when none does. */
    static String dialogText() {
        TestApp.until(() -> header().length() > 0, 10000);
        return header();
    }

    /** Taps OK (or Yes) on the newest dialog, once one shows; returns its text. */
    static String ok() {
        String text = dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOK).performClick();
        idle();
        return text;
    }

    private static String header() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return "";
        View header = dialog.findViewById(R.id.lblHeader);
        return header instanceof TextView ? ((TextView) header).getText().toString() : "";
    }

    /** The answer the stand-in keeps for a notification id, or null. */
    static JSONObject answer(ApiServer.Account account, String id) {
        synchronized (TestApp.server()) {
            return TestApp.router(account).area("notification_answers").optJSONObject(id);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The texts of the visible views under v, each quoted. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            sb.append("'").append(((TextView) v).getText()).append("' ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
