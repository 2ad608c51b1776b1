/*
 * Robolectric tests that launch the app through AppTestSupport, click list rows, menu items and
 * tab buttons, and check the Intent each click starts, read from the shadow activity's queue of
 * started activities. The @Before method gives the shadow package manager a viewer for geo, tel,
 * mailto, http and market links, so the app's link handling finds a handler. Helper rows reads the
 * model behind each list position, and open clicks one position and returns the data URI that
 * click started. Tests that change contact.json publish the new file before calling launch, and
 * the split-nav test calls useSplitNav before launch, so the app starts with that data and layout.
 */
package com.sydarix.appitise.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestRunner;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.SplitNavControllerActivity;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.contact.ContactViewActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.SplitNav;
import com.sydarix.appitise.models.contact.ContactRow;
import com.sydarix.appitise.models.contact.PersonalContact;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.utils.TabGroupActivity;

/** Contact card, the tab screen's menu, and split navigation. */
@RunWith(AppTestRunner.class)
public class ContactAndNavTest {

	/** A viewer for the links the app opens, so that canHandleIntent finds one. */
	@Before
	public void installViewer() {
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit activity Intents only match filters that carry CATEGORY_DEFAULT, so without it
		// the viewer would never be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : new String[] {"geo", "tel", "mailto", "http", "market"}) {
			filter.addDataScheme(scheme);
		}
		// The activity is registered first so that the filter on the next line has a component to
		// attach to.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/**
	 * Each adapter item is a Map whose "row" entry holds the ContactRow, so index i in the result
	 * matches click position i.
	 */
	private static List<ContactRow> rows(ContactViewActivity contact) {
		List<ContactRow> rows = new ArrayList<ContactRow>();
		for (int i = 0; i < contact.getListAdapter().getCount(); i++) {
			rows.add((ContactRow) ((Map) contact.getListAdapter().getItem(i)).get("row"));
		}
		return rows;
	}

	private static String open(ContactViewActivity contact, int position) {
		ListView list = contact.getListView();
		// A null view and id 0 are enough to drive the list's item-click listener directly.
		list.performItemClick(null, position, 0);
		// Reading the next started activity also takes it off the queue, so each call sees only
		// what its own click started. The result is null when the click started nothing.
		Intent next = shadowOf(contact).getNextStartedActivity();
		return next == null ? null : next.getData().toString();
	}

	/** The contact tab, the first entry of the More list. */
	private static ContactViewActivity openContactCard(TabControllerActivity tabs) {
		// Tab 4 holds the More list, and position 0 of that list opens the contact card inside the
		// same tab group.
		AppTestSupport.openTab(tabs, 4);
		((ListView) AppTestSupport.current(tabs).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Idling lets the tab group start the card before current returns it.
		AppTestSupport.idle();
		return (ContactViewActivity) AppTestSupport.current(tabs);
	}

	@Test
	public void contactRowsOpenMapDialMailAndWebAndPeopleOpenTheirCard() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		ContactViewActivity contact = openContactCard(tabs);
		List<ContactRow> rows = rows(contact);
		// The address row is first, and it becomes a geo query that joins the street, city, state
		// and postcode with commas.
		assertEquals("geo:0,0?q=1+Fairway+Drive,Greenville,PA,19000", open(contact, 0));
		assertEquals("tel:2155550100", open(contact, 1));
		assertEquals("tel:2155550123,2", open(contact, 2));
		// Position 3 is a person, which opens another card instead of an Intent, so it is checked
		// by type and not with open.
		assertTrue(rows.get(3) instanceof PersonalContact);
		assertTrue(open(contact, 4).startsWith("mailto:info@sampleclub.example?subject=Question"));
		// The last row is checked through its model URL and is not clicked.
		assertEquals("http://localhost:8089/index.html", rows.get(rows.size() - 1).getUrl());

		// The person's card is pushed onto the same tab group, so current now returns it and not
		// the club card.
		contact.getListView().performItemClick(null, 3, 0);
		AppTestSupport.idle();
		ContactViewActivity person = (ContactViewActivity) AppTestSupport.current(tabs);
		// The title row shows the name and the job title on two lines.
		assertEquals("Pat Green\nHead Professional", ((TextView) person.findViewById(R.id.contact_title_row)).getText().toString());
		assertEquals("tel:2155550150", open(person, 1));
	}

	@Test
	public void addressWithoutStreetIsLeftOutOfTheCard() throws Exception {
		JSONObject card = AppTestSupport.packagedJson("contact.json");
		// An address that has a City but no street is placed ahead of the real one. The card must
		// skip it, so position 0 still opens the street address.
		card.put("address", new org.json.JSONArray().put(new JSONObject("{\"addressDict\": {\"City\": \"Greenville\"}}")).put(card.getJSONArray("address").get(0)));
		AppTestSupport.publish("contact.json", card.toString());
		assertEquals("geo:0,0?q=1+Fairway+Drive,Greenville,PA,19000", open(openContactCard(AppTestSupport.launch()), 0));
	}

	@Test
	public void contactWithoutAddressesShowsItsOtherRows() throws Exception {
		JSONObject card = AppTestSupport.packagedJson("contact.json");
		// With no address key at all, the first phone number moves up to position 0.
		card.remove("address");
		AppTestSupport.publish("contact.json", card.toString());
		assertEquals("tel:2155550100", open(openContactCard(AppTestSupport.launch()), 0));
	}

	@Test
	public void secureRowsShowOnlyOnceLoggedIn() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		ContactViewActivity contact = openContactCard(tabs);
		// This is the row count before login. It is compared after login to show that exactly one
		// row was added.
		int shown = contact.getListAdapter().getCount();
		for (ContactRow row : rows(contact)) {
			assertFalse(row.isSecure());
		}
		// a person's card, once closed, is not rebuilt by the login
		contact.getListView().performItemClick(null, 3, 0);
		AppTestSupport.idle();
		ContactViewActivity person = (ContactViewActivity) AppTestSupport.current(tabs);
		// The adapter object is kept so its identity can be compared after the login.
		Object personRows = person.getListAdapter();
		((TabGroupActivity) person.getParent()).onBackPressed();
		AppTestSupport.idle();
		// The login page is marked as logged in, and then checkLoggedIn is run so that open
		// screens react to the change.
		AppManager.getInstance().getLoginPage().setLoggedIn(true);
		LoginMgr.getInstance().checkLoggedIn();
		AppTestSupport.idle();
		assertTrue(person.isDestroyed());
		// The closed card still has the same adapter object, which shows it was not rebuilt.
		assertTrue(personRows == person.getListAdapter());
		assertEquals(shown + 1, contact.getListAdapter().getCount());
		// The new secure row appears at position 3, ahead of the person row, which moves down one
		// place.
		assertEquals("Manager's Cell", rows(contact).get(3).getLabel());
	}

	@Test
	public void menuTellsAFriendByMailAndOpensTheReviewPage() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		// A RoboMenuItem with the menu id drives onOptionsItemSelected without inflating a menu.
		tabs.onOptionsItemSelected(new RoboMenuItem(R.id.tell_a_friend_menu));
		Intent mail = shadowOf((Activity) tabs).getNextStartedActivity();
		Uri query = Uri.parse("mailto://" + mail.getData().getEncodedSchemeSpecificPart());
		assertEquals("Check out the Sample Golf Club app", query.getQueryParameter("subject"));
		assertTrue(query.getQueryParameter("body").startsWith("Tee times, scorecards & club news in one app."));
		tabs.onOptionsItemSelected(new RoboMenuItem(R.id.review_app_menu));
		assertEquals("market://details?id=com.elgin.appitise", shadowOf((Activity) tabs).getNextStartedActivity().getData().toString());
	}

	@Test
	public void splitNavigationSelectsTabsFromTheTopStripTheBottomBarAndTheClubIcon() throws Exception {
		// This must run before launch, so that launch returns a SplitNavControllerActivity.
		AppTestSupport.useSplitNav();
		SplitNavControllerActivity nav = (SplitNavControllerActivity) AppTestSupport.launch();
		// The texts helper lists the labels of the strip in order, so the tab order can be
		// compared as one string.
		List<String> top = AppTestSupport.texts(nav.findViewById(R.id.dvg_top_tabs));
		assertEquals("[Course, Scorecard, News, Events, Home, Tee Times, Businesses, Landmarks, Info]", top.toString());
		List<String> bottom = AppTestSupport.texts(nav.findViewById(R.id.dvg_bottom_bar));
		assertEquals("[Contact, Menu, Profile, Calendar]", bottom.toString());

		((Button) ((android.view.ViewGroup) nav.findViewById(R.id.dvg_top_tabs)).getChildAt(2).findViewById(R.id.tab_button)).performClick();
		assertEquals(2, nav.getTabHost().getCurrentTab());
		// Child 1 of the bottom bar is the Contact button. Clicking it selects tab 4 and marks the
		// button as selected.
		View contact = ((android.view.ViewGroup) nav.findViewById(R.id.dvg_bottom_bar)).getChildAt(1).findViewById(R.id.tab_button);
		contact.performClick();
		AppTestSupport.idle();
		assertEquals(4, nav.getTabHost().getCurrentTab());
		assertTrue(contact.isSelected());
		// The club icon selects tab 5.
		nav.findViewById(R.id.tab_button_icon).performClick();
		assertEquals(5, nav.getTabHost().getCurrentTab());
		// the bar holds the icon, four buttons and two spacers
		assertEquals(7, ((android.view.ViewGroup) nav.findViewById(R.id.dvg_bottom_bar)).getChildCount());
	}

	@Test
	public void backAfterTwoUnanimatedStartsShowsTheFirstScreen() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		AppTestSupport.openTab(tabs, 1);
		com.sydarix.appitise.utils.TabGroupActivity group = (com.sydarix.appitise.utils.TabGroupActivity) tabs.getLocalActivityManager().getCurrentActivity();
		Activity first = AppTestSupport.current(tabs);
		// A second screen for the same tab is started inside the group, so that back has something
		// to pop.
		group.startTab("second", com.sydarix.appitise.TabActivityDispatch.intentForTabIndex(group, 1));
		AppTestSupport.idle();
		group.onBackPressed();
		AppTestSupport.idle();
		// The group's content holds a ViewAnimator. After back, its current view must be the first
		// screen's decor view again.
		android.widget.ViewAnimator animator = (android.widget.ViewAnimator) ((android.view.ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(first.getWindow().getDecorView(), animator.getCurrentView());
	}

	@Test
	public void splitNavIdsLoseTheirPrefixButSpacersStay() throws Exception {
		// As the expected values show, the first three characters of each id are dropped ("tab1"
		// gives "1", "home12" gives "e12"), while the "space" spacer is kept whole.
		SplitNav nav = SplitNav.fromJson(new JSONObject("{\"topTabs\":[\"tab1\",\"home12\"],\"bottomTabs\":[\"tab5\",\"space\"],\"iconTab\":\"tab6\"}"));
		assertEquals("[1, e12]", nav.getTopTabs().toString());
		assertEquals("[5, space]", nav.getBottomTabs().toString());
		assertEquals("6", nav.getIconTab());
	}
}
