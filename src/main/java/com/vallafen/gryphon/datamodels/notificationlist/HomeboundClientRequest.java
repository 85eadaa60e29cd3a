/*
 * Has exactly the fields of HomeboundClientPauseRequest: a client's mac, name, type and id, a
 * unique request code, and a request_processed flag starting false. The rest are Strings starting
 * empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class HomeboundClientRequest implements Serializable {

    public String __v = "";
    public String _id = "";
    public String client_mac_id = "";
    public String createdAt = "";
    public String device_id = "";
    public String device_name = "";
    public String device_type = "";
    public String homebound_client_id = "";
    public boolean request_processed;
    public String type = "";
    public String unique_request_code = "";
    public String updatedAt = "";
}
