package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group; filled from the JSON item by Gson.
 */
public class PortScanDetectionNotificationBean implements Serializable {

    public String device_name = "";
    public String ipAddress = "";
    public String mac = "";
    public String request_id = "";
    public int status;
    public String type = "";
    public String updatedAt = "";
}
