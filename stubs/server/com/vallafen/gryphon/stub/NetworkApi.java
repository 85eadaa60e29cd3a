/*
 * Part of the stand-in server (not the real service): the network tab (api.md §7). The mesh is the
 * base router and its repeaters (SetupApi.repeaters); a client device (router.area("devices"))
 * hangs off the node named by its "connected_to" (the base when absent) and carries what the
 * router sees of it: band, is_home, signal_strength, open_ports [{name, port}]. Kept here:
 * router.area("speed_test") (the last test, and link_download / link_upload, what the line gives),
 * area("sqm").enabled, area("qos") (device_id, name, enabled: the single priority device;
 * multiple: the several), area("channels") {node MAC: channel_selection}, area("preference")
 * {repeater MAC: {preference, to_mac}} and area("reboots") {node MAC or "all": time}. The security
 * warnings are the router's notifications of the four groups in router.area("notifications").
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class NetworkApi {

    /** The warning categories the app clears, with the notification group each one lists. */
    static final String[][] WARNINGS = {{"open-ports", "open_ports_notification", "open_ports"},
            {"port-scan", "port_scanning_detection_notification", "port_scan_detection"},
            {"anomaly", "anomaly_detection_notification", "anomaly_detection"},
            {"weak-password", "device_penetratation_details", "weak_password"}};

    final ApiServer server;

    public NetworkApi(ApiServer server) {
        this.server = server;
        server.on("GET", "network_data_api", c -> ApiServer.ok(networkData(ApiServer.reachable(c))));
        server.on("GET", "get_mesh_data_update_api", c -> ApiServer.ok(new JSONObject().put("mesh_view", hierarchy(ApiServer.reachable(c)))));
        server.on("GET", "internet_speed_api", this::speedTest);
        server.on("GET", "network_security_state", c -> {
            ApiServer.Router router = ApiServer.reachable(c);
            JSONObject data = new JSONObject();
            for (String[] warning : WARNINGS)
                data.put(warning[2], warnings(router, warning[1]).length());
            return ApiServer.ok(data);
        });
        server.on("GET", "open_port_list", c -> warningList(c, "open_ports_notification"));
        server.on("GET", "port_scan_detection_list", c -> warningList(c, "port_scanning_detection_notification"));
        server.on("GET", "anomaly_detection_list", c -> warningList(c, "anomaly_detection_notification"));
        server.on("GET", "weak_password_detection_list", c -> warningList(c, "device_penetratation_details"));
        server.on("DELETE", "security-details-delete-all/", this::deleteAll);
        server.on("GET", "get_scanned_ports_api", c -> ApiServer.ok(new JSONObject().put("devices", ports(ApiServer.reachable(c), false))));
        server.on("GET", "get_iot_devices_api", c -> ApiServer.ok(new JSONObject().put("devices", ports(ApiServer.reachable(c), true))));
        server.on("GET", "sqm_settings", c -> ApiServer.ok(new JSONObject().put("enabled", ApiServer.reachable(c).area("sqm").optBoolean("enabled"))));
        server.on("PUT", "sqm_settings", c -> {
            ApiServer.Router router = ApiServer.reachable(c);
            if (!(c.body.opt("enabled") instanceof Boolean))
                return ApiServer.error("post data invalid");
            router.area("sqm").put("enabled", c.body.getBoolean("enabled"));
            return ApiServer.ok(null).put("message", c.body.getBoolean("enabled") ? "SQM enabled" : "SQM disabled");
        });
        server.on("GET", "service_quality_settings_api", c -> ApiServer.ok(new JSONObject().put("devices", priorities(ApiServer.reachable(c)))));
        server.on("PUT", "service_quality_settings_api", this::prioritize);
        server.on("GET", "service_quality_settings_api_v2", c -> ApiServer.ok(new JSONObject().put("devices", priorities(ApiServer.reachable(c)))));
        server.on("PUT", "service_quality_settings_api_v2", this::prioritizeSeveral);
        server.on("GET", "wifi_channel", c -> {
            ApiServer.Router router = ApiServer.reachable(c);
            JSONArray list = new JSONArray().put(new JSONObject().put("node_type", "root").put("node_id", router.id)
                    .put("channel_selection", channels(router, router.id)));
            JSONArray repeaters = SetupApi.repeaters(router);
            for (int i = 0; i < repeaters.length(); i++) {
                String id = repeaters.getJSONObject(i).getString("router_device_id");
                list.put(new JSONObject().put("node_type", "repeater").put("node_id", id).put("channel_selection", channels(router, id)));
            }
            return ApiServer.ok(new JSONObject().put("device_data", list));
        });
        server.on("PUT", "wifi_channel", this::setChannel);
        server.on("GET", "router_connection_preference", this::getPreference);
        server.on("PUT", "router_connection_preference", this::setPreference);
        server.on("POST", "device_reboot_by_user", this::reboot);
    }

    /** The network tab's data: the last speed test, the mesh with its devices, safety, priorities. */
    static JSONObject networkData(ApiServer.Router router) throws Exception {
        JSONObject data = new JSONObject();
        data.put("speed_test_data", speedTestData(router));
        data.put("internet_status", router.online);
        data.put("network_hierarchy", hierarchy(router));
        boolean safe = true;
        JSONArray iot = ports(router, true);
        for (int i = 0; i < iot.length(); i++)
            safe &= iot.getJSONObject(i).getJSONArray("ports").length() == 0;
        data.put("is_safety", safe);
        JSONObject qos = router.area("qos");
        JSONObject priority = new JSONObject().put("device_id", qos.optString("device_id")).put("name", qos.optString("name"))
                .put("enabled", qos.optBoolean("enabled"));
        if (ShellApi.features(router).getJSONObject("priority_devices_multiple").optBoolean("enabled")) {
            JSONArray several = new JSONArray();
            JSONArray kept = qos.optJSONArray("multiple");
            for (int i = 0; kept != null && i < kept.length(); i++)
                several.put(new JSONObject().put("device_id", kept.getJSONObject(i).getString("device_id"))
                        .put("name", kept.getJSONObject(i).getString("device_name")).put("enabled", true));
            priority.put("muliple_devices", several);
        }
        data.put("priority_device", priority);
        return data;
    }

    static JSONObject speedTestData(ApiServer.Router router) throws Exception {
        JSONObject test = router.area("speed_test");
        return new JSONObject().put("download_speed", test.optString("download_speed")).put("upload_speed", test.optString("upload_speed"))
                .put("ts", test.optString("ts"));
    }

    /** The base router, then its repeaters, each with the client devices attached to it. */
    static JSONArray hierarchy(ApiServer.Router router) throws Exception {
        JSONArray nodes = new JSONArray().put(new JSONObject().put("host_name", router.name).put("location", "")
                .put("router_device_id", router.id));
        JSONArray repeaters = SetupApi.repeaters(router);
        for (int i = 0; i < repeaters.length(); i++) {
            JSONObject repeater = new JSONObject(repeaters.getJSONObject(i).toString());
            nodes.put(repeater);
        }
        JSONArray devices = DevicesApi.all(router);
        for (int n = 0; n < nodes.length(); n++) {
            JSONObject node = nodes.getJSONObject(n);
            JSONArray attached = new JSONArray();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (!device.optString("connected_to", router.id).equals(node.getString("router_device_id")))
                    continue;
                attached.put(new JSONObject().put("device_id", device.getString("device_id"))
                        .put("device_name", device.optString("device_name")).put("device_type", device.optString("device_type", "unknown"))
                        .put("signal_strength", device.optString("signal_strength", "-50")).put("band", device.optString("band", "0"))
                        .put("is_home", device.optString("is_home", "0")));
            }
            node.put("devices", attached).put("device_count", "" + attached.length());
        }
        return nodes;
    }

    /** The router runs a test on its line and keeps the result for the network data. */
    Object speedTest(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        if (!c.param("speed_test_id").matches("\\d+"))
            return ApiServer.error("post data invalid");
        JSONObject test = router.area("speed_test");
        test.put("speed_test_id", c.param("speed_test_id"));
        test.put("download_speed", test.optString("link_download", "94.80"));
        test.put("upload_speed", test.optString("link_upload", "11.60"));
        test.put("ts", new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(new Date()));
        return ApiServer.ok(null).put("message", "Speed test started");
    }

    static JSONArray warnings(ApiServer.Router router, String group) throws Exception {
        JSONArray items = router.area("notifications").optJSONArray(group);
        return items == null ? new JSONArray() : items;
    }

    Object warningList(ApiServer.Call c, String group) throws Exception {
        return ApiServer.ok(new JSONObject().put("devices", new JSONArray(warnings(ApiServer.own(c), group).toString())));
    }

    /** Clears a warning list: the listed requests, or every one when none is listed. */
    Object deleteAll(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.own(c);
        String group = null;
        for (String[] warning : WARNINGS)
            if (warning[0].equals(c.param("category")))
                group = warning[1];
        if (group == null || !c.param("operation").equals("all"))
            return ApiServer.error("post data invalid");
        JSONArray ids = c.body.optJSONArray("request_ids");
        JSONArray items = warnings(router, group);
        for (int i = items.length() - 1; i >= 0; i--) {
            JSONObject item = items.getJSONObject(i);
            String id = item.optString("request_id", item.optString("requestId"));
            if (ids == null || ids.length() == 0 || ids.toString().contains("\"" + id + "\""))
                items.remove(i);
        }
        return ApiServer.ok(null).put("message", "Deleted successfully");
    }

    /** Devices with the ports the router found open on them (IoT devices only, or only those with ports). */
    static JSONArray ports(ApiServer.Router router, boolean iot) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray devices = DevicesApi.all(router);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            JSONArray open = device.optJSONArray("open_ports");
            if (iot ? device.optString("category").equals("Iot") : open != null && open.length() > 0)
                list.put(new JSONObject().put("device_id", device.getString("device_id")).put("ip_address", device.optString("ip_address"))
                        .put("ports", open == null ? new JSONArray() : open));
        }
        return list;
    }

    /** Every client device, marked when it is prioritized. */
    static JSONArray priorities(ApiServer.Router router) throws Exception {
        JSONObject qos = router.area("qos");
        String several = qos.optJSONArray("multiple") == null ? "" : qos.getJSONArray("multiple").toString();
        JSONArray list = new JSONArray();
        JSONArray devices = DevicesApi.all(router);
        for (int i = 0; i < devices.length(); i++) {
            String id = devices.getJSONObject(i).getString("device_id");
            boolean prioritized = qos.optBoolean("enabled") && id.equals(qos.optString("device_id")) || several.contains("\"" + id + "\"");
            list.put(new JSONObject().put("device_id", id).put("device_name", devices.getJSONObject(i).optString("device_name"))
                    .put("is_prioritized", prioritized));
        }
        return list;
    }

    Object prioritize(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject qos = router.area("qos");
        boolean enabled = c.param("enabled").equals("true");
        String id = c.param("client_device_id");
        if (enabled) {
            JSONObject device = DevicesApi.device(router, id);
            qos.put("device_id", device.getString("device_id")).put("name", c.param("name")).put("enabled", true);
        } else {
            qos.put("device_id", "").put("name", "").put("enabled", false);
        }
        JSONObject item = new JSONObject().put("device_id", qos.getString("device_id")).put("device_name", qos.getString("name"))
                .put("is_prioritized", enabled);
        return ApiServer.ok(new JSONObject().put("devices", new JSONArray().put(item))).put("message", "Priority saved");
    }

    Object prioritizeSeveral(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONArray asked = c.body.optJSONArray("prioritized_devices");
        if (asked == null)
            return ApiServer.error("post data invalid");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            if (!item.optBoolean("enabled"))
                continue;
            JSONObject device = DevicesApi.device(router, item.optString("client_device_id"));
            kept.put(new JSONObject().put("device_id", device.getString("device_id")).put("device_name", item.optString("name"))
                    .put("is_prioritized", true));
        }
        router.area("qos").put("multiple", kept);
        return ApiServer.ok(new JSONObject().put("devices", kept)).put("message", "Priorities saved");
    }

    /** A node's channels per band: "auto" until one of the available ones is set. */
    static JSONObject channels(ApiServer.Router router, String node) throws Exception {
        JSONObject all = router.area("channels");
        if (!all.has(node)) {
            JSONArray low = new JSONArray(), high = new JSONArray();
            for (int ch = 1; ch <= 11; ch++)
                low.put("" + ch);
            for (int ch = 36; ch <= 48; ch += 4)
                high.put("" + ch);
            all.put(node, new JSONObject().put("2.4GH", new JSONObject().put("current_channel", "auto").put("available_channel", low))
                    .put("5.0GH_LOW", new JSONObject().put("current_channel", "auto").put("available_channel", high)));
        }
        return all.getJSONObject(node);
    }

    boolean inMesh(ApiServer.Router router, String node) throws Exception {
        if (router.id.equalsIgnoreCase(node))
            return true;
        JSONArray repeaters = SetupApi.repeaters(router);
        for (int i = 0; i < repeaters.length(); i++)
            if (repeaters.getJSONObject(i).getString("router_device_id").equalsIgnoreCase(node))
                return true;
        return false;
    }

    Object setChannel(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String node = c.param("node_id").toLowerCase();
        if (!inMesh(router, node))
            return ApiServer.error("device not found");
        JSONObject asked = SettingsApi.object(c, "channel_selection");
        if (asked == null)
            return ApiServer.error("post data invalid");
        JSONObject kept = channels(router, node);
        for (Iterator<String> it = asked.keys(); it.hasNext(); ) {
            String band = it.next();
            String channel = asked.getJSONObject(band).optString("current_channel").toLowerCase();
            if (!kept.has(band) || !channel.equals("auto")
                    && !kept.getJSONObject(band).getJSONArray("available_channel").toString().contains("\"" + channel + "\""))
                return ApiServer.error("invalid channel");
            kept.getJSONObject(band).put("current_channel", channel);
        }
        return ApiServer.ok(null).put("message", "Channel saved");
    }

    Object getPreference(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String repeater = c.param("router_device_id").toLowerCase();
        if (repeater.equals(router.id) || !inMesh(router, repeater))
            return ApiServer.error("device not found");
        JSONObject kept = router.area("preference").optJSONObject(repeater);
        int preference = kept == null ? 1 : kept.getInt("preference");
        String to = kept == null ? "" : kept.getString("to_mac");
        return ApiServer.ok(new JSONObject().put("preference", preference).put("to_mac", to).put("to_location", nodeName(router, to)));
    }

    /** The name the app shows for a node: the base's, or "Mesh repeater (location)". */
    static String nodeName(ApiServer.Router router, String node) throws Exception {
        if (node.isEmpty() || node.equals(router.id))
            return "Gryphon base";
        JSONArray repeaters = SetupApi.repeaters(router);
        for (int i = 0; i < repeaters.length(); i++)
            if (repeaters.getJSONObject(i).getString("router_device_id").equals(node))
                return "Mesh repeater (" + repeaters.getJSONObject(i).optString("location") + ")";
        return "";
    }

    Object setPreference(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String repeater = c.param("router_device_id").toLowerCase();
        String to = c.param("to_mac").toLowerCase();
        String preference = c.param("preference");
        if (repeater.equals(router.id) || !inMesh(router, repeater))
            return ApiServer.error("device not found");
        if (preference.equals("1"))
            to = "";
        else if (!preference.equals("2") || to.equals(repeater) || !inMesh(router, to))
            return ApiServer.error("post data invalid");
        router.area("preference").put(repeater, new JSONObject().put("preference", Integer.parseInt(preference)).put("to_mac", to));
        return ApiServer.ok(null).put("message", "Preference saved");
    }

    /** Restarts every node, or one repeater of the mesh. */
    Object reboot(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String target;
        if (c.param("scope").equals("all")) {
            target = "all";
        } else if (c.param("scope").equals("repeater")) {
            target = c.param("target_device_id").toLowerCase();
            if (target.equals(router.id) || !inMesh(router, target))
                return ApiServer.error("device not found");
            ApiServer.Router node = server.routers.get(target);
            if (node != null && !node.online)
                return ApiServer.error("device not reachable");
        } else {
            return ApiServer.error("post data invalid");
        }
        router.area("reboots").put(target, System.currentTimeMillis());
        return ApiServer.ok(null).put("message", target.equals("all") ? "Your network is restarting" : "The repeater is restarting");
    }
}
