/*
 * Builds lists of zero-padded labels for one calendar field (year, month, day, hour or minute),
 * running from a start timestamp to an end timestamp. Each field is read with a shared static
 * SimpleDateFormat in the default time zone. Only that one field is compared, so the month, day,
 * hour and minute lists wrap around once when the end value is smaller than the start. Equal
 * values give an empty list. Two helpers give the number of days in a month, and getDays uses one
 * of them for its wrap.
 */
package com.alberen.fishing.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateUtils {
	public static SimpleDateFormat MM = new SimpleDateFormat("MM");
	public static SimpleDateFormat dd = new SimpleDateFormat("dd");
	public static SimpleDateFormat HH = new SimpleDateFormat("HH");
	public static SimpleDateFormat mm = new SimpleDateFormat("mm");
	public static SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");


	public static List<String> getYears(long startTime, long endTime) {
		List<String> times = new ArrayList<String>();
		int start = Integer.parseInt(yyyy.format(startTime));
		int end = Integer.parseInt(yyyy.format(endTime));
		// Years never wrap: an end year equal to or before the start year gives an empty list.
		if (start < end) {
			for (int i = start; i <= end; i++) {
				times.add(i + "");
			}
		}
		return times;
	}

	public static List<String> getMonths(long startTime, long endTime) {
		List<String> times = new ArrayList<String>();
		int start = Integer.parseInt(MM.format(startTime));
		int end = Integer.parseInt(MM.format(endTime));
		if (start < end) {
			for (int i = start; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		} else if (end < start) {
			for (int i = start; i <= 12; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
			for (int i = 1; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}

		}
		return times;
	}

	public static List<String> getDays(long startTime, long endTime) {
		List<String> times = new ArrayList<String>();
		int start = Integer.parseInt(dd.format(startTime));
		int end = Integer.parseInt(dd.format(endTime));
		if (start < end) {
			for (int i = start; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		} else if (end < start) {
			// The wrap length comes from the start time's month, so the 30th to the 2nd across a
			// 31-day month gives 30, 31, 01, 02.
			int count = getDaysByYearMonth(yyyy.format(startTime),
					MM.format(startTime));
			for (int i = start; i <= count; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
			for (int i = 1; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		}
		return times;
	}

	public static List<String> getHours(long startTime, long endTime) {
		List<String> times = new ArrayList<String>();
		int start = Integer.parseInt(HH.format(startTime));
		int end = Integer.parseInt(HH.format(endTime));
		if (start < end) {
			for (int i = start; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		} else if (end < start) {
			// For example, 22 to 01 gives 22, 23, 00, 01.
			for (int i = start; i <= 23; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
			for (int i = 0; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		}
		return times;
	}

	public static List<String> getMunits(long startTime, long endTime) {
		List<String> times = new ArrayList<String>();
		int start = Integer.parseInt(mm.format(startTime));
		int end = Integer.parseInt(mm.format(endTime));
		if (start < end) {
			for (int i = start; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		} else if (end < start) {
			for (int i = start; i <= 59; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
			for (int i = 0; i <= end; i++) {
				times.add(i < 10 ? "0" + i : i + "");
			}
		}
		return times;
	}

	public static int getCurrentMonthDay() {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.DATE, 1);
		// Rolling back one day from day 1 wraps to the last day of the same month without changing
		// the month or year, so a leap-year February gives 29.
		a.roll(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}

	public static int getDaysByYearMonth(String year, String month) {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, Integer.parseInt(year));
		a.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		// Setting the day to 1 before any field is read keeps the target month from spilling into
		// the next one when today's day number is larger than that month's length. The month
		// argument is 1-based, hence the minus one.
		a.set(Calendar.DATE, 1);
		a.roll(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}
}
