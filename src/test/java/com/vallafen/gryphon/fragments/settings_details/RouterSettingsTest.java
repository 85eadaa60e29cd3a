/*
 * Robolectric tests for the router's own settings screens: LED, DNS, LAN, DDNS, WAN, and the
 * network screen with IGMP snooping and SIP ALG. Each is driven through the settings tab against
 * the stub ApiServer and checked by reading the JSON area of the router the app wrote to. The
 * private openers tap into a screen and wait until it has loaded its state from the router, so a
 * test starts from known values such as switches tagged not_selected and a lease time of 1440. The
 * WAN tests need the phone on the router's Wi-Fi. openWanOnRouterWifi points RouterPages.lanRouter
 * at the router and uses joinWifi, which sets the phone's current SSID through Robolectric's Wi-Fi
 * shadows. The @After hook resets lanRouter as well as Settings, because that static field would
 * otherwise carry into the next test.
 */
package com.vallafen.gryphon.fragments.settings_details;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.RouterPages;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The router's own settings: LED, DNS, LAN, DDNS, WAN, the network hub with IGMP snooping and SIP ALG. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {

    @After
    public void close() {
        Settings.close();
        // The static lanRouter is set only by openWanOnRouterWifi. Clearing it after every test
        // keeps a WAN test's router from leaking into later tests.
        RouterPages.lanRouter = null;
    }

    /** The phone joins the Wi-Fi network of that name. */
    static void joinWifi(String ssid) {
        // Builds a WifiInfo carrying the given SSID and installs it as the shadowed WifiManager's
        // connection info, so app code that reads the current connection sees that name.
        // Package-private so other tests in this package can call it.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Opens the LED screen and waits for its night switch to show off. */
    private static HomeActivity openLed(ApiServer.Account account) {
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonLED, "GryphonLEDFragment");
        // Waits until the night switch shows off, so each LED test's single click turns it on.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgEnableGryphonLEDSwitch).getTag()), 8000));
        return home;
    }

    /** Opens the LAN screen and waits for UPnP to show off and the lease time to load. */
    private static HomeActivity openLan(ApiServer.Account account) {
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonSubnetIPAddress, "GryphonLANSettingsFragment");
        // Waits for both UPnP showing off and the lease time field reading 1440, so edits start
        // from loaded values and one click on UPnP turns it on.
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgEnableDisableUPnP).getTag())
                && Settings.text(home, R.id.txtClientLeaseTime).equals("1440"), 8000));
        return home;
    }

    /** Joins the router's own Wi-Fi, opens the WAN screen and waits for it to read the router's WAN settings. */
    private static HomeActivity openWanOnRouterWifi(ApiServer.Account account, ApiServer.Router router) {
        // Set before the app opens, so the router's local pages are tied to this router for the
        // whole test.
        RouterPages.lanRouter = router.id;
        HomeActivity home = Settings.open(account);
        // Waits until the app has stored a non-empty primary SSID, because joinWifi copies that
        // exact name and an empty one would match nothing.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getPrimarySsid(home).length() > 0, 8000));
        joinWifi(ApplicationPreferences.getPrimarySsid(home));
        Settings.tap(home, R.id.rytGryphonWAN, "WANConfigurationFragment");
        // The WAN screen is only ready for edits once it has asked the router's local page for its
        // WAN settings, which shows up in the stub's recorded calls.
        assertTrue(TestApp.until(() -> TestApp.server().calls.contains("GET cgi-bin/luci/get-wan-settings"), 8000));
        return home;
    }

    /** The LED goes dark at night; the router keeps the schedule. */
    @Test
    public void ledNightMode() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLed(account);

        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.gryphon_led_settings_saved)));
        JSONObject night = router.area("led").getJSONObject("night_time_led_settings");
        assertTrue(night.getBoolean("enabled"));
        // Only the switch was turned on, so the stored start time is the screen's default.
        assertEquals("10:00 PM", night.getString("start_time"));
    }

    /** Switching on and off again is no change. */
    @Test
    public void ledUnchanged() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openLed(account);

        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        // A second click returns the switch to its loaded state, so Save finds nothing to send.
        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.no_chnages_applied)));
    }

    /** A save the router could not take keeps the edits, and Save sends them again. */
    @Test
    public void ledSaveRetried() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLed(account);

        router.online = false;
        Settings.click(home, R.id.imgEnableGryphonLEDSwitch);
        Settings.click(home, R.id.lblSave);
        // With the router offline the save fails and the "device not reachable" dialog is
        // dismissed.
        Settings.answerYes("device not reachable");
        router.online = true;
        // The switch is not clicked again: this save only succeeds if the earlier edit survived
        // the failed attempt.
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.gryphon_led_settings_saved)));
        assertTrue(router.area("led").getJSONObject("night_time_led_settings").getBoolean("enabled"));
    }

    /** Opens the DNS screen and waits for the custom DNS switch to show off. */
    private static HomeActivity openDns(ApiServer.Account account) {
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonDNS, "GryphonDNSFragment");
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgEnableGryphonDNSSwitch).getTag()), 8000));
        return home;
    }

    /** Custom DNS servers reach the router, which then applies them. */
    @Test
    public void customDns() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openDns(account);

        Settings.click(home, R.id.imgEnableGryphonDNSSwitch);
        Settings.type(home, R.id.txtPrimaryDNS, "9.9.9.9");
        Settings.type(home, R.id.txtSecondaryDNS, "1.1.1.1");
        Settings.click(home, R.id.lblSave);
        // Waits until the primary server reaches the router before reading the rest of the DNS
        // block.
        assertTrue(TestApp.until(() -> "9.9.9.9".equals(router.area("lan").optJSONObject("dns_settings").optString("primary_dns")), 10000));
        JSONObject dns = router.area("lan").getJSONObject("dns_settings");
        assertTrue(dns.getBoolean("manual_dns"));
        assertEquals("1.1.1.1", dns.getString("secondary_dns"));
        // The saving layout stays shown after the router accepts, as the screen waits for the
        // router to apply the change.
        assertTrue(home.findViewById(R.id.layoutDNSSaving).isShown());
    }

    /** Addresses typed with leading zeros reach the router without them. */
    @Test
    public void dnsLeadingZeros() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openDns(account);

        Settings.click(home, R.id.imgEnableGryphonDNSSwitch);
        Settings.type(home, R.id.txtPrimaryDNS, "009.009.009.009");
        // Each part loses only its leading zeros. For example "010" must become "10" and not "1",
        // so a trailing zero is kept.
        Settings.type(home, R.id.txtSecondaryDNS, "001.001.001.010");
        Settings.click(home, R.id.lblSave);
        assertTrue(TestApp.until(() -> router.area("lan").optJSONObject("dns_settings").optBoolean("manual_dns"), 10000));
        JSONObject dns = router.area("lan").getJSONObject("dns_settings");
        assertEquals("9.9.9.9", dns.getString("primary_dns"));
        assertEquals("1.1.1.10", dns.getString("secondary_dns"));
    }

    /** The DNS checks: a preferred server is needed, and the two must differ. */
    @Test
    public void dnsChecks() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openDns(account);

        Settings.click(home, R.id.imgEnableGryphonDNSSwitch);
        // Only the alternate server is filled in, which triggers the preferred-DNS message.
        Settings.type(home, R.id.txtSecondaryDNS, "1.1.1.1");
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.please_enter_preferred_dns));

        // The preferred server is now the same as the alternate, which is refused with its own
        // alert.
        Settings.type(home, R.id.txtPrimaryDNS, "1.1.1.1");
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.preferred_and_alternate_dns_add_cannot_be_same)));
    }

    /** IGMP snooping goes on after the question; SIP ALG goes off with its message. */
    @Test
    public void igmpSnoopingAndSipAlg() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytNetworkSettings, "NetworkSettingsFragment");
        // SIP ALG starts as on (tag selected), so one click asks to disable it.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.imgEnableDisableSIP).isShown()
                && "selected".equals(home.findViewById(R.id.imgEnableDisableSIP).getTag()), 8000));

        Settings.click(home, R.id.imgEnableDisableSIP);
        Settings.answerYes(Settings.string(R.string.do_you_want_to_disable_SIP_ALG));
        assertTrue(Settings.alert(Settings.string(R.string.sip_alg_disabled_successfully)));
        assertTrue(router.area("network").getBoolean("sip_alg_disabled"));
        // Dismisses the success dialog so it does not cover the IGMP switch clicked next.
        Settings.answerYes(Settings.string(R.string.sip_alg_disabled_successfully));

        Settings.click(home, R.id.imgEnableDisableIGMP);
        Settings.answerYes(Settings.string(R.string.do_you_want_to_enable_IGMP));
        // The router stores IGMP snooping as the integer 1, not a boolean.
        assertTrue(TestApp.until(() -> router.area("network").optInt("igmp_snooping") == 1, 10000));
        assertEquals("selected", home.findViewById(R.id.imgEnableDisableIGMP).getTag());
    }

    /** UPnP goes on after the LAN confirmation; the screen shows the router applying it. */
    @Test
    public void lanUpnp() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLan(account);

        Settings.click(home, R.id.imgEnableDisableUPnP);
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        assertTrue(TestApp.until(() -> router.area("lan").optJSONObject("upnp").optBoolean("enable"), 10000));
        // After the router takes the change, the screen shows its saving layer while it applies.
        assertTrue(TestApp.until(() -> home.findViewById(R.id.layoutDNSSaving).isShown(), 5000));
    }

    /** A /29 subnet mask (255.255.255.248) is a valid mask and is saved. */
    @Test
    public void lanSubnetMask248() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLan(account);

        // 248 is 11111000 in binary, so the mask has 24 + 5 = 29 one bits, a contiguous /29 mask.
        Settings.type(home, R.id.ip_subnetMask, "255.255.255.248");
        Settings.click(home, R.id.imgEnableDisableUPnP);
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        assertTrue(TestApp.until(() -> "255.255.255.248".equals(router.area("lan").optJSONObject("lan_subnet_settings").optString("subnet_mask")), 10000));
    }

    /** Cancel on the save confirmation keeps the LAN screen and its edits; Save then sends them. */
    @Test
    public void lanSaveCancelled() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLan(account);

        Settings.click(home, R.id.imgEnableDisableUPnP);
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.save_lan_settings)));
        Settings.dialog(Settings.string(R.string.save_lan_settings)).findViewById(R.id.lblCancel).performClick();
        // The condition is never true, so this just lets 500 ms of app time pass; its result is
        // ignored.
        TestApp.until(() -> false, 500);
        assertTrue(Settings.shown(home, "GryphonLANSettingsFragment"));
        // The UPnP edit made before Cancel is still in place.
        assertEquals("selected", home.findViewById(R.id.imgEnableDisableUPnP).getTag());

        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        assertTrue(TestApp.until(() -> router.area("lan").optJSONObject("upnp").optBoolean("enable"), 10000));
    }

    /** A router that reports no WAN address still saves its LAN settings. */
    @Test
    public void lanSavedWithoutWanIp() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Seeds a full LAN area (DNS, rebind, UPnP, subnet and DHCP blocks) with no WAN address
        // anywhere in it.
        router.area("lan").put("dns_settings", new JSONObject().put("manual_dns", false).put("primary_dns", "").put("secondary_dns", ""))
                .put("dns_rebind", new JSONObject().put("enable", true)).put("upnp", new JSONObject().put("enable", false))
                .put("lan_subnet_settings", new JSONObject().put("subnet_ip", "192.168.0.1").put("subnet_mask", "255.255.255.0"))
                .put("dhcp_settings", new JSONObject().put("dhcp_start_ip", "192.168.0.100").put("max_users", "150").put("lease_time", "1440"));
        HomeActivity home = openLan(account);

        Settings.click(home, R.id.imgEnableDisableUPnP);
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        assertTrue(TestApp.until(() -> router.area("lan").optJSONObject("upnp").optBoolean("enable"), 10000));
    }

    /** A save the router could not take keeps the edits, and Save sends them again. */
    @Test
    public void lanSaveRetried() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openLan(account);

        router.online = false;
        Settings.click(home, R.id.imgEnableDisableUPnP);
        Settings.click(home, R.id.lblSave);
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        // First the save is confirmed, then the offline router's "device not reachable" dialog is
        // dismissed.
        Settings.answerYes("device not reachable");
        router.online = true;
        Settings.click(home, R.id.lblSave);
        // The retried save asks for confirmation again before sending.
        Settings.answerYes(Settings.string(R.string.save_lan_settings));
        assertTrue(TestApp.until(() -> router.area("lan").optJSONObject("upnp").optBoolean("enable"), 10000));
    }

    /** The lease time must be 5 to 14400 minutes; nothing is sent. */
    @Test
    public void lanLeaseTimeChecked() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonSubnetIPAddress, "GryphonLANSettingsFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.txtClientLeaseTime).equals("1440"), 8000));

        // 3 minutes is below the 5-minute floor, so the range alert shows instead of a request.
        Settings.type(home, R.id.txtClientLeaseTime, "3");
        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.lease_time_should_be_5_to_14400_mins)));
        // The stub records every call, so the absence of a PUT for the account's first router
        // proves the check stopped the save.
        assertFalse(TestApp.server().calls.contains("PUT v2/lan-settings/" + account.routers.get(0)));
    }

    /** While the Wi-Fi radio schedule is on, the LAN settings cannot be saved. */
    @Test
    public void lanHeldWhileRadioScheduleOn() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Turns on the router's night Wi-Fi radio schedule with power_save_mode full, the state
        // under which the LAN screen refuses to save.
        router.area("wifi_radio").put("night_time_wifi_radio_settings", new JSONObject().put("enabled", true)
                .put("start_time", "11:00 PM").put("end_time", "06:00 AM")).put("power_save_mode", "full");
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonSubnetIPAddress, "GryphonLANSettingsFragment");
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.txtClientLeaseTime).equals("1440"), 8000));

        Settings.click(home, R.id.lblSave);
        assertTrue(Settings.alert(Settings.string(R.string.not_allowed_to_edit_or_save_lan_configure)));
    }

    /** Dynamic DNS with a provider picked from the list reaches the router. */
    @Test
    public void ddns() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonDDNS, "GryphonDDNSFragment");
        assertTrue(TestApp.until(() -> "not_selected".equals(home.findViewById(R.id.imgEnableDDNSSwitch).getTag()), 8000));

        Settings.click(home, R.id.imgEnableDDNSSwitch);
        Settings.click(home, R.id.lblSave);
        // Enabling DDNS and saving with no provider is refused with the select-provider message.
        Settings.answerYes(Settings.string(R.string.please_select_service_provider));

        Settings.click(home, R.id.lblServiceProvider);
        Settings.pick(2);
        // The third entry of the picker is no-ip.com here.
        assertEquals("no-ip.com", Settings.text(home, R.id.lblServiceProvider));
        Settings.type(home, R.id.txtHostname_Domain, "home.example.net");
        Settings.type(home, R.id.txtUsername, "me");
        Settings.type(home, R.id.txtPassword, "secret1");
        Settings.click(home, R.id.lblSave);
        assertTrue(TestApp.until(() -> router.area("ddns").optJSONObject("ddns_settings").optBoolean("ddns_enable"), 10000));
        JSONObject ddns = router.area("ddns").getJSONObject("ddns_settings");
        assertEquals("no-ip.com", ddns.getString("service_provider"));
        assertEquals("home.example.net", ddns.getString("hostname"));
        // The DDNS saving layer stays shown after the router took the settings.
        assertTrue(home.findViewById(R.id.layoutDDNSSaving).isShown());
    }

    /** Picking only another provider is a change; Save sends it to the router. */
    @Test
    public void ddnsProviderOnly() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // Seeds DDNS already enabled with dyndns.org and a hostname, so picking a new provider is
        // the only edit.
        router.area("ddns").put("ddns_settings", new JSONObject().put("ddns_enable", true).put("service_provider", "dyndns.org")
                .put("custom_update_url", "").put("hostname", "home.example.net").put("username", "me").put("password", "secret1"));
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytGryphonDDNS, "GryphonDDNSFragment");
        assertTrue(TestApp.until(() -> "dyndns.org".equals(Settings.text(home, R.id.lblServiceProvider)), 8000));

        Settings.click(home, R.id.lblServiceProvider);
        Settings.pick(2);
        assertEquals("no-ip.com", Settings.text(home, R.id.lblServiceProvider));
        Settings.click(home, R.id.lblSave);
        assertTrue(TestApp.until(() -> "no-ip.com".equals(router.area("ddns").optJSONObject("ddns_settings").optString("service_provider")), 10000));
        // The hostname the router already had is still sent with the new provider.
        assertEquals("home.example.net", router.area("ddns").getJSONObject("ddns_settings").getString("hostname"));
    }

    /** On the router's own Wi-Fi, the WAN goes from DHCP to PPPoE at the router. */
    @Test
    public void wanToPppoe() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openWanOnRouterWifi(account, router);

        Settings.click(home, R.id.ll_select_pppoe);
        Settings.type(home, R.id.txtUserName, "isp-user");
        Settings.type(home, R.id.txtPassword, "isp-pass");
        Settings.click(home, R.id.lblNextPPPoEStaticIP);
        // Waits until the router's WAN area switches to pppoe, then checks the user name that went
        // with it.
        assertTrue(TestApp.until(() -> "pppoe".equals(router.area("wan").optString("proto")), 10000));
        assertEquals("isp-user", router.area("wan").getString("user_name"));
        assertTrue(home.findViewById(R.id.layoutWANSaving).isShown());
    }

    /** An MTU too long to be a number is refused with the MTU alert, and nothing is sent. */
    @Test
    public void wanMtuTooLongRefused() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = openWanOnRouterWifi(account, router);

        Settings.click(home, R.id.ll_select_pppoe);
        Settings.type(home, R.id.txtUserName, "isp-user");
        Settings.type(home, R.id.txtPassword, "isp-pass");
        // 15,000,000,000 is larger than the largest Java int, 2,147,483,647, so it cannot be read
        // as an int.
        Settings.type(home, R.id.txtMTU, "15000000000");
        Settings.click(home, R.id.lblNextPPPoEStaticIP);
        assertTrue(Settings.alert(Settings.string(R.string.mtu_validation)));
        // The router's WAN protocol never becomes pppoe, so nothing was sent.
        assertFalse("pppoe".equals(router.area("wan").optString("proto")));
    }

    /** Away from the router's Wi-Fi, the WAN screen does not open. */
    @Test
    public void wanNeedsRouterWifi() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        // The app must have a stored primary SSID first, so the network joined next is a real
        // mismatch rather than a comparison with an empty name.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getPrimarySsid(home).length() > 0, 8000));
        joinWifi("CoffeeShop");
        Settings.click(home, R.id.rytGryphonWAN);
        assertTrue(Settings.alert(Settings.string(R.string.connect_your_mobile_to_gryphon_wifi)));
        // The alert asks to join the router's Wi-Fi, and the WAN screen stays closed.
        assertFalse(Settings.shown(home, "WANConfigurationFragment"));
    }
}
