/*
 * Holds a subscription plan or purchase: the amount and validity, status and end-of-period cancel
 * flag, feature and promo text, and the ids linking it to the user, device and Stripe records.
 * stripe_subscription_data is kept as a raw JSONObject, while the other fields are Strings
 * starting empty.
 */
package com.vallafen.gryphon.datamodels.settings;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One subscription plan or purchased subscription.
 */
public class SubscriptionHistory implements Serializable {

    public String __v = "";
    public String _id = "";
    public String amount = "";
    public boolean cancel_at_period_end;
    public String createdAt = "";
    public String device_id = "";
    public String nickname = "";
    public String plan_id = "";
    public String selected_addons = "";
    public String shepherd_subscription_id = "";
    public String stripe_customer_id = "";
    public JSONObject stripe_subscription_data;
    public String stripe_subscription_id = "";
    public String subscribed_on = "";
    public String subscription_features = "";
    public String subscription_promo_text = "";
    public String subscription_status = "";
    public String subscription_validity_months = "";
    public String updatedAt = "";
    public String user_id = "";
    public String valid_till = "";
}
