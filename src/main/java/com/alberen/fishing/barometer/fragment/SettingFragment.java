/*
 * Menu page with five text buttons: clear history, close, settings, table, and about. onClick
 * picks its action by comparing the clicked view with each button field. The host can call
 * setLocation and setPres to pass the latest readings, which decide the height handed to
 * SettingActivity. Clear asks for confirmation and then broadcasts data.clear; in this document,
 * PressureFragment's receiver handles it by wiping its database and reference values. After any
 * click, a registered OnSelectListener is notified.
 */
package com.alberen.fishing.barometer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberen.fishing.AboutActivity;
import com.alberen.fishing.R;
import com.alberen.fishing.barometer.activity.SettingActivity;
import com.alberen.fishing.barometer.activity.TableActivity;

import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.utils.Contanst;

public class SettingFragment extends LazyFragment implements View.OnClickListener {

    private Context context;
    private boolean isPrepared;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPres(float pres) {
        this.pres = pres;
    }

    private Location location;
    private float pres;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_setting, container, false);
        // The context is cached for the dialog callback and the close action. Close casts it to
        // Activity, so the host must be an Activity.
        context = getContext();
        bt_clear = generateFindViewById(R.id.bt_clear);
        bt_close = generateFindViewById(R.id.bt_close);
        bt_table = generateFindViewById(R.id.bt_table);
        bt_setting = generateFindViewById(R.id.bt_setting);
        bt_about = generateFindViewById(R.id.bt_about);

        bt_setting.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        bt_table.setOnClickListener(this);
        bt_clear.setOnClickListener(this);
        bt_about.setOnClickListener(this);

        isPrepared = true;
        lazyLoad();
        return parent;
    }

    @Override
    protected void lazyLoad() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private TextView bt_setting;
    private TextView bt_close;
    private TextView bt_table;
    private TextView bt_clear;
    private TextView bt_about;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == bt_clear) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage("你将清除所有历史记录，清除后将无法恢复！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clear broadcast is sent only after the user confirms. Setting the first
                    // pressure to zero here matches what PressureFragment's data.clear handler
                    // also does.
                    Intent intent = new Intent("org.lk.barometer.data.clear");
                    context.sendBroadcast(intent);
                    SharedUtil.newShared(getActivity()).setFirstPressure(0);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.create().show();
        }
        if (v == bt_close) {
            // Sends the close broadcast, then finishes the host activity through the cached
            // context.
            Intent intent = new Intent("org.lk.barometer.SERVICE_CLOSE");
            context.sendBroadcast(intent);
            ((Activity) context).finish();
        }
        if (v == bt_setting) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SettingActivity.class);
            // The height extra uses the GPS altitude when a location with a nonzero altitude is
            // known. Otherwise it is computed from pres with getHeight2; for example, with no
            // location set, the result is getHeight2(pres), and pres is 0 if setPres was never
            // called.
            if (location != null && location.getAltitude() != 0) {
                intent.putExtra("height", (int) location.getAltitude());
            } else {
                intent.putExtra("height", Contanst.getHeight2(pres));
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_right_out);
        }
        if (v == bt_table) {
            Intent intent = new Intent();
            intent.setClass(getContext(), TableActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.from_left_in, R.anim.from_left_out);
        }
        if (v == bt_about) {
            Intent intent = new Intent();
            intent.setClass(getContext(), AboutActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.from_left_in, R.anim.from_left_out);
        }
        // This runs after every click routed here, even a clear click whose dialog has not been
        // answered yet, and even after close has finished the activity.
        if (listener != null) {
            listener.onSelected();
        }
    }

    /**
     * Optional callback set by the host through setOnSelectListener; when it is null, clicks only
     * perform their own action.
     */
    private OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected();
    }
}
