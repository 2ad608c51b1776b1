/*
 * Models one calendar event with start and end dates, location, categories, an all-day flag and
 * the feed URL of its source calendar. Items are built in three ways: create reads an event object
 * with a "when" list, parseEvent reads an item-feed event with timestamps in seconds, and readJson
 * reads the cached form that toJson writes. The linked CalendarDefinition supplies the icon, the
 * calendar name and the request email, so toMap, getImage and decorateField need it set.
 * onFieldsReady appends an add-to-calendar field and, for all-day events, strips the time fields.
 */
package com.sydarix.appitise.models.news.cal;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.utils.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFeedItem extends NewsFeedItem {
	private Date startDate;
	private Date endDate;
	private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
	private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static DateFormat longDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	/**
	 * Ties the item to its source calendar feed; CalendarFeed.replaceItems removes items by
	 * matching this value.
	 */
	private String feedUrl;
	private static final long serialVersionUID = 2117948403586856841L;
	/**
	 * Transient, so Java serialization leaves it out; toJson does not write it either.
	 */
	private transient CalendarDefinition calendar;
	private String location;
	private List categories;
	private boolean allDay;
	/**
	 * Returns null when the event has no "when" entry or either date fails to parse. Categories
	 * start with the calendar's name.
	 */
	public static CalendarFeedItem create(JSONObject event, CalendarDefinition definition) {
		CalendarFeedItem item = new CalendarFeedItem();
		item.calendar = definition;
		item.feedUrl = definition.getFeedUrl();
		item.categories = new ArrayList();
		item.categories.add(definition.getName());
		JSONArray categories = event.optJSONArray("categories");
		if(categories != null) {
			for(int i = 0; i < categories.length(); i++) {
				if(categories.optString(i) != null)
					item.categories.add(categories.optString(i));
			}
		}
		item.setTitle(event.optString("title"));
		item.setDescription(event.optString("details"));
		item.setLink(event.optString("selfLink"));
		// Only the first "when" entry is used. An event without one is left out, as one with
		// unreadable dates is.
		JSONArray whens = event.optJSONArray("when");
		JSONObject when = whens != null ? whens.optJSONObject(0) : null;
		if(when == null) {
			return null;
		}
		String startDate = when.optString("start");
		String endDate = when.optString("end");
		try {
			DateTime start = DateTime.parse(startDate);
			DateTime end = DateTime.parse(endDate);
			if(!start.dateOnly && !end.dateOnly) {
				// tzShift is in minutes, so a shift of 60 adds 3,600,000 ms. The GMT calendars
				// below then read the shifted hour and minute.
				long startTime = start.value + start.tzShift.intValue() * 60 * 1000;
				long endTime = end.value + end.tzShift.intValue() * 60 * 1000;
				Calendar startCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				startCal.setTimeInMillis(startTime);
				Calendar endCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				endCal.setTimeInMillis(endTime);
				// events starting and ending at midnight are treated as plain dates
				if(startCal.get(Calendar.HOUR_OF_DAY) == 0 && startCal.get(Calendar.MINUTE) == 0 && endCal.get(Calendar.HOUR_OF_DAY) == 0 && endCal.get(Calendar.MINUTE) == 0) {
					// isoDateFormat is static and shared by the calendars' threads, so it is used
					// by one at a time. The GMT setting stays in place for later callers.
					synchronized(isoDateFormat) {
						isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
						startDate = isoDateFormat.format(startCal.getTime());
						endDate = isoDateFormat.format(endCal.getTime());
					}
					// Both ends are re-parsed from yyyy-MM-dd strings, which carry no time of day.
					start = DateTime.parse(startDate);
					end = DateTime.parse(endDate);
				}
			}
			long startTime = start.value;
			long endTime = end.value;
			item.startDate = new Date(startTime);
			item.endDate = new Date(endTime);
		} catch(NumberFormatException ex) {
			Log.e("calendar item", "error parsing dates: " + startDate + " or " + endDate);
			return null;
		}
		// Appending the start millis keeps URIs distinct for events that share a link: link "L"
		// starting at 1000 ms gives "L-1000".
		item.setUri(item.getLink() + "-" + item.startDate.getTime());
		item.setPubDate(item.startDate);
		item.location = event.optString("location");
		item.setIncludeRequestInfo(true);
		return item;
	}
	// shifts a UTC timestamp back by the local raw offset, plus ten seconds
	private static Date adjustForTimeZone(Date date) {
		long time = date.getTime();
		int offset = TimeZone.getDefault().getRawOffset();
		// With a raw offset of UTC+2, a midnight UTC stamp becomes 22:00:10 UTC the day before,
		// which is 00:00:10 local time. Daylight saving is not included in the raw offset.
		long offsetTime = time - offset + 10 * 1000;
		return new Date(offsetTime);
	}
	private void removeTimeFields(List fields) {
		// Iterates over a copy so that fields can be removed from the original list during the
		// loop. Labels match "time" in any case, and type 12 fields with a GenericForm subform are
		// searched recursively.
		List mutable = new ArrayList(fields);
		for(Object fieldObj : mutable) {
			FormField field = (FormField) fieldObj;
			if(field.getLabel() != null && field.getLabel().toLowerCase().equals("time")) {
				fields.remove(field);
			} else if(field.getType() == 12) {
				AboutPage subform = field.getSubform();
				if(subform instanceof GenericForm) {
					removeTimeFields(((GenericForm)subform).getFields());
				}
			}
		}
	}
	public CalendarDefinition getCalendar() {
		return this.calendar;
	}
	@Override
	public void setImage(Drawable image) {
		super.setImage(image);
	}
	@Override
	protected void decorateField(FormField field) {
		// Needs calendar to be set; items read from cache have none until setCalendar is called.
		field.setIcon(calendar.getIcon());
		field.setHint(null);
	}
	@Override
	protected void onFieldsReady(List fields) {
		FormField addField = new FormField();
		addField.setTag(this);
		addField.setLabel("Add to My Calendar");
		addField.setParamName("add_event");
		addField.setDefaultValue("stuff");
		addField.setType(25);
		FormField spacerField = new FormField();
		spacerField.setType(4);
		// The spacer goes before the add field, and both go at the end. Neither is labelled
		// "time", so the all-day pass below keeps them.
		fields.add(spacerField);
		fields.add(addField);
		if(allDay) removeTimeFields(fields);
	}
	@Override
	public void readJson(JSONObject item) {
		super.readJson(item);
		// The keys match toJson, including the lowercase feedurl. allDay and categories are not
		// stored, so a cached item reads as a timed event with null categories.
		startDate = new Date(item.optLong("startDate"));
		endDate = new Date(item.optLong("endDate"));
		location = item.optString("location");
		feedUrl = item.optString("feedurl");
	}
	public Date getStartDate() {
		return startDate;
	}
	public void parseEvent(JSONObject item) {
		super.readJson(item);
		double start = item.optDouble("startDateTimeStamp");
		double end = item.optDouble("endDateTimeStamp");
		// Timestamps are seconds held as doubles, so 1.5 gives 1500 ms; a missing value is NaN
		// from optDouble and casts to 0.
		startDate = new Date((long) (start * 1000));
		endDate = new Date((long) (end * 1000));
		if(calendar != null)
			this.feedUrl = calendar.getFeedUrl();
		this.allDay = item.optInt("allDay") == 1;
		if(allDay) {
			startDate = adjustForTimeZone(startDate);
			endDate = adjustForTimeZone(endDate);
		}
		this.setUri(item.optString("eventUrl"));
		this.location = item.optString("location");
		this.setIncludeRequestInfo(true);
		this.setPubDate(startDate);
		this.categories = new ArrayList();
		String allCats = item.optString("categories");
		if(allCats != null) {
			// Splits on commas and trims each part, so "a, b" gives a and b; an empty string
			// yields one empty category.
			String[] listSplit = allCats.split(",");
			for(String name : listSplit) {
				categories.add(name.trim());
			}
		}
	}
	public void setCalendar(CalendarDefinition calendar) {
		if(calendar != null) {
			this.feedUrl = calendar.getFeedUrl();
			// Each call appends the calendar name again. A null calendar clears the link but keeps
			// feedUrl and categories.
			if(categories == null) categories = new ArrayList();
			categories.add(calendar.getName());
		}
		this.calendar = calendar;
	}
	public Date getEndDate() {
		return endDate;
	}
	public String getLocation() {
		return location;
	}
	public String getFeedUrl() {
		return feedUrl;
	}
	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("longDate", dateFormat.format(startDate));
		// All-day events get blank times and a medium date in place of the display date format.
		if(allDay) {
			map.put("startTime", "");
			map.put("endTime", "");
			map.put("fullStartDate", longDateFormat.format(startDate));
		} else {
			map.put("startTime", timeFormat.format(startDate));
			map.put("endTime", timeFormat.format(endDate));
			map.put("fullStartDate", NewsFeedItem.displayDateFormat.format(startDate));
		}
		// Needs the calendar and its raw JSON to be set; requestInfoEmail is added only when the
		// raw JSON has that key.
		if(calendar.getName() != null) {
			map.put("calendar", calendar.getName());
		} else {
			map.put("calendar", "");
		}
		if(calendar.getRawJson().has("requestInfoEmail")) {
			map.put("requestInfoEmail", calendar.getRawJson().optString("requestInfoEmail"));
		}
		return map;
	}
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject object = super.toJson();
		object.put("startDate", startDate.getTime());
		object.put("endDate", endDate.getTime());
		object.put("location", location);
		object.put("feedurl", feedUrl);
		return object;
	}
	@Override
	public Drawable getImage() {
		return calendar.getIcon();
	}
	public List getCategories() {
		return categories;
	}
	public boolean isAllDay() {
		return allDay;
	}
}
