package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One item of the pending notifications of its group; filled from the JSON item by Gson.
 */
public class OpenPortNotificationBean implements Serializable {

    public String deviceName = "";
    public String ip = "";
    public String mac = "";
    public ArrayList<NewOpenPortBean> ports = new ArrayList<>();
    public String requestId = "";
    public int status;
    public String type = "";
    public String updatedAt = "";
}
