/*
 * Copies the builder's channel strings into an array for the ListPopWin wheel and reports the
 * picked position to the listener. The index refers to the list given to initSelectedChannel.
 */
package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of a Wi-Fi channel from the given list; hands back the list index.
 */
public class ChannelListPopWin extends ListPopWin {

    public interface OnTimePickedListener {
        void onTimePickCompleted(int index);
    }

    private final OnTimePickedListener listener;

    private ChannelListPopWin(Builder builder) {
        // The copy is made here, at build time, so later changes to the caller's list do not reach
        // the wheel. An unset list gives an empty array.
        super(builder, builder.channels.toArray(new String[0]), builder.channel);
        listener = builder.listener;
    }

    @Override
    protected void onPicked(int index) {
        listener.onTimePickCompleted(index);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private final OnTimePickedListener listener;
        private String channel = "";
        /**
         * initSelectedChannel replaces this list rather than adding to it.
         */
        private List<String> channels = new ArrayList<>();

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * The channel the wheel opens at, as its text.
         */
        public Builder initSelectedRepeat(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Only the reference is stored, so changes to the list before build still show up in the
         * wheel.
         */
        public Builder initSelectedChannel(List<String> channels) {
            this.channels = channels;
            return this;
        }

        public ChannelListPopWin build() {
            return new ChannelListPopWin(this);
        }
    }
}
