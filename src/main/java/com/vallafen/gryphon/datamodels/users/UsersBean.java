/*
 * Holds one user's profile data as public fields, all strings but one boolean, and is Serializable
 * so the whole object can be passed between components.
 */
package com.vallafen.gryphon.datamodels.users;

import java.io.Serializable;

/**
 * One user profile with its settings and devices.
 */
public class UsersBean implements Serializable {

    /**
     * Every string field starts as the empty string, so a fresh bean reads "" rather than null
     * until a value is assigned.
     */
    public String active_hours = "";
    public String ad_blocker = "";
    public String age_profile = "";
    public String apps = "";
    public String bed_time = "";
    public String dayId = "";
    public String devices = "";
    public String enable_browsing_history = "";
    /**
     * The only non-string field; it starts false.
     */
    public boolean enable_homework_for_screentime;
    public String filter_mode = "";
    public String internet_status = "";
    public String is_vpn_allowed = "";
    public String is_vpn_autoblock_allowed = "";
    public String number_of_devices = "";
    public String profile_picture = "";
    public String safe_search = "";
    public String screentime = "";
    public String selected = "";
    public String timeInMinutes = "";
    public String today_schedule = "";
    public String user_id = "";
    public String user_name = "";
    public String work_time = "";
    public String youtube_safe_search = "";
}
