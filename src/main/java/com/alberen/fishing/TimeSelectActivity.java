/*
 * Lets the user pick a reference date and time, one field at a time, within the span from the
 * stored first time to now. The five fields start from the stored reference time. Tapping a field
 * builds the allowed values for it from the fields above it, clamps that range to the span and
 * shows the list in a drop-down popup, and picking an entry writes it into the field. Confirming
 * joins the fields into a timestamp, looks up the stored pressure record for it and, if one is
 * found, saves its value and time as the new reference before closing.
 */
package com.alberen.fishing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alberen.fishing.utils.DateFormat;
import com.alberen.fishing.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.utils.ScreenUtils;

public class TimeSelectActivity extends Activity implements View.OnClickListener {
	private TextView nian,yue,ri,shi,fen;
	private List<String> times = new ArrayList<String>();
	private PopupWindow selectWondow;
	private Button bt_queding;
	private Button bt_quxiao;
	/**
	 * Earliest selectable time, read from SharedUtil's first time; every range below is raised to
	 * start no earlier.
	 */
	private long startTime;
	/**
	 * Set once in onCreate to the current time, so the lists end at the moment the screen opened.
	 */
	private long endTime;
	private long czTime;
	private float d;
	private SharedUtil shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selete_time);
		yue= (TextView)findViewById(R.id.edit_yue);
		ri= (TextView)findViewById(R.id.edit_ri);
		shi= (TextView)findViewById(R.id.edit_shi);
		fen= (TextView)findViewById(R.id.edit_fen);
		nian= (TextView)findViewById(R.id.edit_nian);
		bt_queding = (Button)findViewById(R.id.bt_queding);
		bt_quxiao = (Button)findViewById(R.id.bt_quxiao);
		endTime = System.currentTimeMillis();
		shared = SharedUtil.newShared(TimeSelectActivity.this);
		startTime = shared.getFirstTime();
		czTime = shared.getCZTime();
		
		this.setFinishOnTouchOutside(false);
		shi.setOnClickListener(this);
		fen.setOnClickListener(this);
		ri.setOnClickListener(this);
		yue.setOnClickListener(this);
		nian.setOnClickListener(this);
		bt_queding.setOnClickListener(this);
		bt_quxiao.setOnClickListener(this);
		d = ScreenUtils.getDensity(TimeSelectActivity.this);
		nian.setText(DateUtils.yyyy.format(czTime));
		yue.setText(DateUtils.MM.format(czTime));
		ri.setText(DateUtils.dd.format(czTime));
		shi.setText(DateUtils.HH.format(czTime));
		fen.setText(DateUtils.mm.format(czTime));
	}
	
	/**
	 * Builds a new popup on each call from the current times list, so times must be filled first;
	 * the chosen entry is copied into field, which must be a TextView.
	 */
	private void showPopWindow(View field){
		String infServie = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getSystemService(infServie);
		View contentView = li.inflate(R.layout.select_time, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.list_time);
		
		listView.setAdapter(new BaseAdapter(){
			@Override
			public int getCount() {
				return times.size();
			}
			@Override
			public Object getItem(int position) {
				return times.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(getApplicationContext(), R.layout.popupwindow_item, null);
				TextView text = (TextView)view.findViewById(R.id.item);
				text.setText(""+times.get(position));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)field).setText(times.get(position));
				selectWondow.dismiss();
			}
		});
		
		// Width is 50 density-independent pixels scaled by d, e.g. 150 px at density 3.0; height
		// follows the list.
		selectWondow = new PopupWindow(contentView, (int) (50*d),ViewGroup.LayoutParams.WRAP_CONTENT);
		selectWondow.setBackgroundDrawable(new BitmapDrawable());
		selectWondow.setOutsideTouchable(true);
		selectWondow.showAsDropDown(field);
	}

	public long getTime(){
		// Appends seconds "00" to the five fields to form a yyyyMMddHHmmss digit string, which
		// relies on each field holding its fixed number of digits.
		return DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+ri.getText()+""+shi.getText()+""+fen.getText()+""+"00");
	}
	
	@Override
	public void onClick(View v) {
		// Cleared before any branch, so a click on either button leaves no leftover list; each
		// field branch then replaces times with a new one.
		times.clear();
		if(nian == v){
			times = DateUtils.getYears(startTime, endTime);
			if(times.size()!=0)showPopWindow(nian);
		}else if(v == yue){
			int count=DateUtils.getDaysByYearMonth(nian.getText()+"", "12");
			// The "1"+2 pieces join into "12", so max is the last day of December, taken from
			// getDaysByYearMonth, at 23:59:59, and min is 1 January at 00:00:00 of the chosen
			// year.
			long max = DateFormat.formatDateToLong(nian.getText()+"1"+2+""+count+""+"235959");
			long min = DateFormat.formatDateToLong(nian.getText()+""+"0101000000");
			
			// Clamping to startTime and endTime keeps values outside the stored span off the list;
			// when the list comes back empty no popup opens.
			if(min<startTime)min=startTime;
			if(max>endTime)max=endTime;
			times = DateUtils.getMonths(min,max);
			if(times.size()!=0)showPopWindow(yue);
		}else if(v == ri){
			int count=DateUtils.getDaysByYearMonth(nian.getText()+"", yue.getText()+"");
			long max = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+count+""+"235959");
			long min = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+"01"+"000000");
			
			if(min<startTime)min=startTime;
			if(max>endTime)max=endTime;
			times = DateUtils.getDays(min, max);
			if(times.size()!=0)showPopWindow(ri);
		}else if(v == shi){
			// The whole chosen day, from 00:00:00 to 23:59:59, before the same clamping.
			long max = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+ri.getText()+""+"235959");
			long min = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+ri.getText()+"000000");
			
			if(min<startTime)min=startTime;
			if(max>endTime)max=endTime;
			times = DateUtils.getHours(min,max);
			if(times.size()!=0)showPopWindow(shi);
		}else if(v == fen){
			// The chosen hour, from minute 00:00 to 59:59, so only the minutes of that hour are
			// offered.
			long max = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+ri.getText()+""+shi.getText()+"5959");
			long min = DateFormat.formatDateToLong(nian.getText()+""+yue.getText()+""+ri.getText()+""+shi.getText()+"0000");
			
			if(min<startTime)min=startTime;
			if(max>endTime)max=endTime;
			times = DateUtils.getMunits(min,max);
			if(times.size()!=0)showPopWindow(fen);
		}else if(bt_queding == v){
			// When no record comes back for the built timestamp, the reference time and pressure
			// stay as they were and the screen still closes.
			DatabaseHelper helper = DatabaseHelper.newDatabaseHelper(TimeSelectActivity.this);
			Pressure p = helper.selectPressure(getTime());
			if(p!=null){
				shared.setCZPressure(p.getValue());
				shared.setCZTime(p.getTime());
			}
			finish();
		}else if(bt_quxiao == v){
			finish();
		}
	}
}
