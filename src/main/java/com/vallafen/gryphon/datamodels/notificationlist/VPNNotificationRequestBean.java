/*
 * Reports a client seen on a VPN: the client's id, name and type, the vpn_ip, and the user it
 * belongs to, with the request id and record timestamps. Every field is a String starting empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class VPNNotificationRequestBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String client_id = "";
    public String client_name = "";
    public String createdAt = "";
    public String device_id = "";
    public String device_type = "";
    public String request_id = "";
    public String type = "";
    public String updatedAt = "";
    public String user_id = "";
    public String user_name = "";
    public String vpn_ip = "";
}
