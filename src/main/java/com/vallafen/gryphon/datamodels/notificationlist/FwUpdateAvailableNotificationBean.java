package com.vallafen.gryphon.datamodels.notificationlist;

/**
 * One item of the pending notifications of its group.
 */
public class FwUpdateAvailableNotificationBean {

    public String _id = "";
    public String _v = "";
    public String createdAt = "";
    public String device_id = "";
    public String message = "";
    public String request_id = "";
    public String subject = "";
    public String type = "";
    public String updatedAt = "";
    public String version = "";
}
