/*
 * Builds and shows a confirm dialog from the layout returned by Utilities.getDialog. It fills in
 * the header text and the optional title, and hides any button whose label is empty. When both
 * labels are empty it hides the whole options row. Each visible button dismisses the dialog before
 * running its callback.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;

public class DialogHandler {

    public Dialog dialogView;
    
    /**
     * Overwritten on each Confirm call; each dialog's click listeners run the callbacks passed to
     * the call that created that dialog.
     */
    public Runnable ans_true = null;
    public Runnable ans_false = null;


    public boolean Confirm(Activity thisActivity, String header, String title, String txt_okay, String txt_cancel, Runnable ans_true, Runnable ans_false) {

        this.ans_true = ans_true;
        this.ans_false = ans_false;

        dialogView = Utilities.getDialog(thisActivity);

        final Dialog dialog = dialogView;
        final Runnable okAction = ans_true;
        final Runnable cancelAction = ans_false;

        ((TextView) dialogView.findViewById(R.id.lblHeader)).setText(title);

        if (header.length() > 0 ) {
            ((TextView) dialogView.findViewById(R.id.lblTitle)).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.lblTitle)).setText(header);
        }


        // Labels must be non-null, since their length is read here; an empty string means no
        // button.
        if(txt_okay.length() == 0 && txt_cancel.length() == 0)
            dialogView.findViewById(R.id.ll_options).setVisibility(View.GONE);

        if (txt_okay.length() == 0) {
            dialogView.findViewById(R.id.lblOK).setVisibility(View.GONE);
        } else {

            ((TextView) dialogView.findViewById(R.id.lblOK)).setText(txt_okay);

            dialogView.findViewById(R.id.lblOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before the callback runs, so it is already closed
                    // when the callback executes; okAction must be non-null whenever an OK label
                    // is given.
                    okAction.run();
                }
            });
        }

        if (txt_cancel.length() == 0) {
            dialogView.findViewById(R.id.lblCancel).setVisibility(View.GONE);
        } else {

            // lblView is made visible only together with the cancel button.
            dialogView.findViewById(R.id.lblView).setVisibility(View.VISIBLE);

            dialogView.findViewById(R.id.lblCancel).setVisibility(View.VISIBLE);

            ((TextView) dialogView.findViewById(R.id.lblCancel)).setText(txt_cancel);

            dialogView.findViewById(R.id.lblCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // cancelAction must be non-null whenever a cancel label is given.
                    cancelAction.run();
                }
            });
        }

        // Errors from show are swallowed. The method then returns true anyway, so callers cannot
        // tell whether the dialog actually appeared.
        try {

            dialogView.show();

        } catch (Exception e) {

        }

        return true;
    }

}
