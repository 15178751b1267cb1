/*
 * A companion service that is sticky and does no work while it runs. When destroyed, it sends the
 * service_destroy broadcast unless the close flag in SharedUtil is set, so only an unrequested
 * stop announces itself. isRunning lets callers such as ReStartServiceReceiver avoid starting it
 * twice.
 */
package org.lk.barometer.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

import org.lk.barometer.dataio.SharedUtil;

public class GuardianService extends Service {
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        SharedUtil sharedUtil = SharedUtil.newShared(getApplicationContext());
        // The close flag tells a user-requested stop apart from being killed; only a stop without
        // the flag sends the broadcast.
        if (!sharedUtil.isClose()) {
            Intent restartService = new Intent("org.lk.barometer.weather.service_destroy");
            sendBroadcast(restartService);
        }
        super.onDestroy();
    }

    /**
     * Matches on the fully qualified class name written as a string, so moving or renaming the
     * class makes this always return false. Integer.MAX_VALUE requests every running-service
     * entry.
     */
    public static boolean isRunning(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for(int i = 0 ; i < serviceList.size() ; i++){
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if("org.lk.barometer.service.GuardianService".equals(serviceName.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
