package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class LocalDNSFallBackBean implements Serializable {

    public String _id = "";
    public String createdAt = "";
    public String device_id = "";
    public String message = "";
    public String request_id = "";
    public String subject = "";
    public String type = "";
    public String updatedAt = "";
}
