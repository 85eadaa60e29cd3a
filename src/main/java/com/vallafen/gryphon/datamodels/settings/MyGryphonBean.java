package com.vallafen.gryphon.datamodels.settings;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * One router of the account (the routers list of the user).
 */
public class MyGryphonBean implements Serializable {

    public String _id = "";
    public String device_id = "";
    public String device_name = "";
    public String device_picture = "";
    public String fw_version = "";
    public String hardware_type = "";
    public boolean is_connected;
    public boolean is_default;
    public boolean is_list_open;
    public boolean is_primary_admin;
    public JSONArray repeaters;
}
