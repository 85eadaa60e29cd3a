package com.vallafen.gryphon.ui.Slider;

/**
 * Touch state of a CircularSliderRange thumb, reported through OnSliderRangeMovedListener.
 */
public enum ThumbEvent {
    THUMB_PRESSED,
    THUMB_RELEASED
}
