package com.vallafen.gryphon.utils.TimeWheel;

import android.widget.NumberPicker;

/**
 * Common part of the one-wheel list pickers. The wheel opens at the entry equal (ignoring case)
 * to the initial text, or else at the builder's initSelectedDay index; an empty list shows no
 * wheel and confirms nothing.
 */
abstract class ListPopWin extends WheelPopWin {

    private NumberPicker wheel;

    ListPopWin(BaseBuilder<?> builder, String[] values, String initialValue) {
        super(builder);
        if (values.length > 0) {
            wheel = addWheel(values, indexOf(values, initialValue == null ? "" : initialValue.trim(), builder.selectedDay));
        }
    }

    @Override
    protected void onConfirm() {
        if (wheel != null) {
            onPicked(wheel.getValue());
        }
    }

    /**
     * Called on confirm with the index of the picked entry.
     */
    protected abstract void onPicked(int index);
}
