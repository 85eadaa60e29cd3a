/*
 * Shows an hours wheel from 0 to 24 beside a quarter-hour wheel, through DurationPopWin with
 * minHours 0. On confirm, the listener gets the hours and quarter index.
 */
package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

/**
 * Duration picker from 0 to 24 hours in quarter hours.
 */
public class Time24HoursPickerPopWin extends DurationPopWin {

    public interface OnTimePickedListener {
        /**
         * hours 0..24 and the quarter index, 0 for 00 ... 3 for 45.
         */
        void onTimePickCompleted(int hours, int quarter);
    }

    private final OnTimePickedListener listener;

    private Time24HoursPickerPopWin(Builder builder) {
        // With minHours 0 the wheel index equals the hour, giving 25 entries (0..24); hours above
        // 24 are clamped to 24.
        super(builder, 0);
        listener = builder.listener;
    }

    @Override
    protected void onConfirm() {
        // Confirm only happens after dismissal; when 24 is picked, the quarter reported is 0.
        listener.onTimePickCompleted(pickedHours(), pickedQuarter());
    }

    public static class Builder extends DurationBuilder<Builder> {

        private final OnTimePickedListener listener;

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        public Time24HoursPickerPopWin build() {
            return new Time24HoursPickerPopWin(this);
        }
    }
}
