/*
 * Restarts the background services when it receives a broadcast, unless a close was requested. It
 * reads the close flag from SharedUtil and starts PressureService and GuardianService, each only
 * when isRunning reports it is not already running. The action is only logged; every action leads
 * to the same checks.
 */
package org.lk.barometer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.lk.barometer.dataio.SharedUtil;

public class ReStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("LOG", intent.getAction());
        SharedUtil sharedUtil = SharedUtil.newShared(context);
        if (!sharedUtil.isClose()) {
            // The running checks keep an already running service from getting another start
            // command, which would rebuild its notification.
            if (!PressureService.isRunning(context)) {
                Intent intent1 = new Intent();
                intent1.setClass(context, PressureService.class);
                context.startService(intent1);
            }
            if (!GuardianService.isRunning(context)) {
                Intent intent2 = new Intent();
                intent2.setClass(context, GuardianService.class);
                context.startService(intent2);
            }
        }
    }
}
