/*
 * Backs a list of pressure records with rows that can be swiped open to show a delete control.
 * Each row is a SwipeItemView that wraps an inflated item layout. A ViewHolder is stored as the
 * row's tag, so recycled rows skip the view lookups. A slide listener on every row keeps at most
 * one row open by shrinking the one opened before it. Deleting a row removes the record through
 * DatabaseHelper, drops it from the shared list and refreshes the adapter.
 */
package com.alberen.fishing.barometer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alberen.fishing.R;

import java.util.List;

import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.entity.Pressure;

public class HistoryListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Pressure> pressures;
	private LayoutInflater mInflater;
	/**
	 * The row last reported as slid open, shared by every row's listener; it is shrunk when a
	 * different row slides.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	public HistoryListViewAdapter(Context context, List<Pressure> pressures) {
		mInflater = LayoutInflater.from(context);
		this.pressures = pressures;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pressures.size();
	}

	@Override
	public Object getItem(int position) {
		return pressures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift down after a row above them is deleted.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		SwipeItemView slideView = (SwipeItemView) view;
		if (slideView == null) {
			view = mInflater.inflate(R.layout.data_list_item, null);
			// Every row is given full width and a fixed height of 150 pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 150);
			view.setLayoutParams(lp);
			slideView = new SwipeItemView(context);
			slideView.setContentView(view);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}

					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		Pressure markerItem = pressures.get(position);
		// Closes the list's focused row, if there is one, each time any row is bound.
		if (CustomSwipeListView.mFocusedItemView != null)
			CustomSwipeListView.mFocusedItemView.shrink();
		if (markerItem != null) {
			holder.text_time.setText(Pressure.sdf3.format(markerItem.getTime()));
			holder.text_pressure.setText(Pressure.df.format(markerItem
					.getValue()) + "hPa");
			// The cast truncates toward zero, so an altitude of 85.9 shows as "85m".
			holder.text_altitude.setText((int) (markerItem.getAltitude()) + "m");
		}
		// The listener is set again on every bind, so it uses this call's position. It removes the
		// stored record first, then the list entry, and then redraws the list.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper.newDatabaseHelper(context).deletePressureById(
						pressures.get(position));
				pressures.remove(position);
				notifyDataSetChanged();
			}
		});
		return slideView;
	}

	private static class ViewHolder {
		public TextView text_time;
		public TextView text_pressure;
		public TextView text_altitude;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			this.text_time = (TextView) view.findViewById(R.id.text_time_item);
			this.text_pressure = (TextView) view
					.findViewById(R.id.text_pressure_item);
			this.text_altitude = (TextView) view
					.findViewById(R.id.text_altitude_item);
			this.deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

}
