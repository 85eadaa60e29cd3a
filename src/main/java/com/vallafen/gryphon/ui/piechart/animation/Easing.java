package com.vallafen.gryphon.ui.piechart.animation;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
            }
        };

        /**
         * Eased progress for the linear progress t (0..1).
         */
        public abstract float getInterpolation(float t);
    }
}
