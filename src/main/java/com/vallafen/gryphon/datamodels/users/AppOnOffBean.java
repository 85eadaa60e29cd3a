package com.vallafen.gryphon.datamodels.users;

import java.io.Serializable;

/**
 * One app that can be switched on or off for a user, in normal and homework time.
 */
public class AppOnOffBean implements Serializable {

    public String ageProfile = "";
    public String app_name = "";
    public String homework = "";
    public String normal = "";
    public String url = "";
    public String user_id = "";
}
