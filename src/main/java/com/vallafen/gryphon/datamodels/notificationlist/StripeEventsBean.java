/*
 * Describes a Stripe payment event: its event type, amount and currency, a receipt URL, and a
 * subject and message for display. The amount stays a String, like every field here.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class StripeEventsBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String amount = "";
    public String createdAt = "";
    public String currency = "";
    public String event_type = "";
    public String message = "";
    public String receipt_url = "";
    public String subject = "";
    public String type = "";
    public String updatedAt = "";
    public String user_id = "";
}
