/*
 * Part of the stand-in server (not the real service): the pending notifications of each router and
 * the answers to them. router.area("notifications") keeps the items by the group key the app's list
 * parser reads ({key: [items]}); an answer takes the item out and keeps it, with what the app sent,
 * in router.area("notification_answers") by its id. notify(...) is how a router event reaches the
 * stand-in: it stores the notification and returns the data of the push the cloud would send.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class NotificationsApi {

    /** Push types whose notifications the list keeps under another group key. */
    static final Map<String, String> GROUPS = new HashMap<>();

    /** Push types that are not kept as a notification (the push alone carries them). */
    static final String[] PUSH_ONLY = {"silent_logout_request", "silent_unpair_request", "secondary_admin_response",
            "fw-update-download-in-progress", "fw-update-download-completed", "fw-update-started", "network_data_update",
            "speed-test-data-update", "admin_user_activity", "new_client_updated_notification", "new_guest_client_request"};

    static {
        GROUPS.put("new_client_request", "pending_client_requests");
        GROUPS.put("site_access_request", "pending_site_acces_requests");
        GROUPS.put("intrusion_detection_notification", "pending_intrusion_detection_notification");
        GROUPS.put("bedtime_extension_request", "pending_bedtime_extension_request");
        GROUPS.put("homework_url_add_request", "pending_homework_url_add_request");
        GROUPS.put("homework_time_end_request", "pending_homework_time_end_request");
        GROUPS.put("unpause_request", "pending_unpause_request");
        GROUPS.put("malware_detection_notifications", "malware-detection-notification");
    }

    /** The groups that are also the router's security-warning lists. */
    static final java.util.List<String> SECURITY = java.util.Arrays.asList("open_ports_notification",
            "port_scanning_detection_notification", "device_penetratation_details", "anomaly_detection_notification");

    /** Where the cloud keeps its site previews. */
    static final String IMAGES = "https://images.example:3000/rest/images/";

    public NotificationsApi(ApiServer server) {
        server.on("GET", "pending_notifications_api", call -> {
            JSONObject groups = ApiServer.own(call).area("notifications");
            JSONArray list = new JSONArray();
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray waiting = new JSONArray();
                for (int i = 0; i < groups.getJSONArray(key).length(); i++)
                    if (!groups.getJSONArray(key).getJSONObject(i).optBoolean("answered"))
                        waiting.put(new JSONObject(groups.getJSONArray(key).getJSONObject(i).toString()));
                if (waiting.length() > 0)
                    list.put(new JSONObject().put("key", key).put("value", waiting));
            }
            return ApiServer.ok(list);
        });

        // answers with an approval_response (or another action), each taking its item out
        answer(server, "PUT", "site_access_requests_api", "pending_site_acces_requests", "request_id");
        answer(server, "PUT", "home_work_url_add_request_api", "pending_homework_url_add_request", "request_id");
        answer(server, "PUT", "bedtime_extension_request_api", "pending_bedtime_extension_request", "request_id");
        answer(server, "PUT", "home_work_time_end_request_api", "pending_homework_time_end_request", "request_id");
        answer(server, "PUT", "unpause_request_api", "pending_unpause_request", "request_id");
        answer(server, "PUT", "new_client_requests_api", "pending_client_requests", "request_id");
        answer(server, "PUT", "override-schedule-action-request/", "override_schedule_action_request", "request_id");
        answer(server, "PUT", "intrusion_detection_notifications", "pending_intrusion_detection_notification", "request_id");
        answer(server, "PUT", "malware-detection-notification/", "malware-detection-notification", "request_id");
        // secondary_account_request PUT (a secondary-admin request answered) is SetupApi's, which files it here too
        answer(server, "PUT", "homebound_approval_response", "homebound_client_approval_request", "_id");
        answer(server, "PUT", "homebound_client_pause_response", "homebound_client_pause_request", "_id");
        answer(server, "PUT", "vpn_auto_block_notification_response", "vpn_auto_block_notification_request", "request_id");
        answer(server, "PUT", "ip_conflict_notification_response", "ip_conflict_detection_notification", "request_id");
        answer(server, "PUT", "fw_update_conformation_api", "fw_update_confirmation_notification", "request_id");
        answer(server, "PUT", "anomaly-detection-notification-response/", "anomaly_detection_notification", "request_id");
        answer(server, "PUT", "port-scanning-detection-notification-response/", "port_scanning_detection_notification", "request_id");
        answer(server, "PUT", "device-penetration-test-details-response/", "device_penetratation_details", "request_id");
        // the open-port answer names the device (mac), not the request
        answer(server, "PUT", "open-port-notification-settings/", "open_ports_notification", "mac");

        // dismissals
        answer(server, "DELETE", "local_dns_fallback_notification", "local_dns_fallback_notification", "request_id");
        answer(server, "DELETE", "promotion_applied_notification", "promotion_applied", "_id");
        answer(server, "DELETE", "stripe_events", "stripe_events", "_id");
        answer(server, "DELETE", "fw_update_completed_notifications_api", "fw_update_completed_notification", "request_id");
        answer(server, "DELETE", "firmware-update-available-notification/", "fw_update_available_notification", "_id");
        answer(server, "DELETE", "unsecured_port_detection", "unsecured_port_detection", "request_id");
        answer(server, "DELETE", "homebound_client_connection_event", "homebound_client_connection_event", "_id");

        server.on("GET", "releases_get_fw_version_details", call -> {
            JSONObject release = ShellApi.firmware(ApiServer.own(call)).getJSONObject("releaseDetails");
            if (!call.rest.equals(release.optString("release_version")))
                return ApiServer.error("release not found");
            JSONObject answer = ApiServer.ok(null);
            answer.put("releaseDetails", new JSONObject(release.toString()));
            return answer;
        });
    }

    /**
     * Serves an answer to the notifications of one group: the item whose idKey (request_id or
     * _id; the app sends either as request_id) matches goes from the list to the answers.
     */
    static void answer(ApiServer server, String method, String resource, String group, String idKey) {
        server.on(method, resource, call -> {
            ApiServer.Router router = ApiServer.reachable(call);
            String id = idKey.equals("mac") ? call.param("mac") : call.param("request_id");
            JSONArray items = router.area("notifications").optJSONArray(group);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (id.length() > 0 && (id.equals(item.optString(idKey)) || id.equals(item.optString("request_id"))
                        || id.equals(item.optString("requestId")) || id.equals(item.optString("_id")))) {
                    // a security warning stays in its list with the action taken, until deleted (4)
                    String action = call.param("approval_response").length() > 0 ? call.param("approval_response") : call.param("response");
                    if (SECURITY.contains(group) && !action.equals("4")) {
                        item.put("status", Integer.parseInt(action));
                        item.put("answered", true);
                        item = new JSONObject(item.toString());
                    } else {
                        items.remove(i);
                    }
                    if (group.equals("pending_client_requests"))
                        admit(router, item, call);
                    item.put("answer", new JSONObject(call.body.toString()));
                    router.area("notification_answers").put(item.optString("request_id", item.optString("_id")), item);
                    return ApiServer.ok(null);
                }
            }
            return ApiServer.error("request not found");
        });
    }

    /**
     * The answer to a new device: saved under its name and type for a user (1), kept unmanaged
     * (2) or blocked (0).
     */
    static void admit(ApiServer.Router router, JSONObject request, ApiServer.Call call) throws Exception {
        JSONObject device = router.area("devices").optJSONObject(request.optString("client_id").toLowerCase());
        if (device == null)
            return;
        if (call.param("name").length() > 0)
            device.put("device_name", call.param("name"));
        if (call.param("approval_response").equals("1")) {
            device.put("device_type", call.param("device_type")).put("manufacturer", call.param("manufacturer"))
                    .put("user_id", call.param("user_id")).put("category", call.param("user_id").length() > 0 ? "Managed" : "Iot");
        } else {
            device.put("user_id", "").put("category", "Unmanaged").put("blocked", call.param("approval_response").equals("0"));
        }
    }

    /**
     * A router event: stores the notification of the push type (with its ids, the router and the
     * times filled in where fields lack them) and returns the push's data as the cloud sends it:
     * "notification" {type, title} and "customData" (the notification's fields) as JSON text.
     */
    public static Map<String, String> notify(ApiServer server, ApiServer.Router router, String type, JSONObject fields) {
        try {
            JSONObject item = new JSONObject(fields.toString());
            String title = (String) item.remove("title");
            String group = GROUPS.containsKey(type) ? GROUPS.get(type) : type;
            boolean kept = true;
            for (String pushOnly : PUSH_ONLY)
                kept &= !pushOnly.equals(type);
            if (kept) {
                String now = now();
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                if (!item.has("_id"))
                    item.put("_id", id);
                if (!item.has("request_id"))
                    item.put("request_id", item.optString("requestId", item.getString("_id")));
                if (group.equals("open_ports_notification") && !item.has("requestId"))
                    item.put("requestId", item.getString("request_id"));
                if (!item.has("device_id"))
                    item.put("device_id", router.id);
                if (!item.has("createdAt"))
                    item.put("createdAt", now);
                if (!item.has("updatedAt"))
                    item.put("updatedAt", now);
                if (!item.has("__v"))
                    item.put("__v", "0");
                // the cloud adds a preview of a requested site
                if (item.has("url") && !item.has("web_page_image_id"))
                    item.put("web_page_image_id", IMAGES + item.getString("url").replaceAll("\\W", "_") + ".png");
                if (item.has("url") && !item.has("image"))
                    item.put("image", item.getString("web_page_image_id"));
                synchronized (server) {
                    // a new device has joined the router
                    if (type.equals("new_client_request") && !router.area("devices").has(item.optString("client_id").toLowerCase()))
                        router.area("devices").put(item.optString("client_id").toLowerCase(), new JSONObject()
                                .put("device_id", item.optString("client_id").toLowerCase()).put("device_name", item.optString("client_name"))
                                .put("device_type", item.optString("device_type")).put("manufacturer", item.optString("vendor"))
                                .put("user_id", "").put("category", "Unmanaged").put("internet_status", "active"));
                    JSONObject groups = router.area("notifications");
                    if (!groups.has(group))
                        groups.put(group, new JSONArray());
                    groups.getJSONArray(group).put(item);
                }
            }
            Map<String, String> data = new HashMap<>();
            data.put("notification", new JSONObject().put("type", type).put("title", title == null ? "" : title).toString());
            data.put("customData", item.toString());
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
