package com.vallafen.gryphon.utils;

import android.graphics.PointF;

/**
 * Geometry helpers of the circular range slider.
 */
public final class UtilsKt {

    private UtilsKt() {
    }

    /**
     * Angle of the point around the centre in degrees, 0 at 12 o'clock and growing clockwise
     * (3 o'clock is 90, 6 o'clock 180), in the range 0..360.
     */
    public static double calculateAngleWithTwoVectors(PointF event, PointF mCircle) {
        double dx = event.x - mCircle.x;
        double dy = event.y - mCircle.y;
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Rounds the angle to the nearest multiple of the step: 44 with step 30 gives 30, 46 gives 60.
     */
    public static int closestValue(int angleData, int anglesPerValue) {
        return Math.round(angleData / (float) anglesPerValue) * anglesPerValue;
    }
}
