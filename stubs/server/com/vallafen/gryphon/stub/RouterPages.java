/*
 * Part of the stand-in server (not the real service): the router's own pages on its LAN address
 * (api.md §3), reached through the JVM proxy. They answer as the router whose Wi-Fi the phone is
 * on: lanRouter, which the tests set as the phone's Wi-Fi (they are the device), else the last
 * router made that is on no account. A router keeps its WAN in router.area("wan"): what
 * its line needs ("isp": dhcp, pppoe, static or dhcp-option-61; "isp_user" for PPPoE) and what is
 * set ("proto" and the fields of set-wan-settings); it has internet when both agree. Its SSIDs are
 * those of its Wi-Fi settings (SettingsApi.wifi).
 */
package com.vallafen.gryphon.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class RouterPages {

    /** The id of the router whose Wi-Fi the phone is on; null picks the last router made that is on no account. */
    public static volatile String lanRouter;

    static final String[] WAN_FIELDS = {"user_name", "password", "service_provider", "vlanid", "mtu", "ip_address",
            "netmask", "gateway", "primary_dns", "secondary_dns", "option-61"};

    final ApiServer server;

    public RouterPages(ApiServer server) {
        this.server = server;

        server.on("GET", "cgi-bin/luci/rest-devices", call -> identity(call, lan()));
        server.on("GET", "cgi-bin/luci/getpppoestatus", call -> identity(call, lan()));
        server.on("GET", "cgi-bin/luci/getstaticipstatus", call -> identity(call, lan()));
        server.on("GET", "cgi-bin/luci/getdhcp61status", call -> identity(call, lan()));

        server.on("GET", "get_wan_settings", call -> {
            JSONObject wan = wan(lan());
            JSONObject answer = ApiServer.ok(null);
            answer.put("proto", wan.getString("proto"));
            for (String field : WAN_FIELDS)
                if (wan.has(field))
                    answer.put(field, wan.get(field));
            return answer;
        });

        server.on("GET", "set_wan_settings", call -> {
            JSONObject wan = wan(lan());
            Map<String, String> query = call.query;
            String proto = query.containsKey("dhcp-option-61") ? "dhcp-option-61" : query.getOrDefault("proto", "");
            if (!proto.matches("dhcp|pppoe|static|dhcp-option-61"))
                return ApiServer.error("invalid protocol");
            for (String field : WAN_FIELDS)
                wan.remove(field);
            wan.put("proto", proto);
            for (String field : WAN_FIELDS)
                if (query.containsKey(field))
                    wan.put(field, query.get(field));
            return ApiServer.ok(null);
        });

        server.on("GET", "check_device_managed", call -> {
            JSONObject answer = ApiServer.ok(null);
            answer.put("router_id", lan().id);
            return answer;
        });

        server.on("GET", "get_admin_mac", call -> {
            // the phone's MAC as this router's LAN knows it
            JSONObject lan = lan().area("lan");
            if (!lan.has("phone_mac"))
                lan.put("phone_mac", ("02" + UUID.randomUUID().toString().replace("-", "").substring(0, 10)).replaceAll("(..)(?!$)", "$1:"));
            JSONObject answer = ApiServer.ok(null);
            answer.put("mac", lan.getString("phone_mac"));
            return answer;
        });

        server.on("GET", "cgi-bin/luci/gmode", call -> {
            ApiServer.Router node = lan();
            boolean router = node.owner.length() > 0 && !node.area("mesh").has("base");
            boolean wanCable = wan(node).optBoolean("cable");
            return new JSONObject().put("gryphonmode", router || wanCable ? "1" : "0").put("subtype", !router && wanCable ? "1" : "0");
        });

        server.on("GET", "cgi-bin/luci/rc", call -> {
            // the node takes the base's Wi-Fi and joins the base named by Router
            ApiServer.Router node = lan();
            ApiServer.Router base = server.routers.get(call.query.getOrDefault("Router", "").toLowerCase());
            if (base == null || base == node || call.query.get("ssid") == null)
                return new JSONObject().put("rc", "error");
            JSONObject config = new JSONObject();
            for (Map.Entry<String, String> e : call.query.entrySet())
                config.put(e.getKey(), e.getValue());
            node.area("mesh").put("config", config);
            SetupApi.join(base, node, "wireless");
            return new JSONObject().put("rc", "ok");
        });
    }

    /** The router whose LAN the phone is on. */
    ApiServer.Router lan() {
        ApiServer.Router router = lanRouter == null ? null : server.routers.get(lanRouter);
        if (router == null)
            for (ApiServer.Router r : server.routers.values())
                if (r.owner.length() == 0)
                    router = r;
        return router;
    }

    /** rest-devices and the WAN status pages: who the router is, its pairing key, SSIDs and internet. */
    JSONObject identity(ApiServer.Call call, ApiServer.Router router) throws Exception {
        if (router == null)
            return ApiServer.error("no router");
        JSONObject settings = SettingsApi.wifi(router).getJSONObject("wifi_settings");
        JSONObject answer = ApiServer.ok(null);
        answer.put("paired", router.owner.length() > 0);
        answer.put("temp_key", SetupApi.setup(router).getString("temp_key"));
        answer.put("device_id", router.id);
        for (String key : new String[]{"primary-network", "primary-2.4", "primary-5.0", "guest-network", "things-network"})
            if (settings.has(key))
                answer.put(key, settings.getJSONObject(key).getString("ssid"));
        answer.put("internet", internet(router));
        answer.put("gateway_ip", call.header("Host").replaceAll(":.*", ""));
        return answer;
    }

    static JSONObject wan(ApiServer.Router router) throws Exception {
        JSONObject wan = router.area("wan");
        if (!wan.has("isp"))
            wan.put("isp", "dhcp");
        if (!wan.has("proto"))
            wan.put("proto", "dhcp");
        return wan;
    }

    static boolean internet(ApiServer.Router router) throws Exception {
        JSONObject wan = wan(router);
        return router.online && wan.getString("proto").equals(wan.getString("isp"))
                && (!wan.has("isp_user") || wan.getString("isp_user").equals(wan.optString("user_name")));
    }
}
