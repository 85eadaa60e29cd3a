/*
 * Shows one wheel of four category names read from string resources and reports the picked wheel
 * position, not the name, to the listener. The Builder gathers the activity, the listener and the
 * opening category, and the private constructor passes the names and the opening name to
 * ListPopWin.
 */
package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;
import android.content.res.Resources;

import com.vallafen.gryphon.R;

/**
 * Picker of a schedule slot's category: 0 Homework, 1 Bedtime, 2 Suspend, 3 Screentime.
 */
public class CategoryModePopWin extends ListPopWin {

    public interface OnTimePickedListener {
        void onTimePickCompleted(int selectedCategory);
    }

    private final OnTimePickedListener listener;

    private CategoryModePopWin(Builder builder) {
        // The order of the names fixes the numbers the listener receives.
        super(builder, categories(builder.activity.getResources()), builder.category);
        listener = builder.listener;
    }

    private static String[] categories(Resources res) {
        return new String[]{res.getString(R.string.homework), res.getString(R.string.bedtime),
                res.getString(R.string.suspend), res.getString(R.string.screentime)};
    }

    @Override
    protected void onPicked(int index) {
        // The index goes out unchanged, so 1 means Bedtime because Bedtime is the second name in
        // categories.
        listener.onTimePickCompleted(index);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private final OnTimePickedListener listener;
        /**
         * This stays empty until initSelectedCategory is called, and is then passed to ListPopWin
         * as it is.
         */
        private String category = "";

        public Builder(Activity activity, OnTimePickedListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * The category the wheel opens at, by its name.
         */
        public Builder initSelectedCategory(String category) {
            this.category = category;
            return this;
        }

        public CategoryModePopWin build() {
            return new CategoryModePopWin(this);
        }
    }
}
