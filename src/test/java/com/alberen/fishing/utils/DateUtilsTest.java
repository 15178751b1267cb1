/*
 * Checks the date helpers on fixed timestamps. The list builders give each value of one field from
 * a start time to an end time, zero-padded and wrapping past the field's end. Month lengths follow
 * the calendar, including leap years, and DateFormat parses and prints the same time.
 */
package com.alberen.fishing.utils;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class DateUtilsTest {

	/**
	 * Appends zero seconds so a yyyyMMddHHmm string fits the fourteen-digit form that
	 * formatDateToLong reads.
	 */
	private static long at(String yyyyMMddHHmm) {
		return DateFormat.formatDateToLong(yyyyMMddHHmm + "00");
	}

	@Test
	public void listsRunUpwardAndWrapAtTheEndOfTheirField() {
		assertEquals(Arrays.asList("2023", "2024"), DateUtils.getYears(at("202312312300"), at("202401010100")));
		assertEquals(Arrays.asList("11", "12", "01", "02"), DateUtils.getMonths(at("202311150000"), at("202402150000")));
		assertEquals(Arrays.asList("30", "31", "01", "02"), DateUtils.getDays(at("202401300000"), at("202402020000")));
		assertEquals(Arrays.asList("22", "23", "00", "01"), DateUtils.getHours(at("202401012200"), at("202401020100")));
		assertEquals(Arrays.asList("58", "59", "00", "01"), DateUtils.getMunits(at("202401010058"), at("202401010101")));
		assertEquals(Arrays.asList("08", "09", "10"), DateUtils.getMunits(at("202401010008"), at("202401010010")));
		// Start and end on the same day give an empty list, not a one-element one.
		assertTrue(DateUtils.getDays(at("202401050000"), at("202401052300")).isEmpty());
	}

	@Test
	public void aMonthHasItsCalendarDays() {
		assertEquals(29, DateUtils.getDaysByYearMonth("2024", "02"));
		assertEquals(28, DateUtils.getDaysByYearMonth("2023", "02"));
		assertEquals(30, DateUtils.getDaysByYearMonth("2024", "04"));
		assertEquals(31, DateUtils.getDaysByYearMonth("2024", "12"));
	}

	@Test
	public void dateFormatReadsAndWritesTheSameTime() {
		long time = DateFormat.formatDateToLong("20240102030405");
		assertEquals("2024/01/02 03:04:05", DateFormat.formatDateToString(time, "yyyy/MM/dd HH:mm:ss"));
		// One minute later in the string is exactly 60000 ms later in the parsed value.
		assertEquals(time + 60000, DateFormat.formatDateToLong("20240102030505"));
	}
}
