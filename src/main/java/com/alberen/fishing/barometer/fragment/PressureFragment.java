/*
 * Shows the live barometer reading, the altitude, the change from a stored reference pressure, and
 * a line graph of saved readings. onCreateView builds the views and loads the graph from the
 * database. It also starts the pressure and guardian services if they are not already running.
 * onResume registers a receiver whose onReceive keeps the views and the fields pres and location
 * up to date from service broadcasts. onDestroy unregisters that receiver and closes the database.
 * getPres and getLocation give other code the latest values.
 */
package com.alberen.fishing.barometer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alberen.fishing.R;

import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.service.GuardianService;
import org.lk.barometer.service.PressureService;
import org.lk.barometer.utils.Contanst;
import org.lk.barometer.view.LineGraphicView;

import java.util.List;

public class PressureFragment extends LazyFragment implements View.OnClickListener {

    private SharedUtil sharedUtil;
    private MyBroadcastReceiver myBroadcastReceiver;
    private DatabaseHelper helper;
    private boolean isPrepared;
    private LineGraphicView line;
    private TextView pressure;
    private TextView height;
    private TextView time;
    private float pres = 0;
    private TextView text_pre_change;
    private Location location;
    private Button jia;
    private Button jian;

    public static PressureFragment newInstance() {
        PressureFragment fragment = new PressureFragment();
        return fragment;
    }

    public Location getLocation() {
        return location;
    }

    public float getPres() {
        return pres;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parent must be assigned before any generateFindViewById call below, because those
        // lookups search this inflated view.
        parent = inflater.inflate(R.layout.fragment_barometer, container, false);
        isPrepared = true;
        lazyLoad();

        helper = DatabaseHelper.newDatabaseHelper(getContext());
        sharedUtil = SharedUtil.newShared(getContext());
        line = generateFindViewById(R.id.line);
        jia = generateFindViewById(R.id.jia);
        jian = generateFindViewById(R.id.jian);
        pressure = generateFindViewById(R.id.text_pressure);
        height = generateFindViewById(R.id.text_height);
        time = generateFindViewById(R.id.test_time);
        text_pre_change = generateFindViewById(R.id.text_pre_change);
        // The number of readings to load is 60 times the stored getXianshi value; for example, 3
        // gives 180. The same count is used in initPressureView.
        int showCount = 60 * sharedUtil.getXianshi();
        List<Pressure> list = helper.selectPressures(showCount);
        line.setDatas(list, sharedUtil.getHeight());
        line.setPointColor(Color.BLACK);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);

        if (!PressureService.isRunning(getContext())) {
            Intent intent = new Intent();
            intent.setClass(getContext(), PressureService.class);
            getActivity().startService(intent);
        }
        if (!GuardianService.isRunning(getContext())) {
            Intent intent2 = new Intent();
            intent2.setClass(getContext(), GuardianService.class);
            getActivity().startService(intent2);
        }
        // This is only the starting text; a service_reset_time broadcast later replaces it with
        // the string the sender provides.
        time.setText(Pressure.sdf2.format(System.currentTimeMillis()));

        return parent;
    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onResume() {
        super.onResume();

        registerReceiver();
    }

    private void registerReceiver() {
        // Registered once, on the first resume, and kept until onDestroy: service_reset arrives
        // while the settings screen covers this one.
        if (myBroadcastReceiver != null) {
            return;
        }
        myBroadcastReceiver = new MyBroadcastReceiver();
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.lk.barometer.weather.service_changed");
        intentFilter.addAction("org.lk.barometer.weather.service_update");
        intentFilter.addAction("org.lk.barometer.weather.service_reset");
        intentFilter.addAction("org.lk.barometer.weather.service_reset_time");
        intentFilter.addAction("org.lk.barometer.altitude_changed");
        intentFilter.addAction("org.lk.barometer.data.clear");
        intentFilter.addAction("org.lk.barometer.pressure_sensor_has_not");
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // The plus button moves the index from 0–3 up by one, using setJiange. At 4, or at any
        // other value, the setting is unchanged, but the graph is still reset and reloaded.
        if (v == jia) {
            if (sharedUtil.getJiangePosition() == 0) {
                sharedUtil.setJiange(1);
            } else if (sharedUtil.getJiangePosition() == 1) {
                sharedUtil.setJiange(2);
            } else if (sharedUtil.getJiangePosition() == 2) {
                sharedUtil.setJiange(3);
            } else if (sharedUtil.getJiangePosition() == 3) {
                sharedUtil.setJiange(4);
            }
            // reset comes before reloading, so the new data replaces the old points instead of
            // being added to them.
            line.reset();
            initPressureView();
        } else if (v == jian) {
            if (sharedUtil.getJiangePosition() == 1) {
                sharedUtil.setJiange(0);
            } else if (sharedUtil.getJiangePosition() == 2) {
                sharedUtil.setJiange(1);
            } else if (sharedUtil.getJiangePosition() == 3) {
                sharedUtil.setJiange(2);
            } else if (sharedUtil.getJiangePosition() == 4) {
                sharedUtil.setJiange(3);
            }
            line.reset();
            initPressureView();
        }
    }

    /**
     * 查询显示气压数据
     */
    private void initPressureView() {
        // Reloads the latest readings into the graph with the current height setting. Callers that
        // need a clean graph call line.reset() first.
        int showCount = 60 * sharedUtil.getXianshi();
        List<Pressure> list = helper.selectPressures(showCount);
        line.setDatas(list, sharedUtil.getHeight());
    }


    @Override
    public void onDestroy() {
        //注销广播
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        //关闭数据库
        if (helper != null) {
            helper.close();
        }
        super.onDestroy();
    }


    /**
     * 接收气压服务的广播，更新界面
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lk.barometer.weather.service_changed")) {
                // The displayed pressure is the broadcast value minus the user offset. For
                // example, 1013.2 − 2.0 gives pres = 1011.2, and getPres returns the same value.
                pres = intent.getFloatExtra("pressure", 0) - SharedUtil.newShared(context).getSubsPressure();
                location = intent.getExtras().getParcelable("location");
                pressure.setText("气压：" + Pressure.df.format(pres) + "hPa");
                // Method 0 shows the location's altitude and leaves the text unchanged when there
                // is no location. Methods 1 and 2 derive altitude from pres. Any other value
                // leaves the height text as it was.
                int heightType = sharedUtil.getHeightMethod();
                if (heightType == 0) {
                    if (location != null) {
                        height.setText("海拔：" + (int) location.getAltitude() + "m");
                    }
                } else if (heightType == 1) {
                    height.setText("海拔：" + Contanst.getHeight(pres) + "m");
                } else if (heightType == 2) {
                    height.setText("海拔：" + Contanst.getHeight2(pres) + "m");
                }

                // The change is measured against the stored reference pressure. For example, pres
                // 1011.2 with a reference of 1010.0 shows "+1.20"-style text. A negative change
                // gets no "+" and relies on the formatter for its sign.
                float change = pres - sharedUtil.getCZPressure();
                if (change >= 0) {
                    text_pre_change.setText("气压变化：+" + Pressure.df.format(change) + "hPa");
                } else {
                    text_pre_change.setText("气压变化：" + Pressure.df.format(change) + "hPa");
                }
            } else if (intent.getAction().equals("org.lk.barometer.altitude_changed")) {
                location = intent.getExtras().getParcelable("location");
                // An altitude update only affects the display when the height method is 0; the
                // other methods depend on pressure broadcasts instead.
                int heightType = sharedUtil.getHeightMethod();
                if (heightType == 0) {
                    if (location != null) {
                        height.setText("海拔：" + (int) location.getAltitude() + "m");
                    }
                }
            } else if (intent.getAction().equals("org.lk.barometer.weather.service_update")) {
                initPressureView();
            } else if (intent.getAction().equals("org.lk.barometer.weather.service_reset")) {
                line.reset();
                initPressureView();
            } else if (intent.getAction().equals("org.lk.barometer.weather.service_reset_time")) {
                time.setText(intent.getStringExtra("time"));
            } else if (intent.getAction().equals("org.lk.barometer.data.clear")) {
                // Wipes the stored readings, redraws an empty graph, and zeroes the reference and
                // first-reading values, so later changes are measured from scratch.
                helper.deleteDababase();
                line.reset();
                initPressureView();
                sharedUtil.setCZTime(0);
                sharedUtil.setCZPressure(0);
                sharedUtil.setFirstTime(0);
                sharedUtil.setFirstPressure(0);
            } else if (intent.getAction().equals("org.lk.barometer.pressure_sensor_has_not")) {
                // The dialog's only button just dismisses it; the fragment itself keeps running.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage("你的手机没有气压传感器，暂时无法使用该软件！");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.create().show();
            }
        }
    }
}
