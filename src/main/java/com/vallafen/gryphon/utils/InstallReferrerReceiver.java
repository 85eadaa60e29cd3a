/*
 * Reads the install referrer string from the broadcast's extras, logs it and stores it in app
 * preferences; a missing extra is stored as null.
 */
package com.vallafen.gryphon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.v("needs.do","referrer: " + referrer);
        ApplicationPreferences.setReferrerId(context,referrer);
    }
}
