package com.vallafen.gryphon.fragments.settings_details;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi screens: names and passwords, the overview, the radio schedule, the channels (J149-J151, J158). */
@RunWith(RobolectricTestRunner.class)
public class WifiRadioOfflineTest {

    @After
    public void close() {
        Settings.close();
    }

    static JSONObject wifi(ApiServer.Router router) {
        return router.area("wifi").optJSONObject("wifi_settings");
    }

    /** J151: a router that does not answer shows the app's offline mark instead of saving. */
    @Test
    public void radioRouterOffline() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        Settings.tap(home, R.id.rytWifiSettings, "WifiSettingsNewFragment");
        Settings.tap(home, R.id.ll_wifiRadioControl, "GryphonWiFiRadioFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblClockStartTime).equals("11:00 PM"), 20000));

        router.online = false;
        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        Settings.click(home, R.id.lblSave);
        assertTrue(TestApp.until(() -> home.findViewById(R.id.lblOffline).isShown(), 8000));
        assertFalse(router.area("wifi_radio").getJSONObject("night_time_wifi_radio_settings").getBoolean("enabled"));
    }
}
