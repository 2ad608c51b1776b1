/*
 * Holds a date field parsed from form JSON. fromJson fills the shared FormField state through
 * parseInto, then adds this class's own formatter, earliest-date rule and optional display format.
 * getMinimumDate turns the earliest date into a Date, addRange collects labelled DateRange spans,
 * and setTimeZone pushes one zone into every formatter so that parsing and display agree.
 */
package com.sydarix.appitise.models.about;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerFormField extends FormField {

	private SimpleDateFormat dateFormat;
	private TimeZone timeZone;	
	private String earliestDate;
	private int pickerMode = 1;
	private List dateRanges;

	/**
	 * The instance is created first so parseInto fills the base fields; parseInto returns that
	 * same instance, which is why the cast holds.
	 */
	public static DatePickerFormField fromJson(JSONObject json) throws JSONException {
		DatePickerFormField f = (DatePickerFormField) parseInto(json, new DatePickerFormField());
		
		f.dateFormat = new SimpleDateFormat(json.optString("dateFormat"));		
		f.longLabel = json.optString("longLabel");
		f.earliestDate = json.optString("earliestDate");
		if (json.has("displayDateFormat")) {
			f.displayDateFormat = new SimpleDateFormat(json.optString("displayDateFormat"));
		}
		f.dateRanges = new ArrayList();
		return f;
	}
	
	private String longLabel;
	private SimpleDateFormat displayDateFormat;
	
	/**
	 * Returns null when the text does not match the pattern, so getMinimumDate can return null.
	 */
	private Date parseDate(String dateText) {
		Date d = null;
		try {
			d = dateFormat.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return d;
	}
	
	public final Date getMinimumDate() {
		Date startDate = null;
		// earliestDate must not be null here; fromJson sets it through optString, which gives ""
		// for a missing key. "now" means the current time at each call.
		if (earliestDate.equals("now")) {
			startDate = new Date();	
		} else {
			startDate = parseDate(earliestDate);
		}
		return startDate;
	}
	
	public final void addRange(String title, Date startDate, Date endDate) {
		dateRanges.add(new DateRange(startDate, endDate, title));
	}
	
	/**
	 * Applies the zone to all three formatters; the display formatter exists only if the JSON had
	 * "displayDateFormat".
	 */
	public final void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		this.dateFormat.setTimeZone(timeZone);
		// parseInto builds this formatter from the same "dateFormat" key, so it is a separate
		// formatter with the same pattern that also needs the zone.
		getDateFormatter().setTimeZone(timeZone);
		if (displayDateFormat != null) {
			displayDateFormat.setTimeZone(timeZone);
		}
	}

	public final SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public final SimpleDateFormat getDisplayDateFormat() {
		return displayDateFormat;
	}

	public final void setEarliestDate(String earliestDate) {
		this.earliestDate = earliestDate;
	}

	public final void enableExtendedMode() {
		pickerMode = 5;
	}

	public final List getDateRanges() {
		return dateRanges;
	}

	public final String getEarliestDate() {
		return earliestDate;
	}

	public final TimeZone getTimeZone() {
		return timeZone;
	}

}
