/*
 * Starts DelayedPauseService as a wakeful service when a broadcast arrives, unless the system
 * already lists it as running. Any failure during the check or the start is only logged.
 */
package com.vallafen.gryphon.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DelayedPauseReceiverCall extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utilities.logI("DelayedPauseReceiver Broadcast received after device restart/power on/killed ");

        try {

            boolean isServiceRunning = isMyServiceRunning(DelayedPauseService.class,context);

            Utilities.logI("DelayedPauseReceiver isServiceRunning : "+isServiceRunning);

            if (!isServiceRunning){
                Intent intentService = new Intent(context, DelayedPauseService.class);
                // The wake lock taken here keeps the device awake until the service reports its
                // work finished.
                startWakefulService(context, intentService);
            }
        }catch (Exception e){
            Utilities.logI("DelayedPauseReceiver failed to start DelayedPauseService : " + e);
        }
    }

    /**
     * Compares the fully qualified class name against every running service that ActivityManager
     * reports. Any exception counts as not running, so onReceive will still try to start the
     * service.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass,Context thisActivity) {
        try {
            ActivityManager manager = (ActivityManager) thisActivity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
