/*
 * Feeds DataHandle series of readings one minute apart and checks what it keeps for the chart:
 * smoothed values, their minimum, maximum and average, the subset on the chosen interval, and the
 * fallback for an empty series. The shared interval and reference time are set before setData,
 * because setData applies them.
 */
package org.lk.barometer.dataio;

import com.alberen.fishing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lk.barometer.entity.Pressure;

import static org.junit.Assert.*;

public class DataHandleTest extends AppTest {
	private final DataHandle handle = new DataHandle();

	/**
	 * Each value becomes a Pressure at T0 plus i minutes, so list index and minute offset match.
	 */
	private static List<Pressure> series(float... values) {
		List<Pressure> list = new ArrayList<Pressure>();
		for (int i = 0; i < values.length; i++) {
			Pressure pressure = new Pressure();
			pressure.setTime(T0 + i * 60000L);
			pressure.setValue(values[i]);
			list.add(pressure);
		}
		return list;
	}

	@Test
	public void aStepOfMoreThanATwoTenthsIsSmoothedAway() {
		// The 1-hPa jump from 1010 to 1011 exceeds 0.2, so 1011 becomes 1010. Then 1011.1 keeps
		// its 0.1 step over 1011 and lands at 1010.1, and the average (1010+1010+1010.1)/3 is
		// 1010.03.
		handle.setData(app, series(1010f, 1011f, 1011.1f));
		assertEquals(Arrays.asList(1010f, 1010f, 1010.1f), handle.getDatas());
		assertEquals(1010f, handle.getMinPre(), 0);
		assertEquals(1010.1f, handle.getMaxPre(), 0);
		assertEquals(1010.03f, handle.getAvePre(), 0);
	}

	@Test
	public void onlyReadingsOnTheIntervalAreKeptAndTheReferenceTakesItsValue() {
		// Position 1 is the 5-minute interval, so of eight minute readings only those at minutes 0
		// and 5 are kept. The reference time at minute 5 takes that reading's 1009.9 as the
		// reference pressure.
		shared.setJiange(1);
		shared.setCZTime(T0 + 5 * 60000L);
		List<Pressure> kept = handle.setData(app, series(1010f, 1010.1f, 1010.2f, 1010.1f, 1010f, 1009.9f, 1009.8f, 1009.7f));
		assertEquals(2, kept.size());
		assertEquals(T0, kept.get(0).getTime());
		assertEquals(Arrays.asList(1010f, 1009.9f), handle.getDatas());
		assertEquals(1009.95f, handle.getAvePre(), 0);
		assertEquals(1009.9f, shared.getCZPressure(), 0);
	}

	@Test
	public void anEmptySeriesDrawsOnePointAtStandardPressure() {
		// With nothing recorded, the chart still gets one point at 1013.23 with an empty label.
		assertTrue(handle.setData(app, new ArrayList<Pressure>()).isEmpty());
		assertEquals(Arrays.asList(1013.23f), handle.getDatas());
		assertEquals(Arrays.asList(""), handle.getItems());
		assertEquals(1013.23f, handle.getMinPre(), 0);
		assertEquals(1013.23f, handle.getMaxPre(), 0);
		assertEquals(1013.23f, handle.getAvePre(), 0);
	}
}
