/*
 * Holds a secondary admin request, identified by name, email and secondary_user_id, with the
 * request id and its sent time. All fields are Strings that start empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class SecondaryAdminRequest implements Serializable {

    public String __v = "";
    public String _id = "";
    public String createdAt = "";
    public String device_id = "";
    public String email = "";
    public String name = "";
    public String request_id = "";
    public String secondary_user_id = "";
    public String ts_req_sent = "";
    public String type = "";
    public String updatedAt = "";
}
