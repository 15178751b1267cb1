/*
 * Checks the shared settings. Interval and display-span list positions map to minute and hour
 * values, and positions past the list fall back to the defaults. The reference pressure and time
 * read back the first reading until they are set themselves.
 */
package org.lk.barometer.dataio;

import com.alberen.fishing.AppTest;

import org.junit.Test;

import static org.junit.Assert.*;

public class SharedUtilTest extends AppTest {

	@Test
	public void listPositionsMapToMinutesAndHoursWithDefaultsForTheRest() {
		assertEquals(1, shared.getJiange());
		assertEquals(12, shared.getXianshi());
		// Position 5 is one past the list and reads back as the default of 1 minute, yet the
		// stored position stays 5.
		int[] minutes = { 1, 5, 10, 30, 60, 1 };
		for (int position = 0; position < minutes.length; position++) {
			shared.setJiange(position);
			assertEquals(minutes[position], shared.getJiange());
			assertEquals(position, shared.getJiangePosition());
		}
		// Likewise, position 4 falls back to the default of 12 hours while keeping position 4.
		int[] hours = { 12, 24, 48, 76, 12 };
		for (int position = 0; position < hours.length; position++) {
			shared.setXianshi(position);
			assertEquals(hours[position], shared.getXianshi());
			assertEquals(position, shared.getXinashiPosition());
		}
	}

	@Test
	public void theReferenceFallsBackToTheFirstReadingUntilItIsSet() {
		shared.setFirstPressure(1010f);
		shared.setFirstTime(T0);
		assertEquals(1010f, shared.getCZPressure(), 0);
		assertEquals(T0, shared.getCZTime());
		shared.setCZPressure(1012f);
		shared.setCZTime(T0 + 60000);
		assertEquals(1012f, shared.getCZPressure(), 0);
		assertEquals(T0 + 60000, shared.getCZTime());
	}
}
