package com.vallafen.gryphon.ui.piechart.utils;

/**
 * A point (or offset) with float coordinates.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
