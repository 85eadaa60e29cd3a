package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Common part of the clock pickers: hour (1..12), minute and AM/PM wheels, with a day wheel in
 * front when the picker shows days. For the "End" time the days offered are the start day and,
 * for a Bedtime, the day after it; otherwise all seven days (Monday 0 ... Sunday 6).
 */
abstract class ClockPopWin extends WheelPopWin {

    protected final String timeType;
    private final int[] days;
    private final int initialDayIndex;
    private NumberPicker dayWheel;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final NumberPicker amPmWheel;

    ClockPopWin(ClockBuilder<?> builder, boolean showDays) {
        super(builder);
        timeType = builder.timeType;
        if ("End".equals(timeType)) {
            int start = builder.startDayForEndDay;
            days = "Bedtime".equalsIgnoreCase(builder.category) ? new int[]{start, (start + 1) % 7} : new int[]{start};
        } else {
            days = new int[]{0, 1, 2, 3, 4, 5, 6};
        }
        // a day after Sunday may come as 7
        int dayIndex = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i] == builder.selectedDay % 7) {
                dayIndex = i;
            }
        }
        initialDayIndex = dayIndex;
        if (showDays) {
            String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
            String[] names = new String[days.length];
            for (int i = 0; i < days.length; i++) {
                // day 0 is Monday (Calendar.MONDAY), day 6 Sunday (Calendar.SUNDAY)
                names[i] = weekdays[(days[i] + 1) % 7 + Calendar.SUNDAY];
            }
            dayWheel = addWheel(names, dayIndex);
        }
        int[] time = parseTime(builder.time);
        hourWheel = addWheel(numbers(1, 12, false), (time[0] + 11) % 12);
        minuteWheel = addWheel(numbers(0, 59, true), time[1]);
        amPmWheel = addWheel(new String[]{"AM", "PM"}, time[0] >= 12 ? 1 : 0);
    }

    /**
     * Picked hour on the 12-hour clock, 1..12.
     */
    protected int pickedHour() {
        return hourWheel.getValue() + 1;
    }

    protected int pickedMinute() {
        return minuteWheel.getValue();
    }

    /**
     * 0 for AM, 1 for PM.
     */
    protected int pickedAmPm() {
        return amPmWheel.getValue();
    }

    protected String pickedAmPmText() {
        return pickedAmPm() == 0 ? "AM" : "PM";
    }

    /**
     * Picked day, Monday 0 ... Sunday 6; without a day wheel the day the picker opened with.
     */
    protected int pickedDay() {
        return days[dayWheel != null ? dayWheel.getValue() : initialDayIndex];
    }

    abstract static class ClockBuilder<B extends ClockBuilder<B>> extends BaseBuilder<B> {

        int startDayForEndDay = 0;
        String time = "";
        String category = "";
        String timeType = "";

        ClockBuilder(Activity activity) {
            super(activity);
        }

        /**
         * The start's day, from which the "End" time's days are offered.
         */
        public B initSelectedStartDayForEndDay(int startDay) {
            this.startDayForEndDay = startDay;
            return self();
        }

        /**
         * The time the wheels open at, "H:m" on the 24-hour clock or "hh:mm AM".
         */
        public B timeChose(String time) {
            this.time = time;
            return self();
        }

        public B initSelectedCategory(String category) {
            this.category = category;
            return self();
        }

        /**
         * "Start" or "End"; handed back to the listener.
         */
        public B initSelectedTimeType(String type) {
            this.timeType = type;
            return self();
        }
    }
}
