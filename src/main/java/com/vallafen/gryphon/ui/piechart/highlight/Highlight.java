package com.vallafen.gryphon.ui.piechart.highlight;

/**
 * A highlighted slice: the index of its entry and its value.
 */
public class Highlight {

    private final int index;
    private final float value;

    public Highlight(int index, float value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Highlight, index: " + index + ", value: " + value;
    }
}
