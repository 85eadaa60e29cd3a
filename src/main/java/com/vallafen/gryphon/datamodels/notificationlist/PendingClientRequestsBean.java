/*
 * Describes a client request: the client's id, name, device type and vendor, and the times the
 * request was received and its acknowledgement sent, plus the request id. All fields are Strings
 * starting empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class PendingClientRequestsBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String client_id = "";
    public String client_name = "";
    public String createdAt = "";
    public String device_id = "";
    public String device_type = "";
    public String request_id = "";
    public String ts_req_ack_sent = "";
    public String ts_req_rcvd = "";
    public String type = "";
    public String updatedAt = "";
    public String vendor = "";
}
