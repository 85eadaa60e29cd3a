package com.vallafen.gryphon;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.vallafen.gryphon.activities.SplashActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-in server, a signed-in account and the looper. */
public class TestApp {

    public static ApiServer server() {
        try {
            return ApiServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new confirmed account on the stand-in, with a router of its own. */
    public static ApiServer.Account account() {
        ApiServer server = server();
        String id = UUID.randomUUID().toString().substring(0, 8);
        synchronized (server) {
            ApiServer.Account account = server.newAccount("user" + id + "@example.com", "Secret" + id, "User " + id);
            account.emailConfirmed = true;
            String mac = "";
            for (int k = 0; k < 6; k++)
                mac += (k > 0 ? ":" : "") + id.substring(k % 4 * 2, k % 4 * 2 + 2);
            server.newRouter(mac, account);
            return account;
        }
    }

    public static ApiServer.Router router(ApiServer.Account account) {
        return server().routers.get(account.routers.get(0));
    }

    /** Stores what a sign-in stores: the e-mail, password, token and the router's id. */
    public static void signIn(ApiServer.Account account) {
        Context ctx = RuntimeEnvironment.getApplication();
        ApplicationPreferences.setUserEmail(ctx, account.email);
        ApplicationPreferences.setUserPassword(ctx, account.password);
        ApplicationPreferences.setToken(ctx, server().signIn(account));
        if (!account.routers.isEmpty())
            ApplicationPreferences.setDeviceID(ctx, account.routers.get(0));
    }

    /** Runs the main looper (and lets background tasks run) until the condition holds. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the app finish its work: runs the main looper until the stand-in has had no new call for half a second (five seconds at most). */
    public static void settle() {
        settle(500, 5000);
    }

    /** Runs the main looper until the stand-in has had no new call for quietMillis (maxMillis at most). */
    public static void settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int[] seen = {-1};
        long[] since = {System.currentTimeMillis()};
        until(() -> {
            int now = server().calls.size();
            if (now != seen[0]) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > quietMillis || System.currentTimeMillis() > end;
        }, maxMillis + 1000);
    }

    /** Lets the app settle, then ends the screen as the platform would, so that its timers stop. */
    public static void close(ActivityController<?> controller) {
        settle();
        if (controller != null && !controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    /** The daily two-factor prompt was already shown today, so it does not cover the screen. */
    public static void twoFactorPromptSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putString("2FADateTime", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
    }

    private static Application providersMadeFor;

    /**
     * What the platform does before the launcher and Robolectric does not: creates each
     * {@code <provider>} of the manifest with the manifest's own ProviderInfo (once per application).
     */
    public static void createProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersMadeFor == app)
            return;
        providersMadeFor = app;
        try {
            // a new process starts with no file paths cached; Robolectric keeps statics from test to test
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app as the phone does: the manifest's providers, then the launcher, SplashActivity. */
    public static SplashActivity launch() {
        createProviders();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** What SplashActivity prepares before any screen: the database file and its tables. */
    public static void prepareDatabase() {
        server();
        createProviders();
        try {
            // SplashActivity's own preparation: the database file, then its DbCreationTask
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
            splash.dbConnect = DatabaseConnection.getConnection();
            splash.dbConnect.createDataBase();
            splash.dbConnect.openDataBase();
            Constructor<?> task = Class.forName(SplashActivity.class.getName() + "$DbCreationTask").getDeclaredConstructor(SplashActivity.class);
            task.setAccessible(true);
            ((Runnable) task.newInstance(splash)).run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds and shows the activity that `from` started last, or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            return null;
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
