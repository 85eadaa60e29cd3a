package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

/**
 * 12-hour time picker without a day wheel.
 */
public class TimePickerWithoutDaysPopWin extends ClockPopWin {

    public interface OnTimePickedListener {
        /**
         * hour 1..12, second always 0 (the wheels pick whole minutes), timeType as given to the
         * builder, time as "hh:mm AM"/"hh:mm PM", day Monday 0 ... Sunday 6.
         */
        void onTimePickCompleted(int hour, int minute, int second, String timeType, String time, int day);
    }

    private final OnTimePickedListener listener;

    private TimePickerWithoutDaysPopWin(Builder builder) {
        super(builder, false);
        listener = builder.listener;
    }

    @Override
    protected void onConfirm() {
        String time = String.format("%02d:%02d %s", pickedHour(), pickedMinute(), pickedAmPmText());
        listener.onTimePickCompleted(pickedHour(), pickedMinute(), 0, timeType, time, pickedDay());
    }

    public static class Builder extends ClockBuilder<Builder> {

        private final OnTimePickedListener listener;

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        public TimePickerWithoutDaysPopWin build() {
            return new TimePickerWithoutDaysPopWin(this);
        }
    }
}
