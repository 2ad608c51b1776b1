/*
 * Drives the business map, its list and AR views, the landmarks map and the map-points page
 * through a launched tab controller, opening each screen from the More list by its title. Each
 * test then checks markers, camera bounds, menus and the activity a tap starts. Every test that
 * opens a tab starts from AppTestSupport.launch, so the tabs field holds the controller of the
 * running test, and AppTestSupport.current(tabs) reads whichever screen a click has just brought
 * up. Two tests republish bizListing.json before opening the tab so the map loads the changed
 * listing. The last test checks MapPoint flash timing and BizMapActivity.anchorOf directly, with
 * no tab flow.
 */
package com.sydarix.appitise.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;

import com.elgin.appitise.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.MoreActivityList;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.about.map.LandmarksMapActivity;
import com.sydarix.appitise.activities.about.map.MapAboutArActivity;
import com.sydarix.appitise.activities.about.map.MapAboutPageActivity;
import com.sydarix.appitise.activities.map.NewCourseMapActivity;
import com.sydarix.appitise.activities.map.biz.BizArActivity;
import com.sydarix.appitise.activities.map.biz.BizListViewActivity;
import com.sydarix.appitise.activities.map.biz.BizMapActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.map.MapPoint;
import com.sydarix.appitise.models.contact.BrandedContact;
import com.sydarix.appitise.utils.arkit.ARLayout;

/**
 * The business map, list and AR (tab type 8), the landmarks map (type 15) and the map-points
 * page on the sample club.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizMapTest {


	/**
	 * Advances the Robolectric main looper clock by the given milliseconds, running every task
	 * posted for that span, so delayed work such as an activity start gets handled.
	 */
	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Set by openMoreTab; later lookups of the current screen go through this controller, so
	 * openMoreTab must run before any of them.
	 */
	private TabControllerActivity tabs;

	/** Opens a tab behind More by its title, the way a user does. */
	private Activity openMoreTab(String title) throws Exception {
		tabs = AppTestSupport.launch();
		// Index 4 is the More tab; its adapter items are ToolbarTab objects matched below by exact
		// title, so the first tab with that title wins.
		MoreActivityList more = (MoreActivityList) AppTestSupport.openTab(tabs, 4);
		ListView list = more.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((com.sydarix.appitise.models.ToolbarTab) list.getAdapter().getItem(i)).getTitle())) {
				// Clicks with no view, passing the position as both position and id; the 200 ms
				// idle that follows lets the chosen activity start before it is read back.
				list.performItemClick(null, i, i);
				wait(200);
				return AppTestSupport.current(tabs);
			}
		}
		// Reached only when no item has the title, failing the test with the missing name.
		throw new AssertionError("no tab " + title);
	}

	/**
	 * Latitude of the centre of the camera bounds, used to check where each map is framed.
	 */
	private static double centerLat(LatLngBounds b) {
		return b.getCenter().latitude;
	}

	@Test
	public void businessMapShowsAMarkerPerBusinessAndOpensItsContactCard() throws Exception {
		BizMapActivity map = (BizMapActivity) openMoreTab("Businesses");
		GoogleMap gmap = map.getMap();
		// One marker per business in the packaged listing; the camera bounds span 0.016 degrees of
		// longitude around a centre latitude of 40.004.
		assertEquals(3, gmap.getMarkers().size());
		assertEquals(40.004, centerLat(gmap.getCameraBounds()), 1e-6);
		assertEquals(0.016, gmap.getCameraBounds().northeast.longitude - gmap.getCameraBounds().southwest.longitude, 1e-6);
		// sorted by name: Clubhouse Grill, Driving Range, Pro Shop Outlet
		assertEquals(40.0083, gmap.getMarkers().get(1).getPosition().latitude, 1e-6);
		// performMarkerClick returns true when the click is handled; marker 2 is last in name
		// order, Pro Shop Outlet, and the card it opens carries that business as its serialized
		// contact extra.
		assertTrue(gmap.performMarkerClick(gmap.getMarkers().get(2)));
		Activity card = AppTestSupport.current(tabs);
		assertEquals("ContactViewActivity", card.getClass().getSimpleName());
		assertEquals("Pro Shop Outlet", ((BrandedContact) card.getIntent().getSerializableExtra("contact")).getAppName());
	}

	@Test
	public void aBusinessWithoutAnAddressIsListedButNotMapped() throws Exception {
		// Registers a camera before BizArActivity is built below.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		org.json.JSONObject listing = AppTestSupport.packagedJson("bizListing.json");
		// Adds a fourth club with only a name and a phone and no location, so it can be listed but
		// has nowhere to be placed.
		listing.getJSONArray("clubs").put(new org.json.JSONObject().put("club_name", "Caddie Hut").put("phone", "555-0104"));
		AppTestSupport.publish("bizListing.json", listing.toString());
		BizMapActivity map = (BizMapActivity) openMoreTab("Businesses");
		GoogleMap gmap = map.getMap();
		// Still three markers and, below, three AR pins: the new club is skipped by both, and
		// marker 2 still opens Pro Shop Outlet, so the map order did not shift.
		assertEquals(3, gmap.getMarkers().size());
		assertTrue(gmap.performMarkerClick(gmap.getMarkers().get(2)));
		assertEquals("Pro Shop Outlet", ((BrandedContact) AppTestSupport.current(tabs).getIntent().getSerializableExtra("contact")).getAppName());
		BizArActivity ar = Robolectric.buildActivity(BizArActivity.class).setup().get();
		// The content view's first child is a frame whose second child is the ARLayout; the cast
		// fails if that layout changes.
		ViewGroup frame = (ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, ((ARLayout) frame.getChildAt(1)).getPins().size());
		// the list still offers its card
		map.selectMenuItem(new RoboMenu(map).add(0, R.id.list_landmarks_menu, 0, "List"));
		AppTestSupport.idle();
		((BizListViewActivity) AppTestSupport.current(tabs)).getListView().performItemClick(null, 0, 0);
		AppTestSupport.idle();
		// In name order Caddie Hut sorts before Clubhouse Grill, so it takes list position 0.
		assertEquals("Caddie Hut", ((BrandedContact) AppTestSupport.current(tabs).getIntent().getSerializableExtra("contact")).getAppName());
	}

	@Test
	public void aListingWithoutClubsShowsAnEmptyMap() throws Exception {
		// An empty JSON object has no clubs array; the map must still open, with zero markers.
		AppTestSupport.publish("bizListing.json", "{}");
		BizMapActivity map = (BizMapActivity) openMoreTab("Businesses");
		assertEquals(0, map.getMap().getMarkers().size());
	}

	@Test
	public void businessMenuOpensTheListItsContactsAndTheArView() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // with a camera the AR item shows
		BizMapActivity map = (BizMapActivity) openMoreTab("Businesses");
		RoboMenu menu = new RoboMenu(map);
		map.buildMenu(menu);
		assertNotNull(menu.findItem(R.id.ar_view_menu));
		// The business map offers no course switch.
		assertNull(menu.findItem(R.id.switch_course_menu));
		assertTrue(map.selectMenuItem(menu.findItem(R.id.list_landmarks_menu)));
		AppTestSupport.idle();
		BizListViewActivity list = (BizListViewActivity) AppTestSupport.current(tabs);
		ListView lv = list.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is rendered through the adapter with no recycled view and read as a
			// TextView.
			names.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		}
		assertEquals("[Clubhouse Grill, Driving Range, Pro Shop Outlet]", names.toString());

		RoboMenu listMenu = new RoboMenu(list);
		list.buildMenu(listMenu);
		assertTrue(list.selectMenuItem(listMenu.findItem(R.id.ar_view_menu)));
		// The AR screen is only requested as an intent, so the test builds it itself from that
		// intent and counts its three pins.
		Intent ar = shadowOf(list).getNextStartedActivity();
		assertEquals(BizArActivity.class.getName(), ar.getComponent().getClassName());
		BizArActivity arActivity = Robolectric.buildActivity(BizArActivity.class, ar).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) arActivity.findViewById(android.R.id.content)).getChildAt(0);
		ARLayout layout = (ARLayout) frame.getChildAt(1);
		assertEquals(3, layout.getPins().size());

		// Position 1 in the list is Driving Range; the card it opens is read back through the tab
		// controller.
		lv.performItemClick(null, 1, 0);
		AppTestSupport.idle();
		Activity card = AppTestSupport.current(tabs);
		assertEquals("Driving Range", ((BrandedContact) card.getIntent().getSerializableExtra("contact")).getAppName());
	}

	@Test
	public void landmarksMapFramesTheCourseThenMovesToTheFirstFix() throws Exception {
		LandmarksMapActivity map = (LandmarksMapActivity) openMoreTab("Landmarks");
		// The landmarks screen runs inside a parent titled Map.
		assertEquals("Map", map.getParent().getTitle());
		GoogleMap gmap = map.getMap();
		// Before any fix the camera is centred on the selected course, whose centre is stored in
		// microdegrees, hence the division by 1e6.
		assertEquals(AppManager.getInstance().getSelectedCourse().getCenter().getLatitudeE6() / 1e6,
				centerLat(gmap.getCameraBounds()), 1e-5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.02);
		fix.setLongitude(-75.01);
		fix.setTime(System.currentTimeMillis());
		// The first fix at 40.02 recentres the camera once the looper has run the location
		// callback.
		shadowOf(lm).simulateLocation(fix);
		AppTestSupport.idle();
		assertEquals(40.02, centerLat(gmap.getCameraBounds()), 1e-6);
		// only the first fix moves the camera
		Location later = new Location(fix);
		// Copies the first fix and changes only latitude and elapsed time, so it reads as a newer
		// fix from the same provider.
		later.setLatitude(40.03);
		later.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 2000000000L); // 2 s later
		shadowOf(lm).simulateLocation(later);
		AppTestSupport.idle();
		assertEquals(40.02, centerLat(gmap.getCameraBounds()), 1e-6);
		RoboMenu menu = new RoboMenu(map);
		map.buildMenu(menu);
		assertNotNull(menu.findItem(R.id.map_find_me));
		assertTrue(map.selectMenuItem(menu.findItem(R.id.map_reset)));
		// Reset then centres on the latest fix, 40.03, not on the course or the first fix.
		assertEquals(40.03, centerLat(gmap.getCameraBounds()), 1e-6);
	}

	@Test
	public void mapPointsPageShowsRotatedMarkersAndBlinkingLights() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // with a camera the AR item shows
		MapAboutPageActivity map = (MapAboutPageActivity) openMoreTab("Map");
		GoogleMap gmap = map.getMap();
		assertEquals(3, gmap.getMarkers().size());
		// The three map points are framed around a centre latitude of 40.01.
		assertEquals(40.01, centerLat(gmap.getCameraBounds()), 1e-6);
		// Clubhouse (no bearing): its own beacon image, anchored at the beacon's foot, not blank
		Marker clubhouse = gmap.getMarkers().get(0);
		// The first marker's icon is sampled 3 pixels above its bottom edge at mid width; a
		// nonzero alpha there shows the drawn beacon reaches down to the anchor at U 0.5, V 1.0.
		Bitmap icon = clubhouse.getOptions().getIcon().getBitmap();
		assertEquals(0.5f, clubhouse.getOptions().getAnchorU(), 0.02f);
		assertEquals(1.0f, clubhouse.getOptions().getAnchorV(), 0.02f);
		assertTrue(Color_alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() - 3)) > 0);
		// Harbour Entrance, turned 45 degrees: the foot moves left of the centre
		Marker harbour = gmap.getMarkers().get(1);
		// An anchor U below 0.45 shows the rotation shifted the drawn foot off the horizontal
		// centre.
		assertTrue(harbour.getOptions().getAnchorU() < 0.45f);

		// the two flashing points each get a light over the map
		ViewGroup container = (ViewGroup) map.findViewById(R.id.map_view_container);
		// Counts children of the map container that hold a lightImage view; each such child is one
		// light.
		int lights = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).findViewById(R.id.lightImage) != null) {
				lights++;
				// blinking, or between two series (Robolectric runs view animations on its own clock)
				View light = container.getChildAt(i);
				assertTrue(light.getAnimation() != null || light.getVisibility() == View.INVISIBLE);
			}
		}
		// Two of the three points flash, so exactly two lights are expected.
		assertEquals(2, lights);

		// the AR view of the points
		RoboMenu menu = new RoboMenu(map);
		map.buildMenu(menu);
		// This page offers no list item.
		assertNull(menu.findItem(R.id.list_landmarks_menu));
		map.selectMenuItem(menu.findItem(R.id.ar_view_menu));
		Intent ar = shadowOf(map).getNextStartedActivity();
		assertEquals(MapAboutArActivity.class.getName(), ar.getComponent().getClassName());
		MapAboutArActivity arActivity = Robolectric.buildActivity(MapAboutArActivity.class, ar).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) arActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, ((ARLayout) frame.getChildAt(1)).getPins().size());
	}

	/**
	 * The unsigned shift keeps the top 8 bits of an ARGB int as 0 to 255; a signed shift would
	 * make an opaque alpha negative.
	 */
	private static int Color_alpha(int color) {
		return color >>> 24;
	}

	@Test
	public void flashTimingAndMarkerAnchorRules() throws Exception {
		// "(2+1)": two flashes, a long pause, one flash: 2 x 500 + 1000 + 500 ms
		MapPoint point = MapPoint.parse(new org.json.JSONObject(
				"{\"title\":\"x\",\"location\":{\"lat\":40,\"lng\":-75},\"flashPattern\":\"Fl (2+1) G 6s\"}"));
		// Fl (2+1) G parses as flashing and green, opaque 0xFF00FF00.
		assertTrue(point.isFlashing());
		assertEquals(0xFF00FF00, point.getColor());
		View light = new View(RuntimeEnvironment.getApplication());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// startFlash installs the animation on the light view, read back here as one series.
		point.startFlash(host, light);
		Animation series = light.getAnimation();
		Transformation t = new Transformation();
		long ended = -1;
		// Samples the series each millisecond from time 1000 to 4000 ms later; the first offset at
		// which getTransformation returns false, meaning the series is over, is kept in ended.
		for (long ms = 0; ms <= 4000 && ended < 0; ms++) {
			if (!series.getTransformation(1000 + ms, t)) {
				ended = ms;
			}
		}
		assertEquals(2500, ended, 30);
		// After the series the light is left invisible, a state the map-points test also accepts
		// between series.
		assertEquals(View.INVISIBLE, light.getVisibility());

		// A bare Fl with no group or colour does not count as flashing.
		assertFalse(MapPoint.parse(new org.json.JSONObject("{\"title\":\"y\",\"flashPattern\":\"Fl\"}")).isFlashing());
		ColorDrawable d = new ColorDrawable();
		d.setBounds(-10, -40, 10, 0);
		// anchorOf gives the share of the drawable's bounds left of and above its origin: left -10
		// of width 20 is 0.5, top -40 of height 40 is 1.0.
		float[] anchor = BizMapActivity.anchorOf(d);
		assertEquals(0.5f, anchor[0], 0);
		assertEquals(1.0f, anchor[1], 0);
		d.setBounds(-30, -10, 10, 30);
		anchor = BizMapActivity.anchorOf(d);
		// For bounds -30..10 by -10..30, 30 of 40 lies left, giving 0.75, and 10 of 40 lies above,
		// giving 0.25.
		assertEquals(0.75f, anchor[0], 0);
		assertEquals(0.25f, anchor[1], 0);
	}
}
