/*
 * Part of the stand-in server (not the real service): the router settings of the settings tab
 * (api.md §9). Each router keeps its settings in router.area(name) (wifi, wifi_radio, led, lan with
 * the DNS servers, ddns, security, timezone, network, cleanup, homebound_notice, vpn, backup,
 * malware, firmware, support); a GET answers what is kept (a router's factory values until the
 * app changes them), a PUT stores what the app sends and answers the GET's shape. A router that is
 * offline answers "device not reachable", as the service does.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class SettingsApi {

    final ApiServer server;

    public SettingsApi(ApiServer server) {
        this.server = server;

        // ---------------------------------------------------------------- Wi-Fi
        server.on("GET", "wifi_settings_api", call -> routerCall(call, router -> {
            JSONObject wifi = wifi(router);
            JSONObject o = ApiServer.ok(copy(wifi));
            o.put("wifi_settings", copy(wifi.getJSONObject("wifi_settings")));
            o.put("apiConfig", new JSONObject().put("hasValues", true).put("isPrimaryWifiEnableDisableSupported", false)
                    .put("isWpa3Supported", true).put("isGuestWifiEnableDisableSupported", true));
            return o;
        }));
        server.on("PUT", "wifi_settings_api", call -> routerCall(call, router -> {
            JSONObject wifi = wifi(router);
            JSONObject settings = wifi.getJSONObject("wifi_settings");
            JSONObject sent = object(call, "wifi_settings");
            if (sent != null) {
                // one SSID for both bands (band steering) or one per band: the router keeps one form
                if (sent.has("primary-network")) {
                    settings.remove("primary-2.4");
                    settings.remove("primary-5.0");
                } else if (sent.has("primary-2.4") || sent.has("primary-5.0")) {
                    settings.remove("primary-network");
                }
                if (sent.has("things-2.4") || sent.has("things-5.0"))
                    settings.remove("things-network");
                for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = sent.get(key);
                    if (value instanceof JSONObject && settings.optJSONObject(key) != null)
                        merge(settings.getJSONObject(key), (JSONObject) value);
                    else
                        settings.put(key, value);
                }
            }
            for (String key : new String[]{"wifi_security", "guest_enable", "iot_network_enable"})
                if (call.body.has(key))
                    wifi.put(key, Integer.parseInt(call.param(key)));
            JSONObject channels = object(call, "channel_selection");
            if (channels != null)
                merge(wifi.getJSONObject("channel_selection"), channels);
            return ApiServer.ok(copy(wifi));
        }));

        server.on("GET", "wifi_radio_api", call -> routerCall(call, router -> ApiServer.ok(copy(wifiRadio(router)))));
        server.on("PUT", "wifi_radio_api", call -> routerCall(call, router -> {
            JSONObject radio = wifiRadio(router);
            JSONObject night = object(call, "night_time_wifi_radio_settings");
            if (night != null)
                merge(radio.getJSONObject("night_time_wifi_radio_settings"), night);
            if (call.body.has("power_save_mode"))
                radio.put("power_save_mode", call.param("power_save_mode"));
            return ApiServer.ok(copy(radio));
        }));

        // ---------------------------------------------------------------- LED, DNS, LAN, DDNS
        server.on("GET", "led_api", call -> routerCall(call, router -> ApiServer.ok(copy(led(router)))));
        server.on("PUT", "led_api", call -> routerCall(call, router -> {
            JSONObject led = led(router);
            JSONObject night = object(call, "night_time_led_settings");
            if (night != null)
                merge(led.getJSONObject("night_time_led_settings"), night);
            return ApiServer.ok(copy(led));
        }));

        server.on("GET", "dns_api", call -> routerCall(call, router -> ApiServer.ok(new JSONObject().put("dns_settings", copy(lan(router).getJSONObject("dns_settings"))))));
        server.on("PUT", "dns_api", call -> routerCall(call, router -> {
            JSONObject dns = lan(router).getJSONObject("dns_settings");
            JSONObject sent = object(call, "dns_settings");
            if (sent != null)
                merge(dns, sent);
            return ApiServer.ok(new JSONObject().put("dns_settings", copy(dns)));
        }));

        server.on("GET", "lan_settings", call -> routerCall(call, router -> ApiServer.ok(lanAnswer(router))));
        server.on("PUT", "lan_settings", call -> routerCall(call, router -> {
            JSONObject lan = lan(router);
            for (String key : new String[]{"dns_settings", "dns_rebind", "upnp", "lan_subnet_settings", "dhcp_settings"}) {
                JSONObject sent = object(call, key);
                if (sent != null)
                    merge(lan.getJSONObject(key), sent);
            }
            return ApiServer.ok(lanAnswer(router));
        }));

        server.on("GET", "ddns_settings", call -> routerCall(call, router -> ApiServer.ok(copy(ddns(router)))));
        server.on("PUT", "ddns_settings", call -> routerCall(call, router -> {
            JSONObject ddns = ddns(router);
            JSONObject sent = object(call, "ddns_settings");
            if (sent != null)
                merge(ddns.getJSONObject("ddns_settings"), sent);
            return ApiServer.ok(copy(ddns));
        }));

        // ---------------------------------------------------------------- switches on the settings tab
        server.on("GET", "stealth_mode", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("stealth_mode", security(router).getBoolean("stealth_mode")))));
        server.on("PUT", "stealth_mode", call -> routerCall(call, router -> {
            security(router).put("stealth_mode", Boolean.parseBoolean(call.param("enable")));
            return ApiServer.ok(new JSONObject().put("stealth_mode", security(router).getBoolean("stealth_mode")));
        }));
        server.on("GET", "mac_address_whitelisting", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("enabled", security(router).getBoolean("mac_whitelisting")))));
        server.on("PUT", "mac_address_whitelisting", call -> routerCall(call, router -> {
            security(router).put("mac_whitelisting", Boolean.parseBoolean(call.param("enabled")));
            return ApiServer.ok(new JSONObject().put("enabled", security(router).getBoolean("mac_whitelisting")));
        }));

        server.on("GET", "timezone_settings", call -> routerCall(call, router -> ApiServer.ok(copy(timezone(router)))));
        server.on("PUT", "timezone_settings", call -> routerCall(call, router -> {
            if (call.param("timezone").length() == 0)
                return ApiServer.error("post data invalid");
            JSONObject zone = timezone(router);
            zone.put("timezone", call.param("timezone"));
            zone.put("timezone_location", call.param("timezone_location"));
            return ApiServer.ok(copy(zone));
        }));

        server.on("GET", "igmp_snooping", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("igmp_snooping", network(router).getInt("igmp_snooping")))));
        server.on("PUT", "igmp_snooping", call -> routerCall(call, router -> {
            network(router).put("igmp_snooping", Integer.parseInt(call.param("igmp_snooping")));
            return ApiServer.ok(new JSONObject().put("igmp_snooping", network(router).getInt("igmp_snooping")));
        }));
        server.on("GET", "sip_alg_request", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("is_disabled", network(router).getBoolean("sip_alg_disabled")))));
        server.on("PUT", "sip_alg_request", call -> routerCall(call, router -> {
            network(router).put("sip_alg_disabled", Boolean.parseBoolean(call.param("is_disabled")));
            return ApiServer.ok(new JSONObject().put("is_disabled", network(router).getBoolean("sip_alg_disabled")));
        }));

        // ---------------------------------------------------------------- device clean-up, Homebound notice
        server.on("GET", "cleanup_schedule", call -> routerCall(call, router -> ApiServer.ok(copy(cleanup(router)))));
        server.on("PUT", "cleanup_schedule", call -> routerCall(call, router -> {
            JSONObject cleanup = cleanup(router);
            for (String key : new String[]{"cleanup_time", "um_cleanup_time", "repeater_cleanup_time"})
                if (call.body.has(key))
                    cleanup.put(key, call.body.getInt(key));
            for (String key : new String[]{"enabled", "um_enabled", "repeater_enabled"})
                if (call.body.has(key))
                    cleanup.put(key, call.body.getBoolean(key));
            // "clean now" removes the stale entries at once; the flag itself is not kept
            if (call.body.optBoolean("clean_now"))
                cleanup.put("guest_managed_count", 0);
            if (call.body.optBoolean("um_clean_now"))
                cleanup.put("unmanged_count", 0);
            if (call.body.optBoolean("repeater_clean_now"))
                cleanup.put("offlineRepeater_count", 0);
            return ApiServer.ok(copy(cleanup));
        }));

        server.on("GET", "homebound_client_disconnection_notification_schedule", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("notification_schedule", homebound(router).getInt("notification_schedule")))));
        server.on("PUT", "homebound_client_disconnection_notification_schedule", call -> routerCall(call, router -> {
            int hours = call.body.optInt("notification_schedule", -1);
            if (hours < 0 || hours > 24)
                return ApiServer.error("post data invalid");
            homebound(router).put("notification_schedule", hours);
            JSONObject o = ApiServer.ok(new JSONObject().put("notification_schedule", hours));
            o.put("message", hours == 0 ? "Homebound disconnection notifications turned off"
                    : "You will be notified when a Homebound device is disconnected for " + hours + " hour(s)");
            return o;
        }));

        // ---------------------------------------------------------------- VPN servers blocked router-wide
        server.on("GET", "get_blocked_vpn_list", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("vpn_ip_addresses", copy(vpnList(router))))));
        server.on("PUT", "vpn_clean_up_request", call -> routerCall(call, router -> {
            String scope = call.param("scope");
            JSONArray list = vpnList(router), kept = new JSONArray();
            boolean found = false;
            for (int i = 0; i < list.length(); i++) {
                if (scope.equals("all") || list.getJSONObject(i).optString("vpn_ip").equals(scope))
                    found = true;
                else
                    kept.put(list.getJSONObject(i));
            }
            if (!found)
                return ApiServer.error("vpn ip not found");
            router.area("vpn").put("vpn_ip_addresses", kept);
            return ApiServer.ok(null);
        }));

        // ---------------------------------------------------------------- backup and restore
        server.on("GET", "device-data-backup/", call -> routerCall(call, router -> ApiServer.ok(backupAnswer(router))));
        server.on("PUT", "device-data-backup/", call -> routerCall(call, router -> {
            JSONObject backup = backup(router);
            backup.put("back_up_automatically", call.body.optBoolean("back_up_automatically"));
            if (call.body.optBoolean("back_up_now")) {
                JSONObject snapshot = new JSONObject();
                for (Iterator<String> it = router.data.keys(); it.hasNext(); ) {
                    String area = it.next();
                    if (!area.equals("backup") && !area.equals("firmware") && !area.equals("features"))
                        snapshot.put(area, copy(router.data.get(area)));
                }
                // a router keeps its latest backup
                backup.put("backups", new JSONArray().put(new JSONObject().put("device_id", router.id)
                        .put("updatedAt", isoNow()).put("settings", snapshot)));
            }
            return ApiServer.ok(backupAnswer(router));
        }));
        server.on("DELETE", "device-data-backup/", call -> routerCall(call, router -> {
            if (backup(router).getJSONArray("backups").length() == 0)
                return ApiServer.error("no backup available");
            backup(router).put("backups", new JSONArray());
            return ApiServer.ok(null);
        }));
        server.on("GET", "device-data-restore/", call -> routerCall(call, router -> {
            // the backups of every router on the account, this router's first
            JSONArray list = new JSONArray();
            for (String id : accountRouters(call, router)) {
                JSONArray backups = backup(server.routers.get(id)).getJSONArray("backups");
                for (int i = 0; i < backups.length(); i++)
                    list.put(summary(backups.getJSONObject(i)));
            }
            return ApiServer.ok(new JSONObject().put("backups", list));
        }));
        server.on("PUT", "device-data-restore/", call -> routerCall(call, router -> {
            ApiServer.Router source = server.routers.get(call.param("source_device_id").toLowerCase());
            if (source == null || !call.account().routers.contains(source.id))
                return ApiServer.error("device not found");
            JSONArray backups = backup(source).getJSONArray("backups");
            if (backups.length() == 0)
                return ApiServer.error("no backup found");
            JSONObject settings = backups.getJSONObject(backups.length() - 1).getJSONObject("settings");
            for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                String area = it.next();
                router.data.put(area, copy(settings.get(area)));
            }
            backup(router).put("restore_status", "2");
            return ApiServer.ok(null);
        }));
        server.on("GET", "device-data-restore/status/", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("restore_status", backup(router).optString("restore_status", "0")))));

        // ---------------------------------------------------------------- firmware commands
        server.on("PUT", "get-device-version/send-fota/", call -> routerCall(call, router -> {
            JSONObject firmware = router.area("firmware");
            if (!firmware.optBoolean("isUpdateRequired"))
                return ApiServer.error("device is already up to date");
            // the router starts downloading; it reports the later steps itself
            firmware.put("updateStaus", "2");
            return ApiServer.ok(null);
        }));
        server.on("PUT", "get-device-version/auto-fota-update-settings/", call -> routerCall(call, router -> {
            router.area("firmware").put("is_auto_update_enabled", Boolean.parseBoolean(call.param("is_auto_update_enabled")));
            return ApiServer.ok(null);
        }));

        // ---------------------------------------------------------------- malware protection (subscription feature)
        server.on("GET", "malware-protection/", call -> routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("malware_protection", router.area("malware").optBoolean("malware_protection")))));
        server.on("PUT", "malware-protection/", call -> routerCall(call, router -> {
            if (!server.paid)
                return ApiServer.error("an active subscription is needed for malware protection");
            router.area("malware").put("malware_protection", Boolean.parseBoolean(call.param("malware_protection")));
            return ApiServer.ok(new JSONObject().put("malware_protection", router.area("malware").getBoolean("malware_protection")));
        }));

        // ---------------------------------------------------------------- support log, help videos
        server.on("POST", "upload_device_log", call -> routerCall(call, router -> {
            router.area("support").put("log_requested_at", isoNow());
            return ApiServer.ok(null);
        }));
        server.on("GET", "get_video_fill_list", call -> {
            ApiServer.signedIn(call);
            return ApiServer.ok(new JSONArray(VIDEOS.toString()));
        });
    }

    /** The help videos the service lists. */
    static final JSONArray VIDEOS = new JSONArray();

    static {
        try {
            VIDEOS.put(new JSONObject().put("title", "Setting up your router").put("video_url", "https://videos.example/setup"));
            VIDEOS.put(new JSONObject().put("title", "Adding a mesh repeater").put("video_url", "https://videos.example/mesh"));
            VIDEOS.put(new JSONObject().put("title", "Creating user profiles").put("video_url", "https://videos.example/users"));
        } catch (Exception ignored) {
        }
    }

    interface RouterHandler {
        Object handle(ApiServer.Router router) throws Exception;
    }

    /** Runs a handler for a router on the caller's account that is online. */
    static Object routerCall(ApiServer.Call call, RouterHandler handler) throws Exception {
        return handler.handle(ApiServer.reachable(call));
    }

    /** A settings object the app sends either nested or as JSON text; null when absent. */
    static JSONObject object(ApiServer.Call call, String key) throws Exception {
        Object value = call.body.opt(key);
        if (value instanceof JSONObject)
            return (JSONObject) value;
        if (value instanceof String && ((String) value).trim().startsWith("{"))
            return new JSONObject((String) value);
        return null;
    }

    static void merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    static Object copy(Object value) throws Exception {
        if (value instanceof JSONObject)
            return new JSONObject(value.toString());
        if (value instanceof JSONArray)
            return new JSONArray(value.toString());
        return value;
    }

    static JSONObject copy(JSONObject value) throws Exception {
        return new JSONObject(value.toString());
    }

    static JSONArray copy(JSONArray value) throws Exception {
        return new JSONArray(value.toString());
    }

    static String isoNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static JSONObject backupAnswer(ApiServer.Router router) throws Exception {
        JSONObject o = copy(backup(router));
        JSONArray list = new JSONArray();
        for (int i = 0; i < o.getJSONArray("backups").length(); i++)
            list.put(summary(o.getJSONArray("backups").getJSONObject(i)));
        o.put("backups", list);
        o.remove("restore_status");
        return o;
    }

    static JSONObject summary(JSONObject backup) throws Exception {
        JSONObject o = copy(backup);
        o.remove("settings");
        return o;
    }

    List<String> accountRouters(ApiServer.Call call, ApiServer.Router router) {
        List<String> ids = new ArrayList<>();
        ids.add(router.id);
        for (String id : call.account().routers)
            if (!id.equals(router.id) && server.routers.containsKey(id))
                ids.add(id);
        return ids;
    }

    // ---------------------------------------------------------------- a router's factory values

    /** A short suffix from the router's MAC, as a router names its networks. */
    static String suffix(ApiServer.Router router) {
        String hex = router.id.replace(":", "").toUpperCase();
        return hex.substring(Math.max(0, hex.length() - 4));
    }

    static JSONObject wifi(ApiServer.Router router) throws Exception {
        JSONObject wifi = router.area("wifi");
        if (!wifi.has("wifi_settings")) {
            String s = suffix(router);
            JSONObject settings = new JSONObject();
            settings.put("primary-network", network("Gryphon-" + s, "gryphon" + s.toLowerCase() + "pw"));
            settings.put("guest-network", network("Gryphon-Guest-" + s, "guest" + s.toLowerCase() + "pw"));
            settings.put("things-2.4", network("Gryphon-IoT-" + s, "things" + s.toLowerCase() + "pw"));
            settings.put("things-5.0", network("Gryphon-IoT5-" + s, "things" + s.toLowerCase() + "pw"));
            settings.put("wifi_band_steering", new JSONObject().put("enabled", "true"));
            settings.put("5g_band_selection", 0);
            wifi.put("wifi_settings", settings);
            wifi.put("wifi_security", 1);
            wifi.put("guest_enable", 0);
            wifi.put("iot_network_enable", 0);
            JSONObject channels = new JSONObject();
            channels.put("2.4GH", new JSONObject().put("current_channel", 6).put("available_channel", new JSONArray("[0,1,2,3,4,5,6,7,8,9,10,11]")));
            channels.put("5.0GH_LOW", new JSONObject().put("current_channel", 36).put("available_channel", new JSONArray("[0,36,40,44,48]")));
            wifi.put("channel_selection", channels);
            wifi.put("bssid", router.id);
        }
        // set while the night-time radio schedule is on; the app then holds Wi-Fi and LAN edits
        wifi.put("wifi_radio_enabled", wifiRadio(router).getJSONObject("night_time_wifi_radio_settings").getBoolean("enabled"));
        return wifi;
    }

    static JSONObject network(String ssid, String password) throws Exception {
        return new JSONObject().put("ssid", ssid).put("password", password).put("broad_cast", true);
    }

    static JSONObject wifiRadio(ApiServer.Router router) throws Exception {
        JSONObject radio = router.area("wifi_radio");
        if (!radio.has("night_time_wifi_radio_settings")) {
            radio.put("night_time_wifi_radio_settings", new JSONObject().put("enabled", false)
                    .put("start_time", "11:00 PM").put("end_time", "06:00 AM"));
            radio.put("power_save_mode", "full");
        }
        return radio;
    }

    static JSONObject led(ApiServer.Router router) throws Exception {
        JSONObject led = router.area("led");
        if (!led.has("night_time_led_settings"))
            led.put("night_time_led_settings", new JSONObject().put("enabled", false).put("start_time", "10:00 PM").put("end_time", "07:00 AM"));
        return led;
    }

    static JSONObject lan(ApiServer.Router router) throws Exception {
        JSONObject lan = router.area("lan");
        if (!lan.has("lan_subnet_settings")) {
            lan.put("dns_settings", new JSONObject().put("manual_dns", false).put("primary_dns", "").put("secondary_dns", ""));
            lan.put("dns_rebind", new JSONObject().put("enable", true));
            lan.put("upnp", new JSONObject().put("enable", false));
            lan.put("lan_subnet_settings", new JSONObject().put("subnet_ip", "192.168.0.1").put("subnet_mask", "255.255.255.0"));
            lan.put("dhcp_settings", new JSONObject().put("dhcp_start_ip", "192.168.0.100").put("max_users", "150").put("lease_time", "1440"));
            lan.put("wan_ip", "203.0.113.10");
        }
        return lan;
    }

    static JSONObject lanAnswer(ApiServer.Router router) throws Exception {
        JSONObject data = copy(lan(router));
        data.put("wifi_radio_enabled", wifi(router).getBoolean("wifi_radio_enabled"));
        return data;
    }

    static JSONObject ddns(ApiServer.Router router) throws Exception {
        JSONObject ddns = router.area("ddns");
        if (!ddns.has("ddns_settings"))
            ddns.put("ddns_settings", new JSONObject().put("ddns_enable", false).put("service_provider", "")
                    .put("custom_update_url", "").put("hostname", "").put("username", "").put("password", ""));
        return ddns;
    }

    static JSONObject security(ApiServer.Router router) throws Exception {
        JSONObject security = router.area("security");
        if (!security.has("stealth_mode"))
            security.put("stealth_mode", false);
        if (!security.has("mac_whitelisting"))
            security.put("mac_whitelisting", false);
        return security;
    }

    static JSONObject timezone(ApiServer.Router router) throws Exception {
        JSONObject zone = router.area("timezone");
        if (!zone.has("timezone")) {
            zone.put("timezone", "America/New_York");
            zone.put("timezone_location", "");
        }
        return zone;
    }

    static JSONObject network(ApiServer.Router router) throws Exception {
        JSONObject network = router.area("network");
        if (!network.has("igmp_snooping"))
            network.put("igmp_snooping", 0);
        if (!network.has("sip_alg_disabled"))
            network.put("sip_alg_disabled", false);
        return network;
    }

    static JSONObject cleanup(ApiServer.Router router) throws Exception {
        JSONObject cleanup = router.area("cleanup");
        if (!cleanup.has("enabled")) {
            cleanup.put("enabled", false).put("cleanup_time", 0).put("clean_now", false);
            cleanup.put("um_enabled", false).put("um_cleanup_time", 0).put("um_clean_now", false);
            cleanup.put("repeater_enabled", false).put("repeater_cleanup_time", 0).put("repeater_clean_now", false);
        }
        for (String count : new String[]{"guest_managed_count", "unmanged_count", "offlineRepeater_count"})
            if (!cleanup.has(count))
                cleanup.put(count, 0);
        return cleanup;
    }

    static JSONObject homebound(ApiServer.Router router) throws Exception {
        JSONObject homebound = router.area("homebound_notice");
        if (!homebound.has("notification_schedule"))
            homebound.put("notification_schedule", 0);
        return homebound;
    }

    static JSONArray vpnList(ApiServer.Router router) throws Exception {
        JSONObject vpn = router.area("vpn");
        if (!vpn.has("vpn_ip_addresses"))
            vpn.put("vpn_ip_addresses", new JSONArray());
        return vpn.getJSONArray("vpn_ip_addresses");
    }

    static JSONObject backup(ApiServer.Router router) throws Exception {
        JSONObject backup = router.area("backup");
        if (!backup.has("backups")) {
            backup.put("backups", new JSONArray());
            backup.put("backup_in_progress", false);
            backup.put("back_up_automatically", false);
        }
        return backup;
    }
}
