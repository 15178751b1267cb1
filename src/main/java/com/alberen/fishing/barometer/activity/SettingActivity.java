/*
 * Settings screen for the jg, xs and hb spinners and for the pressure calibration offset. Spinner
 * positions are loaded from SharedUtil on creation and written back only on confirm, which also
 * stores a new offset and broadcasts a service_reset action. A receiver for service_changed
 * broadcasts keeps the latest raw pressure and shows it with the stored offset subtracted. The
 * edit button opens TimeSelectActivity, and the reference time and pressure line is refreshed on
 * resume and after each click.
 */
package com.alberen.fishing.barometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alberen.fishing.BaseActivity;
import com.alberen.fishing.R;
import com.alberen.fishing.TimeSelectActivity;
import com.alberen.fishing.utils.DateFormat;

import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.utils.GPSUtils;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView setting_return;
	private Spinner jg;
	private Spinner xs;
	private Spinner hb;
	private TextView cz_pressure;//参照气压
	private Button bt_qd,bt_qx;
	private Button bt_edit;
	private EditText edit_pressure;
	private TextView now_pressure;//当前气压
	private SharedUtil sharedUtil;
	/**
	 * Latest raw pressure from a broadcast, before the offset is taken off; stays 0 until the
	 * first broadcast arrives.
	 */
	private float now_pre = 0;
	private int height = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		sharedUtil = SharedUtil.newShared(this);
		height = getIntent().getIntExtra("height", 0);
		
		setting_return = (ImageView)generateFindViewById(R.id.setting_return);
		jg = (Spinner)generateFindViewById(R.id.spinner_jg);
		xs = (Spinner)generateFindViewById(R.id.spinner_xs);
		hb = (Spinner)generateFindViewById(R.id.spinner_hb);
		cz_pressure = (TextView)generateFindViewById(R.id.text_cz_pressure);
		bt_qd = (Button)generateFindViewById(R.id.bt_qd);
		bt_qx = (Button)generateFindViewById(R.id.bt_qx);
		bt_edit = (Button)generateFindViewById(R.id.bt_edit);
		edit_pressure = (EditText)generateFindViewById(R.id.edit_pressure);
		now_pressure = (TextView)generateFindViewById(R.id.text_now_pressure);
		
		jg.setSelection(sharedUtil.getJiangePosition());
		xs.setSelection(sharedUtil.getXinashiPosition());
		hb.setSelection(sharedUtil.getHeightMethod());
		
		setting_return.setOnClickListener(this);
		bt_edit.setOnClickListener(this);
		bt_qd.setOnClickListener(this);
		bt_qx.setOnClickListener(this);
		
		// Choosing position 0 checks GPSUtils.isOPen and asks GPSUtils to open GPS when it reports
		// closed; other positions do nothing here.
		hb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					if(!GPSUtils.isOPen(SettingActivity.this)){
						GPSUtils.openGPS(SettingActivity.this);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(bt_qd == v){
			sharedUtil.setHeightMethod(hb.getSelectedItemPosition());
			sharedUtil.setJiange(jg.getSelectedItemPosition());
			sharedUtil.setXianshi(xs.getSelectedItemPosition());
			// A blank or non-numeric entry makes parseFloat throw; the catch keeps the stored
			// offset, while the spinner settings are still saved and the broadcast is still sent.
			try{
				// The offset is raw minus the typed value, so the shown pressure (raw minus
				// offset) equals what was typed: raw 1012.0, typed 1010.5, offset 1.5. Before the
				// first reading there is nothing to calibrate against.
				if(now_pre != 0){
					sharedUtil.setSubsPressure(now_pre-Float.parseFloat(edit_pressure.getText().toString()));
				}
			}catch (Exception e){}
			// Sent after the new values are stored in SharedUtil, so anything that reads them on
			// receipt sees the saved settings.
			Intent intent = new Intent();
			intent.setAction("org.lk.barometer.weather.service_reset");
			sendBroadcast(intent);
			finish();
		}else if(bt_qx == v){
			finish();
		}else if(setting_return == v){
			finish();
		}else if(bt_edit == v){
			Intent intent = new Intent(this, TimeSelectActivity.class);
			startActivity(intent);
		}
		// Refreshes the reference line after any click; the update after coming back from
		// TimeSelectActivity is done by onResume.
		cz_pressure.setText(DateFormat.formatDateToString(sharedUtil.getCZTime(), "MM/dd HH:mm")+"    "+Pressure.df.format(sharedUtil.getCZPressure())+"hPa");
	}


	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.lk.barometer.weather.service_changed");
		registerReceiver(myBroadcastReceiver, filter);
		// Runs on each return to this screen, so a reference chosen in TimeSelectActivity shows up
		// here.
		cz_pressure.setText(DateFormat.formatDateToString(sharedUtil.getCZTime(), "MM/dd HH:mm")+"    "+Pressure.df.format(sharedUtil.getCZPressure())+"hPa");
	}

	@Override
	protected void onDestroy() {
		if (myBroadcastReceiver != null){
			unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)  {
			if (intent.getAction().equals(
					"org.lk.barometer.weather.service_changed")) {
				// A missing extra reads as 0, which also keeps onClick from computing an offset.
				now_pre = intent.getFloatExtra("pressure", 0);
				now_pressure.setText("当前气压："+Pressure.df.format(now_pre-SharedUtil.newShared(context).getSubsPressure())+"hPa");
			}
		}
	}
}
