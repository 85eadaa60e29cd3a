package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

/**
 * Day and 12-hour time picker for the start or end of a schedule slot.
 */
public class TimePickerPopWin extends ClockPopWin {

    public interface OnTimePickedListener {
        /**
         * hour 1..12, AmorPm 0 for AM and 1 for PM with AmOrPm its text, timeType as given to the
         * builder, selectedDay Monday 0 ... Sunday 6.
         */
        void onTimePickCompleted(int hour, int minute, int AmorPm, String AmOrPm, String timeType, int selectedDay);
    }

    private final OnTimePickedListener listener;

    private TimePickerPopWin(Builder builder) {
        super(builder, true);
        listener = builder.listener;
    }

    @Override
    protected void onConfirm() {
        listener.onTimePickCompleted(pickedHour(), pickedMinute(), pickedAmPm(), pickedAmPmText(), timeType, pickedDay());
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

        public TimePickerPopWin build() {
            return new TimePickerPopWin(this);
        }
    }
}
