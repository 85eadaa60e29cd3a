/*
 * Records a connection event of a client device: its id, name and type, the event type, connection
 * status and when it happened, a message and a color, plus nextRecordStatus. Every field is a
 * String starting empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class HomeboundClientConnectionEvent implements Serializable {

    public String __v = "";
    public String _id = "";
    public String client_device_id = "";
    public String color = "";
    public String connection_status = "";
    public String createdAt = "";
    public String device_id = "";
    public String device_name = "";
    public String device_type = "";
    public String event_type = "";
    public String happened_on = "";
    public String message = "";
    public String nextRecordStatus = "";
    public String type = "";
    public String updatedAt = "";
}
