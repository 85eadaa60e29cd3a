/*
 * Part of the stand-in server (not the real service): subscriptions and payments (api.md §10).
 * Billing is not stood in for: a router has no subscription (unpaid) unless a test sets
 * server.paid, and then it has one yearly plan, kept in router.area("subscriptions"), whose
 * auto-renewal the app can turn off and on. The payment page is the provider's; the stand-in only
 * hands out its address.
 */
package com.vallafen.gryphon.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SubscriptionsApi {

    /** The plans on offer, by group; the app shows the first plan of each group. */
    static final JSONArray PLANS = new JSONArray();

    static {
        try {
            PLANS.put(new JSONObject().put("group", "basic").put("subscriptions", new JSONArray()
                    .put(plan("Basic yearly", "Parental controls\nSchedules and pauses", "[]", ""))));
            PLANS.put(new JSONObject().put("group", "premium").put("subscriptions", new JSONArray()
                    .put(plan("Premium yearly", "Advanced network protection\nHomebound\nAd blocking",
                            "[{\"name\":\"Extra repeater support\"}]", "First 90 days free"))));
        } catch (Exception ignored) {
        }
    }

    static JSONObject plan(String title, String features, String addons, String promo) throws Exception {
        return new JSONObject().put("subscription_title", title).put("subscription_features", features)
                .put("addons", addons).put("subscription_promo_text", promo);
    }

    public SubscriptionsApi(ApiServer server) {
        server.on("GET", "subscriptions_get_full_list_by_group", call -> {
            ApiServer.signedIn(call);
            return ApiServer.ok(new JSONArray(PLANS.toString()));
        });

        server.on("GET", "subscription_history", call -> SettingsApi.routerCall(call, router -> {
            JSONObject current = current(server, router, call.account());
            if (current == null) {
                JSONObject o = ApiServer.ok(null);
                o.put("message", "You have no active subscription");
                return o;
            }
            return ApiServer.ok(new JSONArray().put(new JSONObject(current.toString())));
        }));

        server.on("GET", "subscription_addon_history", call -> SettingsApi.routerCall(call, router -> ApiServer.ok(new JSONArray())));

        server.on("GET", "stripe_get_payment_url", call -> SettingsApi.routerCall(call, router ->
                ApiServer.ok(new JSONObject().put("url", "https://checkout.stripe.example/pay/" + router.id.replace(":", "")))));

        server.on("POST", "stripe_un_subscribe", call -> autoRenew(server, call, false));
        server.on("POST", "stripe_enable_subscription_auto_renew", call -> autoRenew(server, call, true));
    }

    static Object autoRenew(ApiServer server, ApiServer.Call call, boolean renew) throws Exception {
        return SettingsApi.routerCall(call, router -> {
            JSONObject current = current(server, router, call.account());
            if (current == null || !current.getString("stripe_generated_subscription_id").equals(call.param("stripe_generated_subscription_id")))
                return ApiServer.error("subscription not found");
            current.getJSONObject("stripe_subscription_data").put("cancel_at_period_end", !renew);
            current.put("updatedAt", iso(System.currentTimeMillis()));
            JSONObject o = ApiServer.ok(null);
            o.put("message", renew ? "Auto-renewal is turned on" : "Auto-renewal is turned off");
            return o;
        });
    }

    /** The router's subscription while the account has paid, else null. */
    static JSONObject current(ApiServer server, ApiServer.Router router, ApiServer.Account account) throws Exception {
        if (!server.paid)
            return null;
        JSONObject area = router.area("subscriptions");
        if (!area.has("current")) {
            long now = System.currentTimeMillis();
            String id = router.id.replace(":", "");
            JSONObject s = new JSONObject();
            s.put("_id", "hist" + id).put("device_id", router.id).put("user_id", account.email)
                    .put("shepherd_subscription_id", "plan-premium").put("stripe_customer_id", "cus_" + id)
                    .put("subscribed_on", iso(now)).put("subscription_status", "ACTIVE")
                    .put("valid_till", iso(now + 365L * 24 * 3600 * 1000)).put("createdAt", iso(now)).put("updatedAt", iso(now))
                    .put("__v", "0").put("stripe_generated_subscription_id", "sub_" + id).put("selected_addons", "[]");
            s.put("stripe_subscription_data", new JSONObject().put("cancel_at_period_end", false)
                    .put("plan", new JSONObject().put("id", "plan-premium").put("amount", "9900").put("nickname", "Premium yearly")));
            s.put("mainSubscriptionReference", new JSONObject().put("subscription_title", "Premium yearly")
                    .put("subscription_features", "Advanced network protection").put("subscription_validity_months", "12"));
            area.put("current", s);
        }
        return area.getJSONObject("current");
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
