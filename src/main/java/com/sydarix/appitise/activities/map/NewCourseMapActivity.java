/*
 * Shows the selected golf course on a Google map, either as an overview with one marker per hole
 * or zoomed onto a single default hole. refreshMap is the central path: it reads the course chosen
 * in the shared AppManager singleton, clears the map, redraws markers and a tinted mask, and
 * rewires the click listeners. Menu choices and dialog picks change the course index or the
 * default hole, then call it again. The map is taken from the layout's fragment in onCreate, and
 * the callout gets location updates only between onResume and onPause or onStop.
 */
package com.sydarix.appitise.activities.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydarix.appitise.CustomMenu;
import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.activities.map.ar.ArActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.elgin.appitise.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewCourseMapActivity extends BrandedBaseActivity implements CustomMenu {

	/**
	 * Created and added to the map container in onCreate; the null checks elsewhere guard calls
	 * that could come before that.
	 */
	private HoleMarkerCallout callout;

	/**
	 * Rebuilt for each hole view in refreshMap. placeDistanceMarker relies on it, and its tap
	 * listener is only set after it is built for the current hole.
	 */
	private HoleTeeOverlay teeOverlay;

	private boolean enabled = false;



	private void showHole(final GolfHole hole) {
		callout.setHole(hole);
	}


	/**
	 * Gives "Hole N" when a default hole is chosen, otherwise the course name; for example,
	 * default hole number 7 gives "Hole 7".
	 */
	protected String buildTitle() {
		GolfCourse course = AppManager.getInstance().getCourses()
				.get(AppManager.getInstance().getCourseIndex());
		return course.getDefaultHole() != null ? "Hole "
				+ course.getDefaultHole().getNumber() : course
				.getName();

	}

	/**
	 * Shifts the markers so the previous first marker becomes the second and the tap becomes the
	 * first. After taps at A then B, marker one is B and marker two is A; the tee overlay and
	 * callout are then refreshed from these values.
	 */
	public final void placeDistanceMarker(GolfHole hole, GeoPoint touched) {
		hole.setMarkerTwo(hole.getMarkerOne());
		hole.setMarkerOne(touched);
		teeOverlay.refreshMarkers();
		showHole(hole);
	}

	protected void refreshMap(boolean animate) {

		final GolfCourse course = AppManager.getInstance().getCourses()
				.get(AppManager.getInstance().getCourseIndex());


		// Hidden on every refresh; in hole view it is handed the hole again below only if a first
		// marker already exists.
		if (callout != null) {
			callout.setVisibility(View.INVISIBLE);
		}
		// Clears the previous mode's listeners, so a tap in overview mode cannot place a distance
		// marker and a marker click in hole mode cannot switch holes.
		getMap().setOnMapClickListener(null);
		getMap().setOnMarkerClickListener(null);
		if (course.getDefaultHole() != null) {
			final GolfHole hole = course.getDefaultHole();
			if (animate) {
				// Frames the hole from its green offset and span with no padding; newLatLngBounds
				// without a size needs the map view already laid out.
				getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(hole.getGreenOffset(), hole.getSpan()), 0));
			} else {
				getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(hole.getGreenOffset(), hole.getSpan()), 0));
			}
			// Removes the previous mode's markers and polygons before the new ones are added.
			getMap().clear();

			Drawable d = getResources().getDrawable(R.drawable.yellow_flag);
			HoleOverlay overlay = new HoleOverlay(hole, d);
			getMap().addMarker(overlay.toMarkerOptions());

			teeOverlay = new HoleTeeOverlay(this, hole, d);
			teeOverlay.refreshMarkers();

			int tint = AppManager.getInstance().getTint();
			// Same colour as the app tint at alpha 100 of 255, about 40% opaque; for example, tint
			// 0xFF3366CC gives 0x643366CC.
			int fillColor = Color.argb(100, Color.red(tint), Color.green(tint), Color.blue(tint));

			// tint the map outside the hole's area: two half-world
			// rectangles, each with the hole's area cut out
			List<LatLng> holeRegion = Arrays.asList(MapUtils.toLatLng(hole.getCoordinateBox().corner1),
					MapUtils.toLatLng(hole.getCoordinateBox().corner2),
					MapUtils.toLatLng(hole.getCoordinateBox().corner3),
					MapUtils.toLatLng(hole.getCoordinateBox().corner4));
			// Latitude 0 to 90 at every longitude, in edges of 120 degrees so none wraps the wrong
			// way round; the first corner is repeated to close the ring.
			List<LatLng> topLatRectangle = Arrays.asList(
					new LatLng(0, 180), new LatLng(0, 60), new LatLng(0, -60),
					new LatLng(0, -180),
					new LatLng(90, -180), new LatLng(90, -60), new LatLng(90, 60),
					new LatLng(90, 180),
					new LatLng(0, 180));

			PolygonOptions polyOptions = new PolygonOptions();
			polyOptions.addAll(topLatRectangle);
			// The same hole ring is cut from both halves, so a hole that straddles the equator
			// stays unshaded on each side.
			polyOptions.addHole(holeRegion);
			polyOptions.fillColor(fillColor);
			// A transparent stroke keeps the 0 latitude seam, and the edges of the cut-out, from
			// drawing as lines.
			polyOptions.strokeColor(Color.TRANSPARENT);

			getMap().addPolygon(polyOptions);

			// Latitude 0 to -90 at every longitude, mirroring the rectangle above.
			List<LatLng> bottomLatRectangle = Arrays.asList(
					new LatLng(0, 180), new LatLng(0, 60), new LatLng(0, -60),
					new LatLng(0, -180),
					new LatLng(-90, -180), new LatLng(-90, -60), new LatLng(-90, 60),
					new LatLng(-90, 180),
					new LatLng(0, 180));

			PolygonOptions polyOptions2 = new PolygonOptions();
			polyOptions2.addAll(bottomLatRectangle);
			polyOptions2.addHole(holeRegion);
			polyOptions2.fillColor(fillColor);
			polyOptions2.strokeColor(Color.TRANSPARENT);

			getMap().addPolygon(polyOptions2);



			// Any tap on the map places a distance marker on the hole captured when this listener
			// was set.
			getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
										 @Override
			 public void onMapClick(LatLng latLng) {
			placeDistanceMarker(hole, MapUtils.toGeoPoint(latLng));

			 }
			 });

			if (course.isPlainMap()) {
				getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}

			// The flag is marked before posting, so refreshes during the 2 second delay do not
			// queue a second toast.
			if (!AppManager.getInstance().isLoginPresented()) {
				AppManager.getInstance().markLoginPresented();

				findViewById(R.id.map_view_container).postDelayed(
						new Runnable() {
							public void run() {
								String hint = "Press \"MENU\" to switch holes.";
								hint += " Tap on map to place a distance marker.";

								// The toast uses the grandparent activity as its context, so this
								// activity must be hosted two levels deep.
								Toast.makeText(getParent().getParent(), hint,
										Toast.LENGTH_LONG).show();
							}
						}, 2000);
			}

			// Brings back the callout for a hole that already has a marker from earlier taps.
			if (hole.getMarkerOne() != null) {
				showHole(hole);
			}

		} else {
			if (animate) {
				getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(course.getCenter(), course.getSpan()), 0));
			} else {
				getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(course.getCenter(), course.getSpan()), 0));
			}

			if (course.isPlainMap()) {
				getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}

			getMap().clear();
			// Overview mode: one marker per hole, added by the manager, which keeps the list used
			// for click lookup below.
			final HoleMarkerManager manager = new HoleMarkerManager(course);
			manager.addMarkers(getMap());
			getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
												  @Override
												  public boolean onMarkerClick(Marker marker) {
													  if(course.hasTees()) {
														  // The marker's position in the manager's list is
														  // taken as the hole index. The bounds check stops an
														  // unknown marker (index -1) or an extra marker from
														  // choosing a hole. Returning false leaves the map's
														  // default click handling in place.
														  int index = manager.getMarkers().indexOf(marker);
														  if(index >= 0 && index < course.getHoles().size()) {
															  course.setDefaultHole(course.getHoles().get(index));
															  refreshMap(true);
															  return true;
														  }
													  }
													  return false;
												  }
			});
		}
		getParent().setTitle(buildTitle());
	}

	@Override
	public boolean buildMenu(Menu menu) {
		// Items from an earlier build are removed before inflating so the menu holds one copy of
		// each; the checks below then drop the items that do not apply.
		menu.removeItem(R.id.map_reset);
		menu.removeItem(R.id.tell_a_friend_menu);
		menu.removeItem(R.id.review_app_menu);
		menu.removeItem(R.id.map_find_me);
		menu.removeItem(R.id.switch_course_menu);
		menu.removeItem(R.id.ar_view_menu);
		menu.removeItem(R.id.switch_holes_menu);

		getMenuInflater().inflate(R.menu.map_menu, menu);

		if (AppManager.getInstance().getCourses().size() == 1) {
			menu.removeItem(R.id.switch_course_menu);
		}

		if (!AppManager.getInstance().getSelectedCourse().hasTees()) {
			menu.removeItem(R.id.switch_holes_menu);
		}

		if (!isArAvailable()) {
			menu.removeItem(R.id.ar_view_menu);
		}


		// Find me stays visible but is disabled until the map has a location fix.
		if (getMap().getMyLocation() == null) {
			menu.findItem(R.id.map_find_me).setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean selectMenuItem(MenuItem item) {
		// Ends as false only for an unhandled item, or when moveToMyLocation finds no location.
		boolean result = true;
		if (item.getItemId() == R.id.switch_course_menu) {
			// These dialog ids must match the ones handled in onCreateDialog.
			// Rebuilt on every show, so the lists and checked items match the current course.
			removeDialog(100001);
			showDialog(100001);
		} else if (item.getItemId() == R.id.ar_view_menu) {
			startActivity(new Intent(this, ArActivity.class));
		} else if (item.getItemId() == R.id.map_find_me) {
			result = moveToMyLocation();
		} else if (item.getItemId() == R.id.map_reset) {
			refreshMap(true);
		} else if (item.getItemId() == R.id.switch_holes_menu) {
			removeDialog(100002);
			showDialog(100002);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected final TabGroupActivity getTabGroupActivity() {
		// Returns null when the parent is not a TabGroupActivity, instead of failing on the cast.
		return TabGroupActivity.class.isAssignableFrom(getParent()
				.getClass()) ? (TabGroupActivity) getParent() : null;
	}

	public boolean isArAvailable() {
		return ArActivity.isCameraAvailable()
				&& ArActivity.hasGpsBearing(this);
	}

	/**
	 * The text depends on the course count and on whether the current course has tees. One course
	 * with tees gives the rangefinder sentence plus "Tap a hole to view details."
	 */
	protected void showHint() {
		String hint = "Press \"MENU\" ";

		if (AppManager.getInstance().getCourses().size() == 1) {
			hint += "to access the GPS Rangefinder.";
		} else {
			hint += "to switch courses and access the GPS Rangefinder.";
		}
		if (AppManager.getInstance().getCourses()
				.get(AppManager.getInstance().getCourseIndex()).hasTees()) {
			hint += " Tap a hole to view details.";
		}

		Toast.makeText(getParent().getParent(), hint, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Without a location fix the camera does not move and the result is false; otherwise it pans
	 * at the current zoom.
	 */
	public final boolean moveToMyLocation() {

		boolean result = false;

		Location location = getMap().getMyLocation();
		if (location != null) {
			getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			result = true;
		}

		return result;
	}

	public final HoleMarkerCallout getCallout() {
		return callout;
	}

	private GoogleMap map;
	public final GoogleMap getMap() {
		return map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_course_map);

		// The map is looked up once here; every other method reaches it through this field.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);






		callout = new HoleMarkerCallout(this);
		// Enables the location layer that getMyLocation reads from; the built-in button is hidden,
		// and the menu's Find me item moves the camera instead.
		getMap().setMyLocationEnabled(true);
        getMap().getUiSettings().setCompassEnabled(true);
		getMap().getUiSettings().setMyLocationButtonEnabled(false);

		ViewGroup group = (ViewGroup) getWindow().findViewById(
				R.id.map_view_container);

		group.addView(callout);
		// Posted after 100 ms rather than run inline, so the content view set above can be laid
		// out before the first camera move.
		group.postDelayed(new Runnable() {
			public void run() {
				refreshMap(false);
			}
		}, 100);

		group.postDelayed(new Runnable() {
			public void run() {
				showHint();
			}
		}, 2000);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// The check mark starts at the current course index; picking a course stores the new index
		// and refreshes with animation.
		if (id == 100001) {

			final AppManager manager = AppManager.getInstance();
			List<String> courseNames = new ArrayList<String>();

			for (GolfCourse course : manager.getCourses()) {
				courseNames.add(course.getName());
			}

			CharSequence[] courseItems = new CharSequence[courseNames.size()];
			courseItems = courseNames.toArray(courseItems);

			final Activity parent = getParent().getParent();

			AlertDialog.Builder courseBuilder = new AlertDialog.Builder(parent);
			courseBuilder.setTitle("Pick a course");
			courseBuilder.setSingleChoiceItems(courseItems,
					manager.getCourseIndex(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							manager.setCourseIndex(item);
							refreshMap(true);
							dialog.dismiss();
						}
					});

			result = courseBuilder.create();
			// Owned by the grandparent activity, the same one used as the builder's context.
			result.setOwnerActivity(parent);

		} else if (id == 100002) {
			final GolfCourse course = AppManager.getInstance()
					.getSelectedCourse();
			List<String> holeNames = new ArrayList<String>();
			// Entry 0 is the overview, so each hole sits one place later than in getHoles(). The
			// checked item is the default hole's index plus one, or 0 for none. Choosing position
			// 3 selects getHoles().get(2).
			holeNames.add("Course Overview");

			for (GolfHole hole : course.getHoles()) {
				holeNames.add("Hole " + hole.getNumber());
			}

			CharSequence[] holeItems = new CharSequence[holeNames.size()];
			holeItems = holeNames.toArray(holeItems);

			final Activity parent = getParent().getParent();

			AlertDialog.Builder holeBuilder = new AlertDialog.Builder(parent);
			holeBuilder.setTitle("Pick a hole");
			holeBuilder.setSingleChoiceItems(holeItems,
					course.getDefaultHole() != null ? course.getHoles().indexOf(
							course.getDefaultHole()) + 1 : 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								course.setDefaultHole(null);
							} else {
								course.setDefaultHole(course.getHoles().get(
										item - 1));
							}
							refreshMap(true);
							dialog.dismiss();
						}
					});

			result = holeBuilder.create();
			result.setOwnerActivity(parent);
		} else {
			// Any other id is left to the superclass.
			result = super.onCreateDialog(id);
		}

		return result;
	}

	@Override
	protected void onPause() {
		// Location updates stop whenever the activity leaves the foreground.
		super.onPause();
		if (callout != null) {
			callout.stopLocationUpdates();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (callout != null) {
			// Restarted on every return to the foreground, since onPause stops them.
			callout.startLocationUpdates();
		}
		getParent().setTitle(buildTitle());
	}

	@Override
	protected void onStop() {
		// Stops updates here as well as in onPause.
		super.onStop();
		if (callout != null) {
			callout.stopLocationUpdates();
		}
	}
}
