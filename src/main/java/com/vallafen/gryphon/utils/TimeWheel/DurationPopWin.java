package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;
import android.widget.NumberPicker;

/**
 * Common part of the duration pickers: an hours wheel up to 24 and a quarter-hour wheel (00, 15,
 * 30, 45) whose index is handed back. A full 24 hours takes no quarter, so the quarter wheel goes
 * back to 00 when 24 is picked.
 */
abstract class DurationPopWin extends WheelPopWin {

    private static final String[] QUARTERS = {"00", "15", "30", "45"};

    private final int minHours;
    private final NumberPicker hoursWheel;
    private final NumberPicker quarterWheel;

    DurationPopWin(DurationBuilder<?> builder, int minHours) {
        super(builder);
        this.minHours = minHours;
        getContentView().setContentDescription(builder.type);
        hoursWheel = addWheel(numbers(minHours, 24, false), builder.hours - minHours);
        quarterWheel = addWheel(QUARTERS, builder.quarter);
        NumberPicker.OnValueChangeListener fullDay = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickedHours() == 24) {
                    quarterWheel.setValue(0);
                }
            }
        };
        hoursWheel.setOnValueChangedListener(fullDay);
        quarterWheel.setOnValueChangedListener(fullDay);
        fullDay.onValueChange(hoursWheel, 0, hoursWheel.getValue());
    }

    protected int pickedHours() {
        return hoursWheel.getValue() + minHours;
    }

    /**
     * Index of the picked quarter: 0 for 00 ... 3 for 45.
     */
    protected int pickedQuarter() {
        return quarterWheel.getValue();
    }

    abstract static class DurationBuilder<B extends DurationBuilder<B>> extends BaseBuilder<B> {

        int hours = 0;
        int quarter = 0;
        String type = "";

        DurationBuilder(Activity activity) {
            super(activity);
        }

        /**
         * Hours the wheel opens at.
         */
        public B initSelectedRepeat(int hours) {
            this.hours = hours;
            return self();
        }

        /**
         * Quarter index (0..3) the minutes wheel opens at.
         */
        public B initSelectedMin(int quarter) {
            this.quarter = quarter;
            return self();
        }

        /**
         * What the duration is for (e.g. "AllowedTime", "Reward"); the popup's content description.
         */
        public B initSelectedType(String type) {
            this.type = type;
            return self();
        }
    }
}
