/*
 * Drives the club menu tab through Robolectric against a ClubServer started for each test on its
 * own state directory. It covers browsing and counting items, the saved order file, placing an
 * order and what the server logs, a refusal outside a category's hours, menu refresh from the
 * server, push handling, and the OrderManager rules for totals, receipts and availability.
 * startServer clears the server's menu copy and order log before each test. Most tests then swap
 * in a new OrderManager through freshOrder after the app is up. Helpers find form rows by visible
 * text and type into fields by hint, and waitFor pumps the main looper while it polls.
 */
package com.sydarix.appitise.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sydarix.appitise.AppTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import clubserver.ClubServer;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.menu.MenuActivity;
import com.sydarix.appitise.activities.menu.MenuOrderActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.menu.ClubMenu;
import com.sydarix.appitise.models.menu.OrderManager;
import com.sydarix.appitise.pages.PagesTest;
import com.sydarix.appitise.utils.JsonHelper;
import com.sydarix.appitise.utils.TabGroupActivity;

/**
 * The club menu tab of the sample club: browsing, counting, placing the order with the club
 * server stand-in, and menu refresh.
 */
@RunWith(AppTestRunner.class)
public class MenuTest {
	/**
	 * One server per test, created in startServer and stopped in stopServer.
	 */
	ClubServer server;
	/**
	 * Shared by every test in the class; the -menu suffix keeps it apart from other classes'
	 * state, such as EventsTest's -events directory.
	 */
	static File state = new File(System.getProperty("clubserver.state", "target/clubserver") + "-menu");

	@Before
	public void startServer() throws Exception {
		// Without these deletions a menu written by one test, or an order it logged, would leak
		// into the next; File.delete on a missing file just returns false.
		new File(state, "clubMenu.json").delete();
		new File(state, "menuOrders.log").delete();
		// Stub data comes from stubs/data; the tests below write menu copies into state and read
		// the order log back from it.
		server = new ClubServer(new File("stubs/data"), state);
		// The push test builds its order URL on port 8089.
		server.start(8089, 443);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each of up to 500 rounds advances the main looper 20 ms so posted callbacks run, checks the
	 * condition, then sleeps 20 ms so background threads can progress; the worst case is about 500
	 * × 40 ms = 20 s before the AssertionError naming what was awaited.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static ViewGroup rows(Activity form) {
		// The rows sit in the first child of the form's scroll view; any activity that is not a
		// GenericFormActivity fails the cast.
		return (ViewGroup) ((GenericFormActivity) form).getScrollView().getChildAt(0);
	}

	/** The form row showing the given text. */
	static View row(Activity form, String text) {
		ViewGroup rows = rows(form);
		// Returns the first row whose texts include the string as a whole entry, so "Water" would
		// not match a row reading only "Watermelon"; the failure message lists every text to show
		// what was there.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppTestSupport.texts(rows.getChildAt(i)).contains(text)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppTestSupport.texts(rows));
	}

	static Activity tapRow(Activity form, String text) {
		// Idling lets the tab group start the next screen; the result is the group's top activity,
		// which is the same form when the tap opens nothing, as with Start Over.
		row(form, text).performClick();
		AppTestSupport.idle();
		return AppTestSupport.current(form.getParent());
	}

	/** The club definition loaded as at start, without the tab screen. */
	static void loadClub() throws Exception {
		// A bare activity only supplies a context for AppManager, so tests calling loadClub use
		// the models without the tab screen.
		AppManager.getOrCreate(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get());
		freshOrder();
	}

	/** The order singleton outlives the app between tests; each test starts with the app's own. */
	static void freshOrder() {
		// Overwrites the private static field instance, so the next getInstance returns a newly
		// built manager instead of one left by an earlier test.
		org.robolectric.util.ReflectionHelpers.setStaticField(OrderManager.class, "instance", new OrderManager());
	}

	static MenuActivity openMenu() throws Exception {
		com.sydarix.appitise.activities.TabControllerActivity tabs = AppTestSupport.launch();
		// This runs after the launch, so any order state the launch picked up from an earlier
		// test's singleton is dropped before the Menu tab opens.
		freshOrder();
		return (MenuActivity) PagesTest.openMoreTab(tabs, "Menu");
	}

	static String total(Activity menu) {
		// The label reads empty when nothing is ordered, as the Start Over check shows.
		return ((TextView) menu.findViewById(R.id.menu_order_total)).getText().toString();
	}

	@Test
	public void browseCategoriesCountItemsAndStartOver() throws Exception {
		MenuActivity menu = openMenu();
		List<String> texts = AppTestSupport.texts(rows(menu));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Grill Room Menu",
				"Order ahead and pick up at the Grill Room.", "Lunch", "Drinks", "Start Over")));
		// Place Order starts disabled while the order is empty.
		assertFalse(menu.findViewById(R.id.form_place_order).isEnabled());

		// A category row opens another MenuActivity for that category in the same tab group.
		MenuActivity drinks = (MenuActivity) tapRow(menu, "Drinks");
		View soda = row(drinks, "Soda");
		// The price text carries a trailing space.
		assertEquals("$2.00 ", ((TextView) soda.findViewById(R.id.form_cell_value)).getText().toString());
		soda.findViewById(R.id.btnPlus).performClick();
		soda.findViewById(R.id.btnPlus).performClick();
		row(drinks, "Water").findViewById(R.id.btnPlus).performClick();
		assertEquals("2", ((TextView) soda.findViewById(R.id.form_cell_value_count)).getText().toString());
		// Two Sodas at $2.00 give $4.00, and the total stays $4.00 with one Water, so Water adds
		// nothing to it.
		assertEquals("$4.00", total(drinks));
		// Quantities are keyed by the item path, menu.category.item, and held as strings.
		assertEquals("2", OrderManager.getInstance().getQuantities().get("grill.drinks.soda"));
		// Each count change is written at once to menuOrder.json in the app cache.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(
				AppManager.getInstance().getCacheFile("menuOrder.json").toPath()), StandardCharsets.UTF_8));
		assertEquals("2", saved.getString("grill.drinks.soda"));
		// the coffee's empty "Size" grouping is dropped, and its option with an empty grouping kept
		assertNotNull(row(drinks, "Coffee").findViewById(R.id.btnPlus));

		((TabGroupActivity) drinks.getParent()).onBackPressed();
		AppTestSupport.idle();
		assertEquals("$4.00", total(menu));
		assertTrue(menu.findViewById(R.id.form_place_order).isEnabled());
		// Start Over empties both the total label and the stored quantities.
		tapRow(menu, "Start Over");
		assertEquals("", total(menu));
		assertTrue(OrderManager.getInstance().getQuantities().isEmpty());
	}

	static MenuOrderActivity orderSodas() throws Exception {
		// Builds the same $4.00 order as the browse test, two Sodas and one Water, then presses
		// Place Order on the Drinks screen and returns the order form pushed onto the tab group.
		MenuActivity menu = openMenu();
		MenuActivity drinks = (MenuActivity) tapRow(menu, "Drinks");
		View soda = row(drinks, "Soda");
		soda.findViewById(R.id.btnPlus).performClick();
		soda.findViewById(R.id.btnPlus).performClick();
		row(drinks, "Water").findViewById(R.id.btnPlus).performClick();
		drinks.findViewById(R.id.form_place_order).performClick();
		AppTestSupport.idle();
		return (MenuOrderActivity) AppTestSupport.current(drinks.getParent());
	}

	/** Types into the text field whose hint is the label. */
	static void fill(Activity form, String label, String value) {
		ViewGroup rows = rows(form);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View input = rows.getChildAt(i).findViewById(R.id.form_cell_value);
			// The hint must equal the label exactly; String.valueOf turns a missing hint into the
			// text "null", which matches no real label.
			if (input instanceof EditText && label.equals(String.valueOf(((EditText) input).getHint()))) {
				((EditText) input).setText(value);
				return;
			}
		}
		throw new AssertionError("no field " + label);
	}

	@Test
	public void placeOrderSendsItToTheClubAndStartsANewOne() throws Exception {
		MenuOrderActivity order = orderSodas();
		List<String> texts = AppTestSupport.texts(rows(order));
		// The receipt shows "2 x Soda" for a count above one and the bare name for a single Water.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2 x Soda", "Water", "Order Total: $4.00", "Pick-up Time", "Your details")));
		fill(order, "Name", "Pat");
		fill(order, "Phone", "555-0123");
		// Sending runs in the background, so the test polls isSubmitted instead of checking right
		// away.
		order.findViewById(R.id.form_send_button).performClick();
		waitFor("the order to be accepted", new Callable<Boolean>() {
			public Boolean call() {
				return OrderManager.getInstance().isSubmitted();
			}
		});
		// The whole trimmed log parses as one JSON object only because startServer emptied it and
		// this test sends a single order.
		String kept = new String(Files.readAllBytes(new File(state, "menuOrders.log").toPath()), StandardCharsets.UTF_8);
		JSONObject sent = new JSONObject(kept.trim());
		// The order JSON's key order is not fixed, so it is compared after sortedJson.
		assertEquals("{\"grill.drinks.soda\":\"2\",\"grill.drinks.water\":\"1\"}", sortedJson(sent.getString("orderJson")));
		// The total goes as plain number text, while Order carries the receipt lines, each after a
		// newline with a tab before its price.
		assertEquals("4.0", sent.getString("orderTotal"));
		assertEquals("\n2 x Soda\t$4.00\nWater\t\n", sent.getString("Order"));
		assertEquals("Pat", sent.getString("name"));
		// nodeId names the category the order was placed from.
		assertEquals("drinks", sent.getString("nodeId"));

		TabGroupActivity group = (TabGroupActivity) order.getParent();
		// Once accepted the order screen closes on its own and the group's top returns to a
		// MenuActivity.
		waitFor("the order screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.current(group) instanceof MenuActivity;
			}
		});
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Thank you Pat, your order of 3 items ($4.00) was received"));
		// An accepted order is emptied and the submitted flag cleared, ready for a new order.
		assertTrue(OrderManager.getInstance().getQuantities().isEmpty());
		assertFalse(OrderManager.getInstance().isSubmitted());
	}

	static String sortedJson(String text) throws Exception {
		// Rebuilds the object from a TreeMap of its entries so comparisons can use keys in
		// alphabetical order, as the expected strings do.
		return new JSONObject(new java.util.TreeMap(JsonHelper.toMap(new JSONObject(text)))).toString();
	}

	@Test
	public void theClubRefusesAnOrderFromAClosedMenu() throws Exception {
		JSONObject menu = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/clubMenu.json").toPath()), StandardCharsets.UTF_8));
		// Index 1 is the second category, Drinks in the browse test's row order after Lunch; its
		// window opens and closes at the same instant two hours ahead, so it is closed now.
		JSONObject drinks = menu.getJSONArray("categories").getJSONObject(1);
		drinks.put("availableTz", "UTC").put("availableFrom", closedFrom()).put("availableTo", closedFrom());
		// mkdirs since the state directory may not exist on a first run.
		state.mkdirs();
		Files.write(new File(state, "clubMenu.json").toPath(), menu.toString().getBytes(StandardCharsets.UTF_8));

		// The app still takes the order; the expected refusal comes back from the server.
		MenuOrderActivity order = orderSodas();
		fill(order, "Name", "Pat");
		fill(order, "Phone", "555-0123");
		order.findViewById(R.id.form_send_button).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Sorry, your order could not be sent.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(OrderManager.getInstance().isSubmitted());
		// A refused order leaves the submitted flag clear and writes no log.
		assertFalse(new File(state, "menuOrders.log").exists());
	}

	/** A minute of the day two hours past now in UTC, so that a window from it to itself is closed now. */
	static String closedFrom() {
		// Example: at 10:15:30 UTC the result is 12:15:30 the same day, or the next day's date
		// when now is within two hours of midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
	}

	@Test
	public void aNewerMenuFromTheServerReplacesTheCachedOne() throws Exception {
		JSONObject menu = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/clubMenu.json").toPath()), StandardCharsets.UTF_8));
		// The changed name shows on screen only once the app has fetched this copy from the server
		// in place of its cached menu.
		menu.put("updated", 1800000000L).put("name", "Autumn Menu");
		state.mkdirs();
		Files.write(new File(state, "clubMenu.json").toPath(), menu.toString().getBytes(StandardCharsets.UTF_8));

		final MenuActivity shown = openMenu();
		waitFor("the newer menu", new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.texts(rows(shown)).contains("Autumn Menu");
			}
		});
		assertEquals("Autumn Menu", AppManager.getInstance().getClubMenu().getName());
		assertTrue(AppManager.getInstance().getCacheFile("clubMenu.json").exists());
		// After the fetch the next check is scheduled in the future.
		assertTrue(AppManager.getInstance().getConfigManager().getMenuNextCheckTime() > System.currentTimeMillis());
		// loadCached finds the stored menu by its mnid, so the new name must have been written to
		// the cache too.
		assertEquals("Autumn Menu", ClubMenu.loadCached(new JSONObject("{\"mnid\": \"clubMenu\"}")).getName());
	}

	@Test
	public void aPushSelectsTheMenuTabOrOpensTheOrderUrl() throws Exception {
		com.sydarix.appitise.activities.TabControllerActivity tabs = AppTestSupport.launch();
		freshOrder();
		// A push carrying menuId selects the Menu tab.
		tabs.handleExtras(new JSONObject("{\"extra\": {\"menuId\": \"grill\"}}"));
		AppTestSupport.idle();
		assertTrue(AppTestSupport.current(tabs) instanceof MenuActivity);
		// a browser is installed
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		// Registers an activity that handles viewing the URL, so the view intent below can
		// resolve.
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		org.robolectric.Shadows.shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(
				android.content.Intent.ACTION_VIEW, android.net.Uri.parse("http://localhost:8089/menu/orders/17")), browser);
		// A push carrying menuOrderUrl starts an ACTION_VIEW intent for that URL.
		tabs.handleExtras(new JSONObject("{\"extra\": {\"menuOrderUrl\": \"http://localhost:8089/menu/orders/17\"}}"));
		android.content.Intent view = org.robolectric.Shadows.shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8089/menu/orders/17", view.getDataString());
	}

	@Test
	public void orderTotalsReceiptAndJsonFollowTheOptions() throws Exception {
		loadClub();
		OrderManager orders = OrderManager.getInstance();
		orders.reset();
		// a burger cooked medium with cheese and bacon, and one well done without extras
		List burger = new ArrayList();
		// Each burger is a list with one list of chosen option indexes per grouping: the first
		// takes index 0 in the first grouping and 0 and 1 in the second, the second takes index 1
		// and nothing in the second.
		burger.add(new ArrayList(Arrays.asList(Arrays.asList(0), Arrays.asList(0, 1))));
		burger.add(new ArrayList(Arrays.asList(Arrays.asList(1), new ArrayList())));
		Map amounts = new HashMap();
		amounts.put("grill.lunch.burger", burger);
		amounts.put("grill.drinks.soda", "2");
		amounts.put("grill.drinks.water", "1");
		orders.saveOrder(amounts);
		// The first burger costs 9.5 plus 2.5 of extras, shown as $12.00 on the receipt, the
		// second 9.5, and two Sodas 4, so 25.5 in all.
		assertEquals(9.5 + 2.5 + 9.5 + 4, orders.getTotal(), 0.001);
		assertEquals("$25.50", orders.getTotalText());
		assertEquals("{\"grill.drinks.soda\":\"2\",\"grill.drinks.water\":\"1\",\"grill.lunch.burger\":[[[0],[0,1]],[[1],[]]]}",
				sortedJson(JsonHelper.toJson(orders.getQuantities()).toString()));

		List fields = orders.buildReceiptFields();
		FormField receipt = (FormField) fields.get(fields.size() - 1);
		assertEquals("Order", receipt.getParamName());
		// Drinks come before the burgers here, and each chosen option gets its own tab-indented
		// line under its burger.
		assertEquals("\n2 x Soda\t$4.00\nWater\t\nBurger\t$12.00\n\tMedium\n\tCheese\n\tBacon\nBurger\t$9.50\n\tWell done\n",
				receipt.getDefaultValue());
		// The total text field sits just before the receipt field at the end of the list.
		assertEquals("Order Total: $25.50", ((FormField) fields.get(fields.size() - 2)).getDefaultValue());
	}

	@Test
	public void availabilityFollowsTheCategoryHoursAndTheOrderInProgress() throws Exception {
		loadClub();
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Four categories in UTC: open from an hour ago to an hour ahead, one opening in an hour,
		// the same later window allowing pre-orders, and one without hours.
		String json = "{\"mnid\": \"t\", \"mid\": \"t\", \"categories\": ["
				+ "{\"mid\": \"open\", \"name\": \"Open\", \"availableTz\": \"UTC\", \"availableFrom\": \"" + format.format(new Date(now - 3600000)) + "\", \"availableTo\": \"" + format.format(new Date(now + 3600000)) + "\"},"
				+ "{\"mid\": \"later\", \"name\": \"Later\", \"availableTz\": \"UTC\", \"availableFrom\": \"" + format.format(new Date(now + 3600000)) + "\", \"availableTo\": \"" + format.format(new Date(now + 7200000)) + "\"},"
				+ "{\"mid\": \"preorder\", \"name\": \"Pre\", \"allowPreOrders\": true, \"availableTz\": \"UTC\", \"availableFrom\": \"" + format.format(new Date(now + 3600000)) + "\", \"availableTo\": \"" + format.format(new Date(now + 7200000)) + "\"},"
				+ "{\"mid\": \"any\", \"name\": \"Any time\"}]}";
		ClubMenu menu = ClubMenu.saveAndParse(new JSONObject(json));
		OrderManager orders = OrderManager.getInstance();
		orders.reset();
		// The timed checks run only when an hour ago and two hours ahead share one UTC date; near
		// midnight they are skipped.
		if (format.format(new Date(now - 3600000)).substring(0, 10).equals(format.format(new Date(now + 7200000)).substring(0, 10))) {
			// As asserted, 0 means orderable now, 1 a category not yet open, and a pre-order
			// category counts as orderable.
			assertEquals(0, orders.getAvailability(menu.findCategory("t.open")));
			assertEquals(1, orders.getAvailability(menu.findCategory("t.later")));
			assertEquals(0, orders.getAvailability(menu.findCategory("t.preorder")));
		}
		assertEquals(0, orders.getAvailability(menu.findCategory("t.any")));
		// one pick-up range per timed category, none for the untimed one
		assertEquals(3, menu.getPickupField().getDateRanges().size());

		// an order started in the lunch menu blocks the drinks menu while the club menu has pick-up times
		Map amounts = new HashMap();
		amounts.put("grill.lunch.club", "1");
		orders.saveOrder(amounts);
		ClubMenu club = AppManager.getInstance().getClubMenu();
		// An order in Lunch makes Drinks return 2 and marks Lunch as the current menu.
		assertEquals(2, orders.getAvailability(club.findCategory("grill.drinks")));
		assertEquals("grill.lunch", orders.getCurrentMenu().getPath());
		// The reset keeps this order from reaching later tests through the singleton.
		orders.reset();
	}

	@Test
	public void aSavedOrderTheMenuCannotReadStartsEmptyAndItemsNoLongerOnTheMenuAreLeftOut() throws Exception {
		com.sydarix.appitise.activities.TabControllerActivity tabs = AppTestSupport.launch();
		File saved = AppManager.getInstance().getCacheFile("menuOrder.json");
		// A truncated file, so the freshly built manager below has no items instead of failing.
		Files.write(saved.toPath(), "{\"grill.drinks.soda\": ".getBytes(StandardCharsets.UTF_8));
		freshOrder();
		assertFalse(OrderManager.getInstance().hasItems());
		// Lemonade is not on the menu, so only the two Sodas count and the tab shows $4.00.
		Files.write(saved.toPath(), "{\"grill.drinks.soda\": \"2\", \"grill.drinks.lemonade\": \"1\"}".getBytes(StandardCharsets.UTF_8));
		freshOrder();
		assertEquals("$4.00", total(PagesTest.openMoreTab(tabs, "Menu")));
	}

	@Test
	public void aMenuWithoutShortTitleIsCalledMenu() throws Exception {
		loadClub();
		// A menu without shortTitle gets "Menu", while the club menu has its own "Order".
		assertEquals("Menu", ClubMenu.saveAndParse(new JSONObject("{\"mnid\": \"x\", \"mid\": \"x\"}")).getShortTitle());
		assertEquals("Order", AppManager.getInstance().getClubMenu().getShortTitle());
	}
}
