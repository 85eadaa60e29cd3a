/*
 * Describes an address conflict on the network: the conflicting mac, the kind of conflict and the
 * subnet involved, with the record's ids and timestamps. Every field is a String starting empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class DHCPStaticIPConflictBean implements Serializable {

    public String _id = "";
    public String conflict_mac = "";
    public String conflict_type = "";
    public String createdAt = "";
    public String device_id = "";
    public String mac = "";
    public String request_id = "";
    public String subnet_ip = "";
    public String subnet_series = "";
    public String type = "";
    public String updatedAt = "";
}
