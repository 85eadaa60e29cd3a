/*
 * Holds a user's bedtime extension request: the user, the client device, the requested period and
 * an approval_response, with the request id and record timestamps. Every field is a String that
 * starts empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class PendingBedtimeExtensionRequestBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String approval_response = "";
    public String client_device_id = "";
    public String createdAt = "";
    public String device_id = "";
    public String period = "";
    public String request_id = "";
    public String type = "";
    public String updatedAt = "";
    public String user_id = "";
    public String user_name = "";
}
