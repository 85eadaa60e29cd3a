/*
 * Part of the stand-in server (not the real service): the app shell's endpoints. Support contacts,
 * each router's feature flags (router.area("features"): {feature_id: {enabled, api_version}}) and
 * its firmware state (router.area("firmware"): version, isUpdateRequired, updateStaus,
 * is_auto_update_enabled, releaseDetails), answered from that state.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class ShellApi {

    /** The feature ids the app looks for; a router supports them all unless a test says otherwise. */
    static final String[] FEATURES = {"5g_low_channel_selection", "add_reward_time_user_details_screen",
            "apps_control_homework", "backup_restore", "daisy_chain", "devices_cleanup", "dhcp_range",
            "duckduckgo_help_text_for_safesearch", "enable_homework_for_screentime", "igmp_snooping",
            "priority_devices_multiple", "restart_network", "security_warnings", "sqm_feature",
            "screentime_refresh", "today_schedule", "sip_alg", "site_access_normal_homework",
            "wired_repeater_setup", "wpa_new_options_wifi", "youtube_safe_search"};

    /** The oldest app version and router firmware the service still serves ("" = any). */
    public static String minAppVersion = "", minFirmwareVersion = "";

    /** The support contacts the service gives out. */
    public static final JSONObject SUPPORT = new JSONObject();

    static {
        try {
            SUPPORT.put("SUPPORT_URL", "https://support.example/chat");
            SUPPORT.put("SUPPORT_PHONE_NUMBER", "+15550142");
            SUPPORT.put("SUPPORT_TIMING", "Every day, 9 am to 9 pm");
        } catch (Exception ignored) {
        }
    }

    public ShellApi(ApiServer server) {
        server.on("GET", "get_support_info", call -> ApiServer.ok(new JSONObject(SUPPORT.toString())));

        server.on("GET", "feature_list", call -> {
            ApiServer.Router router = ApiServer.own(call);
            if (older(call.header("app_version"), minAppVersion))
                return ApiServer.errorCode(100, "This version of the app is no longer supported. Please update the app.");
            if (older(firmware(router).getString("version"), minFirmwareVersion))
                return ApiServer.errorCode(106, "Your Gryphon's firmware is too old for this app. Please update it.");
            JSONObject features = features(router);
            JSONArray list = new JSONArray();
            for (Iterator<String> it = features.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject feature = features.getJSONObject(id);
                list.put(new JSONObject().put("feature_id", id)
                        .put("enabled", feature.optBoolean("enabled"))
                        .put("api_version", feature.optString("api_version", "v1")));
            }
            return ApiServer.ok(list);
        });

        server.on("GET", "get-device-version/", call -> ApiServer.ok(new JSONObject(firmware(ApiServer.own(call)).toString())));
    }

    /** True when dotted version a is older than b; an empty b is older than nothing. */
    static boolean older(String a, String b) {
        if (b.isEmpty())
            return false;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q)
                return p < q;
        }
        return false;
    }

    /** The router's feature flags, with every feature the app knows enabled where none is kept. */
    public static JSONObject features(ApiServer.Router router) throws Exception {
        JSONObject features = router.area("features");
        for (String id : FEATURES)
            if (!features.has(id))
                features.put(id, new JSONObject().put("enabled", true).put("api_version", "v2"));
        return features;
    }

    /** The router's firmware state; a router runs its own version, up to date, where none is kept. */
    public static JSONObject firmware(ApiServer.Router router) throws Exception {
        JSONObject firmware = router.area("firmware");
        if (!firmware.has("version"))
            firmware.put("version", router.version);
        if (!firmware.has("isUpdateRequired"))
            firmware.put("isUpdateRequired", false);
        if (!firmware.has("updateStaus"))
            firmware.put("updateStaus", "0");
        if (!firmware.has("is_auto_update_enabled"))
            firmware.put("is_auto_update_enabled", false);
        if (!firmware.has("releaseDetails"))
            firmware.put("releaseDetails", new JSONObject().put("release_version", firmware.getString("version"))
                    .put("priority", "normal").put("release_changes", "").put("button_url", "").put("button_text", ""));
        return firmware;
    }
}
