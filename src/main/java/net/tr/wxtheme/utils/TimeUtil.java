/*
 * Converts between epoch values and short date strings with SimpleDateFormat in the default time
 * zone. Parse failures are printed and give an empty string or 0.
 */
package net.tr.wxtheme.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getDateTimeByMillisecond(long lTime) {
		// lTime is multiplied by 1000, so it is taken as seconds: 90 becomes 90000 ms before
		// formatting as MM-dd.
		Date date = new Date(lTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(date);
	}

	public static String getLMTimeFormat(long lmd) {
		String result = null;

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
			// Here lmd is already in milliseconds.
			Date date = new Date(lmd);
			result = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getSimpleDate(String dateTime) {
		String result = "";
		SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMMdd");

		try {
			Date date = sdfSource.parse(dateTime);
			SimpleDateFormat sdfDestination = new SimpleDateFormat("MM-dd");
			result = sdfDestination.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static long getSimpleTimeStamp(String dateTime) {
		long result = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		try {
			Date date = sdf.parse(dateTime);
			// Dividing by 1000 gives seconds at local midnight of the parsed day, the same unit
			// getDateTimeByMillisecond takes.
			result = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
}
