/*
 * Holds one block drawn in the week view. Its id, name and start and end calendars are fixed when
 * it is built. Its colour and the schedule data it came from (event id, the slot times array, the
 * day's slot object, type and screen-time text) are filled in afterwards through setters.
 */
package com.vallafen.gryphon.utils.weekview;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * One block in the WeekView (id, name, start, end, colour) with the schedule data it stands
 * for: the slot's start/end minutes, the slot object of its day, its type and the screen times.
 */
public class WeekViewEvent {

    private final long id;
    private final String name;
    /**
     * The constructor stores the given Calendar objects themselves, so changing them afterwards
     * also moves this event.
     */
    private final Calendar startTime;
    private final Calendar endTime;
    /**
     * Stays 0 until setColor is called.
     */
    private int color;
    private int eventId;
    /**
     * Kept exactly as it was set; null until setEventTimes is called.
     */
    private JSONArray eventTimes;
    private JSONObject eventTimeFortheDay;
    private String eventType;
    private String screenTimes;

    /**
     * Only the four identity fields are set here; the rest stay 0 or null until their setters run.
     */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public JSONArray getEventTimes() {
        return eventTimes;
    }

    public void setEventTimes(JSONArray eventTimes) {
        this.eventTimes = eventTimes;
    }

    public JSONObject getEventTimeFortheDay() {
        return eventTimeFortheDay;
    }

    public void setEventTimeFortheDay(JSONObject eventTimeFortheDay) {
        this.eventTimeFortheDay = eventTimeFortheDay;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setScreenTimes(String screenTimes) {
        this.screenTimes = screenTimes;
    }
}
