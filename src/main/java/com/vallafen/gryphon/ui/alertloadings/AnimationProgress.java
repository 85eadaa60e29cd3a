package com.vallafen.gryphon.ui.alertloadings;

import android.app.Activity;

/**
 * Closing side of the loading indicator for results that arrive later by push (the speed test):
 * whatever loader is still on screen for the request is closed. The indicator itself is the one
 * of MessageProgress, so only one loader is ever shown.
 */
public class AnimationProgress {

    public static void endLoading(Activity thisActivity) {
        MessageProgress.endLoading(thisActivity);
    }
}
