/*
 * Shows stored pressure history in a swipe list and closes when the return image is tapped. On
 * creation it asks DatabaseHelper for a number of records set by the stored xianshi value, passes
 * them through DataHandle.setData and hands the result to HistoryListViewAdapter.
 */
package com.alberen.fishing.barometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alberen.fishing.BaseActivity;
import com.alberen.fishing.R;
import com.alberen.fishing.barometer.view.CustomSwipeListView;
import com.alberen.fishing.barometer.view.HistoryListViewAdapter;

import java.util.List;

import org.lk.barometer.dataio.DataHandle;
import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;

/**
 * 数据页面
 * 
 */
public class TableActivity extends BaseActivity implements View.OnClickListener {
	private DatabaseHelper helper;
	private CustomSwipeListView listView;
	private List<Pressure> pressures;
	private ImageView table_return;
	private SharedUtil sharedUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		table_return = (ImageView)generateFindViewById(R.id.table_return);
		helper = DatabaseHelper.newDatabaseHelper(this);
		sharedUtil = SharedUtil.newShared(this);
		// The stored value times 60 records, e.g. 2 gives 120; the list is loaded once and not
		// refreshed while the screen stays open.
		int showCount = sharedUtil.getXianshi()*60;
		pressures = new DataHandle().setData(this, helper.selectPressures(showCount));
		listView = (CustomSwipeListView)generateFindViewById(R.id.list);
		listView.setAdapter(new HistoryListViewAdapter(this, pressures));
		
		table_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==table_return){
			finish();
		}
	}

}
