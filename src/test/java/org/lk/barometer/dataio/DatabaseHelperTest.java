/*
 * Tests the storage of readings, which go first to a cache file and move into a database table
 * once the file passes 1024 bytes. Table rows carry file type 0 and cache lines type 1.
 * selectPressures lists cache lines before table rows, newest first, less the shared offset, while
 * selectPressure and deletePressureById search both stores. Insertion repeats the previous reading
 * when a value is zero or jumps by more than half a hectopascal.
 */
package org.lk.barometer.dataio;

import com.alberen.fishing.AppTest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.lk.barometer.entity.Pressure;

import static org.junit.Assert.*;

public class DatabaseHelperTest extends AppTest {

	/**
	 * The cache file's name in the app's private files directory.
	 */
	private File cache() {
		return app.getFileStreamPath("cache_barometer");
	}

	/** Records readings of 1010 hPa a minute apart until the cache has moved into the table. */
	private int fillTable() {
		int count = 0;
		long before;
		// Keeps the cache length from before each reading. The loop stops on the reading that made
		// the cache vanish, so the last length seen was at most 1024 bytes.
		do {
			before = cache().length();
			record(T0 + count++ * 60000L, 1010f);
		} while (cache().exists());
		assertTrue(before <= 1024);
		return count;
	}

	@Test
	public void theCacheMovesIntoTheTablePast1024Bytes() {
		int count = fillTable();
		assertTrue(count > 1);
		List<Pressure> table = helper.selectPressures(0);
		// Every recorded reading, including the one that triggered the move, lands in the table.
		assertEquals(count, table.size());
		for (Pressure pressure : table)
			assertEquals(0, pressure.getFileType());
		assertEquals(T0 + (count - 1) * 60000L, table.get(0).getTime());
		assertEquals(T0, table.get(count - 1).getTime());
	}

	@Test
	public void selectPressuresTakesTheNewestTableRowsAndPutsTheCacheInFrontAllLessTheOffset() {
		int count = fillTable();
		// Two more readings start a new cache after the move.
		record(T0 + count * 60000L, 1010.1f, 1010.2f);
		shared.setSubsPressure(0.5f);
		// With limit 3 and offset 0.5, the two cache lines come first, 1010.2 becoming 1009.7.
		// Then come the three newest table rows, each at 1010 less 0.5.
		List<Pressure> list = helper.selectPressures(3);
		assertEquals(5, list.size());
		assertEquals(1009.7f, list.get(0).getValue(), 0.001);
		assertEquals(1, list.get(0).getFileType());
		assertEquals(1, list.get(1).getFileType());
		assertEquals(T0 + (count - 1) * 60000L, list.get(2).getTime());
		assertEquals(0, list.get(2).getFileType());
		assertEquals(1009.5f, list.get(2).getValue(), 0.001);
		assertEquals(T0 + (count - 3) * 60000L, list.get(4).getTime());
	}

	@Test
	public void selectPressureFindsTheFirstReadingAfterATimeInTheTableThenTheCache() {
		int count = fillTable();
		record(T0 + count * 60000L, 1010.1f, 1010.2f);
		shared.setSubsPressure(0.5f);

		// T0 plus 90 s falls between the second and third table readings, so the one at two
		// minutes is returned, with the offset applied.
		Pressure fromTable = helper.selectPressure(T0 + 90000);
		assertEquals(T0 + 120000, fromTable.getTime());
		assertEquals(1009.5f, fromTable.getValue(), 0.001);
		// No table row is later than the last table time, so the search goes on to the cache's
		// first line, 1010.1 less 0.5.
		Pressure fromCache = helper.selectPressure(T0 + (count - 1) * 60000L);
		assertEquals(T0 + count * 60000L, fromCache.getTime());
		assertEquals(1009.6f, fromCache.getValue(), 0.001);
		// The second cache line sits exactly at this time and nothing is later, so the
		// strictly-later search yields null.
		assertNull(helper.selectPressure(T0 + (count + 1) * 60000L));
	}

	@Test
	public void deletePressureByIdRemovesATableRowOrACacheLine() {
		int count = fillTable();
		record(T0 + count * 60000L, 1010.1f, 1010.2f);
		// An hour later: the same minute of the hour as the first cache line.
		record(T0 + count * 60000L + 3600000L, 1010.3f);
		// The listing is the three cache lines, newest first, then the table, so index 0 is the
		// hour-later line and index 6 is a table row.
		List<Pressure> list = helper.selectPressures(0);
		// Deleting the hour-later line must leave the first cache line, which shares its minute,
		// as left's second entry shows.
		helper.deletePressureById(list.get(0));
		helper.deletePressureById(list.get(6));
		List<Pressure> left = helper.selectPressures(0);
		assertEquals(list.size() - 2, left.size());
		assertEquals(list.get(1).getTime(), left.get(0).getTime());
		assertEquals(list.get(2).getTime(), left.get(1).getTime());
		assertEquals(1, left.get(0).getFileType());
		for (Pressure pressure : left)
			assertNotEquals(list.get(6).getTime(), pressure.getTime());
	}

	@Test
	public void aReadingOfZeroOrAJumpOverHalfAHectopascalRepeatsTheLastOne() {
		// 1011 is more than 0.5 above 1010, so the second-newest row holds 1010 with altitude 20
		// rather than its own 30. 1010.4 is within 0.5 and is kept as is.
		helper.insert(new Pressure(T0, 1010f, 10f));
		helper.insert(new Pressure(T0 + 60000, 0f, 20f));
		helper.insert(new Pressure(T0 + 120000, 1011f, 30f));
		helper.insert(new Pressure(T0 + 180000, 1010.4f, 40f));
		List<Pressure> list = helper.selectPressures(0);
		assertEquals(1010.4f, list.get(0).getValue(), 0.001);
		assertEquals(40f, list.get(0).getAltitude(), 0);
		assertEquals(1010f, list.get(1).getValue(), 0);
		assertEquals(20f, list.get(1).getAltitude(), 0);
		assertEquals(1010f, list.get(2).getValue(), 0);
	}
}
