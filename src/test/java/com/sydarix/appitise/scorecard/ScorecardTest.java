/*
 * Drives the scorecard tab end to end under Robolectric with native graphics. Each test clears the
 * GolferManager singleton and launches the app, then clicks through the golfers list, the golfer
 * settings screen, the past-golfers picker and landscape score entry. Results are checked both on
 * screen and in GolferManager's golfer list. The custom score rows draw their contents instead of
 * holding child views, so their text is read by drawing each row onto a Canvas that records
 * drawText calls, and taps are built as MotionEvents at x offsets summed from column widths. The
 * last test parses course JSON directly through GolfCourse.fromJson.
 */
package com.sydarix.appitise.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.scorecard.GolferSettingsActivity;
import com.sydarix.appitise.activities.scorecard.HistoricalGolfersActivity;
import com.sydarix.appitise.activities.scorecard.LandscapeScorecardActivity;
import com.sydarix.appitise.activities.scorecard.ScorecardGolfersListActivity;
import com.sydarix.appitise.activities.scorecard.view.GolferRowView;
import com.sydarix.appitise.activities.scorecard.view.ScoreRowView;
import com.sydarix.appitise.activities.scorecard.view.TeeRowView;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.GolferManager;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scorecard tab (type 1): golfers of the round, golfer settings, score entry and sharing,
 * run from the launcher on the sample club.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorecardTest {

	/**
	 * Tab index passed to AppTestSupport.openTab; openList fails unless the activity it returns is
	 * the golfers list.
	 */
	private static final int SCORECARD_TAB = 1;

	private TabControllerActivity tabs;

	@Before
	public void start() throws Exception {
		// Must run before launch, so the app's first use of GolferManager builds a new instance
		// instead of reusing golfer objects an earlier test left in memory.
		restartGolferManager();
		tabs = AppTestSupport.launch();
	}

	/** Drops the in-memory golfers, as a restart of the app does; the next use reads the cache. */
	private static void restartGolferManager() throws Exception {
		// The field is static, so set is called with a null target; the reflection fails with
		// NoSuchFieldException if the field is renamed.
		Field f = GolferManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private ScorecardGolfersListActivity openList() {
		Activity a = AppTestSupport.openTab(tabs, SCORECARD_TAB);
		// The class name is the failure message, so a wrong screen shows which activity opened
		// instead.
		assertTrue(a.getClass().getName(), a instanceof ScorecardGolfersListActivity);
		return (ScorecardGolfersListActivity) a;
	}

	private GolferSettingsActivity current() {
		// Idling first lets the pending start of the settings screen finish; the cast throws
		// ClassCastException if another activity is on top.
		AppTestSupport.idle();
		return (GolferSettingsActivity) AppTestSupport.current(tabs);
	}

	private static void fill(Activity s, String name, String email, int tee, String hcp, boolean plus) {
		((EditText) s.findViewById(R.id.nameText)).setText(name);
		((EditText) s.findViewById(R.id.emailText)).setText(email);
		((Spinner) s.findViewById(R.id.teesSelector)).setSelection(tee);
		// Spinner selection callbacks are posted to the main looper, so idling here lets the tee
		// choice take effect before the handicap and plus box are set.
		AppTestSupport.idle();
		((EditText) s.findViewById(R.id.hcpIndexText)).setText(hcp);
		((CheckBox) s.findViewById(R.id.checkPlus)).setChecked(plus);
	}

	/** Adds a golfer through the Add button and the settings screen. */
	private ScorecardGolfersListActivity addGolfer(ScorecardGolfersListActivity list, String name, String email, String hcp) {
		// Returns the list activity that is current after Done rather than the one passed in, and
		// callers go on with the returned reference.
		list.findViewById(R.id.btnAddGolfer).performClick();
		GolferSettingsActivity s = current();
		fill(s, name, email, 0, hcp, false);
		s.findViewById(R.id.btnDone).performClick();
		AppTestSupport.idle();
		return (ScorecardGolfersListActivity) AppTestSupport.current(tabs);
	}

	/**
	 * Reads the model, not the screen, in GolferManager's list order; the raw list is cast element
	 * by element to Golfer.
	 */
	private static List<String> names() {
		List<String> out = new ArrayList<String>();
		for (Object g : GolferManager.getInstance().getGolfers()) {
			out.add(((Golfer) g).getFirstName());
		}
		return out;
	}

	/**
	 * Down time and event time are the same instant and metaState is 0; the event is recycled back
	 * to the pool once dispatched.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void golfersOfTheRoundAreAddedReorderedAndKept() throws Exception {
		ScorecardGolfersListActivity list = openList();
		list = addGolfer(list, "Ann", "ann@example.com", "10");
		// An empty email is accepted by the settings screen.
		list = addGolfer(list, "Bob", "", "5");
		list = addGolfer(list, "Cid", "", "0");
		// With three golfers the Add button is still enabled; only the fourth disables it.
		assertTrue(list.findViewById(R.id.btnAddGolfer).isEnabled());
		list = addGolfer(list, "Dee", "", "0");
		assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dee"), names());
		// four golfers: add is disabled
		assertFalse(list.findViewById(R.id.btnAddGolfer).isEnabled());

		ListView lv = list.getListView();
		AppTestSupport.idle();
		// The idle call is needed for the ListView to lay out its rows before they are counted.
		assertEquals(4, lv.getChildCount());
		List<String> rowTexts = AppTestSupport.texts(lv.getChildAt(0));
		assertEquals("Ann", rowTexts.get(0));
		// The typed index "10" is shown as "10.0"; only the prefix is checked, since the course
		// handicap depends on the tee.
		assertTrue(rowTexts.get(1), rowTexts.get(1).startsWith("HCP Index: 10.0  Course HCP: "));

		// drag Ann by her grip to the third row
		int rowHeight = lv.getChildAt(0).getHeight();
		// Down at half a row height (row 0) and up at 3.5 rows (over row index 3); the expected
		// order puts Ann at index 2, between Cid and Dee.
		touch(lv, MotionEvent.ACTION_DOWN, 5, rowHeight / 2);
		touch(lv, MotionEvent.ACTION_MOVE, 5, rowHeight * 3.5f);
		touch(lv, MotionEvent.ACTION_UP, 5, rowHeight * 3.5f);
		// The model order is checked right after ACTION_UP, before any delayed work runs.
		assertEquals(Arrays.asList("Bob", "Cid", "Ann", "Dee"), names());
		// Advances the main looper clock so work the drop posted with a delay runs before the
		// manager is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// the order survives a restart (read back from the cache file), and the file is let go
		restartGolferManager();
		assertEquals(Arrays.asList("Bob", "Cid", "Ann", "Dee"), names());
		// The cache file name is the hash code of GolferManager's canonical class name plus
		// ".golfers".
		File cache = AppManager.getInstance().getCacheFile(GolferManager.class.getCanonicalName().hashCode() + ".golfers");
		// /proc/self/fd lists the process's open descriptors; each is resolved to its target and
		// compared with the cache file, so a stream still open on it after the reload fails the
		// test.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(cache.getCanonicalFile().equals(fd.getCanonicalFile()));
		}

		// a tap opens the golfer's settings
		lv = ((ScorecardGolfersListActivity) AppTestSupport.current(tabs)).getListView();
		// After the drag, position 1 holds Cid.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		GolferSettingsActivity s = current();
		assertEquals("Cid", ((EditText) s.findViewById(R.id.nameText)).getText().toString());
	}

	@Test
	public void golferSettingsComputeCourseHandicapAndCopyAPastGolfer() throws Exception {
		ScorecardGolfersListActivity list = openList();
		list.findViewById(R.id.btnAddGolfer).performClick();
		GolferSettingsActivity s = current();
		GolfCourse course = AppManager.getInstance().getSelectedCourse();
		// Tee at position 1, the same position fill selects in the spinner below.
		CourseTee tee = (CourseTee) course.getTees().get(1);
		fill(s, "Eve", "eve@example.com", 1, "12.4", false);
		TextView courseHcp = (TextView) s.findViewById(R.id.calculatedCourseHcp);
		// course handicap = index * slope / 113, rounded; a plus player's is negative
		long expected = Math.round(tee.getSlope() * 12.4 / 113.0);
		// Worked case: a slope of 130 and index 12.4 give 1612 / 113 = 14.27, shown as "14".
		assertEquals(String.valueOf(expected), courseHcp.getText().toString());
		((CheckBox) s.findViewById(R.id.checkPlus)).setChecked(true);
		// Checking plus flips the sign of the shown value without retyping the index.
		assertEquals(String.valueOf(-expected), courseHcp.getText().toString());
		((CheckBox) s.findViewById(R.id.checkPlus)).setChecked(false);
		// Plus is cleared again before Done, so the saved golfer matches the unsigned expected
		// value used later.
		s.findViewById(R.id.btnDone).performClick();
		AppTestSupport.idle();

		Golfer eve = (Golfer) GolferManager.getInstance().getGolfers().get(0);
		// The email typed on the settings screen is read back through getLastName.
		assertEquals("eve@example.com", eve.getLastName());
		assertEquals(1, eve.getTeeIndex());
		assertEquals(12.4, eve.getHandicap(), 0);
		// Sets hole 1 (list index 0) to 5 directly, so Reset has a score to clear.
		eve.getScore().getScores().set(0, 5);

		// reset score, then delete: Eve leaves the round but stays among the past golfers
		ListView lv = ((ScorecardGolfersListActivity) AppTestSupport.current(tabs)).getListView();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		s = current();
		// Reopening the golfer restores the tee chosen at position 1.
		assertEquals(tee.getName(), ((CourseTee) ((Spinner) s.findViewById(R.id.teesSelector)).getSelectedItem()).getName());
		s.findViewById(R.id.btnReset).performClick();
		s.findViewById(R.id.btnDeleteUser).performClick();
		AppTestSupport.idle();
		assertTrue(GolferManager.getInstance().getGolfers().isEmpty());
		// The golfer object held from before the delete still shows the reset, since the total is
		// read from it after it left the round.
		assertEquals(0, eve.getScore().getTotal());

		// a new golfer picks Eve from the past golfers and gets her data
		list = (ScorecardGolfersListActivity) AppTestSupport.current(tabs);
		list.findViewById(R.id.btnAddGolfer).performClick();
		s = current();
		s.findViewById(R.id.btnSearchGolfers).performClick();
		AppTestSupport.idle();
		Activity past = AppTestSupport.current(tabs);
		assertTrue(past instanceof HistoricalGolfersActivity);
		ListView pastList = ((HistoricalGolfersActivity) past).getListView();
		// Eve is the only past golfer, because the golfers from other tests were cleared with the
		// singleton.
		assertEquals(1, pastList.getCount());
		assertEquals("Eve", AppTestSupport.texts(pastList.getChildAt(0)).get(0));
		pastList.performItemClick(pastList.getChildAt(0), 0, 0);
		s = current();
		assertEquals("Eve", ((EditText) s.findViewById(R.id.nameText)).getText().toString());
		assertEquals("eve@example.com", ((EditText) s.findViewById(R.id.emailText)).getText().toString());
		// The copied golfer brings her tee and handicap, so the same course handicap appears
		// without retyping.
		assertEquals(String.valueOf(expected), ((TextView) s.findViewById(R.id.calculatedCourseHcp)).getText().toString());
		s.findViewById(R.id.btnDone).performClick();
		AppTestSupport.idle();
		// Eve appears once, so picking a past golfer added a single golfer.
		assertEquals(Arrays.asList("Eve"), names());
	}

	/** Opens score entry from the Scorecard button of the golfers list. */
	private LandscapeScorecardActivity openScoreEntry() throws Exception {
		// awaitStarted only returns the intent; the score entry activity is then built by hand and
		// taken through setup so its views exist.
		ScorecardGolfersListActivity list = openList();
		list.findViewById(R.id.btnScorecard).performClick();
		Intent next = AppTestSupport.awaitStarted(list);
		assertEquals(LandscapeScorecardActivity.class.getName(), next.getComponent().getClassName());
		LandscapeScorecardActivity a = Robolectric.buildActivity(LandscapeScorecardActivity.class, next).setup().get();
		AppTestSupport.idle();
		return a;
	}

	/** Taps the row in the middle of its column number col. */
	private static void tap(ScoreRowView row, List cols, int col) {
		// x is the sum of the widths of the columns before col plus half of col's own width; with
		// widths 60, 30 and 20 and col 1 the tap lands at 60 + 15 = 75.
		float x = 0;
		for (int i = 0; i < col; i++) {
			x += ((ScorecardCol) cols.get(i)).getDisplayWidth();
		}
		x += ((ScorecardCol) cols.get(col)).getDisplayWidth() / 2;
		// y = 5 is just inside the top of the row.
		touch(row, MotionEvent.ACTION_DOWN, x, 5);
		touch(row, MotionEvent.ACTION_UP, x, 5);
	}

	/** The texts a row draws, in drawing order (one per cell, two for a name with rating/slope). */
	private static List<String> drawn(View row) {
		// Only this drawText overload is overridden, so text drawn through other overloads is not
		// recorded; the bitmap is at least 1x1 because createBitmap rejects a zero width or
		// height.
		final List<String> out = new ArrayList<String>();
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
			}
		};
		row.draw(c);
		return out;
	}

	private static int last(List<String> l) {
		// Parses the last drawn text as a number, so a row ending in a label throws
		// NumberFormatException.
		return Integer.parseInt(l.get(l.size() - 1));
	}

	private static Golfer golfer(String name, String email) {
		// Adds the golfer straight to the model, skipping the settings screen; the email goes into
		// the last name field, where that screen stores it.
		Golfer g = GolferManager.getInstance().addGolfer();
		g.setFirstName(name);
		g.setLastName(email);
		return g;
	}

	@Test
	public void scoreEntryShowsBothNinesAndChangesScores() throws Exception {
		Golfer ann = golfer("Ann", "ann@example.com");
		golfer("Bob", "");
		LandscapeScorecardActivity a = openScoreEntry();
		GolfCourse course = AppManager.getInstance().getSelectedCourse();
		LinearLayout front = (LinearLayout) a.findViewById(R.id.front9page);
		LinearLayout back = (LinearLayout) a.findViewById(R.id.back9page);
		// Each page has eight rows; those used below are at index 0 (hole numbers), 1 (tee), 2
		// (par), 3 (Ann) and 4 (Bob).
		assertEquals(8, front.getChildCount());
		assertEquals(8, back.getChildCount());
		List cols = course.getScorecard().getFront9().getColumns();

		// hole numbers, tee yardage, par
		assertEquals(Arrays.asList("Hole", "rating/slope", "1", "2", "3", "4", "5", "6", "7", "8", "9", "OUT"), drawn(front.getChildAt(0)));
		// the yards of the course file, hole by hole and summed
		int out = 0, in = 0;
		// The default tee's position chooses the matching entry in each hole's "tees" array of the
		// course file.
		int teeIndex = course.getTees().indexOf(course.getDefaultTee());
		JSONArray holes = AppTestSupport.packagedJson("course1.json").getJSONArray("holes");
		for (int h = 0; h < 18; h++) {
			int yards = holes.getJSONObject(h).getJSONArray("tees").getJSONObject(teeIndex).getInt("yards");
			if (h < 9) out += yards; else in += yards;
			// In the tee row, the name and its rating/slope take drawn indices 0 and 1, so hole 5
			// (h == 4) is at index 6.
			if (h == 4) assertEquals(String.valueOf(yards), drawn(front.getChildAt(1)).get(6));
		}
		assertTrue(front.getChildAt(1) instanceof TeeRowView);
		assertEquals(out, last(drawn(front.getChildAt(1))));
		List<String> backTee = drawn(back.getChildAt(1));
		// The back tee row ends with the back-nine sum followed by the 18-hole total.
		assertEquals(Arrays.asList(String.valueOf(in), String.valueOf(out + in)), backTee.subList(backTee.size() - 2, backTee.size()));
		int par1 = ((GolfHole) course.getHoles().get(0)).getPar();
		// The par row draws one label and then the holes, so index 1 is hole 1.
		assertEquals(String.valueOf(par1), drawn(front.getChildAt(2)).get(1));
		assertEquals("Ann", drawn(front.getChildAt(3)).get(0));

		View plus = a.findViewById(R.id.btnPlus);
		View minus = a.findViewById(R.id.btnMinus);
		// Plus stays disabled until a score cell is selected.
		assertFalse(plus.isEnabled());
		// tap Ann on hole 1: the first press enters par, then plus and minus change it
		GolferRowView annFront = (GolferRowView) front.getChildAt(3);
		// Column 0 is the name column, so column 1 is hole 1; selecting it also marks Ann's
		// back-nine row.
		tap(annFront, cols, 1);
		assertTrue(annFront.isSelected());
		assertTrue(((ScoreRowView) back.getChildAt(3)).isSelected());
		assertTrue(plus.isEnabled() && minus.isEnabled());
		// The first press on an empty cell enters par, not par + 1.
		plus.performClick();
		assertEquals(par1, ann.getScore().getScore(1));
		plus.performClick();
		minus.performClick();
		minus.performClick();
		// The sequence was par, par + 1, par, par - 1.
		assertEquals(par1 - 1, ann.getScore().getScore(1));
		// The loop ends when plus disables itself, which the next assertion pins at 10.
		while (plus.isEnabled()) {
			plus.performClick();
		}
		// plus stops at ten
		assertEquals(10, ann.getScore().getScore(1));

		// hole 18 for the back nine; out, in and total per golfer
		GolferRowView annBack = (GolferRowView) back.getChildAt(3);
		List backCols = course.getScorecard().getBack9().getColumns();
		// Back-nine column 9 is hole 18; minus on an empty cell also enters par.
		tap(annBack, backCols, 9);
		minus.performClick();
		assertEquals(((GolfHole) course.getHoles().get(17)).getPar(), ann.getScore().getScore(18));
		// Only hole 1 is scored on the front nine, so its out total equals that hole's 10.
		assertEquals(10, last(drawn(annFront)));
		List<String> inTotal = drawn(annBack);
		int par18 = ann.getScore().getScore(18);
		// Unscored holes draw no text, so the back row reads name, hole 18, the back-nine total,
		// then the 18-hole total.
		assertEquals(Arrays.asList("Ann", String.valueOf(par18), String.valueOf(par18), String.valueOf(10 + par18)), inTotal.subList(0, 4));

		// a tap in the last column of a row still selects that golfer
		GolferRowView bobBack = (GolferRowView) back.getChildAt(4);
		// A tap in the last column moves the selection from Ann to Bob.
		tap(bobBack, backCols, backCols.size() - 1);
		assertTrue(bobBack.isSelected());
		assertFalse(annBack.isSelected());

		// tapping the par row leaves the course's tee in place
		tap((ScoreRowView) front.getChildAt(2), cols, 3);
		// The par row is not selectable as a golfer row, and the course keeps its default tee.
		assertNotNull(course.getDefaultTee());

		// Clear asks first, then resets every golfer's score
		a.findViewById(R.id.btnClear).performClick();
		// The score is reset only after the confirmation dialog is answered with its positive
		// button.
		assertTrue(AppTestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, ann.getScore().getTotal());
	}

	@Test
	public void theParThreeCourseHasItsOwnCardThatScoresAndShares() throws Exception {
		Golfer ann = golfer("Ann", "ann@example.com");
		// Course index 1 is the par-three course; the finally block puts index 0 back, since
		// AppManager's selection outlives the test.
		AppManager.getInstance().setCourseIndex(1);
		try {
			LandscapeScorecardActivity a = openScoreEntry();
			LinearLayout front = (LinearLayout) a.findViewById(R.id.front9page);
			List<String> holes = drawn(front.getChildAt(0));
			// The header ends with holes 1 to 3.
			assertEquals(Arrays.asList("1", "2", "3"), holes.subList(holes.size() - 3, holes.size()));
			// no back nine in its card: that page stays empty
			assertEquals(0, ((LinearLayout) a.findViewById(R.id.back9page)).getChildCount());
			// Column 2 is hole 2, and the first plus enters that hole's par, 3.
			tap((GolferRowView) front.getChildAt(3), AppManager.getInstance().getSelectedCourse().getScorecard().getFront9().getColumns(), 2);
			a.findViewById(R.id.btnPlus).performClick();
			assertEquals(3, ann.getScore().getScore(2));
			a.findViewById(R.id.btnShare).performClick();
			// Sharing starts a chooser on this course as well.
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		} finally {
			AppManager.getInstance().setCourseIndex(0);
		}
	}

	@Test
	public void shareSendsThePrintedCardImage() throws Exception {
		// Ann's hole-1 score is set to 4 before the card is printed.
		golfer("Ann", "ann@example.com").getScore().getScores().set(0, 4);
		golfer("Bob", "");
		golfer("Cy", "cy@example.com");
		LandscapeScorecardActivity a = openScoreEntry();
		a.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// Bob has an empty email, so only two addresses go out, in golfer order.
		assertEquals(Arrays.asList("ann@example.com", "cy@example.com"), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		String courseName = AppManager.getInstance().getSelectedCourse().getName();
		assertEquals("Your " + courseName + " Scorecard", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here is your scorecard from " + courseName, send.getStringExtra(Intent.EXTRA_TEXT));

		// The attached image is read from the path of the stream Uri.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.getName(), png.getName().startsWith("Scorecard_") && png.exists());
		byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
		Bitmap card = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The image keeps the printed scorecard's width; its height is checked to be 600.
		assertEquals(AppManager.getInstance().getSelectedCourse().getScorecard().getPrintedScorecard().getWidth(), card.getWidth());
		assertEquals(600, card.getHeight());
		// the overlay image sits at img.x/img.y on top of the white page
		assertEquals(0xFF228B22, card.getPixel(30 + 20, 20 + 20));
		// 5 pixels in from the top-right corner, the page background shows.
		assertEquals(0xFFFFFFFF, card.getPixel(card.getWidth() - 5, 5));
		// the first golfer row is placed by y and the handicap row 56 below the last golfer row's top
		assertEquals(0xFFCFD8DC, card.getPixel(196, 474));
		// the verification line is drawn at the bottom, 40 into the 70-pixel row
		assertEquals(0xFF000000, card.getPixel(300, 600 - 70 + 40));
	}

	@Test
	public void courseFilesWithBaseTeeHandicapsOrWithoutTeesLoad() throws Exception {
		// one handicap per base tee: a subtee takes its parent's; hole 2 has a par but no tees
		GolfCourse course = GolfCourse.fromJson(new JSONObject("{\"tees\": [{\"name\": \"Blue\"}, {\"name\": \"Red\", \"subtee\": {\"sub\": \" (Senior)\"}}, {\"name\": \"Gold\"}],"
				+ " \"holes\": [{\"number\": 1, \"par\": 4, \"handicap\": [5, 9, 3], \"tees\": [{\"yards\": 380}]}, {\"number\": 2, \"par\": 3, \"handicap\": 7}]}"));
		// Tees Blue, Red, Red (Senior) and Gold; the subtee adds a fourth tee, which takes Red's
		// handicap 9, giving 5, 9, 9, 3.
		assertEquals(Arrays.asList(5, 9, 9, 3), course.getHoles().get(0).getHandicaps());
		// A hole with a scalar handicap and no "tees" array loads with an empty tee list.
		assertTrue(course.getHoles().get(1).getHoleTees().isEmpty());
		// a course without tees whose holes carry par, handicaps and tees
		course = GolfCourse.fromJson(new JSONObject("{\"holes\": [{\"number\": 1, \"par\": 4, \"handicap\": [5], \"tees\": [{\"yards\": 380}]},"
				+ " {\"number\": 2, \"par\": 3, \"handicap\": 7}]}"));
		// Without a top-level "tees" section, hole 2's par is still read.
		assertEquals(3, course.getHoles().get(1).getPar());
	}
}
