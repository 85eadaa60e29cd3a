/*
 * Holds a schedule override for a user: the slot type with its start and end time, the device mac,
 * and the request and unique check ids. Every field is a String that starts empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class OverrideScheduleBean implements Serializable {

    public String __v = "";
    public String _id = "";
    public String createdAt = "";
    public String device_id = "";
    public String end_time = "";
    public String mac = "";
    public String request_id = "";
    public String slot_type = "";
    public String start_time = "";
    public String type = "";
    public String unique_check_id = "";
    public String updatedAt = "";
    public String user_name = "";
}
