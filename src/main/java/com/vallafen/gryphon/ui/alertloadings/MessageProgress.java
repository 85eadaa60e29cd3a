package com.vallafen.gryphon.ui.alertloadings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's blocking loading indicator: one dialog at a time with a spinner and a message.
 * Both calls may come from any thread; the work is posted to the activity's UI thread, so calls
 * take effect in the order they are made.
 */
public class MessageProgress {

    private static Dialog dialog;

    /**
     * Shows the loading dialog with msg, closing any loader already on screen first.
     */
    public static void startLoading(final Activity thisActivity, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (thisActivity.isFinishing()) {
                    return;
                }
                dialog = createDialog(thisActivity, msg);
                dialog.show();
            }
        });
    }

    /**
     * Closes the loading dialog if one is shown; nothing happens otherwise.
     */
    public static void endLoading(Activity thisActivity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private static void dismissDialog() {
        if (dialog != null) {
            // The dialog's activity may be gone already, which makes dismiss throw.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    private static Dialog createDialog(Activity thisActivity, String msg) {
        float density = thisActivity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(thisActivity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(thisActivity);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView lblMessage = new TextView(thisActivity);
        lblMessage.setText(msg);
        lblMessage.setTextColor(Color.DKGRAY);
        lblMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        content.addView(lblMessage, params);

        Dialog progressDialog = new Dialog(thisActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(content);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return progressDialog;
    }
}
