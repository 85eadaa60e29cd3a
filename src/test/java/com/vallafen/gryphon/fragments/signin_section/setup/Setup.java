package com.vallafen.gryphon.fragments.signin_section.setup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.RouterPages;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** The setup tests' device and helpers: a new account without a router, a router out of its box, the scanner's answer. */
class Setup {

    static ApiServer server() {
        return TestApp.server();
    }

    /** A confirmed account that has no router yet, signed in on this phone. */
    static ApiServer.Account signedInWithoutRouter() {
        ApiServer server = server();
        String id = UUID.randomUUID().toString().substring(0, 8);
        ApiServer.Account account;
        synchronized (server) {
            account = server.newAccount("setup" + id + "@example.com", "Secret" + id, "Setup " + id);
            account.emailConfirmed = true;
        }
        TestApp.signIn(account);
        return account;
    }

    /** A router of the type that is on no account yet. */
    static ApiServer.Router newRouter(String type) {
        ApiServer server = server();
        String hex = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        synchronized (server) {
            ApiServer.Router router = server.newRouter(hex.replaceAll("(..)(?!$)", "$1:"), null);
            router.hardwareType = type;
            return router;
        }
    }

    /** The activation code printed on the router. */
    static String code(ApiServer.Router router) {
        return router.id.replace(":", "").toUpperCase() + ";" + router.hardwareType;
    }

    /** The phone: permissions granted, location on, Bluetooth on. */
    static void phoneReady() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        shadowApp.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** The app's start after a sign-in without a router: the launcher opens MainActivity on the QR screen. */
    static MainActivity openMain() {
        return (MainActivity) TestApp.next(launch());
    }

    /**
     * The app's start for a signed-in account with its router: the launcher, MainActivity, then
     * the HomeActivity it opens (today's two-factor prompt already seen).
     */
    static HomeActivity openHome(ApiServer.Account account) {
        TestApp.signIn(account);
        TestApp.twoFactorPromptSeen();
        Activity main = TestApp.next(launch());
        HomeActivity home = (HomeActivity) TestApp.next(main);
        TestApp.until(() -> top(home) != null, 10000);
        return home;
    }

    /** Starts the app from its launcher; returns the launcher once it has opened the next screen. */
    static Activity launch() {
        phoneReady();
        Activity splash = TestApp.launch();
        TestApp.until(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
        return splash;
    }

    /** The scanner answers the last scan the app started with the code. */
    static void scanned(Activity activity, String code) {
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    /** The router's setup Wi-Fi: GryphonSecure and the last four hex digits of its MAC. */
    static String secureSsid(ApiServer.Router router) {
        return "GryphonSecure" + router.id.replace(":", "").substring(8, 12);
    }

    /** The networks the phone's Wi-Fi scan finds. */
    static void onAir(String... ssids) {
        java.util.List<android.net.wifi.ScanResult> found = new java.util.ArrayList<>();
        for (String ssid : ssids)
            found.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        shadowOf(wifi()).setScanResults(found);
    }

    /** Whether the app has asked the phone to join a network. */
    static boolean joinRequested() {
        return shadowOf(wifi()).getLastEnabledNetwork() != null;
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Advances the app's clock (its Handler delays) by the seconds. */
    static void idle(long seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** Waits (up to 10 s) for the condition while the app's clock runs 20 s a step: for the app's long delays. */
    static boolean untilAdvancing(java.util.function.BooleanSupplier condition) {
        return TestApp.until(() -> {
            idle(20);
            return condition.getAsBoolean();
        }, 10000);
    }

    /** The phone is on the router's Wi-Fi network ssid, with the router as DHCP gateway (192.168.0.1). */
    static void joinWifi(String ssid, ApiServer.Router router) {
        RouterPages.lanRouter = router.id;
        joinWifi(ssid);
    }

    static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Lets the app's background calls of a test end before the next test (up to 5 s without a call for 500 ms). */
    static void quiet() {
        TestApp.settle();
    }

    static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frmRoot);
    }

    /** Waits until the screen in frmRoot is of the class. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type, long millis) {
        TestApp.until(() -> type.isInstance(top(activity)), millis);
        if (!type.isInstance(top(activity)))
            throw new AssertionError("expected " + type.getSimpleName() + " but " + top(activity) + " is shown");
        return type.cast(top(activity));
    }

    static String text(Activity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        top(activity).getView().findViewById(id).performClick();
        TestApp.until(() -> false, 100);
    }

    static boolean alertShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView header = dialog.findViewById(R.id.lblHeader);
            if (dialog.isShowing() && header != null && header.getText().toString().equals(text))
                return true;
        }
        return false;
    }

    /** Taps OK on the shown alert with the text. */
    static void confirm(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView header = dialog.findViewById(R.id.lblHeader);
            if (dialog.isShowing() && header != null && header.getText().toString().equals(text)) {
                dialog.findViewById(R.id.lblOK).performClick();
                TestApp.until(() -> false, 100);
                return;
            }
        }
        throw new AssertionError("no alert " + text);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
