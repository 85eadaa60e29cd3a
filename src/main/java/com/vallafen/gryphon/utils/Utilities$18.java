package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.view.View;

final class Utilities$18 implements View.OnClickListener {
         final Activity thisActivity;

    Utilities$18(Activity thisActivity) {
        this.thisActivity = thisActivity;
    }


    @Override
             public void onClick(View v) {

                 // dialog_fw_update must be set before this click, because it is dismissed before
                 // the update task starts.
                 Utilities.dialog_fw_update.dismiss();

                 Utilities.UpdateNowTask(thisActivity);

             }
         }
