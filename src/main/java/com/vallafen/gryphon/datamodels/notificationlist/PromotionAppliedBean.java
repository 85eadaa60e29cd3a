package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class PromotionAppliedBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String createdAt = "";
    public String device_id = "";
    public String msg = "";
    public String type = "";
    public String updatedAt = "";
    public String user_id = "";
}
