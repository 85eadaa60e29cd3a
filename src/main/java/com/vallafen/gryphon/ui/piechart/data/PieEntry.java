package com.vallafen.gryphon.ui.piechart.data;

import android.graphics.drawable.Drawable;

/**
 * One slice of a pie: its value, its label and an icon drawn on the slice.
 */
public class PieEntry extends Entry {

    private final String label;
    private final Drawable icon;

    public PieEntry(float value, String label, Drawable icon) {
        super(value);
        this.label = label;
        this.icon = icon;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "PieEntry, label: " + label + " value: " + getValue();
    }
}
