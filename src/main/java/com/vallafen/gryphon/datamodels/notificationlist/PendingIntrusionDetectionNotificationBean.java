/*
 * Describes a detected intrusion on a client: the client's id, name and type, a category and
 * description, the external IP and port and the local ip_address, the anomaly time, and a message.
 * It also holds a unique_check_id, and all fields are Strings starting empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class PendingIntrusionDetectionNotificationBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String anomaly_timestamp = "";
    public String category = "";
    public String client_id = "";
    public String client_name = "";
    public String createdAt = "";
    public String description = "";
    public String device_id = "";
    public String device_type = "";
    public String external_ip = "";
    public String external_port = "";
    public String ip_address = "";
    public String message = "";
    public String request_id = "";
    public String type = "";
    public String unique_check_id = "";
    public String updatedAt = "";
}
