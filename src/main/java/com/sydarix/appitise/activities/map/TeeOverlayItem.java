/*
 * Map overlay item placed at a tee's point, with no title or snippet, drawn with its course tee's
 * icon at size 35.
 */
package com.sydarix.appitise.activities.map;

import android.app.Activity;

import com.sydarix.appitise.models.course.HoleTee;
import com.google.android.maps.OverlayItem;

public class TeeOverlayItem extends OverlayItem {

	public TeeOverlayItem(Activity activity, HoleTee tee) {
		super(tee.getPoint(), "", "");

		setMarker(tee.getCourseTee().createIcon(activity.getResources(), 35));
	}
}
