/*
 * Combines a slot's type, status, start time and duration, its hour labels and the router time in
 * minutes with a raw slotwise JSON object and a WeekViewEvent.
 */
package com.vallafen.gryphon.datamodels.users;

import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import org.json.JSONObject;

/**
 * One schedule slot of a user for today.
 */
public class TodayScheduleBean {

    public String age_profile = "";
    public String from = "";
    public int routertimeInMinutes;
    public int slot_status;
    public int slot_type;
    public JSONObject slotwise;
    public int start_time;
    public String strEndHour = "";
    public String strStartHour = "";
    public int time_duration;
    public WeekViewEvent weekViewEvent;
}
