/*
 * Exercises the golf course map tab and the AR rangefinder on the sample club, driving them with
 * map clicks, menu items, dialogs, simulated GPS fixes and sensor events, then checking markers,
 * polygons, camera bounds, callout rows and pin placement. The selected course, its default hole
 * and the distance markers live on the AppManager singleton, so several tests that change them put
 * the course index, hole or markers back before ending. Callout distances appear as whole yards,
 * so expected row texts are built with yards, which truncates metres divided by 0.9144.
 * geometryRules checks the MapUtils, GolfHole box and ARLayout scale formulas on fixed points.
 */
package com.sydarix.appitise.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import com.elgin.appitise.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.map.NewCourseMapActivity;
import com.sydarix.appitise.activities.map.ar.ArActivity;
import com.sydarix.appitise.activities.map.ar.ArGpsCallout;
import com.sydarix.appitise.activities.map.ar.ArPinView;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CoordinateBox;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.HoleTee;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.arkit.ARLayout;
import com.sydarix.appitise.utils.arkit.ARSphericalView;

/**
 * The golf course map tab (type 0) on the sample club, and the AR rangefinder.
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
public class CourseMapTest {

	/**
	 * Runs main looper tasks due within the next millis of Robolectric time.
	 */
	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Turns a GeoPoint into a GPS fix with 5 m accuracy and the current wall-clock time, so it
	 * looks like a fresh, precise fix.
	 */
	private static Location fix(GeoPoint p) {
		Location l = MapUtils.toLocation(p);
		l.setProvider(LocationManager.GPS_PROVIDER);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Delivers the fix through the shadow LocationManager, then idles so listener updates reach
	 * the views before any assertion.
	 */
	private static void simulate(Location l) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		AppTestSupport.idle();
	}

	/**
	 * Tab 0 is the course map; 200 ms of looper time lets it finish starting before the cast.
	 */
	private NewCourseMapActivity openCourseTab() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		Activity map = AppTestSupport.openTab(tabs, 0);
		wait(200);
		return (NewCourseMapActivity) map;
	}

	private static LatLng center(LatLngBounds b) {
		return b.getCenter();
	}

	private static List<String> calloutRows(NewCourseMapActivity map) {
		// Reads each callout row as plain text through the adapter, top to bottom.
		ListView list = (ListView) map.getCallout().findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private static int yards(GeoPoint a, GeoPoint b) {
		// Metres to yards, truncated by the int cast: 120 m gives 131.2, so 131.
		return (int) (MapUtils.distanceBetween(a, b) / 0.9144);
	}

	@Test
	public void overviewShowsHoleMarkersAndATapOpensTheHoleView() throws Exception {
		NewCourseMapActivity map = openCourseTab();
		GolfCourse course = AppManager.getInstance().getSelectedCourse();
		GoogleMap gmap = map.getMap();
		assertEquals(18, gmap.getMarkers().size());
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, gmap.getMapType());
		// The overview shows one marker per hole over hybrid imagery, with the camera centred on
		// the course centre, stored in microdegrees, and spanning 0.014 degrees of latitude.
		assertEquals(course.getCenter().getLatitudeE6() / 1e6, center(gmap.getCameraBounds()).latitude, 1e-5);
		assertEquals(0.014, gmap.getCameraBounds().northeast.latitude - gmap.getCameraBounds().southwest.latitude, 1e-5);
		assertEquals("Championship Course", map.getParent().getTitle());

		// tap the marker of hole 2
		assertTrue(gmap.performMarkerClick(gmap.getMarkers().get(1)));
		GolfHole hole = course.getHoles().get(1);
		assertSame(hole, course.getDefaultHole());
		assertEquals("Hole 2", map.getParent().getTitle());
		// green flag + one flag per tee (Blue, White, Red), and the tint with the hole box cut out
		assertEquals(4, gmap.getMarkers().size());
		assertEquals(2, gmap.getPolygons().size());
		assertEquals(hole.getGreenOffset().getLatitudeE6() / 1e6, center(gmap.getCameraBounds()).latitude, 1e-5);
		// Polygon 0 carries the hole box as its single cutout, whose second point must equal
		// corner2 of the hole's coordinate box.
		List<LatLng> box = gmap.getPolygons().get(0).getOptions().getHoles().get(0);
		assertEquals(MapUtils.toLatLng(hole.getCoordinateBox().corner2), box.get(1));
		// the course lies west of Greenwich: the northern tint ring must still contain the box
		List<LatLng> ring = gmap.getPolygons().get(0).getOptions().getPoints();
		// Starts min and max outside the longitude range so the first ring point sets both.
		double minLng = 180, maxLng = -180;
		for (LatLng p : ring) {
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		assertTrue(minLng <= box.get(0).longitude && box.get(0).longitude <= maxLng);
	}

	@Test
	public void tapsPlaceDistanceMarkersAndTheCalloutListsYards() throws Exception {
		NewCourseMapActivity map = openCourseTab();
		GolfCourse course = AppManager.getInstance().getSelectedCourse();
		GolfHole hole = course.getHoles().get(0);
		course.setDefaultHole(hole);
		// The reset item is added by hand; selecting it redraws the map for the default hole just
		// set.
		map.selectMenuItem(new RoboMenu(map).add(0, R.id.map_reset, 0, "Reset"));
		GoogleMap gmap = map.getMap();
		// The callout stays hidden until the first map tap.
		assertEquals(View.INVISIBLE, map.getCallout().getVisibility());

		// A bearing of PI radians points due south, so this lands 120 m south of the green centre.
		GeoPoint first = MapUtils.destination(hole.getCenter(), Math.PI, 120);
		gmap.performMapClick(MapUtils.toLatLng(first));
		assertEquals(first, hole.getMarkerOne());
		assertEquals(View.VISIBLE, map.getCallout().getVisibility());
		GeoPoint tee = ((HoleTee) hole.getHoleTees().get(0)).getPoint();
		// green to marker, default tee to marker
		assertEquals("[" + yards(hole.getCenter(), first) + ", " + yards(tee, first) + "]", calloutRows(map).toString());
		assertEquals(131, Integer.parseInt(calloutRows(map).get(0)));
		assertEquals(5, gmap.getMarkers().size()); // green, 3 tees, marker one

		GeoPoint second = MapUtils.destination(hole.getCenter(), Math.PI, 60);
		gmap.performMapClick(MapUtils.toLatLng(second));
		// A second tap shifts the old marker one into marker two and takes its place, and the
		// callout gains a third row for the distance between the two markers.
		assertEquals(first, hole.getMarkerTwo());
		assertEquals(second, hole.getMarkerOne());
		assertEquals(yards(first, second) + "", calloutRows(map).get(2));
		assertEquals(6, gmap.getMarkers().size());

		// a GPS fix near the hole adds its row, also after the map was paused and resumed
		LocalActivityManager group = ((ActivityGroup) map.getParent()).getLocalActivityManager();
		// Pausing and resuming through the parent's LocalActivityManager imitates leaving and
		// returning to the tab; the fix sent afterwards must still reach the map.
		group.dispatchPause(false);
		group.dispatchResume();
		simulate(fix(MapUtils.destination(hole.getCenter(), Math.PI, 200)));
		// A fix 200 m south of the green adds the fourth row.
		assertEquals(4, calloutRows(map).size());

		// Closing the callout clears both markers on the hole and hides it again.
		map.getCallout().findViewById(R.id.close_button).performClick();
		assertNull(hole.getMarkerOne());
		assertNull(hole.getMarkerTwo());
		assertEquals(View.INVISIBLE, map.getCallout().getVisibility());
	}

	@Test
	public void menuSwitchesCourseAndHoleFindsMeAndResets() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // with a camera the AR item shows
		NewCourseMapActivity map = openCourseTab();
		RoboMenu menu = new RoboMenu(map);
		map.buildMenu(menu);
		assertNotNull(menu.findItem(R.id.ar_view_menu));
		// Find me is disabled while there is no fix.
		assertFalse(menu.findItem(R.id.map_find_me).isEnabled());

		// pick hole 3 from the hole dialog
		map.selectMenuItem(menu.findItem(R.id.switch_holes_menu));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 18 holes give 19 entries, and clicking item 3 selects hole number 3, so the hole entries
		// follow one leading entry.
		assertEquals(19, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(3);
		assertEquals(3, AppManager.getInstance().getSelectedCourse().getDefaultHole().getNumber());

		// switch to the second course: the hole dialog then lists its holes
		map.selectMenuItem(menu.findItem(R.id.switch_course_menu));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 selects the second course, which is drawn with the normal map type rather than
		// hybrid.
		assertEquals(1, AppManager.getInstance().getCourseIndex());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMap().getMapType());
		map.selectMenuItem(menu.findItem(R.id.switch_holes_menu));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Its hole dialog has 4 entries; item 2 selects Hole 2, the same offset as above.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("Hole 2", map.getParent().getTitle());

		// find me: moves to the fix
		GeoPoint here = new GeoPoint(40020500, -75009500);
		simulate(fix(here));
		// A fresh menu is built so find me reflects the fix just delivered.
		menu = new RoboMenu(map);
		map.buildMenu(menu);
		assertTrue(menu.findItem(R.id.map_find_me).isEnabled());
		assertTrue(map.selectMenuItem(menu.findItem(R.id.map_find_me)));
		assertEquals(40.0205, center(map.getMap().getCameraBounds()).latitude, 1e-6);
		// reset goes back to the hole
		map.selectMenuItem(menu.findItem(R.id.map_reset));
		GolfHole hole = AppManager.getInstance().getSelectedCourse().getDefaultHole();
		assertEquals(hole.getGreenOffset().getLongitudeE6() / 1e6, center(map.getMap().getCameraBounds()).longitude, 1e-5);
		// AR view item starts the rangefinder
		map.selectMenuItem(menu.findItem(R.id.ar_view_menu));
		assertEquals(ArActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Puts the shared AppManager back on the first course for later tests.
		AppManager.getInstance().setCourseIndex(0);
	}

	@Test
	public void arRangefinderPlacesPinsByBearingAndShowsTheGpsDistance() throws Exception {
		openCourseTab();
		// Forces the first course, since the shared AppManager may still hold another selection.
		AppManager.getInstance().setCourseIndex(0);
		GolfCourse course = AppManager.getInstance().getSelectedCourse();
		GolfHole hole = course.getHoles().get(0);
		course.setDefaultHole(hole);
		// Marker one, 100 m south of the green, becomes a pin alongside the green and the default
		// tee.
		GeoPoint marker = MapUtils.destination(hole.getCenter(), Math.PI, 100);
		hole.setMarkerOne(marker);

		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors are registered with the shadow before ArActivity is built, and the same
		// objects tag the events sent later.
		ssm.addSensor(acc);
		ssm.addSensor(mag);

		// setup runs create, start and resume, so the view tree exists when it is scanned.
		ActivityController<ArActivity> controller = Robolectric.buildActivity(ArActivity.class).setup();
		ArActivity ar = controller.get();
		View root = ar.findViewById(android.R.id.content);
		ARLayout layout = null;
		List<ArGpsCallout> callouts = new ArrayList<ArGpsCallout>();
		android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0);
		// Scans the frame's children for the ARLayout and for every ArGpsCallout; exactly one
		// callout is expected.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof ARLayout) layout = (ARLayout) frame.getChildAt(i);
			if (frame.getChildAt(i) instanceof ArGpsCallout) callouts.add((ArGpsCallout) frame.getChildAt(i));
		}
		assertNotNull(layout);
		assertEquals(1, callouts.size());
		// green, default tee, distance marker: each at its own place
		assertEquals(3, layout.getPins().size());

		// standing 150 m south of the green, camera facing north (device upright)
		GeoPoint me = MapUtils.destination(hole.getCenter(), Math.PI, 150);
		simulate(fix(me));
		// Gravity along the device's y axis means upright; the magnetic reading that follows gives
		// heading 0, checked within 1 degree.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 9.81f, 0 }).build());
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { 0, -40, -20 }).build());
		assertEquals(0, layout.getHeading(), 1);
		// updatePins recomputes placement and order from the latest heading and fix.
		layout.updatePins();
		Location here = MapUtils.toLocation(me);
		GeoPoint tee = ((HoleTee) hole.getHoleTees().get(0)).getPoint();
		// the marker, straight ahead, sits mid-screen on the horizon
		assertEquals(layout.getScreenWidth() / 2, layout.getPins().get(0).getLeft(), 2);
		assertEquals(layout.getScreenHeight() / 2, layout.getPins().get(0).getTop(), 2);
		float[] distances = new float[3];
		// Pins come back sorted by distance: 150 - 100 = 50 m to the marker, 150 m to the green,
		// and the tee's distance is checked against Location.distanceTo.
		for (int i = 0; i < 3; i++) distances[i] = layout.getPins().get(i).getDistance();
		// sorted nearest first: marker (50 m), green (150 m), the tee (behind me, about 200 m)
		assertEquals(50, distances[0], 1);
		assertEquals(150, distances[1], 1);
		assertEquals(here.distanceTo(MapUtils.toLocation(tee)), distances[2], 1);
		assertTrue(layout.getPins().get(0).isVisible());
		assertFalse(layout.getPins().get(2).isVisible()); // behind the camera

		// turned east: the green (north) goes out of view on the left
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { -20, -40, 0 }).build());
		assertEquals(90, layout.getHeading(), 1);
		layout.updatePins();
		assertFalse(layout.getPins().get(1).isVisible());
		// a point 30 degrees right of the camera: half of the 60 degree view right of the centre
		ArPinView right = new ArPinView(ar, ar, MapUtils.destination(me, Math.toRadians(120), 80), R.drawable.pin_red, "x");
		layout.getPins().add(right);
		layout.updatePins();
		assertEquals(layout.getScreenWidth(), right.getLeft(), 3);
		// Removed again so the pin list is back to its three pins for the checks below.
		layout.getPins().remove(right);

		// GPS callout: green 164 yds ("-" only without a fix)
		ListView list = (ListView) callouts.get(0).findViewById(R.id.listView1);
		// Row 0 is the green distance in truncated yards from the current fix.
		assertEquals(yards(me, hole.getCenter()) + "",
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// paused and resumed, it still follows the fix
		controller.pause().resume();
		GeoPoint nearer = MapUtils.destination(hole.getCenter(), Math.PI, 100);
		simulate(fix(nearer));
		assertEquals(yards(nearer, hole.getCenter()) + "",
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		// touching a pin brings it to the front
		ArPinView back = (ArPinView) layout.getPins().get(1);
		// An ACTION_DOWN at 0,0 on the pin moves it to index 0 of the pin list.
		back.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertSame(back, layout.getPins().get(0));

		// stop and start again: still one GPS callout
		controller.pause().stop().restart().start().resume();
		int count = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof ArGpsCallout) count++;
		}
		assertEquals(1, count);
		controller.pause().stop().destroy();
		// Clears the marker and the default hole set on the shared course objects.
		hole.setMarkerOne(null);
		course.setDefaultHole(null);
	}

	@Test
	public void aHoleWithoutTeesShowsItsFlagAndTakesADistanceMarker() throws Exception {
		// the Par 3 Course's hole 1 with no tee
		org.json.JSONObject par3 = AppTestSupport.packagedJson("course2.json");
		// Empties hole 1's tees in the packaged Par 3 Course data, republished before the tab
		// opens so the map loads it.
		par3.getJSONArray("holes").getJSONObject(0).put("tees", new org.json.JSONArray());
		AppTestSupport.publish("course2.json", par3.toString());
		NewCourseMapActivity map = openCourseTab();
		AppManager.getInstance().setCourseIndex(1);
		GolfHole hole = AppManager.getInstance().getSelectedCourse().getHoles().get(0);
		AppManager.getInstance().getSelectedCourse().setDefaultHole(hole);
		map.selectMenuItem(new RoboMenu(map).add(0, R.id.map_reset, 0, "Reset"));
		// With no tee only the green flag is drawn.
		assertEquals(1, map.getMap().getMarkers().size()); // the green flag
		GeoPoint marker = MapUtils.destination(hole.getCenter(), Math.PI, 50);
		map.getMap().performMapClick(MapUtils.toLatLng(marker));
		assertEquals(2, map.getMap().getMarkers().size());
		// The tap adds the marker, and the callout has just the green row, since there is no tee
		// to measure from.
		assertEquals("[" + yards(hole.getCenter(), marker) + "]", calloutRows(map).toString());
		AppManager.getInstance().setCourseIndex(0);
	}

	@Test
	public void geometryRules() {
		GeoPoint a = new GeoPoint(40000000, -75000000);
		GeoPoint north = new GeoPoint(40010000, -75000000);
		// 0.01 degree of latitude, written as 10000 microdegrees, is about 1110 m.
		assertEquals(1110.5, MapUtils.distanceBetween(a, north), 2);
		// Bearings are degrees clockwise from north: 0 north, 90 east, 270 west.
		assertEquals(0, MapUtils.bearingTo(a, north), 0.01);
		assertEquals(90, MapUtils.bearingTo(a, new GeoPoint(40000000, -74990000)), 0.1);
		assertEquals(270, MapUtils.bearingTo(a, new GeoPoint(40000000, -75010000)), 0.1);
		// destination takes its bearing in radians and its distance in metres; below, a negative
		// distance walks back, returning to a within 0.2 m.
		GeoPoint east = MapUtils.destination(a, Math.toRadians(90), 500);
		assertEquals(500, MapUtils.distanceBetween(a, east), 1);
		assertEquals(0, MapUtils.distanceBetween(a, MapUtils.destination(east, Math.toRadians(90), -500)), 0.2);
		// yardsToMeters and convertDistance round-trip 100.
		assertEquals(100.0, MapUtils.convertDistance(MapUtils.yardsToMeters(100)), 1e-9);
		// formatDistance takes metres: 100 m is 109.4 yards, shown as 109 yds; zero yields null.
		assertEquals("109 yds", MapUtils.formatDistance(100));
		assertNull(MapUtils.formatDistance(0));

		// a hole box from corner 1, a point on side 1-2 and corner 3: a 60 x 300 m box running north
		GeoPoint c1 = a;
		// side lies on edge 1-2, 30 m east of c1; c3 is 60 m east then 300 m north, so the box is
		// 60 m wide and 300 m long.
		GeoPoint side = MapUtils.destination(c1, Math.toRadians(90), 30);
		GeoPoint c3 = MapUtils.destination(MapUtils.destination(c1, Math.toRadians(90), 60), 0, 300);
		org.json.JSONObject json = new org.json.JSONObject();
		try {
			json.put("number", 1).put("par", 4).put("tees", new org.json.JSONArray())
					.put("corner1", point(c1)).put("side1", point(side)).put("corner3", point(c3))
					.put("green center", point(MapUtils.destination(MapUtils.destination(c1, Math.toRadians(90), 30), 0, 270)));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		// An empty course object is enough for the hole to parse against.
		GolfCourse course = GolfCourse.fromJson(new org.json.JSONObject());
		CoordinateBox box = GolfHole.fromJson(json, course).getCoordinateBox();
		// Corner 2 is derived 60 m east of c1 along the side's direction and corner 4 300 m north
		// of it, each within 1.5 m.
		assertEquals(0, MapUtils.distanceBetween(box.corner2, MapUtils.destination(c1, Math.toRadians(90), 60)), 1.5);
		assertEquals(0, MapUtils.distanceBetween(box.corner4, MapUtils.destination(c1, 0, 300)), 1.5);
		// scaleFor gives 1 at zero distance and 0.5 at 500.
		assertEquals(0.5f, ARLayout.scaleFor(500), 0);
		assertEquals(1f, ARLayout.scaleFor(0), 0);
	}

	private static org.json.JSONObject point(GeoPoint p) throws org.json.JSONException {
		// Writes degrees, not microdegrees, under lat and lng.
		return new org.json.JSONObject().put("lat", p.getLatitudeE6() / 1e6).put("lng", p.getLongitudeE6() / 1e6);
	}
}
