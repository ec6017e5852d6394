/*
 * Turns timestamps with a numeric zone offset into epoch milliseconds, using one formatter that
 * this class holds and hands out through getFormat.
 */
package com.talbeza.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private DateUtils() {}
	
	private static final SimpleDateFormat format = new SimpleDateFormatSafe("yyyy-MM-dd'T'HH:mm:ssZ");

	public static long parseTime(String dateStr) {
		// Returns 0 for null or unparseable input, so a result of 0 also signals failure.
		long time = 0;
		if (dateStr != null) {
			Date date = null;
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if (date != null) {
				time = date.getTime();
			}
		}
		
		return time;
	}
	
	public static SimpleDateFormat getFormat() {
		return format;
	}
	
}
