/*
 * Tests the reference-time screen: readings are stored, the year and hour fields are read, the
 * minute is picked from a popup list, and confirming or cancelling is checked against the stored
 * reference time and pressure.
 */
package com.alberen.fishing;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.alberen.fishing.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TimeSelectActivityTest extends AppTest {

	private TimeSelectActivity open() {
		return Robolectric.buildActivity(TimeSelectActivity.class).setup().get();
	}

	@Test
	public void aMinutePickedFromItsListSetsTheReferenceToTheNextReading() {
		// This is a minute-aligned time 20 minutes ago, and if its minute is 59 it moves one
		// minute back, so the first two readings fall in the same hour and the minute list holds
		// both.
		long first = (System.currentTimeMillis() / 60000 - 20) * 60000;
		if (DateUtils.mm.format(first).equals("59"))
			first -= 60000;
		record(first, 1010f, 1010.1f, 1010.2f, 1010.3f);
		shared.setFirstPressure(1010f);
		shared.setFirstTime(first);
		TimeSelectActivity activity = open();
		assertEquals(DateUtils.yyyy.format(first), text(activity.getWindow().getDecorView(), R.id.edit_nian));
		assertEquals(DateUtils.HH.format(first), text(activity.getWindow().getDecorView(), R.id.edit_shi));

		activity.findViewById(R.id.edit_fen).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list_time);
		assertEquals(DateUtils.mm.format(first), list.getAdapter().getItem(0));
		String next = DateUtils.mm.format(first + 60000);
		assertEquals(next, list.getAdapter().getItem(1));
		// Picks the second minute, first + 60000, which also closes the popup.
		list.performItemClick(null, 1, 1);
		assertEquals(next, text(activity.getWindow().getDecorView(), R.id.edit_fen));
		assertFalse(popup.isShowing());

		activity.findViewById(R.id.bt_queding).performClick();
		assertTrue(activity.isFinishing());
		// Confirming takes the reading after the picked minute: first + 120000, with 1010.2 hPa.
		assertEquals(first + 120000, shared.getCZTime());
		assertEquals(1010.2f, shared.getCZPressure(), 0);
	}

	@Test
	public void cancelOrNoLaterReadingLeavesTheReference() {
		record(T0 + 60000, 1010f);
		shared.setCZPressure(1000f);
		shared.setCZTime(T0);
		TimeSelectActivity activity = open();
		activity.findViewById(R.id.bt_quxiao).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(T0, shared.getCZTime());

		shared.setCZTime(T0 + 120000);
		activity = open();
		// The only reading, at T0 + 60000, is earlier than the reference time, so confirming
		// leaves both time and pressure as set.
		activity.findViewById(R.id.bt_queding).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(T0 + 120000, shared.getCZTime());
		assertEquals(1000f, shared.getCZPressure(), 0);
	}
}
