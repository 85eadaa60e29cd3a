package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.view.View;

final class Utilities$19 implements View.OnClickListener {
         final Activity thisActivity;

    Utilities$19(Activity thisActivity) {
        this.thisActivity = thisActivity;
    }


    @Override
             public void onClick(View v) {

                 // This mirrors the other update listener: it dismisses the shared dialog first,
                 // so dialog_fw_update must not be null.
                 Utilities.dialog_fw_update.dismiss();

                 Utilities.UpdateNowTask(thisActivity);

             }
         }
