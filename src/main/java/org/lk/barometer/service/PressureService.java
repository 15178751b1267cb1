/*
 * Records barometric pressure in the background. onCreate registers for pressure sensor events and
 * GPS fixes and starts an executor that posts message 1 to MyHandler every 60 seconds. The handler
 * calls insert, which schedules a one-shot Timer task. That task builds a Pressure from the latest
 * sensor value and location, stores it through DatabaseHelper, updates the SharedUtil timestamps
 * and broadcasts an update. Sensor events refresh the ongoing notification built in onStartCommand
 * and broadcast the current reading. Most state is static and shared by the instance, the handler
 * and the timer threads. A SERVICE_CLOSE broadcast sets the close flag and stops the service; any
 * other destroy broadcasts a restart request.
 */
package org.lk.barometer.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.lk.barometer.R;
import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.utils.BaseHandler;

public class PressureService extends Service implements SensorEventListener, LocationListener {
    // 记录间隔，单位：毫秒
    private static final long frequency = 60000L;
    private static SharedUtil sharedUtil;
    private static DatabaseHelper helper;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Latest sensor reading, written by onSensorChanged and read by the timer thread; it stays 0
     * until the first event.
     */
    private static float pressure;
    static NotificationManager notificationManager;
    private static Timer timer;
    private InsertReceiver receiver = new InsertReceiver();
    static Notification.Builder builder;
    private MyHandler mHandler;
    private LocationManager locationManager;
    /**
     * Latest fix. It is null until a fix arrives or when location permission is missing, and
     * insert then stores a fixed altitude.
     */
    private static Location location;


    /**
     * Location updates are requested only when fine or coarse location permission is granted;
     * otherwise location stays null. Updates come from GPS no more than every 1000 ms, with no
     * minimum distance, and arrive in onLocationChanged.
     */
    private void initLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String lm = LocationManager.GPS_PROVIDER;
        if ((ActivityCompat.checkSelfPermission(PressureService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(PressureService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            location = locationManager.getLastKnownLocation(lm);
            Log.e("LOG", "initLocationManager,state=" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            locationManager.requestLocationUpdates(lm, 1000, 0, this);
        }
    }

    /**
     * Removing updates before dropping the manager stops further callbacks into a destroyed
     * service.
     */
    private void closeLocationManager() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        if (location != null) {
            location = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedUtil = SharedUtil.newShared(PressureService.this);
        // Clearing the flag makes any later destroy count as unexpected, so onDestroy will
        // broadcast a restart.
        sharedUtil.setClose(false);
        mHandler = new MyHandler(this);
        helper = DatabaseHelper.newDatabaseHelper(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Without a pressure sensor, nothing is registered, scheduled or locked, and only the
        // pressure_sensor_has_not broadcast is sent.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            initLocationManager();
            long restart_delay;
            // The first tick is aligned with the last stored insert. If the last insert was 20 s
            // ago, the delay is 60000 − 20000 = 40000 ms. A delay above 60000 happens when the
            // stored time lies in the future, and it is capped at 60000. An overdue insert, or no
            // previous insert at all, gives 1000 ms.
            if (sharedUtil.getLastTime() == 0) {
                restart_delay = 1000;
            } else {
                restart_delay = frequency - (System.currentTimeMillis() - sharedUtil.getLastTime());
                if (restart_delay > frequency) {
                    restart_delay = frequency;
                } else if (restart_delay <= 0){
                    restart_delay = 1000;
                }
            }
            Log.e("LOG", "将在 " + restart_delay / 1000 + " 秒过后重启任务");
            stpe = new ScheduledThreadPoolExecutor(5);
            // Ticks run on a pool thread, and the message moves the work to the handler's thread.
            // A throw here is caught so that the fixed-rate schedule keeps running; an exception
            // escaping the task would stop later runs.
            stpe.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } catch (Throwable t) {
                    }
                }
            }, restart_delay, frequency, TimeUnit.MILLISECONDS);
            // The receiver is registered only on this sensor branch, which is why onDestroy
            // unregisters it only when sensor is non-null.
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.lk.barometer.SERVICE_CLOSE");
            registerReceiver(receiver, filter);
            // The partial wake lock keeps the CPU running so ticks continue with the screen off;
            // onDestroy releases it.
            acquireWakeLock();
        } else {
            Intent intent = new Intent();
            intent.setAction("org.lk.barometer.pressure_sensor_has_not");
            sendBroadcast(intent);
        }


    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored statically so the timer task in insert and the next sensor broadcast both use
        // this fix.
        PressureService.location = location;
        Intent intent = new Intent();
        intent.putExtra("location", location);
        intent.setAction("org.lk.barometer.altitude_changed");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
        // When a provider is switched on, its last known fix is broadcast at once, and that fix
        // may be null.
        if (ActivityCompat.checkSelfPermission(PressureService.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PressureService.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(s);
            Intent intent = new Intent();
            intent.putExtra("location", location);
            intent.setAction("org.lk.barometer.altitude_changed");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Receives the executor ticks. On what == 1 it runs insert with the application context of the
     * service held through BaseHandler.
     */
    static class MyHandler extends BaseHandler {

        public MyHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            PressureService theService = (PressureService) weak.get();
            if (msg.what == 1) {
                insert(theService.getApplicationContext());
            }

        }
    }

    /**
     * Created in onCreate; onDestroy or close shuts it down and sets it to null.
     */
    private static ScheduledThreadPoolExecutor stpe;

    /**
     * Works out how long until the next insert is due. If the last insert was 45 s ago, time is
     * 15000 and the task runs in 15 s. At 70 s ago, time is −10000 and the delay becomes 0. With
     * no previous insert, time is 0 and the task runs at once.
     */
    private static void insert(final Context context) {
        long delay, time;
        if (sharedUtil.getLastTime() == 0) {
            time = 0;
        } else {
            time = frequency - (System.currentTimeMillis() - sharedUtil.getLastTime());
        }

        // time exceeds the period only when the stored last time lies in the future; it is capped
        // at one period.
        if (time > frequency) {
            delay = frequency;
        } else {
            if (time < 0) {
                delay =0;
            }else{
                delay = time;
            }
        }


        // Only the latest tick's timer is kept: the one before it ends its thread.
        if (timer != null)
            timer.cancel();
        (timer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Uses the altitude of the last GPS fix when one exists; otherwise the
                    // constant is stored.
                    float alt = 560;
                    if (location != null) {
                        alt = (float) location.getAltitude();
                    }
                    // The last time is written before the database insert, so the next delay is
                    // measured from here even if the insert fails.
                    sharedUtil.setLastTime(System.currentTimeMillis());
                    Pressure pressure1 = new Pressure(System.currentTimeMillis(), pressure, alt);
                    // The first reading after the baseline was reset to 0 (by close, or on first
                    // run) becomes the baseline that getCZPressure and getCZTime fall back to.
                    if (sharedUtil.getFirstPressure() == 0) {
                        sharedUtil.setFirstPressure(pressure1.getValue());
                        sharedUtil.setFirstTime(pressure1.getTime());
                    }
                    helper.insert(pressure1);
                    Intent intent = new Intent();
                    intent.setAction("org.lk.barometer.weather.service_update");
                    // Unlike the sensor and location broadcasts, this one is sent without
                    // setPackage.
                    context.sendBroadcast(intent);
                } catch (Throwable t) {
                }
            }
        }, delay);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For a TYPE_PRESSURE sensor, values[0] is the pressure in hPa.
        pressure = sensorEvent.values[0];
        // The notification is updated only after onStartCommand has created the builder and
        // manager. Reusing id 1 replaces the existing notification.
        if (builder != null && notificationManager != null) {
            builder.setContentText("当前气压:" + Pressure.df.format(pressure) + "hPa");
            Notification notification = builder.build();
            // Assigning flags overwrites the flags the builder set, including the auto-cancel
            // flag, so the notification is shown as ongoing.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(1, notification);
        }
        Intent intent = new Intent();
        intent.putExtra("pressure", pressure);
        intent.putExtra("location", location);
        intent.setAction("org.lk.barometer.weather.service_changed");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LOG", "onStartCommand");
        // The notification is rebuilt on every start command; until the first sensor event it
        // shows 0.00. Tapping it starts this service again through the PendingIntent.
        builder = new Notification.Builder(this);
        Intent i = new Intent(this, PressureService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.pres);
        builder.setContentTitle("气压监控服务正在运行");
        builder.setContentText("当前气压:" + Pressure.df.format(pressure) + "hPa");
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the static resources so a later instance starts without leftover timers,
        // executors or notifications.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        if (helper != null)
            helper.close();
        if (timer != null)
            timer.cancel();
        if (stpe != null) {
            stpe.shutdown();
            stpe = null;
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
        closeLocationManager();
        Log.e("LOG", "close = " + sharedUtil.isClose());
        // Unless a close was requested through SERVICE_CLOSE, destruction sends service_destroy so
        // the services can be brought back.
        if (!sharedUtil.isClose()) {
            Intent restartService = new Intent("org.lk.barometer.weather.service_destroy");
            sendBroadcast(restartService);
        }
        // the receiver is only registered when a pressure sensor exists
        if (sensor != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Called from InsertReceiver after the close flag is set. Resetting the first pressure to 0
     * makes the next run take a new baseline. stopSelf then leads to onDestroy, which finds the
     * executor and the notification manager already null and, because the flag is set, sends no
     * restart broadcast.
     */
    public void close() {
        if (timer != null)
            timer.cancel();
        if (stpe != null) {
            stpe.shutdown();
            stpe = null;
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
        sharedUtil.setFirstPressure(0);
        sharedUtil.setLastInsert(false);
        stopSelf();
    }

    /**
     * Matches on the fully qualified class name string, as GuardianService.isRunning does.
     */
    public static boolean isRunning(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for(int i = 0 ; i < serviceList.size() ; i++){
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if("org.lk.barometer.service.PressureService".equals(serviceName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void acquireWakeLock() {
        // The null check keeps the service to a single lock acquisition; the lock is kept until
        // onDestroy releases it.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "myService");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }

    }

    PowerManager.WakeLock mWakeLock;


    class InsertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate admits only this action, so every delivery reaches
            // the close path.
            if (intent.getAction().equals("org.lk.barometer.SERVICE_CLOSE")) {
                sharedUtil.setClose(true);
                PressureService.this.close();
            }
        }
    }
}
