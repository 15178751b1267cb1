/*
 * Checks both altitude formulas: zero at 1013.25 hPa, 999 and 939 m at 900 hPa, and getPressure
 * inverting getHeight2 to within 0.1 hPa.
 */
package org.lk.barometer.utils;

import org.junit.Test;

import static org.junit.Assert.*;

public class ContanstTest {

	@Test
	public void altitudeFormulasGiveZeroAtSeaLevelAndRiseAsPressureFalls() {
		assertEquals(0, Contanst.getHeight(1013.25f));
		assertEquals(0, Contanst.getHeight2(1013.25f));
		assertEquals(999, Contanst.getHeight(900f));
		assertEquals(939, Contanst.getHeight2(900f));
		assertEquals(900f, Contanst.getPressure(Contanst.getHeight2(900f)), 0.1);
	}
}
