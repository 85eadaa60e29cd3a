/*
 * Relays each network change broadcast it receives as two app broadcasts, NetworkChange and then
 * NetworkChangeMain.
 */
package com.vallafen.gryphon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            context.sendBroadcast(new Intent("NetworkChange"));
        } catch (Exception e) {
            Utilities.logErrors("in NetworkChangeReceiver : "+e.getLocalizedMessage());
        }

        // Each send has its own try block, so if the first send fails, the error is logged and the
        // second send still goes out.
        try {
            context.sendBroadcast(new Intent("NetworkChangeMain"));
        } catch (Exception e) {
            Utilities.logErrors("in NetworkChangeReceiver Main : "+e.getLocalizedMessage());
        }
    }
}
