package com.vallafen.gryphon.utils.weekview;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a WeekView's events a month at a time from its MonthChangeListener. A period index is
 * year * 12 + month - 1 (month 1..12), so 23999 is December 1999.
 */
public class MonthLoader {

    public interface MonthChangeListener {
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private final MonthChangeListener listener;
    private List<? extends WeekViewEvent> events = new ArrayList<>();

    MonthLoader(MonthChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the listener for the events of the period's month and keeps them for the view, which
     * shows them on its next notifyDatasetChanged().
     */
    public List<? extends WeekViewEvent> onLoad(int periodIndex) {
        events = listener.onMonthChange(periodIndex / 12, periodIndex % 12 + 1);
        return events;
    }

    List<? extends WeekViewEvent> getEvents() {
        return events;
    }
}
