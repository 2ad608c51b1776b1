/*
 * Exercises the news tab of the sample club end to end under Robolectric, with a local ClubServer
 * serving feed files from stubs/data and a per-test state directory. Each test launches the tab
 * controller, opens the news tab through openNews and waits with waitFor until the merged list
 * holds the expected stories. It then reads rows back through rows and position. Some tests
 * rewrite a feed file inside the state directory before launching and delete it in a finally
 * block, so later tests see the packaged feed again. The last test checks FeedDateRange contiguity
 * under every first-day-of-week locale.
 */
package com.sydarix.appitise.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import clubserver.ClubServer;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.news.NewsActivity;
import com.sydarix.appitise.activities.news.events.FormattedEventsActivity;
import com.sydarix.appitise.activities.web.WebPageActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.news.FeedDateRange;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.utils.list.ListGroup;

/**
 * The news tab on the sample club, fed by the club server stand-in.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
public class NewsTest {
	/**
	 * Reassigned by startServer before every test and stopped by stopServer after it, so each test
	 * runs against a fresh server instance.
	 */
	static ClubServer server;
	/**
	 * Defaults to "target/clubserver-news" when the clubserver.state property is unset; the suffix
	 * gives this class its own state directory.
	 */
	static File state = new File(System.getProperty("clubserver.state", "target/clubserver") + "-news");

	@Before
	public void startServer() throws Exception {
		server = start(state);
	}

	static ClubServer start(File state) throws Exception {
		// Files read from stubs/data are the packaged fixtures; files the tests write under
		// state/www are expected to be served in their place.
		ClubServer server = new ClubServer(new File("stubs/data"), state);
		server.start(8089, 443);
		return server;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls the condition between Robolectric idles: 500 tries with a 20 ms sleep each give
	 * roughly 10 s before failing. The message uses what's toString at the moment of failure, so a
	 * lazily built description reports the latest state.
	 */
	static void waitFor(Object what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			// Idling first lets queued main-looper work, such as finished feed loads, update the
			// UI before the condition is checked.
			AppTestSupport.idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The rows of a grouped list: "# label" for a header, else the item's title. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// An adapter that is not yet set yields an empty list instead of a NullPointerException,
		// so waitFor can poll before the list is populated.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Any row that is not a ListGroup is cast to NewsFeedItem; a header for "Today, ..."
			// becomes "# Today, ...".
			rows.add(item instanceof ListGroup ? "# " + ((ListGroup) item).getTitle() : ((NewsFeedItem) item).getTitle());
		}
		return rows;
	}

	static int position(ListView list, String title) {
		// Returns -1 when no row has that exact text, because List.indexOf compares whole strings.
		return rows(list).indexOf(title);
	}

	static NewsActivity openNews(final TabControllerActivity tabs) throws Exception {
		// Tab index 2 is the news tab in the sample club definition.
		final NewsActivity news = (NewsActivity) AppTestSupport.openTab(tabs, 2);
		// Anonymous object whose toString rebuilds the row list, so a timeout message shows what
		// the list held at the end rather than when waitFor was called.
		waitFor(new Object() {
			public String toString() {
				return "all feeds: " + rows(news.getListView());
			}
		}, new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows(news.getListView());
				// Waits for stories from several feeds and a "Today in " weather row, so the tests
				// see the merged list only after every one of those feeds has loaded.
				return rows.contains("Greens aeration finished") && rows.contains("Course open, carts on paths only this morning.")
						&& rows.contains("Thanks to everyone who came to the season opener!") && rows.contains("Course closed this afternoon")
						&& rows.toString().contains("Today in ");
			}
		});
		return news;
	}

	static List<String> formLabels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		// The story screen carries its page as a serializable "page" extra; the cast assumes that
		// extra is a GenericForm, and its field labels are read in order.
		for (FormField field : (List<FormField>) ((GenericForm) activity.getIntent().getSerializableExtra("page")).getFields()) {
			labels.add(field.getLabel());
		}
		return labels;
	}

	@Test
	public void newsTabMergesEveryFeedIntoDateGroupsNewestFirst() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		NewsActivity news = openNews(tabs);
		List<String> rows = rows(news.getListView());
		assertEquals("Club News", news.getParent().getTitle().toString());
		// Row 0 must be a header, so the newest group comes first and begins with "Today, ".
		assertTrue(rows.get(0), rows.get(0).startsWith("# Today, "));
		// today: RSS 08:15 and Twitter 07:05 newest first; the weather item is stamped now
		assertTrue(rows.toString(), rows.indexOf("Greens aeration finished") < rows.indexOf("Course open, carts on paths only this morning."));
		// Scans all rows and keeps the last index that starts with "# Yesterday, "; -1 means no
		// such header was found.
		int yesterday = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith("# Yesterday, ")) {
				yesterday = i;
			}
		}
		assertTrue(rows.toString(), yesterday > 0);
		// yesterday: Facebook 20:00, RSS 17:30, push 13:05
		assertEquals(rows.toString(), yesterday + 1, rows.indexOf("Thanks to everyone who came to the season opener!"));
		assertEquals(yesterday + 2, rows.indexOf("Pro shop spring sale"));
		assertEquals(yesterday + 3, rows.indexOf("Course closed this afternoon"));
		// older stories fall into day and week groups further down
		assertTrue(rows.indexOf("Winter rules lifted") > rows.indexOf("New junior clinic dates"));
		// The row just above "Winter rules lifted" must be a group header, so that story opens its
		// own older group.
		assertTrue(rows.get(rows.indexOf("Winter rules lifted") - 1).startsWith("# "));
		// other authors' posts, broken dates and night forecasts are left out
		assertFalse(rows.contains("Great round today!"));
		assertFalse(rows.contains("Post with a broken date"));
		assertFalse(rows.contains("Bad date story"));
		// Splitting the joined rows on "Today in " gives one more piece than there are matches;
		// for example, one weather row gives two pieces and 2 - 1 = 1.
		assertEquals(1, rows.toString().split("Today in ").length - 1);
		assertTrue(rows.toString().contains(": Sunny"));
	}

	@Test
	public void aStoryOpensItsFeedsLandingPageOrItsLink() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		NewsActivity news = openNews(tabs);
		ListView list = news.getListView();
		// Clicks the row by its adapter position; the view argument may be null because the list's
		// click listener is driven by the position.
		list.performItemClick(null, position(list, "Greens aeration finished"), 0);
		AppTestSupport.idle();
		Activity story = AppTestSupport.current(tabs);
		assertEquals(GenericFormActivity.class, story.getClass());
		List<String> labels = formLabels(story);
		assertEquals("Greens aeration finished", labels.get(0));
		// tags stripped, entities decoded; no share row for a story without includeShare
		assertTrue(labels.toString(), labels.contains("The greens on the North Course were aerated and top-dressed. Expect \"slow\" putts for a few days."));
		assertFalse(labels.contains("Share by e-mail"));

		// Back goes through the parent tab group so the news list becomes current again before the
		// second click.
		story.getParent().onBackPressed();
		AppTestSupport.idle();
		list.performItemClick(null, position(list, "Course open, carts on paths only this morning."), 0);
		AppTestSupport.idle();
		Activity web = AppTestSupport.current(tabs);
		assertEquals(WebPageActivity.class, web.getClass());
		// A Twitter story has no landing page here, so it opens its link in the in-app web page.
		assertEquals("http://mobile.twitter.com/sampleclub/statuses/1001", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void theEventFeedsEventsShowAmongTheStoriesAndOneOpens() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		final NewsActivity news = openNews(tabs);
		// Event rows come from a separate feed that can load after the stories, so a second wait
		// is needed beyond openNews.
		waitFor("the events", new Callable<Boolean>() {
			public Boolean call() {
				return rows(news.getListView()).contains("Seniors' stableford");
			}
		});
		List<String> rows = rows(news.getListView());
		// today's and yesterday's events sit among that day's stories, by start time
		assertTrue(rows.toString(), rows.indexOf("Rules of golf evening") < rows.indexOf("Thanks to everyone who came to the season opener!"));
		assertTrue(rows.toString(), rows.indexOf("Course closed this afternoon") < rows.indexOf("Seniors' stableford"));
		news.getListView().performItemClick(null, position(news.getListView(), "Seniors' stableford"), 0);
		AppTestSupport.idle();
		FormattedEventsActivity page = (FormattedEventsActivity) AppTestSupport.current(tabs);
		assertEquals("Shotgun start; lunch afterwards.", ((android.widget.TextView) page.findViewById(R.id.event_description)).getText().toString());
	}

	@Test
	public void aPushOpensItsStoryOnceThePushedFeedHasLoaded() throws Exception {
		final TabControllerActivity tabs = AppTestSupport.launch();
		// Handing the tab controller a pushMsgId makes it open that story once the feed containing
		// it has loaded.
		tabs.handleExtras(new JSONObject("{\"extra\": {\"pushMsgId\": \"http://localhost:8089/news/push/closed.html\"}}"));
		waitFor("the pushed story", new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.current(tabs) instanceof GenericFormActivity;
			}
		});
		List<String> labels = formLabels(AppTestSupport.current(tabs));
		assertEquals("Course closed this afternoon", labels.get(0));
		// This pushed story comes from a feed with sharing, unlike the RSS story in
		// aStoryOpensItsFeedsLandingPageOrItsLink.
		assertTrue(labels.contains("Share by e-mail"));
		// The push extra is cleared once handled, so it does not open the story again later.
		assertEquals(null, AppManager.getInstance().getExtraData());
	}

	@Test
	public void filterDrawerHidesAndShowsFeedsAndKeepsTheChoice() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		NewsActivity news = openNews(tabs);
		assertTrue(news.selectMenuItem(new RoboMenuItem(R.id.filter_news_menu)));
		ListView drawer = (ListView) news.findViewById(R.id.drawer_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			names.add((String) drawer.getAdapter().getItem(i));
		}
		// Drawer row 0 is Select All; the feed rows follow in configured order, so position 2 is
		// Twitter.
		assertEquals("[Select All, Club News, Twitter, Facebook, Weather, Club Alerts, Tournaments]", names.toString());

		// Clicking the view built for position 2 toggles Twitter off and refreshes the list
		// immediately, without an idle.
		drawer.getAdapter().getView(2, null, drawer).performClick();
		List<String> rows = rows(news.getListView());
		assertFalse(rows.contains("Course open, carts on paths only this morning."));
		assertTrue(rows.contains("Greens aeration finished"));
		// The choice is stored per feed name in the config manager, which is how it is kept across
		// screens.
		assertEquals(Boolean.FALSE, AppManager.getInstance().getConfigManager().getSelectedNewsFeeds().get("Twitter"));
		View selectAll = drawer.getAdapter().getView(0, null, drawer);
		// With one feed off, Select All is shown unchecked.
		assertFalse(((android.widget.Checkable) selectAll).isChecked());

		// Select All while not all are checked turns every feed on
		selectAll.performClick();
		assertTrue(rows(news.getListView()).contains("Course open, carts on paths only this morning."));
		assertEquals(Boolean.TRUE, AppManager.getInstance().getConfigManager().getSelectedNewsFeeds().get("Twitter"));
		// and again turns every feed off
		drawer.getAdapter().getView(0, null, drawer).performClick();
		assertEquals("[]", rows(news.getListView()).toString());

		// the filter dialog lists the same rows, checked as the feeds are
		drawer.getAdapter().getView(2, null, drawer).performClick();
		// Opens the filter dialog by its dialog id; Robolectric's ShadowDialog returns the dialog
		// just shown.
		news.showDialog(100001);
		ListView choices = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		assertEquals(names.size(), choices.getCount());
		// Lays out the dialog list at a fixed size before its checked rows are read.
		choices.layout(0, 0, 480, 800);
		// Only Twitter was turned back on after everything was switched off, so row 2 is checked
		// and rows 0 and 1 are not.
		assertTrue(choices.isItemChecked(2));
		assertFalse(choices.isItemChecked(0) || choices.isItemChecked(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongTitleStaysTheHeadingInAFeedWithoutADefaultTitle() throws Exception {
		File rss = new File(state, "www/news/club.rss");
		rss.getParentFile().mkdirs();
		// Forty NUL characters are each replaced by the 14-character "Pro shop sale ", giving 560
		// characters, and trim drops the final space to leave 559.
		String title = new String(new char[40]).replace("\0", "Pro shop sale ").trim();
		String text = new String(Files.readAllBytes(new File("stubs/data/www/news/club.rss").toPath()), StandardCharsets.UTF_8);
		// Writes a copy of the packaged feed with the sale title replaced by the long title into
		// the state directory, leaving stubs/data untouched.
		Files.write(rss.toPath(), text.replace("Pro shop spring sale", title).getBytes(StandardCharsets.UTF_8));
		try {
			ListView list = openNews(AppTestSupport.launch()).getListView();
			// Builds the row view directly from the adapter; NATIVE graphics mode lets text layout
			// and measuring run.
			View row = list.getAdapter().getView(position(list, title), null, list);
			String shown = AppTestSupport.texts(row).toString();
			// Title and description must show as separate lines in that order, so the long title
			// is not replaced by a default heading.
			assertTrue(shown, shown.contains(title + "\n20% off shoes and gloves through the weekend."));
		} finally {
			// Deleting in finally restores the packaged feed for later tests even when an
			// assertion fails.
			rss.delete();
		}
	}

	@Test
	public void sessionStartRefreshesTheFeedsAndStoriesAreCached() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		final NewsActivity news = openNews(tabs);
		File rss = new File(state, "www/news/club.rss");
		rss.getParentFile().mkdirs();
		String text = new String(Files.readAllBytes(new File("stubs/data/www/news/club.rss").toPath()), StandardCharsets.UTF_8);
		Files.write(rss.toPath(), text.replace("Pro shop spring sale", "Pro shop summer sale").getBytes(StandardCharsets.UTF_8));
		try {
			// A new session is expected to refetch every feed; the wait below succeeds only when
			// the edited title appears.
			AppManager.getInstance().onSessionStart();
			waitFor("the refreshed story", new Callable<Boolean>() {
				public Boolean call() {
					return rows(news.getListView()).contains("Pro shop summer sale");
				}
			});
			assertFalse(rows(news.getListView()).contains("Pro shop spring sale"));
		} finally {
			rss.delete();
		}
		// the feed's cache file holds what was fetched last
		NewsFeed club = (NewsFeed) AppManager.getInstance().getNewsFeeds().get(0);
		// The cache file name is the hashCode of the feed class's canonical name plus its URL,
		// followed by ".feed"; feed 0 is assumed to be the club RSS feed.
		String cached = new String(Files.readAllBytes(AppManager.getInstance().getCacheFile("" + (club.getClass().getCanonicalName() + club.getUrl() + "").hashCode() + ".feed").toPath()), StandardCharsets.UTF_8);
		assertTrue(cached, cached.contains("Pro shop summer sale"));
	}

	@Test
	public void aTweetWithAnUnreadableDateIsLeftOutAndTheOthersShowAndAreCached() throws Exception {
		File rss = new File(state, "www/news/twitter.rss");
		rss.getParentFile().mkdirs();
		String text = new String(Files.readAllBytes(new File("stubs/data/www/news/twitter.rss").toPath()), StandardCharsets.UTF_8);
		// Replaces the date placeholder in one tweet with text that cannot be parsed as a date.
		Files.write(rss.toPath(), text.replace("{{date:rfc822:-2:19:40}}", "soon after lunch").getBytes(StandardCharsets.UTF_8));
		try {
			NewsActivity news = openNews(AppTestSupport.launch());
			assertFalse(rows(news.getListView()).contains("Congratulations to our club champions!"));
		} finally {
			rss.delete();
		}
		// Feed 1 is the Twitter feed; its cache key adds "twitter" to the class name and URL
		// before hashing, unlike the club feed key.
		NewsFeed twitter = (NewsFeed) AppManager.getInstance().getNewsFeeds().get(1);
		String cached = new String(Files.readAllBytes(AppManager.getInstance().getCacheFile("" + (twitter.getClass().getCanonicalName() + twitter.getUrl() + "twitter").hashCode() + ".feed").toPath()), StandardCharsets.UTF_8);
		assertTrue(cached, cached.contains("Course open, carts on paths only this morning."));
	}

	@Test
	public void rangesRunInDaysThenWholeWeeksWhateverTheFirstDayOfTheWeek() throws Exception {
		AppTestSupport.launch();
		for (String day : new String[] {"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
			Locale saved = Locale.getDefault();
			// The BCP 47 "u-fw" extension sets the first day of the week, so each pass makes the
			// Calendar week start on a different day.
			Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + day));
			try {
				checkContiguous(FeedDateRange.getPastRanges(), true);
				checkContiguous(FeedDateRange.getFutureRanges(), false);
			} finally {
				// The saved default is restored even on failure, so the changed locale does not
				// reach later tests.
				Locale.setDefault(saved);
			}
		}
	}

	/** Ranges touch end to start, and every week range starts on the first day of the week. */
	static void checkContiguous(List ranges, boolean past) {
		Calendar cal = Calendar.getInstance();
		for (int i = 1; i < ranges.size(); i++) {
			// Past ranges are listed newest first and future ranges oldest first, so the newer and
			// older indices swap with the direction.
			FeedDateRange newer = (FeedDateRange) ranges.get(past ? i - 1 : i);
			FeedDateRange older = (FeedDateRange) ranges.get(past ? i : i - 1);
			// Adjacent ranges must touch exactly: the older range ends at the instant the newer
			// one starts, leaving no gap or overlap.
			assertEquals(older.getLabel() + " / " + newer.getLabel(), older.getEnd(), newer.getStart());
		}
		int weeks = 0;
		for (Object o : ranges) {
			FeedDateRange range = (FeedDateRange) o;
			cal.setTime(range.getStart());
			// A label containing " - " marks a week range, which must start on the locale's first
			// day of the week.
			if (range.getLabel().contains(" - ")) {
				assertEquals(range.getLabel(), cal.getFirstDayOfWeek(), cal.get(Calendar.DAY_OF_WEEK));
				weeks++;
			} else {
				// Single-day ranges must last 24 hours within one hour, which allows for a 23- or
				// 25-hour day at a daylight-saving change.
				assertEquals(range.getLabel(), 24 * 3600 * 1000L, range.getEnd().getTime() - range.getStart().getTime(), 3600 * 1000L);
				// upcoming single days stop before the first week
				assertTrue(range.getLabel(), past || weeks == 0 && (range.getLabel().startsWith("Tomorrow") || range.getLabel().startsWith("Today")
						|| range.getLabel().startsWith("Yesterday") || cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()));
			}
		}
		// At least 19 week ranges must appear, so the ranges reach well beyond the single days.
		assertTrue(ranges.toString(), weeks >= 19);
	}
}
