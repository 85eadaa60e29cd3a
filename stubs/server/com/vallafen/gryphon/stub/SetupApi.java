/*
 * Part of the stand-in server (not the real service): router setup, pairing, admins and mesh
 * repeaters (api.md §2). A router to be set up is one not yet on any account (owner ""); its
 * activation code is "<its MAC as 12 hex>;<hardware type>". Kept state: router.area("setup")
 * (secure_wifi, temp_key), router.area("admins") (primary_mac, secondary_email, secondary_name,
 * secondary_mac, requests {request_id: e-mail}), the base router's area("mesh").repeaters (the
 * mesh nodes in the network_hierarchy item shape) and a repeater's area("mesh").base, area("fota")
 * and area("radio").signal_strength (its link to the base).
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class SetupApi {

    /** The plan text the service shows for each hardware type. */
    static final JSONObject PLANS = new JSONObject();

    static {
        try {
            PLANS.put("gryphon", "Gryphon router with parental controls, malware protection and mesh Wi-Fi");
            PLANS.put("guardian", "Gryphon Guardian with parental controls and malware protection");
        } catch (Exception ignored) {
        }
    }

    final ApiServer server;

    public SetupApi(ApiServer server) {
        this.server = server;

        server.on("GET", "qrcode_code_plan_api", call -> {
            ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, ApiServer.decode(call.rest), true);
            if (router == null)
                return ApiServer.error("invalid qr code");
            return ApiServer.ok(new JSONObject().put("hardware_type", router.hardwareType)
                    .put("plan_data", new JSONObject().put("feature_list", PLANS.optString(router.hardwareType.toLowerCase()))));
        });

        server.on("GET", "secondary_account_request_status_check", call -> {
            ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, call.rest, false);
            if (router == null)
                return ApiServer.error("invalid qr code");
            JSONObject admins = admins(server, router);
            return ApiServer.ok(new JSONObject().put("primary_admin_exist", router.owner.length() > 0)
                    .put("secondary_admin_exist", admins.optString("secondary_email").length() > 0));
        });

        server.on("POST", "secondary_account_request", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, call.rest, false);
            if (router == null || router.owner.length() == 0)
                return ApiServer.error("invalid qr code");
            if (!router.online)
                return ApiServer.error("device not reachable");
            JSONObject admins = admins(server, router);
            if (router.owner.equalsIgnoreCase(account.email))
                return ApiServer.error("You are already the primary admin of this Gryphon");
            if (admins.optString("secondary_email").equalsIgnoreCase(account.email))
                return ApiServer.error("You are already the secondary admin of this Gryphon");
            if (admins.optString("secondary_email").length() > 0)
                return ApiServer.error("This Gryphon already has a primary and a secondary admin");
            JSONObject fields = new JSONObject().put("title", account.name + " asks to be the secondary admin")
                    .put("name", account.name).put("email", account.email);
            JSONObject item = new JSONObject(NotificationsApi.notify(server, router, "secondary_admin_request", fields).get("customData"));
            admins.getJSONObject("requests").put(item.getString("request_id"), account.email);
            JSONObject answer = ApiServer.ok(null);
            answer.put("message", "Your request has been sent to the primary admin");
            return answer;
        });

        server.on("PUT", "secondary_account_request", this::answerRequest);

        server.on("GET", "secondary_account_request", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, call.rest, false);
            if (router == null || !account.routers.contains(router.id))
                return ApiServer.error("device not found");
            JSONObject admins = admins(server, router);
            if (admins.optString("secondary_email").length() == 0)
                return ApiServer.ok(null);
            return ApiServer.ok(new JSONObject().put("name", admins.optString("secondary_name"))
                    .put("email", admins.getString("secondary_email")));
        });

        server.on("DELETE", "secondary_account_request", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, call.rest, false);
            if (router == null || !router.owner.equalsIgnoreCase(account.email))
                return ApiServer.error("device not found");
            if (!account.password.equals(call.param("password")))
                return ApiServer.error("Incorrect password");
            JSONObject admins = admins(server, router);
            ApiServer.Account secondary = server.account(admins.optString("secondary_email"));
            if (secondary != null)
                secondary.routers.remove(router.id);
            admins.remove("secondary_email");
            admins.remove("secondary_name");
            admins.remove("secondary_mac");
            JSONObject answer = ApiServer.ok(null);
            answer.put("message", "The secondary admin has been removed");
            return answer;
        });

        server.on("GET", "device-connection-status/", call -> {
            ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, ApiServer.decode(call.rest), true);
            if (router == null)
                return ApiServer.error("invalid qr code");
            return ApiServer.ok(new JSONObject().put("isConnected", router.online));
        });

        server.on("POST", "turn-on-secure-wifi", call -> {
            ApiServer.signedIn(call);
            ApiServer.Router router = byCode(server, call.param("qr_code"), true);
            if (router == null)
                return ApiServer.error("invalid qr code");
            if (!router.online)
                return ApiServer.error("device not reachable");
            setup(router).put("secure_wifi", true);
            JSONObject answer = ApiServer.ok(null);
            answer.put("message", "The secure Wi-Fi is on");
            return answer;
        });

        server.on("PUT", "users_pairing_api", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = server.routers.get(call.param("device_id").toLowerCase());
            if (router == null)
                return ApiServer.error("device not found");
            if (!setup(router).getString("temp_key").equals(call.param("temp_key")))
                return ApiServer.error("authentication key mismatch");
            if (router.owner.length() > 0 && !router.owner.equalsIgnoreCase(account.email))
                return ApiServer.error("This Gryphon is paired with another account");
            router.owner = account.email;
            if (!account.routers.contains(router.id))
                account.routers.add(router.id);
            setup(router).put("secure_wifi", false).put("temp_key", UUID.randomUUID().toString().substring(0, 8));
            JSONObject answer = ApiServer.ok(null);
            answer.put("message", "Paired");
            return answer;
        });

        server.on("PUT", "set_admin_api_url", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = call.router();
            if (router == null || !router.owner.equalsIgnoreCase(account.email))
                return ApiServer.error("device not found");
            admins(server, router).put("primary_mac", call.param("mac"));
            return ApiServer.ok(null);
        });

        server.on("PUT", "set_secondary_admin_api_url", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router router = call.router();
            if (router == null || !admins(server, router).optString("secondary_email").equalsIgnoreCase(account.email))
                return ApiServer.error("device not found");
            admins(server, router).put("secondary_mac", call.param("mac"));
            return ApiServer.ok(null);
        });

        server.on("GET", "compare_version", call -> {
            ApiServer.Router base = ApiServer.own(call);
            ApiServer.Router repeater = byCode(server, call.param("repeater_device_id"), false);
            if (repeater == null)
                return ApiServer.error("device not found");
            return ApiServer.ok(new JSONObject().put("isRepeaterHigherVersion", compare(repeater.version, base.version) > 0));
        });

        server.on("POST", "add-repeater/", call -> {
            ApiServer.Router base = ApiServer.own(call);
            ApiServer.Router repeater = byCode(server, call.param("repeater_mac_id"), false);
            if (repeater == null || repeater == base || (repeater.owner.length() > 0 && !repeater.owner.equalsIgnoreCase(base.owner)))
                return ApiServer.error("invalid qr code");
            if (!repeater.online)
                return ApiServer.error("device not reachable");
            JSONObject data = new JSONObject().put("max_repeater_status_check_timeout", 3);
            JSONObject answer = ApiServer.ok(data);
            if (compare(repeater.version, base.version) < 0) {
                // the repeater gets the base's firmware first; get-status follows the update
                repeater.area("fota").put("target", base.version).put("updateStaus", "1");
                data.put("repeater_update_required", true).put("repeater_fota_pushed_true", true);
                answer.put("message", "Updating the repeater's firmware");
                answer.put("fota_message", "The repeater restarts when the update is done");
                return answer;
            }
            join(base, repeater, "wired");
            data.put("repeater_update_required", false).put("repeater_fota_pushed_true", false);
            answer.put("message", "Repeater added");
            return answer;
        });

        server.on("GET", "add-repeater/get-status/", call -> {
            ApiServer.own(call);
            ApiServer.Router repeater = byCode(server, call.param("repeater_mac_id"), false);
            if (repeater == null)
                return ApiServer.error("invalid qr code");
            JSONObject fota = repeater.area("fota");
            String state = fota.optString("updateStaus", "0");
            // each poll finds the update one step further: download (1, 2), apply (3), done (0)
            if (!state.equals("0")) {
                state = state.equals("3") ? "0" : "" + (Integer.parseInt(state) + 1);
                fota.put("updateStaus", state);
                if (state.equals("0"))
                    repeater.version = fota.getString("target");
            }
            return ApiServer.ok(new JSONObject().put("is_repeater_update_required", !state.equals("0"))
                    .put("updateStaus", state).put("max_state_interval", 20));
        });

        server.on("PUT", "repeater_settings", call -> {
            ApiServer.Account account = ApiServer.signedIn(call);
            ApiServer.Router base = server.routers.get(call.param("primary_router_id"));
            if (base == null || !account.routers.contains(base.id))
                return ApiServer.error("device not found");
            JSONArray repeaters = repeaters(base);
            for (int i = 0; i < repeaters.length(); i++) {
                JSONObject node = repeaters.getJSONObject(i);
                if (node.getString("router_device_id").equalsIgnoreCase(call.rest)) {
                    node.put("location", call.param("location"));
                    return ApiServer.ok(null);
                }
            }
            return ApiServer.error("device not reachable");
        });
    }

    /**
     * The primary admin answers a secondary-admin request (approval_response "1" or "0"): the
     * notification goes to router.area("notification_answers") with the answer, as NotificationsApi
     * files the answers to the other notifications, and an approval makes the sender the secondary
     * admin.
     */
    Object answerRequest(ApiServer.Call call) throws Exception {
        ApiServer.Router router = ApiServer.own(call);
        if (!router.owner.equalsIgnoreCase(call.account().email))
            return ApiServer.error("Only the primary admin can answer this request");
        String id = call.param("request_id");
        JSONArray items = router.area("notifications").optJSONArray("secondary_admin_request");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (id.length() > 0 && (id.equals(item.optString("request_id")) || id.equals(item.optString("_id")))) {
                items.remove(i);
                item.put("answer", new JSONObject(call.body.toString()));
                router.area("notification_answers").put(item.optString("request_id", item.optString("_id")), item);
                admins(server, router);
                return ApiServer.ok(null);
            }
        }
        return ApiServer.error("request not found");
    }

    /**
     * The router an activation code, a MAC (with or without colons) or a code's first part names;
     * with checkType, a code's hardware part must match the router's type.
     */
    static ApiServer.Router byCode(ApiServer server, String code, boolean checkType) {
        String[] parts = code.split(";");
        String hex = parts[0].replace(":", "").toLowerCase();
        if (!hex.matches("[0-9a-f]{12}"))
            return null;
        ApiServer.Router router = server.routers.get(hex.replaceAll("(..)(?!$)", "$1:"));
        if (router != null && checkType && (parts.length < 2 || !parts[1].equalsIgnoreCase(router.hardwareType)))
            return null;
        return router;
    }

    /** The router's setup state, with the pairing key its secure Wi-Fi hands out. */
    static JSONObject setup(ApiServer.Router router) throws Exception {
        JSONObject setup = router.area("setup");
        if (!setup.has("temp_key"))
            setup.put("temp_key", UUID.randomUUID().toString().substring(0, 8));
        return setup;
    }

    /**
     * The router's admins; a secondary-admin request the primary admin approved (its answer in
     * router.area("notification_answers")) makes its sender the secondary admin.
     */
    static JSONObject admins(ApiServer server, ApiServer.Router router) throws Exception {
        JSONObject admins = router.area("admins");
        if (!admins.has("requests"))
            admins.put("requests", new JSONObject());
        JSONObject requests = admins.getJSONObject("requests");
        JSONObject answers = router.area("notification_answers");
        for (Iterator<String> it = requests.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject answered = answers.optJSONObject(id);
            if (answered == null)
                continue;
            ApiServer.Account sender = server.account(requests.getString(id));
            it.remove();
            if (sender != null && answered.optJSONObject("answer").optString("approval_response").equals("1")
                    && admins.optString("secondary_email").length() == 0) {
                admins.put("secondary_email", sender.email).put("secondary_name", sender.name);
                if (!sender.routers.contains(router.id))
                    sender.routers.add(router.id);
            }
        }
        return admins;
    }

    /** The base router's mesh nodes, in the shape of the network data's hierarchy items. */
    public static JSONArray repeaters(ApiServer.Router base) throws Exception {
        JSONObject mesh = base.area("mesh");
        if (!mesh.has("repeaters"))
            mesh.put("repeaters", new JSONArray());
        return mesh.getJSONArray("repeaters");
    }

    /** The repeater joins the base's mesh, linked with the signal it measures to the base. */
    static void join(ApiServer.Router base, ApiServer.Router repeater, String link) throws Exception {
        JSONArray repeaters = repeaters(base);
        for (int i = 0; i < repeaters.length(); i++)
            if (repeaters.getJSONObject(i).getString("router_device_id").equals(repeater.id))
                repeaters.remove(i--);
        repeaters.put(new JSONObject().put("router_device_id", repeater.id).put("host_name", repeater.name)
                .put("location", "").put("device_count", "0").put("devices", new JSONArray())
                .put("signal_strength", repeater.area("radio").optString("signal_strength", "40"))
                .put("hardware_type", repeater.hardwareType).put("version", repeater.version)
                .put("connection_status", "online").put("link", link));
        repeater.area("mesh").put("base", base.id);
        repeater.owner = base.owner;
    }

    /** Compares dotted version numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }
}
