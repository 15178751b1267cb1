/*
 * Drives the table screen through Robolectric by recording readings, building the activity, and
 * then checking, sliding and clicking its list with synthetic touches. Sliding a row scrolls it
 * open by the width of its delete holder. Clicking the holder removes the reading from both the
 * adapter and the stored pressures. Only one row stays open at a time.
 */
package com.alberen.fishing.barometer.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alberen.fishing.AppTest;
import com.alberen.fishing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class TableActivityTest extends AppTest {

	/** Slides the row at the given height of the list from right to left. */
	private static void slide(ListView list, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 50, y, 0));
	}

	@Test
	public void aRowSlidOpenDeletesItsReading() {
		record(T0, 1010f, 1010.1f, 1010.2f);
		TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// The newest reading comes first, so row 0 shows 1010.2 with two decimals.
		assertEquals("1010.20hPa", text(row, R.id.text_pressure_item));
		assertEquals("10m", text(row, R.id.text_altitude_item));

		// y 75 lies inside the first row, while 225 in the next test lands on the second.
		slide(list, 75);
		View holder = row.findViewById(R.id.holder);
		assertEquals(holder.getWidth(), row.getScrollX());
		holder.performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, helper.selectPressures(0).size());
		// Once the newest reading is deleted, the stored list starts at 1010.1, which shows the
		// clicked row's reading was the one removed.
		assertEquals(1010.1f, helper.selectPressures(0).get(0).getValue(), 0);

		activity.findViewById(R.id.table_return).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slidingASecondRowClosesTheFirst() {
		record(T0, 1010f, 1010.1f, 1010.2f);
		ListView list = (ListView) Robolectric.buildActivity(TableActivity.class).setup().get().findViewById(R.id.list);
		slide(list, 75);
		assertTrue(list.getChildAt(0).getScrollX() > 0);
		slide(list, 225);
		assertEquals(0, list.getChildAt(0).getScrollX());
		assertTrue(list.getChildAt(1).getScrollX() > 0);
	}
}
