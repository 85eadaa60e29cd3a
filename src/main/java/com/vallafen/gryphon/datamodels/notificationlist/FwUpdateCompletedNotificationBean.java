/*
 * Reports a completed firmware update with its release version and checksum, a subject and message
 * for display, and the request's id and sent time. All fields are Strings that start empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class FwUpdateCompletedNotificationBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String createdAt = "";
    public String device_id = "";
    public String message = "";
    public String release_checksum = "";
    public String release_version = "";
    public String request_id = "";
    public String subject = "";
    public String ts_req_sent = "";
    public String type = "";
    public String updatedAt = "";
}
