package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class UnsecuredPortDetectionNotificationBean implements Serializable {

    public String client_device_id = "";
    public String device_id = "";
    public String request_id = "";
    public String updatedAt = "";
}
