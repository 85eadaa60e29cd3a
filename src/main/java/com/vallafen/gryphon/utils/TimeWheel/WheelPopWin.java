package com.vallafen.gryphon.utils.TimeWheel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Common part of the wheel pickers: a popup at the bottom of the screen with a bar holding the
 * cancel and confirm buttons over a row of NumberPicker wheels. Confirm hands the picked values to
 * the subclass, then both buttons close the popup.
 */
public abstract class WheelPopWin extends PopupWindow {

    protected final Activity activity;
    private final int viewTextSize;
    private final LinearLayout wheelRow;

    protected WheelPopWin(BaseBuilder<?> builder) {
        super(builder.activity);
        activity = builder.activity;
        viewTextSize = builder.viewTextSize;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.rgb(0x3a, 0x3a, 0x3a));
        TextView btnCancel = barButton(builder.textCancel, builder.colorCancel, builder.btnTextSize, padding);
        TextView btnConfirm = barButton(builder.textConfirm, builder.colorConfirm, builder.btnTextSize, padding);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(btnConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelRow = new LinearLayout(activity);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        wheelRow.setPadding(padding, padding, padding, padding);
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView barButton(String text, int color, int textSize, int padding) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Adds a wheel showing the values, opened at the selected index (kept within the values).
     */
    protected NumberPicker addWheel(String[] values, int selected) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, viewTextSize,
                    activity.getResources().getDisplayMetrics()));
        }
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Index of value in values, or fallback when it is not there.
     */
    protected static int indexOf(String[] values, String value, int fallback) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return fallback;
    }

    /**
     * Numbers from "from" to "to" as texts, two digits when pad is set.
     */
    protected static String[] numbers(int from, int to, boolean pad) {
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = pad ? String.format("%02d", i) : String.valueOf(i);
        }
        return values;
    }

    /**
     * Hour (0..23) and minute of a time written "H:m" (24-hour clock, as "9:5" or "21:30") or
     * "hh:mm AM"/"hh:mm PM"; 0:00 when the text is not a time.
     */
    protected static int[] parseTime(String time) {
        try {
            String text = time.trim().toUpperCase();
            boolean pm = text.endsWith("PM");
            boolean am = text.endsWith("AM");
            if (am || pm) {
                text = text.substring(0, text.length() - 2).trim();
            }
            String[] parts = text.split(":");
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (am || pm) {
                hour = hour % 12 + (pm ? 12 : 0);
            }
            return new int[]{hour % 24, minute % 60};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    public void showPopWin(Activity thisActivity) {
        showAtLocation(thisActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called when confirm is tapped, with the popup already closed.
     */
    protected abstract void onConfirm();

    /**
     * The settings every wheel picker takes; the concrete builders add their own initial values.
     */
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {

        final Activity activity;
        String textConfirm = "Done";
        String textCancel = "Cancel";
        int btnTextSize = 16;
        int viewTextSize = 18;
        int colorCancel = Color.LTGRAY;
        int colorConfirm = Color.WHITE;
        int selectedDay = 0;

        protected BaseBuilder(Activity activity) {
            this.activity = activity;
        }

        protected abstract B self();

        public B textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return self();
        }

        public B textCancel(String textCancel) {
            this.textCancel = textCancel;
            return self();
        }

        /**
         * Button text size in sp.
         */
        public B btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return self();
        }

        /**
         * Wheel text size in sp.
         */
        public B viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return self();
        }

        public B colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return self();
        }

        public B colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return self();
        }

        /**
         * The day (Monday 0 ... Sunday 6) of a picker with a day wheel; for a list picker, the
         * index it opens at when its initial text is not in the list.
         */
        public B initSelectedDay(int selectedDay) {
            this.selectedDay = selectedDay;
            return self();
        }
    }
}
