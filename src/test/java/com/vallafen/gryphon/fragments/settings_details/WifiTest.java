package com.vallafen.gryphon.fragments.settings_details;

import android.app.Fragment;
import android.database.Cursor;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi screens: names and passwords, the overview, the radio schedule, the channels. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    @After
    public void close() {
        Settings.close();
    }

    static JSONObject wifi(ApiServer.Router router) {
        return router.area("wifi").optJSONObject("wifi_settings");
    }

    /** The primary network gets a new name; the router and the stored SSID follow. */
    @Test
    public void renamePrimaryNetwork() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsNewFragment");
        Settings.tap(home, R.id.ll_primaryNetworkMainLayout, "WifiSettingsFragment");
        String old = "Gryphon-" + router.id.replace(":", "").substring(8).toUpperCase();
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.txtPriNetName).equals(old), 8000));

        Settings.type(home, R.id.txtPriNetName, "Home Net");
        Settings.click(home, R.id.lblSave);
        assertTrue(TestApp.until(() -> wifi(router).optJSONObject("primary-network").optString("ssid").equals("Home Net"), 10000));
        assertTrue(TestApp.until(() -> ApplicationPreferences.getPrimarySsid(home).equals("Home Net"), 5000));
    }

    /** A name the router cannot take is refused before anything is sent. */
    @Test
    public void refusesSameNameForGuest() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.txtPriNetName).startsWith("Gryphon-"), 8000));

        Settings.type(home, R.id.txtGuestNetName, Settings.text(home, R.id.txtPriNetName));
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.please_use_different_ssids_for_primary_and_guest_networks)));
        assertEquals(0, TestApp.server().calls.stream().filter(c -> c.startsWith("PUT wifi-settings/" + account.routers.get(0))).count());
    }

    /** From Settings, Network settings and the Wi-Fi overview, until the overview shows the router's settings. */
    private static void openWifiOverview(HomeActivity home) {
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        Fragment screen = Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsNewFragment");
        // The WPA3 radio shows before the settings arrive; a pick made earlier is undone when the
        // router's security is selected from them, and Save answers only once they are shown.
        assertTrue(TestApp.until(() -> screen.getView().findViewById(R.id.lblLoading).getVisibility() == View.GONE, 8000));
    }

    /** Picks WPA3 on the overview, saves, accepts its warning and waits for the router to have it. */
    private static void saveWpa3(HomeActivity home, ApiServer.Router router) {
        Settings.click(home, R.id.radioButton_WPA_3);
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.wpa3_message));
        assertTrue(TestApp.until(() -> router.area("wifi").optInt("wifi_security") == 2, 10000));
    }

    /** The overview switches the security to WPA3 after its warning. */
    @Test
    public void securityToWpa3() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        openWifiOverview(home);

        saveWpa3(home, router);
    }

    /** The app's cached Wi-Fi settings (what the overview shows offline); empty when none is cached. */
    static JSONObject cachedWifi() {
        DatabaseConnection db = Settings.database();
        Cursor cursor = db.getWritableDatabase().rawQuery("select data from tbl_OfflineCache where unique_id = ?",
                new String[]{Settings.string(R.string.wifi_settings_api)});
        String data = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        try {
            return data == null ? new JSONObject() : new JSONObject(data).getJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A router without a guest network takes the overview's save. */
    @Test
    public void securityWithoutGuestNetwork() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        assertTrue(TestApp.until(() -> ApplicationPreferences.getPrimarySsid(home).length() > 0, 8000));
        // the router has no guest network, and the app has none cached
        wifi(router).remove("guest-network");
        DatabaseConnection db = Settings.database();
        db.getWritableDatabase().delete("tbl_OfflineCache", "unique_id = ?", new String[]{Settings.string(R.string.wifi_settings_api)});
        db.close();
        openWifiOverview(home);

        saveWpa3(home, router);
        assertTrue(TestApp.until(() -> "2".equals(cachedWifi().optString("wifi_security")), 5000));
    }

    /** A save while the router's software version is not known keeps the networks in the app's cache. */
    @Test
    public void securityWithUnknownSoftwareVersion() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        // the home screen has read the router's features (the WPA3 option among them)
        TestApp.settle();
        openWifiOverview(home);

        // "--" is what the app holds while it has not read the router's version
        ApplicationPreferences.setSoftwareVersion(home, "--");
        saveWpa3(home, router);
        assertTrue(TestApp.until(() -> "2".equals(cachedWifi().optString("wifi_security")), 5000));
        assertEquals(wifi(router).getJSONObject("primary-network").getString("ssid"),
                cachedWifi().getJSONObject("wifi_settings").getJSONObject("primary-network").getString("ssid"));
    }

    /** The Wi-Fi radio screen, from Settings, Network settings and the Wi-Fi overview. */
    static HomeActivity radioScreen(ApiServer.Account account) {
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsNewFragment");
        Settings.tap(home, R.id.ll_wifiRadioControl, "GryphonWiFiRadioFragment");
        return home;
    }

    /** The Wi-Fi radio goes off at night from a picked time; the router keeps the schedule. */
    @Test
    public void radioNightSchedule() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = radioScreen(account);
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblClockStartTime).equals("11:00 PM"), 8000));

        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        Settings.click(home, R.id.lblClockStartTime);
        Settings.pick(9, 30, 1); // 10:30 PM
        assertEquals("10:30 PM", Settings.text(home, R.id.lblClockStartTime));
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.wifi_radio_control_saved)));
        JSONObject night = router.area("wifi_radio").getJSONObject("night_time_wifi_radio_settings");
        assertTrue(night.getBoolean("enabled"));
        assertEquals("10:30 PM", night.getString("start_time"));
    }

    /** The radio cannot go off and on at the same time. */
    @Test
    public void radioSameTimesRefused() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = radioScreen(account);
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblClockEndTime).equals("06:00 AM"), 8000));

        Settings.click(home, R.id.lblClockStartTime);
        Settings.pick(5, 0, 0); // 06:00 AM, the end time
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.start_time_end_times_are_same)));
    }

    /** The channel row shows the router's 2.4 GHz channel as the router reports it. */
    @Test
    public void nodeChannels() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        router.area("features").put("2.4_channel_selection", new JSONObject().put("enabled", true).put("api_version", "v1"));
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsNewFragment");
        Settings.tap(home, R.id.ll_2_4ChannelSelectionLayout, "GryphonDevicesChannelsFragment");
        String channel = router.area("channels").getJSONObject(router.id).getJSONObject("2.4GH").getString("current_channel");
        String shown = channel.equals("auto") ? "Auto" : channel;
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lbl_channel_selection).equals(shown), 8000));
        assertEquals(router.id, Settings.text(home, R.id.lblGryphonIdValue));
    }
}
