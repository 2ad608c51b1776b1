/*
 * Groups news feed items into labelled date ranges, each with a start, an end and the items it has
 * accepted. Static builders produce the range lists: single days near today, and whole weeks
 * further out unless single-day groups are configured. Bounds sit at local midnight. addItem keeps
 * only items whose publication date falls inside the range, and ranges sort by start date.
 */
package com.sydarix.appitise.models.news;

import com.sydarix.appitise.models.AppManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeedDateRange implements Comparable {
	
	private List<NewsFeedItem> items;
	private Date start;
	private Date end;
	
	private String label;
	
	/**
	 * Shared by every label. The patterns give text such as "Mar 5" and "Tuesday, Mar 5".
	 */
	private static DateFormat dayFormat = new SimpleDateFormat("MMM d");
	private static DateFormat weekdayFormat = new SimpleDateFormat("EEEE, MMM d");
	
	public FeedDateRange(Date start, Date end, String label) {
		items = new ArrayList<NewsFeedItem>();
		this.start = start;
		this.end = end;
		this.label = label;
	}
	
	public static String formatWeekday(Date date) {
		return weekdayFormat.format(date);
	}
	
	/**
	 * The end moves to the midnight after end, so a range from Mar 1 to Mar 7 covers all of Mar 7.
	 */
	private static FeedDateRange createRange(Date start, Date end, String label) {
		Date startDay = shiftDayStart(start, Calendar.DATE, 0);
		Date endDay = shiftDayStart(end, Calendar.DATE, 1);
		return new FeedDateRange(startDay, endDay, label);		
	}

	/**
	 * Adds offset units of the given field, then truncates to local midnight. An offset of 0 only
	 * truncates, whichever field is passed.
	 */
	private static Date shiftDayStart(Date date, int precision, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (offset != 0) {
			cal.add(precision, offset);
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static List getPastRanges() {
		// 140 days back and 1 ahead, newest first. Because futureDays is above zero, the future
		// part still adds tomorrow and the days up to the next week start.
		return buildRanges(140, 1, true);
	}

	public static List getFutureRanges() {
		// 2 days back and 140 ahead, oldest first. The earliest date two days back stops the
		// backward loop, so only today and yesterday come before tomorrow.
		return buildRanges(2, 140, false);
	}

	/**
	 * Returns a list of one day range objects from two days ago to 140 days ahead.
	 */
	public static List getUpcomingDays() {
		int daysOffset = 2;
		int days = 140;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -daysOffset);
		Date rangeStart = calendar.getTime();
		calendar.add(Calendar.DATE, days + daysOffset);
		Date rangeEnd = calendar.getTime();

		calendar.setTime(rangeStart);
		List rangeList = new ArrayList();
		while (calendar.getTime().getTime() < rangeEnd.getTime()) {
			Date nextDate = calendar.getTime();
			// These labels use Date.toString rather than the weekday format.
			rangeList.add(createDayRange(nextDate, calendar.getTime().toString()));
			calendar.add(Calendar.DATE, 1);
		}
		return rangeList;
	}
	
	/**
	 * The future part starts at tomorrow and adds single days up to the next first day of the
	 * week, then week ranges until latestDate. The past part starts with today and yesterday, goes
	 * back by day to the week start, then adds days/7 week ranges. With single-day groups, both
	 * day loops run through the whole span and no past weeks are added.
	 */
	private static List buildRanges(int days, int futureDays, boolean past) {
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		
		calendar.add(Calendar.DATE, days * -1);
		Date earliestDate = calendar.getTime();
		calendar.add(Calendar.DATE, days + futureDays);
		Date latestDate = calendar.getTime();
		calendar.setTime(today);
		List rangeList = new ArrayList();
		// The first day of the week comes from the default locale's calendar.
		int startDay = calendar.getFirstDayOfWeek();
		boolean singleDayRanges = AppManager.getInstance().isSingleNewsGroups();

		if (futureDays > 0) {
			calendar.add(Calendar.DATE, 1);
			Date tomorrow = calendar.getTime();
			rangeList.add(createDayRange(tomorrow, formatDayLabel(tomorrow, "Tomorrow")));
			calendar.add(Calendar.DATE, 1);
			int nextDay = calendar.get(Calendar.DAY_OF_WEEK);
					
			while (nextDay != startDay || (singleDayRanges && calendar.getTime().getTime() < latestDate.getTime())) {
				Date nextDate = calendar.getTime();
				rangeList.add(createDayRange(nextDate, weekdayFormat.format(nextDate)));
				calendar.add(Calendar.DATE, 1);
				nextDay = calendar.get(Calendar.DAY_OF_WEEK);
			}
			// now add weeks
			while (calendar.getTime().getTime() < latestDate.getTime()) {
				Date weekStart = shiftDayStart(calendar.getTime(), Calendar.DAY_OF_WEEK, 0);
				calendar.add(Calendar.DATE, 6);
				Date weekEnd = shiftDayStart(calendar.getTime(), Calendar.DAY_OF_WEEK, 0);
				
				String startText = formatDayLabel(weekStart, null);
				String endText = formatDayLabel(weekEnd, null);
				String midText = " - ";
				String labelText = startText + midText + endText;
				rangeList.add(createRange(weekStart, weekEnd, labelText));
				calendar.add(Calendar.DATE, 1);
			}
		}
		calendar.setTime(today);
		calendar.add(Calendar.DATE, -1);
		Date yesterday = calendar.getTime();
		rangeList.add(createDayRange(today, formatDayLabel(today, "Today")));
		rangeList.add(createDayRange(yesterday, formatDayLabel(yesterday, "Yesterday")));
		calendar.setTime(yesterday);
		int nextDay = calendar.get(Calendar.DAY_OF_WEEK);
		// The cutoff is days times 24 hours before now. The long literal matters: 140 days is
		// 12,096,000,000 ms, which is beyond int range.
		long timeLimit = System.currentTimeMillis() - 24L * 60 * 60 * 1000 * days;
		while (nextDay != startDay || (singleDayRanges && calendar.getTime().getTime() > timeLimit)) {
			calendar.add(Calendar.DATE, -1);
			nextDay = calendar.get(Calendar.DAY_OF_WEEK);
			Date nextDate = calendar.getTime();
			// Stops on or before earliestDate, so backward days never reach the full span.
			if (!nextDate.after(earliestDate)) {
				break;
			}
			
			rangeList.add(createDayRange(nextDate, weekdayFormat.format(nextDate)));
		}
		// Steps to the day before the last day added, so the first past week ends there.
		calendar.add(Calendar.DATE, -1);
		// now add weeks
		if (!singleDayRanges) {
			for (int i=0; i < days / 7; i++) {
				Date weekEnd = shiftDayStart(calendar.getTime(), Calendar.DAY_OF_WEEK, 0);
				calendar.add(Calendar.DATE, -6);
				Date weekStart = shiftDayStart(calendar.getTime(), Calendar.DAY_OF_WEEK, 0);
				
				String startText = formatDayLabel(weekStart, null);
				String endText = formatDayLabel(weekEnd, null);
				String midText = " - ";
				String labelText = startText + midText + endText;
				rangeList.add(createRange(weekStart, weekEnd, labelText));
				calendar.add(Calendar.DATE, -1);
			}
		}
		if (past) {
			// Past lists show the newest range first.
			Collections.sort(rangeList, Collections.reverseOrder());
		}
		else {
			Collections.sort(rangeList);
		}
		return rangeList;
	}

	/**
	 * The range runs from the day's midnight to the next midnight.
	 */
	private static FeedDateRange createDayRange(Date day, String label) {
		Date start = shiftDayStart(day, Calendar.DATE, 0);
		Date end = shiftDayStart(start, Calendar.DAY_OF_MONTH, 1);
		return new FeedDateRange(start, end, label);
	}

	private static String formatDayLabel(Date date, String prefix) {
		String label = dayFormat.format(date);
		if (prefix != null) {
			label = prefix + ", " + label;
		}
		return label;
	}
	
	/**
	 * Returns true when the item belongs to this range, and an item already held is not added
	 * again.
	 */
	public final boolean addItem(NewsFeedItem item) {
		if (items.contains(item)) {
			return true;
		}
		
		if (isItemInRange(item)) {
			items.add(item);
			return true;
		}
		
		return false;
	}
	
	public final boolean isItemInRange(NewsFeedItem item) {
		return isDateInRange(item.getPubDate());
	}

	public final boolean isDateInRange(Date pubDate) {
		// The start is exclusive and the end inclusive, so an item published exactly at midnight
		// falls in the earlier day's range.
		return pubDate.after(start) && (pubDate.before(end) || pubDate.equals(end));
	}

	public final String getLabel() {
		return label;
	}

	public final List getItems() {
		return items;
	}
	
	public final Date getStart() {
		return start;
	}

	public final Date getEnd() {
		return end;
	}

	@Override
	public int compareTo(Object arg0) {
		FeedDateRange otherRange = (FeedDateRange) arg0;
		return start.compareTo(otherRange.start);
	}
}
