/*
 * Map of the selected course for the landmarks about page. refreshMap frames the course's bounds
 * and then tries to center on the user. If no location is known yet, it waits for the first
 * location update that succeeds. AR and the hint are turned off, and the inherited course menu
 * items are swapped for the list-items map menu.
 */
package com.sydarix.appitise.activities.about.map;

import android.location.Location;
import android.view.Menu;
import android.view.MenuInflater;

import com.sydarix.appitise.activities.map.NewCourseMapActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.utils.MapUtils;
import com.elgin.appitise.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class LandmarksMapActivity extends NewCourseMapActivity {
	@Override
	protected final String buildTitle() {
		return "Map";
	}

	@Override
	protected final void refreshMap(boolean smooth) {
		// The course comes from the app-wide course list at the current course index.
		GolfCourse course = AppManager.getInstance().getCourses().get(AppManager.getInstance().getCourseIndex());
		if (smooth) {
			// Bounds come from the course's center and span with zero padding; smooth animates the
			// camera, otherwise it jumps.
			getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(course.getCenter(), course.getSpan()), 0));
		} else {
			getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(MapUtils.toLatLngBounds(course.getCenter(), course.getSpan()), 0));
		}
		locationFound = moveToMyLocation();
		// When the user cannot be located yet, a listener retries on each location update and
		// removes itself after the first success, so later updates no longer move the camera.
		if (! locationFound) {
			getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					locationFound = moveToMyLocation();
					if (locationFound) {
						getMap().setOnMyLocationChangeListener(null);
					}
				}
			});
		}
	}

	@Override
	public final boolean isArAvailable() {
		return false;
	}
	@Override
	protected final void showHint() {
	}

	@Override
	public final boolean buildMenu(Menu menu) {
		menu.removeItem(R.id.map_reset);
		menu.removeItem(R.id.tell_a_friend_menu);
		menu.removeItem(R.id.review_app_menu);
		menu.removeItem(R.id.map_find_me);
		menu.removeItem(R.id.switch_course_menu);
		menu.removeItem(R.id.ar_view_menu);
		menu.removeItem(R.id.list_landmarks_menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_items_map_menu, menu);
		return true;
	}

	/**
	 * Shared between refreshMap and the location listener so both record whether the camera has
	 * reached the user.
	 */
	boolean locationFound = false;
}
