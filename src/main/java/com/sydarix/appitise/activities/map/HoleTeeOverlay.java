/*
 * Shows a hole's tees and up to two user-placed markers, either as a legacy ItemizedOverlay or as
 * Google Maps markers added by refreshMarkers. Both paths use the same index order: one entry per
 * tee in tees, then the first marker, then the second marker. size, createItem and refreshMarkers
 * must agree on that layout. Marker icons come from the activity's callout: this-touch for the
 * first marker and last-touch for the second.
 */
package com.sydarix.appitise.activities.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.HoleTee;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.img.ImgHelper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class HoleTeeOverlay extends ItemizedOverlay {

	private List tees;
	private GolfHole hole;
	private NewCourseMapActivity activity;
	private List markers;
	
	private MarkerOptions buildMarkerOptions(boolean m2) { 
		final Drawable mrkr = pickCalloutDrawable(m2);
		return new MarkerOptions()
		 	  .position(MapUtils.toLatLng(pickPoint(m2, hole)))
		 	  .draggable(false)
		      .icon(BitmapDescriptorFactory.fromBitmap(ImgHelper.toBitmap(mrkr, 1.0f)))
		 	  .anchor(0.5f, 0.5f); 
	}

	private static GeoPoint pickPoint(boolean m2, GolfHole hole) {
		return m2 ? hole.getMarkerTwo() : hole.getMarkerOne();
	}	
	
	/**
	 * Keeps only the tees whose course tee has no parent tee. The list is built once, in the
	 * constructor.
	 */
	private void loadTees(GolfHole hole) {
		tees = new ArrayList();
		for (HoleTee htee : (List<HoleTee>)hole.getHoleTees()) {
			if (htee.getCourseTee().getParentTee() == null) {
				tees.add(htee);
			}
		}
	} 

	private Drawable pickCalloutDrawable(boolean m2) {
		HoleMarkerCallout callout = activity.getCallout();
		return m2 ? callout.getLastTouch() : callout.getThisTouch(); 
	}
	
	private OverlayItem buildOverlayItem(boolean m2) { 
		OverlayItem item = new OverlayItem(pickPoint(m2, hole), "", "");
		item.setMarker(boundCenter(pickCalloutDrawable(m2)));
		return item;
	}

	public HoleTeeOverlay(NewCourseMapActivity activity, GolfHole hole, Drawable icon) {
		super(boundCenterBottom(icon));
		this.activity = activity;
		this.hole = hole;
		markers = new ArrayList();
		loadTees(hole);
	}	 
	
	/**
	 * When there is an activity, earlier markers are removed from the map before new ones are
	 * added, so repeated calls do not stack markers. Tees without a point are skipped. Example: 3
	 * tees and both markers give size 5, and indexes 3 and 4 become t 0 and 1.
	 */
	public final void refreshMarkers() { 
		if (activity != null) { 
			for (Marker marker : (List<Marker>)markers) {
				marker.remove();
			}
			markers.clear();
			
			for (int i = 0; i < size(); ++i) { 
				MarkerOptions options = null;
				int t = i - tees.size();
				if (t < 0) {
					HoleTee tee = ((HoleTee)tees.get(i));
					if (tee.getPoint() != null) {
						TeeOverlayItem oitm = new TeeOverlayItem(activity, tee);
						Drawable mrkr = oitm.getMarker(0);
						options = new MarkerOptions()
						 .position(MapUtils.toLatLng(oitm.getPoint()))
						 .draggable(false)
					     .icon(BitmapDescriptorFactory.fromBitmap(ImgHelper.toBitmap(mrkr, 1.0f)))
						 .anchor(0.5f, 0.5f);
					}
				} else 
				if (t == 0) options = buildMarkerOptions(false); else
				if (t == 1) options = buildMarkerOptions(true); 
				if (options != null) { 
					markers.add(activity.getMap().addMarker(options));
				}
			}
		} else { 
			// Without an activity, the legacy overlay items are rebuilt instead.
			populate();
		}
	}

	
	@Override
	protected OverlayItem createItem(int i) { 
		OverlayItem item = null;
		int t = i - tees.size();
		if (t < 0) {
			HoleTee tee = (HoleTee)tees.get(i);
			item = new TeeOverlayItem(activity, tee);
		} else 
		if (t == 0) item = buildOverlayItem(false); else
		if (t == 1) item = buildOverlayItem(true); 
		
		return item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass is drawn, so the items cast no shadow.
		if (!shadow) super.draw(canvas, mapView, shadow);
	}	

	@Override
	public int size() {
		final int n = tees.size(); 
		// The second marker counts only when the first is set. With no first marker, only the tees
		// are shown.
		if (hole.getMarkerOne() != null) {
			return 
				hole.getMarkerTwo() != null 
				? n + 2 
				: n + 1 ;
		} else {
			return n;
		}
	}
}
