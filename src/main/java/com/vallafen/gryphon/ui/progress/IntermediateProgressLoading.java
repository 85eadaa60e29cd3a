/*
 * Builds a dialog with no title whose content is a dim layer that fills the window, with a
 * spinning progress bar centred on it.
 */
package com.vallafen.gryphon.ui.progress;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Full-screen indeterminate progress shown while a sign-in or pairing request runs. Callers show
 * it with show(FragmentManager, tag) and close it with dismiss().
 */
public class IntermediateProgressLoading extends DialogFragment {

    /**
     * DialogFragment needs a public no-argument constructor so the framework can re-create the
     * fragment after a configuration change.
     */
    public IntermediateProgressLoading() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        // The colour is ARGB: alpha 0x66 (about 40% opaque) over black, so the screen behind stays
        // visible but dimmed.
        content.setBackgroundColor(0x66000000);
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // The transparent window background replaces the default dialog frame, so only the dim
        // layer shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This runs after setContentView. Without MATCH_PARENT the window would only wrap the
        // spinner and would not cover the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
