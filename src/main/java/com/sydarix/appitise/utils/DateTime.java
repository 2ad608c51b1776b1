/*
 * Parses and formats RFC 3339 text. parse matches the pattern, builds the wall time in a GMT
 * calendar and subtracts the offset to get UTC millis. format adds tzShift back and prints the
 * fields of that shifted time. The Date constructor takes the default zone's offset at that
 * instant.
 */
package com.sydarix.appitise.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An RFC 3339 date or date-time: value is UTC epoch millis, tzShift the offset in minutes east of
 * UTC (0 for date-only values, which are UTC midnight).
 */
public final class DateTime {
	/**
	 * Everything after the date is optional, so a bare date matches. Groups 9 to 11 hold the sign,
	 * hours and minutes of a numeric offset, and a Z or no offset leaves group 9 null.
	 */
	private static final Pattern RFC3339 = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:[Tt](\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?([Zz]|([+-])(\\d{2}):(\\d{2}))?)?");

	public final long value;
	public final boolean dateOnly;
	public final Integer tzShift;

	public DateTime(Date date) {
		this(false, date.getTime(), Integer.valueOf(TimeZone.getDefault().getOffset(date.getTime()) / 60000));
	}

	private DateTime(boolean dateOnly, long value, Integer tzShift) {
		this.dateOnly = dateOnly;
		this.value = value;
		this.tzShift = tzShift;
	}

	/**
	 * "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss[.SSS](Z|+hh:mm)" in the value's own offset.
	 */
	public String format() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Shifting by the offset and then reading fields in GMT yields the wall time in that
		// offset: 12:00Z with tzShift 120 prints 14:00:00.000+02:00.
		cal.setTimeInMillis(value + tzShift.intValue() * 60000L);
		String s = String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		if (dateOnly) {
			return s;
		}
		s += String.format(Locale.US, "T%02d:%02d:%02d.%03d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
		int shift = Math.abs(tzShift.intValue());
		return s + (tzShift.intValue() == 0 ? "Z" : String.format(Locale.US, "%s%02d:%02d", tzShift.intValue() > 0 ? "+" : "-", shift / 60, shift % 60));
	}

	/**
	 * Throws NumberFormatException for text that is not RFC 3339. A time without an offset is
	 * taken as UTC.
	 */
	public static DateTime parse(String text) {
		Matcher m = RFC3339.matcher(text.trim());
		if (!m.matches()) {
			throw new NumberFormatException("invalid date/time: " + text);
		}
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		if (m.group(4) == null) {
			return new DateTime(true, cal.getTimeInMillis(), Integer.valueOf(0));
		}
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
		cal.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
		cal.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
		if (m.group(7) != null) {
			// The fraction is padded or cut to three digits: ".5" gives 500 ms, and ".123456"
			// gives 123 ms.
			cal.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
		}
		int shift = 0;
		if (m.group(9) != null) {
			shift = Integer.parseInt(m.group(10)) * 60 + Integer.parseInt(m.group(11));
			if (m.group(9).equals("-")) {
				shift = -shift;
			}
		}
		// Wall time minus the offset gives UTC: 10:00+02:00 becomes 08:00Z, stored with tzShift
		// 120.
		return new DateTime(false, cal.getTimeInMillis() - shift * 60000L, Integer.valueOf(shift));
	}
}
