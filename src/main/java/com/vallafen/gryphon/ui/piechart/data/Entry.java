/*
 * Holds one chart value as y; PieEntry reads it through getValue, and PieData sums it.
 */
package com.vallafen.gryphon.ui.piechart.data;

/**
 * One value of a chart.
 */
public class Entry {

    private float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry, y: " + y;
    }
}
