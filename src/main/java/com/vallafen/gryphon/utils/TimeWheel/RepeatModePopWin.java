/*
 * Shows a one-wheel popup of the four repeat modes in MODES and hands the picked index to the
 * listener. ListPopWin opens the wheel at the mode whose name matches the builder's text, ignoring
 * case and outer spaces, or else at the initSelectedDay index.
 */
package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

/**
 * Picker of a schedule's repeat mode: 0 Never, 1 Everyday, 2 Weekdays, 3 Weekend.
 */
public class RepeatModePopWin extends ListPopWin {

    /**
     * The array position is the mode number the listener receives, so reordering these entries
     * changes the meaning of every stored mode; names are also matched by text, e.g. " everyday "
     * opens at index 1.
     */
    private static final String[] MODES = {"Never", "Everyday", "Weekdays[Mon-Fri]", "Weekend[Sat-Sun]"};

    public interface OnTimePickedListener {
        void onTimePickCompleted(int selectedMode);
    }

    private final OnTimePickedListener listener;

    private RepeatModePopWin(Builder builder) {
        // A repeat text that matches no entry falls back to the builder's selectedDay, which is 0
        // (Never) unless initSelectedDay set it.
        super(builder, MODES, builder.repeat);
        listener = builder.listener;
    }

    @Override
    protected void onPicked(int index) {
        listener.onTimePickCompleted(index);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private final OnTimePickedListener listener;
        private String repeat = "";

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * The mode the wheel opens at, by its name.
         */
        public Builder initSelectedRepeat(String repeat) {
            this.repeat = repeat;
            return this;
        }

        public RepeatModePopWin build() {
            return new RepeatModePopWin(this);
        }
    }
}
