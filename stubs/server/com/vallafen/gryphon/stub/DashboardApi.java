/*
 * Part of the stand-in server (not the real service): the dashboard (api.md §4). The network-wide
 * pause is kept in router.area("pause").all; a user's pause in its profile's internet_status
 * (router.area("users")) and a device's in its entry of router.area("devices"), which the
 * dashboard counts by category. Malware detections are the router's malware notifications
 * (router.area("notifications") group "malware-detection-notification", and those answered since,
 * in router.area("notification_answers")). The subscription is unpaid unless server.paid.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class DashboardApi {

    /** The apps the service can control, with the youngest age group each is allowed for. */
    static final String[][] APPS = {{"YouTube", "E"}, {"Netflix", "E"}, {"Instagram", "T"}, {"Snapchat", "T"},
            {"TikTok", "T"}, {"Facebook", "T"}, {"WhatsApp", "E"}, {"Fortnite", "T"}, {"Roblox", "E"},
            {"Minecraft", "E"}, {"Twitch", "T"}, {"Discord", "T"}};

    final ApiServer server;

    public DashboardApi(ApiServer server) {
        this.server = server;
        server.on("GET", "dashboard_api", c -> {
            ApiServer.Router router = ApiServer.reachable(c);
            JSONObject answer = ApiServer.ok(summary(router));
            answer.put("version", router.version);
            return answer;
        });
        server.on("GET", "get_dashboard_infopanel_api", c -> ApiServer.ok(new JSONObject().put("users", infoPanel(ApiServer.reachable(c)))));
        server.on("POST", "internet_pause_api", this::pause);
        server.on("GET", "app_list_get_full_list", c -> {
            ApiServer.signedIn(c);
            JSONArray list = new JSONArray();
            for (String[] app : APPS)
                list.put(new JSONObject().put("name", app[0]).put("allowed_age_group", app[1])
                        .put("icon_url", "").put("is_available_for_all", "true"));
            return ApiServer.ok(list);
        });
        server.on("GET", "device_details_for_user", c -> {
            ApiServer.Router router = ApiServer.own(c);
            JSONObject subscription = SubscriptionsApi.current(server, router, c.account());
            boolean paid = subscription != null;
            JSONObject data = new JSONObject();
            data.put("subscription_status", paid ? subscription.getString("subscription_status") : "NOT_SUBSCRIBED");
            data.put("subscription_based_features", new JSONObject().put("home_bound", paid).put("ad_blocker", paid));
            data.put("total_malware_detected", "" + malware(router).length());
            data.put("vpn_detection_module", paid);
            return ApiServer.ok(data);
        });
        server.on("GET", "malware-detection-notification/", c -> ApiServer.ok(malware(ApiServer.own(c))));
        server.on("GET", "get_promotion_discounts", c -> {
            ApiServer.Router router = ApiServer.own(c);
            String code = c.account().data.optString("promo_code");
            JSONObject data = new JSONObject();
            data.put("menu_title", "Gift a discount").put("menu_sub_title", "Give a friend 10% off a Gryphon router").put("icon_url", "");
            data.put("heading", "Gift a discount").put("sub_heading", "Share your code " + code)
                    .put("content", "Friends who order with code " + code + " get 10% off their Gryphon router.")
                    .put("shareable_content", "Use my code " + code + " for 10% off a Gryphon router.")
                    .put("action_button", "Share code").put("action_button_url", "https://shop.example/offer?ucode=" + code)
                    .put("info_text", "").put("info_url", "");
            data.put("internet_status", router.area("pause").optBoolean("all") ? "paused" : "active");
            return ApiServer.ok(data);
        });
        server.on("GET", "fw_update_force", c -> {
            String state = ShellApi.firmware(ApiServer.own(c)).getString("updateStaus");
            return ApiServer.ok(new JSONObject().put("fw_download_in_progress", state.equals("1") || state.equals("2"))
                    .put("upgrade_is_progress", state.equals("3")));
        });
    }

    /** The router's devices counted by category, and the network pause. */
    static JSONObject counts(ApiServer.Router router) throws Exception {
        int total = 0, managed = 0, things = 0, media = 0;
        JSONArray devices = DevicesApi.all(router);
        for (int i = 0; i < devices.length(); i++) {
            String category = devices.getJSONObject(i).optString("category");
            total++;
            if (category.equals("Managed"))
                managed++;
            else if (category.equals("Iot"))
                things++;
            else if (category.equals("Entertainment"))
                media++;
        }
        return new JSONObject().put("total_devices", "" + total).put("managed_devices", "" + managed)
                .put("unmanged_devices", "" + (total - managed - things - media)).put("connected_things", "" + things)
                .put("media_devices", "" + media).put("internet_status", router.area("pause").optBoolean("all") ? "paused" : "active");
    }

    /** The dashboard's counts by device category, the network pause and the router's time. */
    static JSONObject summary(ApiServer.Router router) throws Exception {
        JSONArray repeaters = new JSONArray();
        JSONArray nodes = SetupApi.repeaters(router);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            repeaters.put(new JSONObject().put("repeater_id", node.getString("router_device_id")).put("name", node.optString("host_name"))
                    .put("location", node.optString("location")).put("version", node.optString("version"))
                    .put("hardware_type", node.optString("hardware_type")));
        }
        return counts(router).put("status", "online")
                .put("time", new SimpleDateFormat("hh:mm a").format(new Date())).put("repeaters", repeaters);
    }

    /** What is in effect for each profile now: its pause, its devices' pauses, bedtime and homework. */
    static JSONArray infoPanel(ApiServer.Router router) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject users = UsersApi.users(router);
        JSONArray devices = DevicesApi.all(router);
        int now = UsersApi.minutes();
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            String id = user.getString("user_id");
            boolean devicePause = false;
            for (int i = 0; i < devices.length(); i++)
                devicePause |= devices.getJSONObject(i).optString("user_id").equals(id)
                        && devices.getJSONObject(i).optString("internet_status").equals("paused");
            boolean bedTime = false, workTime = false;
            JSONArray slots = UsersApi.today(user);
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                boolean covers = slot.getInt("slotStatus") == 1 && (now - slot.getInt("startTime") + 1440) % 1440 < slot.getInt("duration");
                bedTime |= covers && slot.getInt("slotType") == 1;
                workTime |= covers && slot.getInt("slotType") == 2;
            }
            list.put(new JSONObject().put("user_id", id).put("user_name", user.getString("user_name"))
                    .put("internet_pause", user.optString("internet_status").equals("paused")).put("device_pause", devicePause)
                    .put("bed_time", bedTime).put("work_time", workTime));
        }
        return list;
    }

    /** Pauses or resumes the internet of the whole network, one profile or one device. */
    Object pause(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String action = c.param("action");
        if (!action.equals("pause") && !action.equals("un-pause"))
            return ApiServer.error("post data invalid");
        boolean paused = action.equals("pause");
        String scope = c.param("scope");
        if (scope.equals("all")) {
            router.area("pause").put("all", paused);
        } else if (scope.equals("user_id")) {
            JSONObject user = UsersApi.users(router).optJSONObject(c.param("user_id"));
            if (user == null)
                return ApiServer.error("user invalid");
            user.put("internet_status", paused ? "paused" : "active");
        } else if (scope.equals("client_device_id")) {
            DevicesApi.device(router, c.param("client_id")).put("internet_status", paused ? "paused" : "active");
        } else {
            return ApiServer.error("post data invalid");
        }
        JSONObject answer = ApiServer.ok(null);
        answer.put("message", paused ? "Internet paused" : "Internet resumed");
        return answer;
    }

    /** Every malware detection of the router, pending or answered, newest last. */
    static JSONArray malware(ApiServer.Router router) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject answers = router.area("notification_answers");
        for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
            JSONObject item = answers.getJSONObject(it.next());
            if (item.has("url_accessed"))
                list.put(item);
        }
        JSONArray pending = router.area("notifications").optJSONArray("malware-detection-notification");
        for (int i = 0; pending != null && i < pending.length(); i++)
            list.put(pending.getJSONObject(i));
        return list;
    }
}
