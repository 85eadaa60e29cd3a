/*
 * Part of the stand-in server (not the real service): users (profiles), their weekly schedules,
 * screen time, browsing history, site rules, allowed sites, blocked VPNs and pictures.
 * Profiles live in router.area("users") by user_id (user_0 Guest and user_1 Family are seeded);
 * client devices in router.area("devices") by MAC (DevicesApi keeps them). What the router sees
 * by itself (a site visited, a VPN blocked, minutes online today) is put into a profile's "history"
 * / "vpn" arrays and "screentime_used". The router's clock is the real one unless
 * router.area("clock") sets {dayId, minutes}. Every call needs the router online.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class UsersApi {

    /** Profile keys kept by the stand-in only, not sent in a user list. */
    static final String[] INNER = {"internet_schedule", "override_schedule", "screentime", "history", "url_rules",
            "whitelist", "vpn", "apps", "screentime_used"};
    final ApiServer server;
    final Map<String, String> files = new HashMap<>();

    public UsersApi(ApiServer server) {
        this.server = server;
        server.on("GET", "get_user_and_device_list", c -> ApiServer.ok(userList(ApiServer.reachable(c))));
        server.on("GET", "get_all_screentime_info", this::allScreenTime);
        server.on("GET", "get_user_info_api", this::userInfo);
        server.on("POST", "add_new_user_api", c -> saveUser(c, true));
        server.on("POST", "edit_old_user_api", c -> saveUser(c, false));
        server.on("POST", "delete_old_user_api", this::deleteUser);
        server.on("POST", "file_upload_api", this::upload);
        server.on("GET", "files/", c -> files.containsKey(c.rest) ? files.get(c.rest) : new ApiServer.Reply(404, "not found"));
        server.on("GET", "internet_schedule", this::getSchedule);
        server.on("PUT", "internet_schedule", this::putSchedule);
        server.on("GET", "screentime_request", this::getScreenTime);
        server.on("PUT", "screentime_request", this::putScreenTime);
        server.on("GET", "browser_history_request_api", this::history);
        server.on("DELETE", "browser_history_request_api", c -> {
            user(ApiServer.reachable(c), c.param("user_id")).put("history", new JSONArray());
            return ApiServer.ok(null);
        });
        server.on("GET", "custom_url_list", this::getUrlRule);
        server.on("PUT", "custom_url_list", this::putUrlRule);
        server.on("GET", "get_whitelist_urls_request", c -> ApiServer.ok(new JSONObject().put("urls", list(user(ApiServer.reachable(c), c.param("user_id")), "whitelist"))));
        server.on("PUT", "update_whitelist_urls_request", this::putWhitelist);
        server.on("GET", "user_vpn_list_request", c -> ApiServer.ok(list(user(ApiServer.reachable(c), c.param("user_id")), "vpn")));
        server.on("DELETE", "user_vpn_list_request", this::deleteVpn);
    }

    /** Every profile of the router, Guest and Family first seeded. */
    public static JSONObject users(ApiServer.Router router) throws Exception {
        JSONObject users = router.area("users");
        if (users.length() == 0) {
            users.put("user_0", newUser("user_0", "Guest", "A"));
            users.put("user_1", newUser("user_1", "Family", "A"));
        }
        return users;
    }

    public static JSONObject newUser(String id, String name, String age) throws Exception {
        JSONObject user = new JSONObject().put("user_id", id).put("user_name", name).put("age_profile", age)
                .put("filter_mode", "").put("profile_picture", "").put("internet_status", "active")
                .put("safe_search", "false").put("youtube_safe_search", "false").put("enable_browsing_history", "true")
                .put("is_vpn_allowed", "false").put("ad_blocker", "false").put("auto_vpn_block", "false");
        user.put("internet_schedule", emptyWeek()).put("override_schedule", emptyWeek());
        JSONArray screentime = new JSONArray();
        for (int d = 0; d < 7; d++)
            screentime.put(new JSONObject().put("duration", 1440).put("extension", 0));
        return user.put("screentime", screentime);
    }

    static JSONObject emptyWeek() throws Exception {
        JSONArray days = new JSONArray();
        for (int d = 0; d < 7; d++)
            days.put(new JSONObject().put("slots", new JSONArray()));
        return new JSONObject().put("days", days);
    }

    JSONObject user(ApiServer.Router router, String id) throws Exception {
        JSONObject user = users(router).optJSONObject(id);
        if (user == null)
            throw new ApiServer.Refused("user invalid");
        return user;
    }

    static JSONArray list(JSONObject user, String key) throws Exception {
        if (!user.has(key))
            user.put(key, new JSONArray());
        return user.getJSONArray(key);
    }

    /** The router's clock: day 0 is Monday; router.area("clock") {dayId, minutes} when it is set. */
    static int dayId(ApiServer.Router router) {
        return router.area("clock").optInt("dayId", LocalDateTime.now().getDayOfWeek().getValue() - 1);
    }

    /** The time of day on the real clock (for a router whose clock is not set). */
    static int minutes() {
        return minutes(new ApiServer.Router());
    }

    /** Today's slots by the real clock (for a router whose clock is not set). */
    static JSONArray today(JSONObject user) throws Exception {
        return today(new ApiServer.Router(), user);
    }

    /** The router's time of day, minutes since midnight. */
    static int minutes(ApiServer.Router router) {
        LocalDateTime now = LocalDateTime.now();
        return router.area("clock").optInt("minutes", now.getHour() * 60 + now.getMinute());
    }

    /** The schedule in effect this week: the override's days, where empty the weekly ones. */
    static JSONObject effective(JSONObject user) throws Exception {
        JSONObject override = new JSONObject(user.getJSONObject("override_schedule").toString());
        JSONArray days = override.optJSONArray("days");
        JSONArray weekly = user.getJSONObject("internet_schedule").optJSONArray("days");
        if (days == null || days.length() < 7)
            override.put("days", days = new JSONArray(emptyWeek().getJSONArray("days").toString()));
        for (int d = 0; d < 7; d++)
            if (days.getJSONObject(d).getJSONArray("slots").length() == 0 && weekly != null && weekly.length() == 7)
                days.getJSONObject(d).put("slots", new JSONArray(weekly.getJSONObject(d).getJSONArray("slots").toString()));
        return override;
    }

    /** Today's slots as the user list gives them. */
    static JSONArray today(ApiServer.Router router, JSONObject user) throws Exception {
        JSONArray slots = effective(user).getJSONArray("days").getJSONObject(dayId(router)).getJSONArray("slots");
        JSONArray out = new JSONArray();
        for (int i = 0; i < slots.length(); i++) {
            JSONObject s = slots.getJSONObject(i);
            out.put(new JSONObject().put("startTime", s.getInt("startTime")).put("duration", s.getInt("duration"))
                    .put("slotType", s.getInt("slotType")).put("slotStatus", s.optInt("slotStatus", 1)).put("dayId", dayId(router)));
        }
        return out;
    }

    static JSONObject todayScreenTime(ApiServer.Router router, JSONObject user) throws Exception {
        JSONObject day = user.getJSONArray("screentime").getJSONObject(dayId(router));
        return new JSONObject().put("duration", day.getInt("duration")).put("extension", day.getInt("extension"))
                .put("consumed_time", user.optInt("screentime_used"));
    }

    /** A profile as the lists show it. */
    static JSONObject profile(ApiServer.Router router, JSONObject user) throws Exception {
        JSONObject out = new JSONObject(user.toString());
        for (String key : INNER)
            out.remove(key);
        int count = 0;
        JSONObject devices = router.area("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); )
            if (devices.getJSONObject(it.next()).optString("user_id").equals(user.getString("user_id")))
                count++;
        out.put("number_of_devices", "" + count);
        out.put("today_schedule", today(router, user));
        out.put("screentime", todayScreenTime(router, user));
        out.put("apps", user.optJSONArray("apps") == null ? new JSONArray() : user.getJSONArray("apps"));
        return out;
    }

    /** The user list with every client device, as get_user_and_device_list answers. */
    static JSONObject userList(ApiServer.Router router) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject users = users(router);
        for (Iterator<String> it = users.keys(); it.hasNext(); )
            list.put(profile(router, users.getJSONObject(it.next())));
        JSONArray devices = new JSONArray();
        JSONObject all = router.area("devices");
        for (Iterator<String> it = all.keys(); it.hasNext(); )
            devices.put(all.getJSONObject(it.next()));
        return new JSONObject().put("users", list).put("devices", devices).put("timeInMinutes", minutes(router)).put("dayId", dayId(router));
    }

    Object allScreenTime(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONArray list = new JSONArray();
        JSONObject users = users(router);
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            list.put(new JSONObject().put("user_id", user.getString("user_id")).put("screentime", todayScreenTime(router, user)));
        }
        return ApiServer.ok(new JSONObject().put("users", list).put("routerTime", minutes(router)).put("dayId", dayId(router)));
    }

    Object userInfo(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject user = user(router, c.param("user_id"));
        JSONObject out = profile(router, user);
        JSONArray devices = new JSONArray();
        JSONObject all = router.area("devices");
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONObject device = all.getJSONObject(it.next());
            if (device.optString("user_id").equals(user.getString("user_id")))
                devices.put(device);
        }
        return ApiServer.ok(out.put("devices", devices));
    }

    static final String[] FIELDS = {"age_profile", "filter_mode", "profile_picture", "safe_search", "youtube_safe_search",
            "enable_browsing_history", "is_vpn_allowed", "ad_blocker", "auto_vpn_block", "enable_homework_for_screentime"};

    Object saveUser(ApiServer.Call c, boolean add) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject users = users(router);
        String name = c.param("name").trim();
        if (name.isEmpty())
            return ApiServer.error("name required");
        JSONObject user;
        if (add) {
            int next = 0;
            for (Iterator<String> it = users.keys(); it.hasNext(); )
                next = Math.max(next, Integer.parseInt(it.next().replace("user_", "")) + 1);
            user = newUser("user_" + next, name, c.param("age_profile"));
            if (c.param("internet_schedule").startsWith("{"))
                user.put("internet_schedule", new JSONObject(c.param("internet_schedule")));
            if (c.param("screentime").startsWith("["))
                user.put("screentime", new JSONArray(c.param("screentime")));
        } else {
            user = user(router, c.param("user_id"));
        }
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject other = users.getJSONObject(it.next());
            if (other != user && other.getString("user_name").equalsIgnoreCase(name))
                return ApiServer.error("user name already exists");
        }
        user.put("user_name", name);
        for (String key : FIELDS)
            if (c.body.has(key))
                user.put(key, c.param(key));
        if (c.param("apps").startsWith("["))
            user.put("apps", new JSONArray(c.param("apps")));
        users.put(user.getString("user_id"), user);
        return ApiServer.ok(userList(router)).put("user_id", user.getString("user_id"));
    }

    Object deleteUser(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String id = c.param("user_id");
        user(router, id);
        users(router).remove(id);
        JSONObject devices = router.area("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            JSONObject device = devices.getJSONObject(it.next());
            if (device.optString("user_id").equals(id))
                device.put("user_id", "").put("category", "Unmanaged");
        }
        return ApiServer.ok(null);
    }

    /** Keeps the uploaded picture and answers the address it is served at. */
    Object upload(ApiServer.Call c) throws Exception {
        ApiServer.signedIn(c);
        if (!c.body.has("profile_picture"))
            return "No files were uploaded.";
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(name, c.body.getString("profile_picture"));
        return ApiServer.ok(new JSONObject().put("image", server.strings.get("API_SERVER_URL") + "files/" + name));
    }

    /** A user's schedule as the app caches it. */
    static JSONObject schedule(ApiServer.Router router, JSONObject user) throws Exception {
        return new JSONObject().put("internet_schedule", user.getJSONObject("internet_schedule"))
                .put("override_schedule", effective(user)).put("dayId", dayId(router)).put("timeInMinutes", minutes(router));
    }

    Object getSchedule(ApiServer.Call c) throws Exception {
        String id = c.param("user_id");
        if (id.isEmpty() && c.rest.contains("/"))
            id = c.rest.substring(c.rest.indexOf('/') + 1);
        ApiServer.Router router = ApiServer.reachable(c);
        return ApiServer.ok(schedule(router, user(router, id)));
    }

    Object putSchedule(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject user = user(router, c.param("user_id"));
        if (c.body.has("internet_schedule"))
            user.put("internet_schedule", c.param("internet_schedule").startsWith("{") ? new JSONObject(c.param("internet_schedule")) : emptyWeek());
        if (c.param("override_schedule").startsWith("{"))
            user.put("override_schedule", new JSONObject(c.param("override_schedule")));
        return ApiServer.ok(schedule(router, user));
    }

    Object getScreenTime(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject user = user(router, c.param("user_id"));
        JSONArray usage = new JSONArray();
        for (int d = 0; d < 7; d++)
            usage.put(new JSONObject().put("duration", d == dayId(router) ? user.optInt("screentime_used") : 0));
        return ApiServer.ok(new JSONObject().put("screentime", user.getJSONArray("screentime")).put("screentime_usage", usage)
                .put("dayId", dayId(router)).put("router_current_time", minutes(router)));
    }

    /** Sets the week's allowances; a day whose extension is "" keeps the one it has. */
    Object putScreenTime(ApiServer.Call c) throws Exception {
        JSONObject user = user(ApiServer.reachable(c), c.param("user_id"));
        String value = c.param("screentime");
        JSONArray week = newUser("", "", "").getJSONArray("screentime");
        if (value.startsWith("[")) {
            JSONArray sent = new JSONArray(value);
            for (int d = 0; d < 7 && d < sent.length(); d++) {
                JSONObject day = sent.getJSONObject(d), old = user.getJSONArray("screentime").getJSONObject(d);
                week.getJSONObject(d).put("duration", day.optInt("duration", old.getInt("duration")))
                        .put("extension", day.optInt("extension", old.getInt("extension")));
            }
        }
        user.put("screentime", week);
        return ApiServer.ok(null);
    }

    /**
     * The rule of a site for a user: 1 always, 2 regular time, 3 homework time, 4 never. A site
     * without a rule of its own keeps the state the router gave it in the history, else 1.
     */
    static JSONObject rule(JSONObject user, String url) throws Exception {
        JSONObject rules = user.optJSONObject("url_rules");
        JSONObject rule = rules == null ? null : rules.optJSONObject(url);
        if (rule != null)
            return rule;
        rule = new JSONObject().put("url", url).put("state", 1).put("app_name", "").put("type", "normal");
        JSONArray history = list(user, "history");
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = history.getJSONObject(i);
            if (item.getString("url").equals(url))
                rule.put("state", item.optInt("blocked_state", 1)).put("app_name", item.optString("app_name")).put("type", item.optString("type"));
        }
        return rule;
    }

    Object history(ApiServer.Call c) throws Exception {
        JSONObject user = user(ApiServer.reachable(c), c.param("user_id"));
        JSONArray out = new JSONArray();
        JSONArray history = list(user, "history");
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = new JSONObject(history.getJSONObject(i).toString());
            int state = rule(user, item.getString("url")).getInt("state");
            item.put("blocked_state", state).put("is_blocked", state == 4);
            out.put(item);
        }
        return ApiServer.ok(null).put("sites", new JSONObject().put("user_id", user.getString("user_id")).put("browser-history", out));
    }

    Object getUrlRule(ApiServer.Call c) throws Exception {
        return ApiServer.ok(rule(user(ApiServer.reachable(c), c.param("user_id")), c.param("url")));
    }

    Object putUrlRule(ApiServer.Call c) throws Exception {
        JSONObject user = user(ApiServer.reachable(c), c.param("user_id"));
        if (!user.has("url_rules"))
            user.put("url_rules", new JSONObject());
        String url = c.param("url");
        user.getJSONObject("url_rules").put(url, new JSONObject().put("url", url).put("state", Integer.parseInt(c.param("state")))
                .put("app_name", c.param("app_name")).put("type", c.param("type")));
        return ApiServer.ok(null);
    }

    Object putWhitelist(ApiServer.Call c) throws Exception {
        JSONArray urls = list(user(ApiServer.reachable(c), c.param("user_id")), "whitelist");
        String url = c.param("url");
        for (int i = urls.length() - 1; i >= 0; i--)
            if (urls.getString(i).equals(url))
                urls.remove(i);
        if (c.param("action").equals("add"))
            urls.put(url);
        return ApiServer.ok(new JSONObject().put("status_code", "200").put("info", ""));
    }

    Object deleteVpn(ApiServer.Call c) throws Exception {
        JSONArray vpn = list(user(ApiServer.reachable(c), c.param("user_id")), "vpn");
        String target = c.param("target");
        for (int i = vpn.length() - 1; i >= 0; i--)
            if (target.equals("all") || vpn.getJSONObject(i).getString("vpn_ip").equals(target))
                vpn.remove(i);
        return ApiServer.ok(null);
    }
}
