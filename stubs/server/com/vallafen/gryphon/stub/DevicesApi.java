/*
 * Part of the stand-in server (not the real service): the router's client devices and Homebound.
 * Devices live in router.area("devices") by MAC, each in the shape get_device_details_api answers
 * (device_id, device_name, device_type, user_id, manufacturer, ip_address, static_ip, isStaticIP,
 * last_seen, internet_status, category, intrusion_monitoring, port_forwarding, ...); a device joins
 * when it connects to the router, so whatever connects is put there. Homebound clients live in
 * router.area("homebound") by record id {_id, client_mac_id, homebound_status_set_by_admin,
 * connection_history: the client's connect/disconnect events}.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class DevicesApi {

    final ApiServer server;

    public DevicesApi(ApiServer server) {
        this.server = server;
        server.on("GET", "get_all_devices_list", c -> ApiServer.ok(new JSONObject().put("devices", all(ApiServer.reachable(c)))));
        server.on("GET", "get_device_details_api", c -> ApiServer.ok(details(ApiServer.reachable(c), device(ApiServer.reachable(c), c.param("client_device_id")))));
        server.on("POST", "edit_device_api", this::edit);
        server.on("POST", "delete_device_api", this::delete);
        server.on("PUT", "static_ip_api", this::staticIp);
        server.on("GET", "homebound_approval_response", c -> ApiServer.ok(homebound(ApiServer.reachable(c))));
        server.on("DELETE", "homebound_approval_response", c -> {
            ApiServer.Router router = ApiServer.reachable(c);
            if (router.area("homebound").remove(c.param("request_id")) == null)
                return ApiServer.error("request not found");
            return ApiServer.ok(null).put("message", "Homebound access removed");
        });
        server.on("PUT", "homebound_client_status_change_by_admin", c -> {
            JSONObject record = ApiServer.reachable(c).area("homebound").optJSONObject(c.param("request_id"));
            if (record == null)
                return ApiServer.error("request not found");
            record.put("homebound_status_set_by_admin", c.param("homebound_status_set_by_admin").equals("1"));
            return ApiServer.ok(null);
        });
        server.on("GET", "homebound_client_connection_history", this::history);
    }

    /** The connect/disconnect events kept on the Homebound records (connection_history) of the client in the path. */
    Object history(ApiServer.Call c) throws Exception {
        String[] parts = c.rest.split("/");
        JSONArray records = homebound(ApiServer.reachable(c)), list = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONArray events = record.optJSONArray("connection_history");
            if (parts.length > 1 && record.optString("client_mac_id").equalsIgnoreCase(parts[1]) && events != null)
                for (int j = 0; j < events.length(); j++)
                    list.put(events.getJSONObject(j));
        }
        return ApiServer.ok(list);
    }

    static JSONObject device(ApiServer.Router router, String mac) throws Exception {
        JSONObject device = router.area("devices").optJSONObject(mac.toLowerCase());
        if (device == null)
            throw new ApiServer.Refused("device not found");
        return device;
    }

    static JSONArray all(ApiServer.Router router) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject devices = router.area("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            JSONObject device = devices.getJSONObject(it.next());
            list.put(new JSONObject(device.toString()).put("homebound", homebound(router, device.getString("device_id"))));
        }
        return list;
    }

    /** Whether the device is a Homebound client. */
    static boolean homebound(ApiServer.Router router, String mac) throws Exception {
        JSONArray records = homebound(router);
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).optString("client_mac_id").equalsIgnoreCase(mac))
                return true;
        return false;
    }

    /** A device with its owner's name, as the details screen reads it. */
    static JSONObject details(ApiServer.Router router, JSONObject device) throws Exception {
        JSONObject out = new JSONObject(device.toString()).put("homebound", homebound(router, device.getString("device_id")));
        JSONObject user = UsersApi.users(router).optJSONObject(device.optString("user_id"));
        out.put("user_name", user == null ? "" : user.getString("user_name"));
        for (String key : new String[]{"device_name", "device_type", "last_seen", "internet_status", "user_id", "manufacturer",
                "ip_address", "static_ip", "category"})
            if (!out.has(key))
                out.put(key, "");
        if (!out.has("isStaticIP"))
            out.put("isStaticIP", "false");
        if (!out.has("port_forwarding_range_rules"))
            out.put("port_forwarding_range_rules", new JSONArray());
        // the LAN the device is on, for its address's first three parts
        String ip = out.getString("ip_address");
        out.put("mask", ip.contains(".") ? ip.substring(0, ip.lastIndexOf('.')) + ".0" : "");
        return out;
    }

    Object edit(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject device = device(router, c.param("client_device_id"));
        if (c.body.has("name")) {
            String name = c.param("name").trim();
            if (name.length() < 2 || name.length() > 32)
                return ApiServer.error("device name should be 2 to 32 characters");
            device.put("device_name", name);
        }
        if (c.body.has("user_id")) {
            String user = c.param("user_id");
            if (!user.isEmpty() && !UsersApi.users(router).has(user))
                return ApiServer.error("user invalid");
            device.put("user_id", user);
            if (!user.isEmpty())
                device.put("blocked", false);
            String category = device.optString("category");
            if (!user.isEmpty() && (category.isEmpty() || category.equals("Unmanaged")))
                device.put("category", "Managed");
            else if (user.isEmpty() && category.equals("Managed"))
                device.put("category", "Unmanaged");
        }
        for (String key : new String[]{"device_type", "manufacturer", "intrusion_monitoring", "port_forwarding"})
            if (c.body.has(key))
                device.put(key, c.param(key));
        if (c.param("port_forwarding_range_rules").startsWith("["))
            device.put("port_forwarding_range_rules", new JSONArray(c.param("port_forwarding_range_rules")));
        return ApiServer.ok(details(router, device));
    }

    /** Forgets a device, or (action_type unmanage / block) takes it from its user. */
    Object delete(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        JSONObject device = device(router, c.param("client_device_id"));
        String action = c.param("action_type");
        if (action.isEmpty())
            router.area("devices").remove(device.getString("device_id"));
        else
            device.put("user_id", "").put("category", "Unmanaged").put("blocked", action.equals("block"));
        return ApiServer.ok(DashboardApi.counts(router).put("status", router.online ? "online" : "offline"));
    }

    Object staticIp(ApiServer.Call c) throws Exception {
        ApiServer.Router router = ApiServer.reachable(c);
        String[] parts = c.rest.split("/");
        JSONObject device = device(router, parts.length > 1 ? parts[1] : "");
        boolean enabled = c.param("is_enabled").equals("true");
        String ip = c.param("static_ip");
        if (enabled) {
            if (!ip.matches("192\\.168\\.\\d{1,3}\\.\\d{1,3}"))
                return ApiServer.error("invalid static ip");
            JSONArray list = all(router);
            for (int i = 0; i < list.length(); i++) {
                JSONObject other = list.getJSONObject(i);
                if (!other.getString("device_id").equals(device.getString("device_id")) && (ip.equals(other.optString("ip_address")) || ip.equals(other.optString("static_ip"))))
                    return ApiServer.error("IP address already in use");
            }
            device.put("ip_address", ip).put("static_ip", ip).put("isStaticIP", "true").put("Ip_Type", "reserved");
        } else {
            device.put("static_ip", "").put("isStaticIP", "false").put("Ip_Type", "");
        }
        return ApiServer.ok(null).put("static_ip", device.getString("static_ip")).put("is_enabled", enabled ? "true" : "false");
    }

    static JSONArray homebound(ApiServer.Router router) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject records = router.area("homebound");
        for (Iterator<String> it = records.keys(); it.hasNext(); )
            list.put(records.getJSONObject(it.next()));
        return list;
    }
}
