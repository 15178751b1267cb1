package com.alberen.fishing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Converts between millisecond times and date strings in the default time zone.
 */
public class DateFormat {

	/**
	 * Parses a yyyyMMddHHmmss string, e.g. "20240102030405"; an unparsable string gives 0.
	 */
	public static long formatDateToLong(String date) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String formatDateToString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(time);
	}
}
