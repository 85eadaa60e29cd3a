/*
 * Shows a one-wheel popup listing the provider names from the ddns_servers string array.
 * ListPopWin opens the wheel at the entry matching the builder's provider name, ignoring case and
 * surrounding spaces, or else at the initSelectedDay index. On confirm, the picked array index
 * goes to the listener.
 */
package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

import com.vallafen.gryphon.R;

/**
 * Picker of a dynamic DNS provider from the ddns_servers array; hands back the array index.
 */
public class DDNSPopWin extends ListPopWin {

    public interface OnTimePickedListener {
        void onTimePickCompleted(int position);
    }

    private final OnTimePickedListener listener;

    private DDNSPopWin(Builder builder) {
        // The names are read from the activity's resources before the superclass builds the wheel;
        // an empty array gives no wheel, and then confirm calls no listener.
        super(builder, builder.activity.getResources().getStringArray(R.array.ddns_servers), builder.provider);
        listener = builder.listener;
    }

    @Override
    protected void onPicked(int index) {
        // Runs after WheelPopWin has already dismissed the popup; the index is a position in
        // ddns_servers, not a name.
        listener.onTimePickCompleted(index);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private final OnTimePickedListener listener;
        private String provider = "";

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * The provider the wheel opens at, by its name.
         */
        public Builder initSelectedRepeat(String provider) {
            this.provider = provider;
            return this;
        }

        public DDNSPopWin build() {
            return new DDNSPopWin(this);
        }
    }
}
