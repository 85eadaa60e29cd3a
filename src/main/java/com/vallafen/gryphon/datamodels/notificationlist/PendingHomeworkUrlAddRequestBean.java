/*
 * Holds a user's request to add a URL for homework: the url with an image and a gryphon_rank, the
 * parental_approval and approval_response values, and four ts_ timestamps covering the request and
 * response exchange. Every field is a String that starts empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class PendingHomeworkUrlAddRequestBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String approval_response = "";
    public String client_device_id = "";
    public String createdAt = "";
    public String device_id = "";
    public String gryphon_rank = "";
    public String image = "";
    public String parental_approval = "";
    public String request_id = "";
    public String ts_req_ack_sent = "";
    public String ts_req_rcvd = "";
    public String ts_resp_rcvd = "";
    public String ts_resp_sent = "";
    public String type = "";
    public String updatedAt = "";
    public String url = "";
    public String user_id = "";
    public String user_name = "";
}
