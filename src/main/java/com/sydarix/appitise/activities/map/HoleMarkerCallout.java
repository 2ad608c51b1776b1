/*
 * Shows a semi-transparent panel that lists the distance from a hole's first marker to several
 * points: the green centre, the selected course's default tee, the second marker and, when close
 * enough, the device's GPS position. setHole stores the hole and rebuilds the list, which also
 * makes the panel visible. The close button clears both markers and hides the panel. The view
 * registers for GPS updates as soon as it is built and rebuilds the list when the position moves
 * more than 5 metres while near the hole, so stopLocationUpdates must be called to unregister it.
 */
package com.sydarix.appitise.activities.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.HoleTee;
import com.sydarix.appitise.utils.MapUtils;
import com.elgin.appitise.R;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoleMarkerCallout extends FrameLayout implements LocationListener {
	
	private Drawable holeFlag;
	private Drawable teeFlag;
	private Drawable thisTouch;
	private Drawable lastTouch;
	private Drawable currentFlag;
	
	private LocationManager locationManager;
	
	public HoleMarkerCallout(Activity activity) {
		super(activity);
		this.setBackgroundColor(Color.argb(128, 0, 0, 0));
		final LinearLayout calloutView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.hole_marker_callout, null);
		addView(calloutView);
		// The panel stays hidden until setHole or a location update fills the list.
		setVisibility(View.INVISIBLE);
		Button closeBtn = (Button)findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Both marked points on the hole are reset before the panel hides.
				hole.setMarkerTwo(null);
				hole.setMarkerOne(null);
				setVisibility(View.INVISIBLE);
			}
		}); 
		
		holeFlag     = activity.getResources().getDrawable(R.drawable.yellow_flag_sm);
		currentFlag  = activity.getResources().getDrawable(R.drawable.yellow_flag_sm);
		teeFlag		 = activity.getResources().getDrawable(R.drawable.yellow_flag_sm);
		thisTouch    = activity.getResources().getDrawable(R.drawable.this_touch);
		lastTouch	 = activity.getResources().getDrawable(R.drawable.last_touch);
		
		locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		startLocationUpdates();
	}
	
	/**
	 * Builds a new adapter on every call. Each list element is a map stored under the key row, and
	 * the binder unpacks its text and img entries into one TextView, with the icon on the left.
	 */
	private void updateList() {
		ListView lv = (ListView)findViewById(R.id.listView1);
		List<Map<String, Map>> list = buildRows();
		SimpleAdapter adapter = new SimpleAdapter(
				getContext(), 
				list, 
				R.layout.hole_marker_callout_item, 
				new String[] { "row" }, 
				new int [] { R.id.activity_item_title});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View aView, Object aData, String aTextRepresentation) {
				Map<String, Object> row = (Map<String, Object>) aData;
	            TextView view = (TextView) aView; 
				view.setText( (String) row.get("text"));
				view.setCompoundDrawablesWithIntrinsicBounds((Drawable)row.get("img"), null, null, null);
	            return true;
			}
        });
		lv.setAdapter(adapter); 
		setVisibility(View.VISIBLE);
	}
	
	GolfHole hole;
	private Location location;
	
	/**
	 * The distance is truncated to an int before the comparison, so 998.7 counts as near and 999.2
	 * (truncated to 999) does not. The units are whatever MapUtils.convertDistance returns.
	 */
	private boolean isNearHole() {
		return 
			hole != null && 
			getCurrentPoint() != null &&
            hole.getMarkerOne() != null && 
			(int)MapUtils.convertDistance(MapUtils.distanceBetween(getCurrentPoint(), hole.getMarkerOne())) < 999;
	}
	

	public final GolfHole getHole() {
		return hole;
	}

	public void setHole(GolfHole hole) {
		this.hole = hole;
		updateList();
	}

	/**
	 * The icon's bounds are moved to the origin while keeping their width and height, so the
	 * compound drawable lines up in the row. The text is the truncated distance from point to the
	 * hole's first marker.
	 */
	protected Map buildRow(GeoPoint point, Drawable icon) {
		Map<String, Object> item = new HashMap<String, Object>();
		Rect rect = icon.getBounds();
		int w = rect.width();
		int h = rect.height();
		rect.set(0, 0, w, h);  
		icon.setBounds(rect);
		item.put("text",  "" + (int)(MapUtils.convertDistance(MapUtils.distanceBetween(point, hole.getMarkerOne())))); 
		item.put("img",   icon);
		Map<String, Map> row = new HashMap<String, Map>();
		row.put("row", item);
		return row; 
	}
	
	/**
	 * Rows keep the order green centre, tee, second marker, current position. The last three are
	 * added only when available. A non-null hole is required.
	 */
	protected List buildRows() {
		List data = new ArrayList();
		data.add(buildRow(hole.getCenter(), holeFlag));
		if (getTeePoint() != null) { 
			data.add(buildRow(getTeePoint(), AppManager.getInstance().getSelectedCourse().getDefaultTee().createIcon(getResources(), 20)));
		}
		if (hole.getMarkerTwo() != null) {
			data.add(buildRow(hole.getMarkerTwo(), lastTouch));			
		}		
		if (isNearHole()) {
			data.add(buildRow(getCurrentPoint(), currentFlag));
		}
		return data;
	}

	protected final GeoPoint getCurrentPoint() {
		return location != null ? MapUtils.toGeoPoint(location) : null;
	}
	
	/**
	 * Matches by reference against the selected course's default tee object and returns the point
	 * of the first hole tee that belongs to it, or null when none does.
	 */
	protected final GeoPoint getTeePoint() {
		CourseTee courseTee = AppManager.getInstance().getSelectedCourse().getDefaultTee();
		for (HoleTee holeTee : (List<HoleTee>)hole.getHoleTees()) {
			if (holeTee.getCourseTee() == courseTee) {
				return holeTee.getPoint();
			}
		}
		return null;
	}
    
	public final Drawable getLastTouch() {
		return lastTouch;
	}  
	
	public final Drawable getThisTouch() {
		return thisTouch;
	}
	
	public final Drawable getHoleFlag() {
		return holeFlag;
	}	 
	
	/**
	 * Asks for GPS updates at most every 1000 ms and only after 1 m of movement; they arrive in
	 * onLocationChanged.
	 */
	public final void startLocationUpdates() {
		locationManager.requestLocationUpdates(
			LocationManager.GPS_PROVIDER, 
			1000,
			1, 
			this);
	}
	
	public final void stopLocationUpdates() {
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The first fix always counts as a change. Later fixes count only when they are more than
		// 5 metres from the previous stored fix, which is replaced on every call.
		final boolean changed = this.location == null || this.location.distanceTo(location) > 5;
		this.location = location;
		if (changed) {
			if (isNearHole()) {
				updateList();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
