/*
 * Places one Google Maps marker on the centre of each hole of a course. Each icon is a
 * CourseHoleMarker rendered to a bitmap at scale 1.0 and anchored at its middle. addMarkers
 * empties the stored list first, so getMarkers returns only the markers added by the latest call.
 */
package com.sydarix.appitise.activities.map;

import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.img.ImgHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class HoleMarkerManager {
	
	private GolfCourse course;
	private List   	   markers;
	
	public HoleMarkerManager(GolfCourse course) {
		this.course  = course;
		markers = new ArrayList();
	}

	public final List getMarkers() {
		return markers;
	}
	
	public final void addMarkers(GoogleMap map) {
		markers.clear();
		for (GolfHole hole : (List<GolfHole>)course.getHoles()) {
			final CourseHoleMarker marker = new CourseHoleMarker(hole);
			final Marker mkr = map.addMarker(new MarkerOptions()
							 .position(MapUtils.toLatLng(hole.getCenter()))
							 .draggable(false)
						     .icon(BitmapDescriptorFactory.fromBitmap(ImgHelper.toBitmap(marker, 1.0f)))
							 .anchor(0.5f, 0.5f));
			markers.add(mkr);
		}
	}
	
}
