/*
 * Drives the app's generic form screen through Robolectric and checks what it draws, what it
 * collects and what it posts. Each test reaches app tab 13 from the More tab after storing
 * credentials, then finds rows by their visible text or hint and clicks widgets and dialogs inside
 * them. The static helpers (flag setup, linking, idle, tab opening, row lookup, collectParams
 * access) are shared with LoginProfileTest. The static host field carries the tab screen across
 * calls, so setUp clears it before each test. Tests that send start a ClubServer on port 8089,
 * read its state directory afterwards, and tearDown stops it.
 */
package com.sydarix.appitise.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.MoreActivity;
import com.sydarix.appitise.MoreActivityList;
import com.sydarix.appitise.activities.about.AboutPageActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.models.about.DatePickerFormField;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import clubserver.ClubServer;

/**
 * The generic form (Club Form tab, app tab 13, behind More and the login gate): every field kind,
 * the counter option dialog, sending to the club server stand-in, values kept between visits.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
public class FormsTest {

	/**
	 * Set only by startServer; tests that never send leave it null, which is why tearDown checks
	 * it before stopping.
	 */
	private ClubServer server;

	/** Embedded activities on API 35 ask the SDK-sandbox flags, which Robolectric can't answer. */
	static void allowEmbeddedActivities() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// The proxy returns false for every boolean method and null for anything else, so each
		// sandbox flag reads as off once it is installed as the static FEATURE_FLAGS.
		Object off = java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] {flags},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		// Nulling LoginMgr's static instance keeps the previous test's login manager from being
		// reused.
		ReflectionHelpers.setStaticField(com.sydarix.appitise.models.login.LoginMgr.class, "instance", null);
	}

	static void rememberLogin(String un, String pw) {
		Context context = RuntimeEnvironment.getApplication();
		// Writes the credentials where a remembered login keeps them, so opening a protected tab
		// afterwards goes straight to its screen; commit writes synchronously, so they are stored
		// before the app starts.
		context.getSharedPreferences("com.sydarix.appitise.appPrefName." + context.getPackageName(), 0).edit()
				.putString("com.sydarix.appitise.global_un", un).putString("com.sydarix.appitise.global_pw", pw).commit();
	}

	/**
	 * The top tab activity of the current test; idle relinks its embedded children, and openAppTab
	 * builds it when it is null.
	 */
	static Activity host;

	/**
	 * Robolectric leaves getParent() null for activities a LocalActivityManager starts; the app's
	 * tab groups rely on it, so each embedded activity is given its group as parent here.
	 */
	static void link(Activity group) {
		// Only an ActivityGroup owns a LocalActivityManager, so any other activity ends the
		// recursion.
		if (!(group instanceof android.app.ActivityGroup))
			return;
		// mActivityArray is LocalActivityManager's private list with one record per started child;
		// a record's activity stays null until that activity is created, hence the null check
		// below.
		List<?> records = ReflectionHelpers.getField(((android.app.ActivityGroup) group).getLocalActivityManager(), "mActivityArray");
		for (Object record : records) {
			Activity child = ReflectionHelpers.getField(record, "activity");
			if (child != null) {
				// The parent is set only when still null, on both the shadow and Activity's own
				// mParent field, so a parent the framework already gave is kept.
				if (child.getParent() == null) {
					shadowOf(child).setParent(group);
					ReflectionHelpers.setField(child, "mParent", group);
				}
				// A child can itself be a group, so its embedded children are linked too.
				link(child);
			}
		}
	}

	static void idle() {
		// Relinking after every idle gives activities started during that idle their parent before
		// a test calls getParent on them.
		AppTestSupport.idle();
		if (host != null)
			link(host);
	}

	/** Opens app tab n from the More tab's list, and returns the screen shown in it. */
	static Activity openAppTab(int appIndex) {
		// The first call builds MoreActivity on tab index 4; after startApp, host already exists
		// and is switched to tab 4 inside the same screen instead.
		if (host == null)
			host = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("index", 4)).setup().get();
		else
			AppTestSupport.openTab((com.sydarix.appitise.activities.TabControllerActivity) host, 4);
		idle();
		// The idle before selectTab lets the More list come up, and the idle after lets the chosen
		// tab's activity start before current() reads it from host.
		MoreActivityList.getInstance().selectTab(appIndex);
		idle();
		return AppTestSupport.current(host);
	}

	@Before
	public void setUp() throws Exception {
		// Runs before host is cleared so each test starts without sandbox flags set and without a
		// login manager or tab screen from an earlier test.
		allowEmbeddedActivities();
		host = null;
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	private ClubServer startServer() throws Exception {
		// A new temporary state directory each time means formPosts.log only holds posts from this
		// test, which the error test relies on when it checks the file does not exist.
		File state = Files.createTempDirectory("formserver").toFile();
		server = new ClubServer(new File("stubs/data"), state);
		server.start(8089, 0);
		return server;
	}

	/** Starts the app from its launcher (EULA accepted) to the tab screen. */
	static Activity startApp() throws Exception {
		host = AppTestSupport.launch();
		idle();
		return host;
	}

	private GenericFormActivity openForm() throws Exception {
		// Credentials are stored before the app starts; without them tab 13 shows the login form
		// and the cast below fails.
		rememberLogin("member", "golf123");
		startApp();
		return (GenericFormActivity) openAppTab(13);
	}

	/**
	 * Searches only the direct children of form_scroll_content and returns the first row whose
	 * texts contain the string or whose first non-empty hint equals it, so a label used in two
	 * rows yields the upper one.
	 */
	static View row(GenericFormActivity form, String text) {
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.form_scroll_content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (AppTestSupport.texts(row).contains(text) || hintOf(row).equals(text))
				return row;
		}
		// Lists every text drawn, so a failing lookup shows what the form actually contains.
		throw new AssertionError("no row " + text + " in " + AppTestSupport.texts(rows));
	}

	/**
	 * Depth-first: returns the first non-empty hint found and an empty string when no view in the
	 * tree has one.
	 */
	private static String hintOf(View view) {
		if (view instanceof TextView && ((TextView) view).getHint() != null)
			return ((TextView) view).getHint().toString();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String hint = hintOf(((ViewGroup) view).getChildAt(i));
				if (hint.length() > 0)
					return hint;
			}
		return "";
	}

	static void click(View row, int id) {
		// View ids repeat from row to row, so looking the id up inside the given row picks that
		// row's widget.
		row.findViewById(id).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> params(GenericFormActivity form) throws Exception {
		// Calls the form's private collectParams by reflection, giving the map a send would post
		// without any network call.
		Method collect = GenericFormActivity.class.getDeclaredMethod("collectParams");
		collect.setAccessible(true);
		return (Map<String, String>) collect.invoke(form);
	}

	static String awaitToast() throws InterruptedException {
		// Polls at most 1000 times with 10 ms sleeps, about ten seconds, idling each round so
		// replies posted back to the main looper can run; the result is null if no toast appeared.
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void everyFieldKindDrawsTakesInputAndIsSentToTheClub() throws Exception {
		startServer();
		GenericFormActivity form = openForm();
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.form_scroll_content);
		// 23 drawn fields (the four hidden ones draw nothing) and the closing header
		assertEquals(24, rows.getChildCount());
		List<String> texts = AppTestSupport.texts(rows);
		for (String label : new String[] {"Club Request", "Your details", "Booking", "Tee time", "Visit date", "Arrival",
				"Course", "Pick a course", "Carts", "per round", "Lunch", "Add a lunch order", "Membership", "Gold",
				"Dress code", "Collared shirts, no denim", "Course rules", "Share by e-mail", "Guests",
				"Questions? Call 555-0100 or write to office@example.com",
				"The course guide is at http://localhost:8089/guide.html"})
			assertTrue(label + " in " + texts, texts.contains(label));
		// A PIN field is text with the password variation, so the input type is exactly those two
		// values combined.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) row(form, "Member PIN").findViewById(R.id.form_cell_value)).getInputType());
		// Other flags may be set alongside multi-line, so only that bit is tested.
		assertTrue((((EditText) row(form, "Comments").findViewById(R.id.form_cell_value)).getInputType()
				& InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		// A date-only field draws no time button and a time-only field no date button.
		assertNull(row(form, "Visit date").findViewById(R.id.form_cell_time_button));
		assertNull(row(form, "Arrival").findViewById(R.id.form_cell_date_button));

		// Send waits for the required name and course
		Button send = (Button) form.findViewById(R.id.form_send_button);
		assertEquals("Send", send.getText().toString());
		// Send stays disabled until every required field is filled; the name alone still leaves
		// the course empty.
		assertFalse(send.isEnabled());
		((EditText) row(form, "Name").findViewById(R.id.form_cell_value)).setText("Pat Golfer");
		assertFalse(send.isEnabled());
		((EditText) row(form, "E-mail").findViewById(R.id.form_cell_value)).setText("pat@example.com");
		((EditText) row(form, "Member PIN").findViewById(R.id.form_cell_value)).setText("4321");
		((EditText) row(form, "Guests").findViewById(R.id.form_cell_value)).setText("3");
		// The newsletter box starts checked; clicking it once unchecks it, which collectParams
		// sends as NO.
		CheckBox newsletter = (CheckBox) row(form, "Send me the newsletter").findViewById(R.id.checkbox);
		assertTrue(newsletter.isChecked());
		newsletter.performClick();

		// stepper
		View carts = row(form, "Carts");
		// From 0, plus, plus, minus gives 0 + 1 + 1 - 1 = 1.
		click(carts, R.id.btnPlus);
		click(carts, R.id.btnPlus);
		click(carts, R.id.btnMinus);
		assertEquals("1", ((TextView) carts.findViewById(R.id.form_cell_value_count)).getText().toString());

		// choice picker
		View course = row(form, "Course");
		click(course, R.id.form_select_button);
		// Item 1 is the second choice, South Course; with the name already typed this fills the
		// last required field and enables Send.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("South Course", ((Button) course.findViewById(R.id.form_select_button)).getText().toString());
		assertTrue(send.isEnabled());

		// date + time: the default shows, the date picker changes the day and keeps the time
		View tee = row(form, "Tee time");
		click(tee, R.id.form_cell_date_button);
		// The picker opens on the field's default, in 2030; Calendar.JUNE is 5 because months
		// count from 0, and the default time of 08:30 survives the date change, as teeTime shows
		// below.
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2030, datePicker.getDatePicker().getYear());
		datePicker.updateDate(2030, Calendar.JUNE, 15);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// time only, no ranges: any time is kept
		View arrival = row(form, "Arrival");
		click(arrival, R.id.form_cell_time_button);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The time dialog's content view is a TimePicker; with no ranges on Arrival, 07:45 is kept
		// as set.
		TimePicker picker = (TimePicker) shadowOf(timeDialog).getView();
		picker.setHour(7);
		picker.setMinute(45);
		timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Map<String, String> params = params(form);
		assertEquals("Pat Golfer", params.get("name"));
		assertEquals("NO", params.get("newsletter"));
		assertEquals("3", params.get("guests"));
		assertEquals("1", params.get("carts"));
		assertEquals("South Course", params.get("course"));
		assertEquals("2030-06-15 08:30", params.get("teeTime"));
		assertEquals("07:45", params.get("arrival"));
		// Besides the field values the map carries Phone Type, method and paramOrder entries.
		assertEquals("Android", params.get("Phone Type"));
		assertEquals("brandedApp.formPost", params.get("method"));
		assertEquals("name|email|guests|teeTime|course|Phone Type", params.get("paramOrder"));

		// send: the stand-in checks the signature, keeps the post and answers success
		send.performClick();
		// The post runs off the main thread, so the reply is waited for through awaitToast rather
		// than read at once.
		assertEquals("Thank you, your request was received.", awaitToast());
		String kept = new String(Files.readAllBytes(new File(server.getStateDir(), "formPosts.log").toPath()), "UTF-8");
		// The log holds the accepted post as one JSON object; trim drops surrounding whitespace
		// before parsing, and app_id is checked because it is added on top of the field values.
		JSONObject post = new JSONObject(kept.trim());
		assertEquals("Pat Golfer", post.getString("name"));
		assertEquals("2030-06-15 08:30", post.getString("teeTime"));
		assertEquals("YOUR_APP_ID", post.getString("app_id"));
		// Advancing the main looper 1.6 s covers the delay after success after which the form
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		idle();
		assertTrue(form.isFinishing());

		// the next visit shows the kept values; the PIN was cleared on submit
		GenericFormActivity again = (GenericFormActivity) openAppTab(13);
		assertEquals("Pat Golfer", ((EditText) row(again, "Name").findViewById(R.id.form_cell_value)).getText().toString());
		// The name is kept between visits but the PIN comes back empty.
		assertEquals("", ((EditText) row(again, "Member PIN").findViewById(R.id.form_cell_value)).getText().toString());
		assertEquals("South Course", ((Button) row(again, "Course").findViewById(R.id.form_select_button)).getText().toString());
		assertEquals("1", ((TextView) row(again, "Carts").findViewById(R.id.form_cell_value_count)).getText().toString());
	}

	@Test
	public void serverErrorShowsWaitFailedAndCancelCloses() throws Exception {
		startServer();
		GenericFormActivity form = openForm();
		// the form only requires the name; the club also wants the e-mail
		((EditText) row(form, "Name").findViewById(R.id.form_cell_value)).setText("Pat Golfer");
		click(row(form, "Course"), R.id.form_select_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// Send is enabled because the form's own requirements are met; the club's reply is what
		// fails.
		form.findViewById(R.id.form_send_button).performClick();
		assertEquals("Sorry, your request could not be sent.", awaitToast());
		// No log file exists because the rejected post was not kept, and startServer's new
		// directory rules out one left from another test.
		assertFalse(new File(server.getStateDir(), "formPosts.log").exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		idle();
		// Even after the same 1.6 s a failed send leaves the form open; only Cancel finishes it.
		assertFalse(form.isFinishing());
		form.findViewById(R.id.form_cancel_button).performClick();
		assertTrue(form.isFinishing());
	}

	/**
	 * Finds an option by its text inside the options dialog's ExpandableListView and clicks the
	 * first matching row that holds a checkbox, throwing if there is none.
	 */
	private static void clickOption(AlertDialog dialog, String text) {
		ExpandableListView list = (ExpandableListView) shadowOf(dialog).getView();
		// a tapped single-choice group folds up; the user opens it again by its header
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			list.expandGroup(g);
		// A ListView creates child views only when laid out, so it is measured and laid out at 480
		// by 4000 pixels, tall enough for every expanded option to get a view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.checkbox) != null && AppTestSupport.texts(child).contains(text)) {
				child.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/**
	 * Presses the dialog's positive button to confirm the choices made in it.
	 */
	private static void done(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void counterWithChoicesKeepsOneRowPerPickedSet() throws Exception {
		GenericFormActivity form = openForm();
		// On a counter with choices, plus opens an options dialog instead of just counting up.
		click(row(form, "Lunch"), R.id.btnPlus);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// a sandwich is required
		assertFalse(options.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		clickOption(options, "Ham");
		assertTrue(options.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// Extras take several, Sandwich only one: Club (with its bread) replaces Ham
		clickOption(options, "Chips");
		clickOption(options, "Fruit");
		// Club has a sub-choice, so picking it opens a second dialog for the bread, and that
		// dialog also needs a pick before its Done enables.
		clickOption(options, "Club");
		AlertDialog bread = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(bread != options);
		assertFalse(bread.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		clickOption(bread, "Rye");
		// The bread dialog is confirmed first, then the outer options dialog.
		done(bread);
		done(options);
		// One confirmed set gives a count of 1 and one extra row labelled with the set, the
		// sub-choice in parentheses after its option; row throws if that label is missing.
		assertEquals("1", ((TextView) row(form, "Lunch").findViewById(R.id.form_cell_value_count)).getText().toString());
		row(form, "Club(Rye), Chips, Fruit");

		// a second set; Cancel leaves the rows alone
		click(row(form, "Lunch"), R.id.btnPlus);
		options = ShadowAlertDialog.getLatestAlertDialog();
		clickOption(options, "Ham");
		done(options);
		assertEquals("2", ((TextView) row(form, "Lunch").findViewById(R.id.form_cell_value_count)).getText().toString());
		// Clicking a set's row reopens its options dialog for editing.
		row(form, "Ham").performClick();
		idle();
		options = ShadowAlertDialog.getLatestAlertDialog();
		options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(options.isShowing());
		// 24 base rows plus the two set rows make 26, so Cancel changed nothing.
		assertEquals(26, ((ViewGroup) form.findViewById(R.id.form_scroll_content)).getChildCount());

		// editing a row replaces its set
		row(form, "Ham").performClick();
		idle();
		options = ShadowAlertDialog.getLatestAlertDialog();
		clickOption(options, "Fruit");
		done(options);
		row(form, "Ham, Fruit");

		// the stored sets, sub-choices included, come back on the next visit
		form.finish();
		idle();
		// Reopening the tab reads the sets stored when the form finished.
		GenericFormActivity again = (GenericFormActivity) openAppTab(13);
		row(again, "Club(Rye), Chips, Fruit");
		View ham = row(again, "Ham, Fruit");
		// minus removes a row once its slide-out ends
		ham.findViewById(R.id.btnMinus).performClick();
		Thread.sleep(200); // the writer thread keeps the change before the rows are rebuilt
		// 600 ms on the main looper lets the row's slide-out end, after which the row is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("1", ((TextView) row(again, "Lunch").findViewById(R.id.form_cell_value_count)).getText().toString());
		// 24 base rows plus the one remaining set row make 25.
		assertEquals(25, ((ViewGroup) again.findViewById(R.id.form_scroll_content)).getChildCount());
		// Pins the exact serialized form of the single remaining set as collectParams sends it.
		assertEquals("[[[{\"1\":[[1]]}],[0,1]]]", params(again).get("lunch"));
	}

	@Test
	public void timePickerSnapsIntoTheFieldsRanges() throws Exception {
		GenericFormActivity form = openForm();
		DatePickerFormField arrival = null;
		// Looks up the Arrival field by its parameter name; arrival stays null, and the next line
		// fails, if the form has no such field.
		for (Object f : form.getForm().getFields())
			if ("arrival".equals(((FormField) f).getParamName()))
				arrival = (DatePickerFormField) f;
		arrival.setEarliestDate("00:00");
		// Seconds and milliseconds are zeroed so each range bound falls exactly on the hour; the
		// ranges are 09:00 to 12:00 and 14:00 to 17:00 today.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 0);
		java.util.Date nine = day.getTime();
		day.set(Calendar.HOUR_OF_DAY, 12);
		arrival.addRange("morning", nine, day.getTime());
		day.set(Calendar.HOUR_OF_DAY, 14);
		java.util.Date two = day.getTime();
		day.set(Calendar.HOUR_OF_DAY, 17);
		arrival.addRange("afternoon", two, day.getTime());

		// Each entry is hour and minute set, then hour and minute expected: 13:00, between the
		// ranges, moves to 14:00; 18:30, after both, to 17:00; 10:15, inside the first, stays;
		// 8:00, before both, moves to 09:00.
		int[][] picks = {{13, 0, 14, 0}, {18, 30, 17, 0}, {10, 15, 10, 15}, {8, 0, 9, 0}};
		for (int[] pick : picks) {
			click(row(form, "Arrival"), R.id.form_cell_time_button);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TimePicker picker = (TimePicker) shadowOf(dialog).getView();
			picker.setHour(pick[0]);
			picker.setMinute(pick[1]);
			// The picker is corrected on the main looper, so 150 ms pass before its hour and
			// minute are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertEquals(pick[2], picker.getHour());
			assertEquals(pick[3], picker.getMinute());
			done(dialog);
		}
		// The last pick, corrected to 09:00, is the one the field keeps.
		assertEquals("09:00", params(form).get("arrival"));
	}

	@Test
	public void subformShareAndCalendarRowsOpenTheirTargets() throws Exception {
		GenericFormActivity form = openForm();
		// Gives the package manager an activity for exactly this mailto intent so it resolves
		// under Robolectric; the test then reads the intent the share button started.
		android.content.pm.ResolveInfo mailer = new android.content.pm.ResolveInfo();
		mailer.activityInfo = new android.content.pm.ActivityInfo();
		mailer.activityInfo.packageName = "com.example.mail";
		mailer.activityInfo.name = "Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
						"mailto:?subject=Club request form&body=Fill in the club request form in the app.\nSee you on the course.")), mailer);
		click(row(form, "Share by e-mail"), R.id.form_cell_button);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto:?subject=Club request form&body=Fill in the club request form in the app.\nSee you on the course.",
				sent.getData().toString());

		row(form, "Course rules").performClick();
		idle();
		// The subpage opens inside the form's tab group, so it is read from the form's parent,
		// which link() supplied.
		Activity rules = AppTestSupport.current(form.getParent());
		assertEquals(AboutPageActivity.class, rules.getClass());
		assertTrue(AppTestSupport.texts(rules.getWindow().getDecorView()).toString().contains("Replace divots."));

		// add to calendar: a form row tagged with an event
		GenericForm eventForm = (GenericForm) GenericForm.fromJson(new JSONObject(
				"{\"readOnlyForm\": true, \"fields\": [{\"type\": 25, \"label\": \"Add to calendar\"}]}"));
		// A field tagged with a calendar item gets a button that hands the event to the system
		// calendar.
		CalendarFeedItem event = new CalendarFeedItem();
		event.readJson(new JSONObject().put("title", "Member Cup").put("startDate", 1900000000000L)
				.put("endDate", 1900007200000L).put("location", "First tee"));
		((FormField) eventForm.getFields().get(0)).setTag(event);
		// This form is passed straight in through the page extra rather than reached through the
		// tabs.
		GenericFormActivity calendar = Robolectric.buildActivity(GenericFormActivity.class,
				new Intent().putExtra("page", eventForm)).setup().get();
		click(row(calendar, "Add to calendar"), R.id.form_cell_button);
		// The event goes out as an ACTION_EDIT for a calendar event item, its begin and end times
		// taken from startDate and endDate and its location copied over.
		Intent insert = shadowOf(calendar).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, insert.getAction());
		assertEquals("vnd.android.cursor.item/event", insert.getType());
		assertEquals(1900000000000L, insert.getLongExtra("beginTime", 0));
		assertEquals(1900007200000L, insert.getLongExtra("endTime", 0));
		assertEquals("First tee", insert.getStringExtra("eventLocation"));
	}
}
