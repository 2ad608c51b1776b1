/*
 * Exercises the events tab on calendars served by a ClubServer that NewsTest.start creates for
 * each test. It covers the grouped list and its Go to Today scroll, month and day views with the
 * chosen date carried between them, the calendar filter drawer, and the formatted event page's
 * phone, calendar and e-mail actions. It also covers the form an event opens as without formatted
 * pages, feed parsing of timed and all-day events, and the standalone month picker. openEvents
 * waits for the feed to load before rows are read, event looks items up in AppManager's loaded
 * feed, and cell reads CalendarView's private grid so taps can hit a day's bounds. Dates are
 * counted from today, so the stub events are expected at fixed day offsets.
 */
package com.sydarix.appitise.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clubserver.ClubServer;

import com.elgin.appitise.R;
import com.evdedor.android.calendar.CalendarActivity;
import com.evdedor.android.calendar.CalendarView;
import com.evdedor.android.calendar.Cell;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.news.events.EventsActivity;
import com.sydarix.appitise.activities.news.events.EventsDailyViewActivity;
import com.sydarix.appitise.activities.news.events.EventsMonthlyViewActivity;
import com.sydarix.appitise.activities.news.events.FormattedEventsActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.news.cal.CalendarDefinition;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;
import com.sydarix.appitise.utils.DateTime;

/**
 * The events tabs on the sample club's calendars, served by the club server stand-in.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {
	/**
	 * Static, yet replaced before every test and stopped after it.
	 */
	static ClubServer server;
	/**
	 * The -events suffix keeps this class's server state apart from MenuTest's.
	 */
	static File state = new File(System.getProperty("clubserver.state", "target/clubserver") + "-events");

	@Before
	public void startServer() throws Exception {
		server = NewsTest.start(state);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static EventsActivity openEvents(TabControllerActivity tabs) throws Exception {
		// Tab index 3 is the events tab; the wait for two known titles shows the feed has loaded.
		final EventsActivity events = (EventsActivity) AppTestSupport.openTab(tabs, 3);
		NewsTest.waitFor("events", new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = NewsTest.rows(events.getListView());
				return rows.contains("Member-guest tournament") && rows.contains("Wine tasting");
			}
		});
		return events;
	}

	static CalendarFeedItem event(String title) {
		// Searches every calendar in order and returns the first item with an exactly equal title,
		// failing with the title when none matches.
		for (CalendarDefinition calendar : (List<CalendarDefinition>) AppManager.getInstance().getCalendarFeed().getCalendars()) {
			for (CalendarFeedItem item : (List<CalendarFeedItem>) calendar.getItems()) {
				if (item.getTitle().equals(title)) {
					return item;
				}
			}
		}
		throw new AssertionError(title);
	}

	static Cell cell(CalendarView view, Calendar day) throws Exception {
		// The grid of cells is private to CalendarView, so it is read by reflection.
		Field f = CalendarView.class.getDeclaredField("cells");
		f.setAccessible(true);
		for (Cell[] week : (Cell[][]) f.get(view)) {
			for (Cell cell : week) {
				// Matching on year and day of year ignores time of day and also finds a day shown
				// in a cell from a neighbouring month.
				if (cell.getCalendar().get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
						&& cell.getCalendar().get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for " + day.getTime());
	}

	static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap; idling lets the resulting
		// handlers run.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppTestSupport.idle();
	}

	static Calendar daysFromToday(int days) {
		// The result keeps the current time of day.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return day;
	}

	@Test
	public void eventsTabListsUpcomingEventsGroupedAndScrolledToTheFirstNotOver() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		EventsActivity events = openEvents(tabs);
		assertEquals("Club Events", events.getParent().getTitle().toString());
		List<String> rows = NewsTest.rows(events.getListView());
		// Each title must be present and come before the next one in this list.
		String[] order = {"Greens committee meeting", "Ladies day", "Wine tasting", "Member-guest tournament", "Short game clinic",
				"Course maintenance day", "Quiz night", "Club championship", "Summer party"};
		for (int i = 1; i < order.length; i++) {
			assertTrue(rows.toString(), rows.indexOf(order[i - 1]) >= 0 && rows.indexOf(order[i - 1]) < rows.indexOf(order[i]));
		}
		// Group header rows begin with "# ".
		assertTrue(rows.get(rows.indexOf("Greens committee meeting") - 1).startsWith("# "));
		// scrolled to the header of the group of the first event that is not over
		int header = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith("# ")) {
				header = i;
			} else if (event(rows.get(i)).getEndDate().getTime() > System.currentTimeMillis()) {
				break;
			}
		}
		// Scrolling to the top first proves that Go to Today moved the list.
		events.getListView().setSelection(0);
		assertTrue(events.selectMenuItem(new RoboMenuItem(R.id.goto_today_menu)));
		AppTestSupport.idle();
		assertEquals(header, events.getListView().getFirstVisiblePosition());
	}

	@Test
	public void monthAndDayViewsShowTheSelectedDayAndSwitchWithTheDate() throws Exception {
		final TabControllerActivity tabs = AppTestSupport.launch();
		EventsActivity events = openEvents(tabs);
		events.selectMenuItem(new RoboMenuItem(R.id.goto_day));
		AppTestSupport.idle();
		EventsDailyViewActivity day = (EventsDailyViewActivity) AppTestSupport.current(tabs);
		// a day in a later month (33 days ahead) carries over to the month view
		Calendar champ = daysFromToday(33);
		// A clone is passed so champ stays unchanged for the comparisons below.
		day.navigateToDate((Calendar) champ.clone());
		day.selectMenuItem(new RoboMenuItem(R.id.goto_month));
		AppTestSupport.idle();
		final EventsMonthlyViewActivity month = (EventsMonthlyViewActivity) AppTestSupport.current(tabs);
		// Switching to the month view keeps the day chosen in the day view.
		assertEquals(champ.get(Calendar.DAY_OF_YEAR), month.getSelectedDate().get(Calendar.DAY_OF_YEAR));
		NewsTest.waitFor("the day's events", new Callable<Boolean>() {
			public Boolean call() {
				return NewsTest.rows(month.getListView()).contains("Club championship");
			}
		});
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(champ.getTime()), ((TextView) month.findViewById(R.id.title)).getText().toString());

		// days with events are emphasised, the selected day highlighted; a touched day is selected
		CalendarView grid = (CalendarView) month.findViewById(R.id.event_calendar);
		// The day before the championship has no event, so it is not emphasised.
		Calendar before = daysFromToday(32);
		assertTrue(month.isEmphasized(cell(grid, champ)));
		assertFalse(month.isEmphasized(cell(grid, before)));
		assertTrue(month.isHighlighted(cell(grid, champ)));
		Cell beforeCell = cell(grid, before);
		// Touching that day selects it and replaces the listed events with its own.
		tap(grid, beforeCell.getBounds().centerX(), beforeCell.getBounds().centerY());
		assertTrue(month.isHighlighted(cell(grid, before)));
		assertFalse(NewsTest.rows(month.getListView()).contains("Club championship"));
		Cell champCell = cell(grid, champ);
		tap(grid, champCell.getBounds().centerX(), champCell.getBounds().centerY());
		assertTrue(NewsTest.rows(month.getListView()).contains("Club championship"));

		// paging back to this month: title follows, nothing selected, today marked
		while (grid.getMonth() != Calendar.getInstance().get(Calendar.MONTH)) {
			month.findViewById(R.id.previous).performClick();
			AppTestSupport.idle();
		}
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(first.getTime()), ((TextView) month.findViewById(R.id.title)).getText().toString());
		// After paging no day is selected.
		assertEquals(null, month.getSelectedDate());
		// The today cell is private, so it too is read by reflection.
		Field today = CalendarView.class.getDeclaredField("todayCell");
		today.setAccessible(true);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), ((Cell) today.get(grid)).getDay());

		// a touched day carries over to the day view; previous and next step one day
		Cell touched = cell(grid, first);
		// Touching the first of this month and switching to the day view reuses the earlier day
		// view and shows that date.
		tap(grid, touched.getBounds().centerX(), touched.getBounds().centerY());
		month.selectMenuItem(new RoboMenuItem(R.id.goto_day));
		AppTestSupport.idle();
		assertSame(day, AppTestSupport.current(tabs));
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(first.getTime()), ((TextView) day.findViewById(R.id.title)).getText().toString());
		// The expected events put the member-guest tournament three days ahead and the wine
		// tasting two days ahead; stepping next twice lands four days ahead, where neither
		// tournament row shows.
		day.navigateToDate(daysFromToday(3));
		assertTrue(NewsTest.rows(day.getListView()).toString(), NewsTest.rows(day.getListView()).contains("Member-guest tournament"));
		day.findViewById(R.id.previous).performClick();
		assertTrue(NewsTest.rows(day.getListView()).contains("Wine tasting"));
		assertFalse(NewsTest.rows(day.getListView()).contains("Member-guest tournament"));
		day.findViewById(R.id.next).performClick();
		day.findViewById(R.id.next).performClick();
		assertFalse(NewsTest.rows(day.getListView()).contains("Member-guest tournament"));
		// Today turns the day view to today
		assertTrue(day.selectMenuItem(new RoboMenuItem(R.id.goto_today_menu)));
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new java.util.Date()), ((TextView) day.findViewById(R.id.title)).getText().toString());

		// back to the list: the first view is reused
		day.selectMenuItem(new RoboMenuItem(R.id.goto_list));
		AppTestSupport.idle();
		assertSame(events, AppTestSupport.current(tabs));
	}

	@Test
	public void theListOpensAtTheDayChosenInTheMonthView() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		EventsActivity events = openEvents(tabs);
		events.selectMenuItem(new RoboMenuItem(R.id.goto_month));
		AppTestSupport.idle();
		EventsMonthlyViewActivity month = (EventsMonthlyViewActivity) AppTestSupport.current(tabs);
		Calendar champ = daysFromToday(33);
		// The time is moved to midnight, the start of the chosen day.
		champ.set(Calendar.HOUR_OF_DAY, 0);
		month.navigateToDate(champ);
		month.selectMenuItem(new RoboMenuItem(R.id.goto_list));
		AppTestSupport.idle();
		assertSame(events, AppTestSupport.current(tabs));
		ListView list = events.getListView();
		int row = NewsTest.position(list, "Club championship");
		// The list opens scrolled so that the championship row is visible.
		assertTrue(list.getFirstVisiblePosition() + " " + row, list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
	}

	@Test
	public void calendarFilterShowsEventsOfTheCheckedCalendarsAndPreferences() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		// Adding Dining to the profile before the list opens gives the My Preferences entry
		// something to match.
		AppManager.getInstance().getConfigManager().getProfile().getSelectedCategories().add("Dining");
		EventsActivity events = openEvents(tabs);
		assertTrue(events.selectMenuItem(new RoboMenuItem(R.id.filter_news_menu)));
		ListView drawer = (ListView) events.findViewById(R.id.drawer_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			names.add((String) drawer.getAdapter().getItem(i));
		}
		assertEquals("[Select All, My Preferences, Club Events, Social]", names.toString());
		// Clicks the entries at index 1 and 3, My Preferences and Social, after which the ladies
		// day and the tournament show, the wine tasting does not, and Social is stored as
		// unchecked.
		drawer.getAdapter().getView(1, null, drawer).performClick();
		drawer.getAdapter().getView(3, null, drawer).performClick();
		List<String> rows = NewsTest.rows(events.getListView());
		assertTrue(rows.toString(), rows.contains("Ladies day") && rows.contains("Member-guest tournament"));
		assertFalse(rows.contains("Wine tasting"));
		assertEquals(Boolean.FALSE, AppManager.getInstance().getConfigManager().getSelectedEventCategories().get("Social"));

		// Clicks Club Events and then My Preferences, after which the wine tasting and quiz night
		// show while the ladies day and summer party do not.
		drawer.getAdapter().getView(2, null, drawer).performClick();
		drawer.getAdapter().getView(1, null, drawer).performClick();
		rows = NewsTest.rows(events.getListView());
		assertTrue(rows.toString(), rows.contains("Wine tasting") && rows.contains("Quiz night"));
		assertFalse(rows.contains("Ladies day"));
		assertFalse(rows.contains("Summer party"));
	}

	@Test
	public void formattedEventPageDialsMailsAndAddsToTheCalendar() throws Exception {
		final TabControllerActivity tabs = AppTestSupport.launch();
		EventsActivity events = openEvents(tabs);
		ListView list = events.getListView();
		list.performItemClick(null, NewsTest.position(list, "Member-guest tournament"), 0);
		AppTestSupport.idle();
		FormattedEventsActivity page = (FormattedEventsActivity) AppTestSupport.current(tabs);
		assertEquals("Member-guest tournament", ((TextView) page.findViewById(R.id.event_title)).getText().toString());
		String when = ((TextView) page.findViewById(R.id.event_time_and_location)).getText().toString();
		// The time line holds " at " and ends with a bullet and the location.
		assertTrue(when, when.contains(" at ") && when.endsWith(" \u2022 North Course"));
		assertEquals("Two-person best ball; sign up at the pro shop.", ((TextView) page.findViewById(R.id.event_description)).getText().toString());

		page.findViewById(R.id.event_request_phone).performClick();
		// The phone button starts an ACTION_VIEW intent with a tel: address; a long click on it is
		// also handled.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:") && dial.getDataString().contains("555"));
		assertTrue(page.findViewById(R.id.event_request_phone).performLongClick());

		// The calendar button starts ACTION_EDIT on the calendar event type, with the event's
		// start in milliseconds and its location as extras.
		page.findViewById(R.id.event_add_calendar_button).performClick();
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals("vnd.android.cursor.item/event", add.getType());
		assertEquals(event("Member-guest tournament").getStartDate().getTime(), add.getLongExtra("beginTime", 0));
		assertEquals("North Course", add.getStringExtra("eventLocation"));

		// The e-mail button opens a request form in the tab group that names the event.
		page.findViewById(R.id.event_request_email).performClick();
		AppTestSupport.idle();
		Activity request = AppTestSupport.current(tabs);
		assertEquals(GenericFormActivity.class, request.getClass());
		assertTrue(NewsTest.formLabels(request).contains("Member-guest tournament"));

		// a calendar without an e-mail address shows the phone button only
		request.getParent().onBackPressed();
		page.getParent().onBackPressed();
		AppTestSupport.idle();
		list = events.getListView();
		list.performItemClick(null, NewsTest.position(list, "Wine tasting"), 0);
		AppTestSupport.idle();
		page = (FormattedEventsActivity) AppTestSupport.current(tabs);
		assertEquals(View.GONE, page.findViewById(R.id.event_request_email).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.event_request_phone).getVisibility());
	}

	@Test
	public void withoutFormattedPagesAnEventOpensAsAFormWithAddToMyCalendar() throws Exception {
		// Writes a copy of the stub calendar definition with formattedPage changed from 1 to 0
		// into the server state; the finally block deletes it so later tests get the stub file.
		File override = new File(state, "www/news/calendarDefinition.json");
		override.getParentFile().mkdirs();
		String text = new String(Files.readAllBytes(new File("stubs/data/www/news/calendarDefinition.json").toPath()), StandardCharsets.UTF_8);
		Files.write(override.toPath(), text.replace("\"formattedPage\": 1", "\"formattedPage\": 0").getBytes(StandardCharsets.UTF_8));
		try {
			TabControllerActivity tabs = AppTestSupport.launch();
			final EventsActivity events = openEvents(tabs);
			// The course maintenance day is also awaited, since openEvents only waits for two
			// other titles.
			NewsTest.waitFor("the course maintenance day", new Callable<Boolean>() {
				public Boolean call() {
					return NewsTest.rows(events.getListView()).contains("Course maintenance day");
				}
			});
			ListView list = events.getListView();
			list.performItemClick(null, NewsTest.position(list, "Member-guest tournament"), 0);
			AppTestSupport.idle();
			Activity form = AppTestSupport.current(tabs);
			assertEquals(GenericFormActivity.class, form.getClass());
			List<String> labels = NewsTest.formLabels(form);
			// A timed event's form has a Time row and ends with Add to My Calendar.
			assertTrue(labels.toString(), labels.contains("Time") && labels.get(labels.size() - 1).equals("Add to My Calendar"));
			assertTrue(AppTestSupport.texts(form.getWindow().getDecorView()).contains("Add to My Calendar"));

			form.getParent().onBackPressed();
			AppTestSupport.idle();
			list.performItemClick(null, NewsTest.position(list, "Course maintenance day"), 0);
			AppTestSupport.idle();
			labels = NewsTest.formLabels(AppTestSupport.current(tabs));
			// The all-day event's form has no Time row yet still offers Add to My Calendar.
			assertFalse(labels.toString(), labels.contains("Time"));
			// an all-day event belongs to its own day
			assertTrue(labels.toString(), labels.contains("Add to My Calendar"));
			Calendar start = Calendar.getInstance();
			start.setTime(event("Course maintenance day").getStartDate());
			// The all-day event starts on the day ten days ahead.
			assertEquals(daysFromToday(10).get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		} finally {
			override.delete();
		}
	}

	@Test
	public void googleEventsKeepANoonTimeAndMidnightEventsBecomeDates() throws Exception {
		AppTestSupport.launch();
		CalendarDefinition calendar = new CalendarDefinition();
		// The calendar name, Google, becomes each parsed item's category.
		calendar.loadFromJson(new JSONObject("{\"calendarName\": \"Google\", \"feedUrl\": \"g\"}"));
		CalendarFeedItem noon = CalendarFeedItem.create(new JSONObject(
				"{\"title\": \"Lunch\", \"selfLink\": \"l\", \"when\": [{\"start\": \"2030-05-01T12:00:00.000Z\", \"end\": \"2030-05-02T00:00:00.000Z\"}]}"), calendar);
		// A start at noon UTC keeps its exact instant.
		assertEquals(DateTime.parse("2030-05-01T12:00:00Z").value, noon.getStartDate().getTime());
		CalendarFeedItem day = CalendarFeedItem.create(new JSONObject(
				"{\"title\": \"Day\", \"selfLink\": \"d\", \"when\": [{\"start\": \"2030-05-03T00:00:00.000+02:00\", \"end\": \"2030-05-04T00:00:00.000+02:00\"}]}"), calendar);
		// A start at local midnight, even with an offset, is stored as the plain date's value from
		// DateTime.parse.
		assertEquals(DateTime.parse("2030-05-03").value, day.getStartDate().getTime());
		assertEquals("[Google]", day.getCategories().toString());
		// an event without a time is left out
		assertEquals(null, CalendarFeedItem.create(new JSONObject("{\"title\": \"Untimed\", \"selfLink\": \"u\"}"), calendar));
	}

	@Test
	public void monthPickerReturnsTheTouchedDay() throws Exception {
		// Started with ACTION_PICK, the month grid hides its hint and acts as a picker.
		CalendarActivity picker = Robolectric.buildActivity(CalendarActivity.class, new Intent(Intent.ACTION_PICK)).setup().get();
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.hint).getVisibility());
		CalendarView grid = (CalendarView) picker.findViewById(R.id.calendar);
		// a time set on the grid shows its month
		Calendar fifteenth = daysFromToday(60);
		// The 15th of a month about 60 days ahead, so the grid must move off the current month.
		fifteenth.set(Calendar.DAY_OF_MONTH, 15);
		grid.setTimeInMillis(fifteenth.getTimeInMillis());
		assertEquals(fifteenth.get(Calendar.MONTH), grid.getMonth());
		Cell cell = cell(grid, fifteenth);
		tap(grid, cell.getBounds().centerX(), cell.getBounds().centerY());
		// A tap returns RESULT_OK with year, the zero-based Calendar month and day as extras, and
		// finishes the picker.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(fifteenth.get(Calendar.YEAR), result.getIntExtra("year", 0));
		assertEquals(fifteenth.get(Calendar.MONTH), result.getIntExtra("month", -1));
		assertEquals(15, result.getIntExtra("day", 0));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void monthGridStartedWithoutAnActionPagesBackFromItsFirstDay() throws Exception {
		// Without an action the hint shows and the activity does not act as a picker.
		CalendarActivity grid = Robolectric.buildActivity(CalendarActivity.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.hint).getVisibility());
		CalendarView view = (CalendarView) grid.findViewById(R.id.calendar);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Cell cell = cell(view, first);
		// Touching the first of the month pages the grid back one month and leaves the activity
		// open.
		tap(view, cell.getBounds().centerX(), cell.getBounds().centerY());
		first.add(Calendar.MONTH, -1);
		assertEquals(first.get(Calendar.MONTH), view.getMonth());
		assertFalse(grid.isFinishing());
	}
}
