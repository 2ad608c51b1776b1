/*
 * Opens each kind of page in the sample club as a user would, from the More list or the Info tab's
 * sub-page list, and checks what each screen shows and what taps start. openMoreTab, openInfoPage
 * and tap click rows and return the activity that becomes current in the tab group. nextStarted
 * reads intents for external apps, such as the dialler or maps, from the Robolectric application.
 * The last tests call AboutPage.parse directly after loadClub has set up AppManager without the
 * tab screen, and check which page class each JSON shape yields.
 */
package com.sydarix.appitise.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sydarix.appitise.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.MoreActivityList;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.about.AboutPageActivity;
import com.sydarix.appitise.activities.about.SlideshowActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.about.list.AboutPageListActivity;
import com.sydarix.appitise.activities.about.list.ItemsListActivity;
import com.sydarix.appitise.activities.about.list.VenuePageActivity;
import com.sydarix.appitise.activities.about.nav.NavActivity;
import com.sydarix.appitise.activities.about.nav.NavBlockActivity;
import com.sydarix.appitise.activities.news.NewsActivity;
import com.sydarix.appitise.activities.web.WebPageActivity;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.about.NavPage;
import com.sydarix.appitise.models.about.list.ListItem;
import com.sydarix.appitise.models.about.list.ListPage;
import com.sydarix.appitise.models.about.list.VenuePage;
import com.sydarix.appitise.utils.TabGroupActivity;

/**
 * The page kinds of the sample club, opened from its tabs the way a user does.
 */
@RunWith(AppTestRunner.class)
public class PagesTest {

	/** Opens the tab with the given title from the More list and returns what it shows. */
	public static Activity openMoreTab(String title) throws Exception {
		// Launches a fresh tab controller and delegates to the two-argument overload.
		return openMoreTab(AppTestSupport.launch(), title);
	}

	public static Activity openMoreTab(TabControllerActivity tabs, String title) throws Exception {
		// Tabs past those shown on the toolbar sit in the More list, so every tab can be reached
		// here by title.
		MoreActivityList more = AppTestSupport.openMoreList(tabs);
		ListView list = more.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each More-list row is a ToolbarTab, and the title must match exactly.
			if (title.equals(((com.sydarix.appitise.models.ToolbarTab) list.getAdapter().getItem(i)).getTitle())) {
				// Row index is passed as both position and id, and idle runs the resulting tab
				// start before current is read.
				list.performItemClick(null, i, i);
				AppTestSupport.idle();
				return AppTestSupport.current(tabs);
			}
		}
		// Reaching the end of the list means no row had that title.
		throw new AssertionError("no tab " + title);
	}

	static Activity tap(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are either AboutPage objects or maps with a "title" key; any other row type
			// gives null and never matches.
			String text = item instanceof AboutPage ? ((AboutPage) item).getFullTitle()
					: item instanceof java.util.Map ? String.valueOf(((java.util.Map) item).get("title")) : null;
			if (title.equals(text)) {
				list.performItemClick(null, i, i);
				AppTestSupport.idle();
				// The list's activity is hosted in a tab group, so the opened page is the current
				// activity of that parent.
				return AppTestSupport.current(((Activity) list.getContext()).getParent());
			}
		}
		throw new AssertionError("no row " + title);
	}

	static Activity openInfoPage(String title) throws Exception {
		AboutPageListActivity info = (AboutPageListActivity) openMoreTab("Info");
		return tap(info.getListView(), title);
	}

	/** The club definition loaded as at start, without the tab screen. */
	static void loadClub() throws Exception {
		// Builds and sets up a bare Activity only to give AppManager a context, so the club
		// definition loads without launching the tabs.
		com.sydarix.appitise.models.AppManager.getOrCreate(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get());
	}

	static Intent nextStarted() {
		// Each call removes and returns the next intent started through the application, so
		// consecutive calls read intents in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void subPageListShowsTheTitlesAndOpensASubPageInTheTab() throws Exception {
		AboutPageListActivity info = (AboutPageListActivity) openMoreTab("Info");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < info.getListView().getAdapter().getCount(); i++) {
			// Info sub-page rows are maps, and their "title" values are collected in list order.
			titles.add(String.valueOf(((java.util.Map) info.getListView().getAdapter().getItem(i)).get("title")));
		}
		assertEquals("[About, Etiquette, Website, Course Guide, Welcome, Photos, Directory, Dining]", titles.toString());
		Activity about = tap(info.getListView(), "About");
		assertTrue(about instanceof AboutPageActivity);
		// Same parent means the sub-page opened inside the Info tab group instead of as a separate
		// screen.
		assertSame(info.getParent(), about.getParent());
	}

	@Test
	public void textPageShowsItsTextColourSizeTintAndBackground() throws Exception {
		AboutPageActivity about = (AboutPageActivity) openInfoPage("About");
		TextView text = (TextView) about.findViewById(R.id.about_us_text);
		assertTrue(text.getText().toString().startsWith("Founded in 1921"));
		assertEquals(0xffffffff, text.getCurrentTextColor());
		assertEquals(18f, text.getTextSize(), 0.01f);
		// The scroll background and the outer background get separate colours from the page
		// definition, and both are checked exactly.
		assertEquals(0x7f15682a, ((android.graphics.drawable.ColorDrawable) about.findViewById(R.id.scroll_background).getBackground()).getColor());
		assertEquals(0xff15682a, ((android.graphics.drawable.ColorDrawable) about.findViewById(R.id.about_parent).getBackground()).getColor());
		assertNotNull(((ImageView) about.findViewById(R.id.about_us_bg)).getDrawable());

		// no fontSize: the default size, not NaN
		AboutPageActivity etiquette = (AboutPageActivity) openInfoPage("Etiquette");
		// Etiquette has no fontSize, so the default size applies instead of an invalid value.
		assertEquals(21f, ((TextView) etiquette.findViewById(R.id.about_us_text)).getTextSize(), 0.01f);
	}

	@Test
	public void webPageLoadsTheUrlThePdfViewerOrItsOwnHtml() throws Exception {
		WebPageActivity site = (WebPageActivity) openInfoPage("Website");
		assertEquals("http://localhost:8089/pages/club.html", shadowOf(webView(site)).getLastLoadedUrl());

		WebPageActivity pdf = (WebPageActivity) openInfoPage("Course Guide");
		// A PDF link is shown through the Google Docs viewer, with the PDF URL percent-encoded as
		// its url parameter.
		assertEquals("https://docs.google.com/viewer?embedded=false&url=http%3A%2F%2Flocalhost%3A8089%2Fpages%2Fguide.pdf",
				shadowOf(webView(pdf)).getLastLoadedUrl());

		WebPageActivity welcome = (WebPageActivity) openInfoPage("Welcome");
		ShadowWebView.LoadDataWithBaseURL html = shadowOf(webView(welcome)).getLastLoadDataWithBaseURL();
		// Inline HTML is loaded against the asset base URL, so relative image paths resolve to
		// packaged assets.
		assertEquals("file:///android_asset/", html.baseUrl);
		assertTrue(html.data, html.data.contains("<h1>Welcome to Club Info</h1>"));
		// the logo resolves against the base URL to the packaged asset
		welcome.getAssets().open(html.data.replaceFirst("(?s).*<img src=\"([^\"]*)\".*", "$1")).close();
	}

	@Test
	public void internalLinkOpensThatTabInTheGroup() throws Exception {
		WebPageActivity welcome = (WebPageActivity) openInfoPage("Welcome");
		WebView view = webView(welcome);
		// The app's own link scheme is handled in the app: the client returns true and opens tab 3
		// in the group.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "dovevalleygolf://internalLink/tab3"));
		AppTestSupport.idle();
		assertTrue(AppTestSupport.current(welcome.getParent()) instanceof NewsActivity);
		// A plain http link is not overridden, so the WebView loads it itself.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8089/pages/club.html"));
	}

	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	@Test
	public void teeTimeTabShowsTheTeeTimeUrl() throws Exception {
		WebPageActivity teeTimes = (WebPageActivity) openMoreTab("Tee Times");
		// A tee-time tab is a web page that loads the club's tee-time URL directly.
		assertEquals("http://localhost:8089/teetimes.html", shadowOf(webView(teeTimes)).getLastLoadedUrl());
	}

	@Test
	public void blankTeeTimeUrlDropsTheTeeTimeTab() throws Exception {
		JSONObject club = AppTestSupport.packagedJson("clubDef.json");
		// A whitespace-only URL counts as blank.
		club.put("teeTimeUrl", " ");
		// Publishes the edited definition, and requestReload makes the next load read it instead
		// of the copy already held.
		AppTestSupport.publish("clubDef.json", club.toString());
		com.sydarix.appitise.models.AppManager.requestReload();
		loadClub();
		List<String> titles = new ArrayList<String>();
		for (Object tab : com.sydarix.appitise.models.AppManager.getInstance().getAppTabs()) {
			titles.add(((com.sydarix.appitise.models.ToolbarTab) tab).getTitle());
		}
		// With the tee-time tab dropped, 14 tabs remain.
		assertEquals(14, titles.size());
		assertFalse(titles.contains("Tee Times"));
	}

	@Test
	public void slideshowCrossFadesThroughTheSlides() throws Exception {
		SlideshowActivity show = (SlideshowActivity) openInfoPage("Photos");
		ImageView top = (ImageView) show.findViewById(R.id.slideshow_top);
		ImageView bottom = (ImageView) show.findViewById(R.id.slideshow_bottom);
		Bitmap first = ((BitmapDrawable) top.getDrawable()).getBitmap();
		assertEquals(0xffc83c3c, first.getPixel(10, 10));
		// 3 s per slide, then a 0.75 s fade of the top image reveals the next slide below it
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
		assertEquals(0xff3c3cc8, ((BitmapDrawable) bottom.getDrawable()).getBitmap().getPixel(10, 10));
		// Another 0.8 s passes the 0.75 s fade.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		if (top.getAnimation() != null && !top.getAnimation().hasEnded()) {
			// If the animation has not reported its end under Robolectric, the end callback is
			// sent by hand so the swap runs.
			show.onAnimationEnd(top.getAnimation());
		}
		// the views swap: the next slide is shown, the old one cleared and recycled
		assertNull(top.getDrawable());
		assertEquals(0xff3c3cc8, ((BitmapDrawable) bottom.getDrawable()).getBitmap().getPixel(10, 10));
		// The first slide's bitmap is recycled once it is no longer shown.
		assertTrue(first.isRecycled());
	}

	@Test
	public void oneSlideSlideshowKeepsItsShownBitmap() throws Exception {
		// A page definition with a single slide and a one-second slide time.
		JSONObject json = new JSONObject("{\"slides\": [{\"localFileName\": \"pages/img/slide1.png\"}], \"secondsPerSlide\": 1}");
		AboutPage page = AboutPage.parse(json, new HashMap(), null);
		Activity host = AppTestSupport.current(AppTestSupport.launch());
		TabGroupActivity group = (TabGroupActivity) host.getParent();
		// Starts the slideshow in the launched tab's group the same way the app starts an about
		// page.
		group.startTabActivity("one slide", com.sydarix.appitise.TabActivityDispatch.intentForAboutPage(host, page), true, false);
		AppTestSupport.idle();
		SlideshowActivity show = (SlideshowActivity) AppTestSupport.current(group);
		// 1.1 s passes the one-second slide time, so the slide change has begun.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		ImageView top = (ImageView) show.findViewById(R.id.slideshow_top);
		show.onAnimationEnd(top.getAnimation());
		// Whichever of the two views still holds a drawable must show a bitmap that has not been
		// recycled.
		for (int id : new int[] { R.id.slideshow_top, R.id.slideshow_bottom }) {
			android.graphics.drawable.Drawable d = ((ImageView) show.findViewById(id)).getDrawable();
			if (d != null) {
				assertFalse(((BitmapDrawable) d).getBitmap().isRecycled());
			}
		}
	}

	@Test
	public void itemListGroupsByLetterNestsChildrenAndDialsOrMaps() throws Exception {
		ItemsListActivity directory = (ItemsListActivity) openInfoPage("Directory");
		ListView list = directory.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items give their full title and letter groups a "# " header, matching the format of
			// NewsTest rows.
			rows.add(item instanceof ListItem ? ((ListItem) item).getFullTitle()
					: "# " + ((com.sydarix.appitise.utils.list.ListGroup) item).getTitle());
		}
		// Each item falls under a header made from its first letter, and headers are in
		// alphabetical order.
		assertEquals("[# B, Bag Storage, # D, Driving Range, # G, Golf Lessons, # M, Membership Office, # P, Pro Shop]", rows.toString());

		// Position 9 is Pro Shop: five headers and five items alternate, so item n sits at 2n - 1.
		View proShop = list.getAdapter().getView(9, null, list);
		View phone = proShop.findViewById(R.id.btn_phone);
		assertEquals(View.VISIBLE, phone.getVisibility());
		assertNotNull(((ImageView) phone).getDrawable());
		phone.performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The comma in the dialled number is part of the phone string, after the main digits.
		assertEquals("tel:5550101234,12", dial.getDataString());
		proShop.findViewById(R.id.btn_location).performClick();
		// The map intent is a geo URI with the coordinates repeated as a query and the
		// percent-encoded name in brackets.
		assertEquals("geo:40.0012,-75.0021?q=40.0012,-75.0021(Pro%20Shop)", nextStarted().getDataString());
		// Row 1, Bag Storage, has no phone, so its phone button is gone.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_phone).getVisibility());

		ItemsListActivity lessons = (ItemsListActivity) tap(list, "Golf Lessons");
		// Golf Lessons holds four rows, with child items at positions 1 and 3.
		assertEquals(4, lessons.getListView().getAdapter().getCount());
		assertEquals("Junior Clinics", ((ListItem) lessons.getListView().getAdapter().getItem(1)).getFullTitle());
		assertEquals("Private Lessons", ((ListItem) lessons.getListView().getAdapter().getItem(3)).getFullTitle());
		AboutPageActivity clinics = (AboutPageActivity) tap(lessons.getListView(), "Junior Clinics");
		assertEquals("Saturday mornings for ages 8 to 16.", ((TextView) clinics.findViewById(R.id.about_us_text)).getText().toString());
	}

	@Test
	public void venuePageLinksReservesAndGivesDirections() throws Exception {
		ItemsListActivity dining = (ItemsListActivity) openInfoPage("Dining");
		View row = dining.getListView().getAdapter().getView(0, null, dining.getListView());
		assertEquals("The Grill Room", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		CharSequence listTitle = TabControllerActivity.getInstance().getTitle();
		// Opening a venue replaces the tab controller's title with the venue name; listTitle keeps
		// the old title to check its restoration.
		VenuePageActivity grill = (VenuePageActivity) tap(dining.getListView(), "The Grill Room");
		assertEquals("The Grill Room", TabControllerActivity.getInstance().getTitle().toString());
		assertNotNull(((ImageView) grill.findViewById(R.id.venue_image)).getDrawable());
		assertFalse(((TextView) grill.findViewById(R.id.about_us_text)).getCurrentTextColor()
				== ((android.graphics.drawable.ColorDrawable) grill.findViewById(R.id.about_parent).getBackground()).getColor());
		TabGroupActivity group = (TabGroupActivity) grill.getParent();

		// the broken link is dropped; the menu link opens the web page
		List<String> texts = AppTestSupport.texts(grill.findViewById(R.id.button_area));
		// The three buttons shown are Menu, Reserve and Directions.
		assertEquals("[Menu, Reserve, Directions]", texts.toString());
		grill.findViewById(R.id.venue_link_sample_button).performClick();
		AppTestSupport.idle();
		WebPageActivity link = (WebPageActivity) AppTestSupport.current(group);
		assertEquals("http://localhost:8089/pages/grill_menu.html", shadowOf(webView(link)).getLastLoadedUrl());
		group.onBackPressed();
		AppTestSupport.idle();

		// A tap on the reservation phone starts the dialler with the venue's number.
		grill.findViewById(R.id.venue_res_phone).performClick();
		assertEquals("tel:5550103000", nextStarted().getDataString());
		// Long-click is also exercised on the reservation phone.
		grill.findViewById(R.id.venue_res_phone).performLongClick();
		AppTestSupport.idle();
		grill.findViewById(R.id.venue_directions_button).performClick();
		assertEquals("geo:40.0008,-75.0012?q=40.0008,-75.0012(The%20Grill%20Room)", nextStarted().getDataString());

		// Reserving by e-mail opens a form titled with the venue name inside the same tab group.
		grill.findViewById(R.id.venue_res_email).performClick();
		AppTestSupport.idle();
		GenericFormActivity form = (GenericFormActivity) AppTestSupport.current(group);
		assertEquals("Reserve at The Grill Room", form.getForm().getFullTitle());
		assertTrue(AppTestSupport.texts(form.getScrollView()).contains("Reserve at The Grill Room"));
		group.onBackPressed();
		// Two back presses leave the form and then the venue, returning to the dining list.
		group.onBackPressed();
		AppTestSupport.idle();
		assertSame(dining, AppTestSupport.current(group));
		// Returning to the list restores the title it had before the venue opened.
		assertEquals(listTitle, TabControllerActivity.getInstance().getTitle());
	}

	@Test
	public void homeNavigationShowsImageSlidesAndGridAndOpensATab() throws Exception {
		Activity shown = openMoreTab("Home");
		assertTrue(shown instanceof NavBlockActivity);
		NavActivity nav = (NavActivity) shown.getParent();
		assertNotNull(((ImageView) shown.findViewById(R.id.top_image)).getDrawable());
		ViewGroup slides = (ViewGroup) shown.findViewById(R.id.slide_area);
		assertEquals(1, slides.getChildCount());
		// The slide area hosts an embedded slideshow activity registered under the id
		// "homeSlides".
		assertTrue(nav.getLocalActivityManager().getActivity("homeSlides") instanceof SlideshowActivity);
		List<String> buttons = AppTestSupport.texts(shown.findViewById(R.id.nav_block));
		assertEquals("[COURSE, SCORECARD, NEWS, INFO]", buttons.toString());

		// The grid's second row's first cell holds its button at child 1; clicking it opens the
		// Info list.
		ViewGroup grid = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.nav_block)).getChildAt(0);
		ViewGroup secondRow = (ViewGroup) grid.getChildAt(1);
		((ViewGroup) secondRow.getChildAt(0)).getChildAt(1).performClick();
		AppTestSupport.idle();
		assertTrue(AppTestSupport.current(nav) instanceof AboutPageListActivity);
		// The navigation group keeps one hidden tab.
		assertEquals(1, nav.getHiddenTabs().size());
	}

	@Test
	public void parsePicksThePageClassFromItsKeys() throws Exception {
		loadClub();
		// The page class is chosen from the JSON keys: plain text yields AboutPage, navigationPage
		// a NavPage and listPage a ListPage.
		assertEquals(AboutPage.class, AboutPage.parse(new JSONObject("{\"text\": \"t\"}"), new HashMap(), null).getClass());
		assertEquals(NavPage.class, AboutPage.parse(new JSONObject("{\"navigationPage\": true}"), new HashMap(), null).getClass());
		assertEquals(ListPage.class, AboutPage.parse(new JSONObject("{\"listPage\": true}"), new HashMap(), null).getClass());
		// formActionURL wins over listPage, so a form definition yields GenericForm even when
		// listPage is also set.
		assertEquals(GenericForm.class, AboutPage.parse(new JSONObject("{\"formActionURL\": \"x\", \"listPage\": true, \"fields\": []}"), new HashMap(), null).getClass());
		// A class passed as the third argument overrides key detection, here with no map supplied.
		assertEquals(VenuePage.class, AboutPage.parse(new JSONObject("{\"text\": \"t\"}"), null, VenuePage.class).getClass());
		// A webPage definition yields null from parse.
		assertNull(AboutPage.parse(new JSONObject("{\"webPage\": true}"), new HashMap(), null));
		AboutPage fromFile = AboutPage.parse(new JSONObject("{\"localFileName\": \"pages/info.json\"}"), new HashMap(), null);
		// A localFileName loads the page from that asset; info.json holds the eight Info
		// sub-pages.
		assertEquals(8, fromFile.getSubPages().size());
		// a sub-page whose file is missing is left out; a tab whose page file is missing keeps its text
		assertEquals(1, AboutPage.parse(new JSONObject("{\"subPages\": [{\"localFileName\": \"pages/none.json\"}, {\"text\": \"t\"}]}"), new HashMap(), null).getSubPages().size());
		// A tab whose page file cannot be found still keeps its own text as its title.
		assertEquals("Info", com.sydarix.appitise.models.ToolbarTab.fromJson(new JSONObject("{\"text\": \"Info\", \"pageAsset\": {\"localFileName\": \"pages/none.json\"}}")).getTitle());
	}

	@Test
	public void listPageNestsItemsUnderTheirParentsOnly() throws Exception {
		loadClub();
		ListPage page = (ListPage) AboutPage.parse(new JSONObject("{\"listPage\": 1, \"items\": ["
				+ "{\"fullTitle\": \"no nid\"}, {\"nid\": \"a\", \"fullTitle\": \"A\"},"
				+ "{\"nid\": \"b\", \"parentNid\": \"a\", \"fullTitle\": \"B\"}, {\"parentNid\": \"zz\", \"fullTitle\": \"orphan\"}]}"),
				new HashMap(), null);
		List<String> titles = new ArrayList<String>();
		for (Object o : page.getItems()) {
			titles.add(((ListItem) o).getFullTitle() + ((ListItem) o).getChildren().size());
		}
		// Each entry is the title followed by the child count: B nests under A, while items
		// without a nid or with an unknown parentNid stay at top level.
		assertEquals("[no nid0, A1, orphan0]", titles.toString());
	}
}
