package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group; filled from the JSON item by Gson.
 */
public class WeakPswDetectionNotificationBean implements Serializable {

    public String device_name = "";
    public String device_password = "";
    public String ip_address = "";
    public String mac = "";
    public String port = "";
    public String request_id = "";
    public String service_name = "";
    public int status;
    public String type = "";
    public String updatedAt = "";
}
