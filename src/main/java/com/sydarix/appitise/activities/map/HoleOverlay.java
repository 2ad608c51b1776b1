/*
 * Holds a single map item at a hole's green centre. It works as a legacy ItemizedOverlay and,
 * through toMarkerOptions, as a Google Maps marker built from the same drawable at 0.35 scale and
 * anchored at the bottom centre.
 */
package com.sydarix.appitise.activities.map;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.img.ImgHelper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

public class HoleOverlay extends ItemizedOverlay {

	private GolfHole hole;
	private Drawable marker;
	
	public HoleOverlay(GolfHole hole, Drawable marker) {
		super(marker);
		final int mrkrSz = AppManager.getInstance().dpToPx(50);
		final Rect rect = marker.getBounds();
		if (rect.width() == 0) {
			rect.set(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());			
		}
		// The width is height divided by width, times 50dp. For a 40x60 marker that gives 60/40*50
		// = 75dp, and the bounds then span -37..37 horizontally and -50dp..0 vertically, which
		// puts the point at the bottom centre.
		final int w = (int)((float)rect.height() / rect.width() * mrkrSz);
		rect.set((int)(-0.5 * w), -1 * mrkrSz, (int)(0.5 * w), 0);
		marker.setBounds(rect);
		this.marker = marker;
		this.hole = hole;
		// populate must run after hole is set, because it calls size and createItem, which read
		// the hole.
		populate();
	}
	
	public final MarkerOptions toMarkerOptions() {
		Bitmap bitmap = ImgHelper.toBitmap(marker, 0.35f);
		return new MarkerOptions()
		 .position(MapUtils.toLatLng(hole.getCenter()))
		 .draggable(false)
	     .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
		 .anchor(0.5f, 1.0f);
	}

	@Override
	protected OverlayItem createItem(int i) {
		OverlayItem item =  new OverlayItem(hole.getCenter(), "green center", "");
		return item;
	}

	@Override
	public int size() {
		return 1;
	}
}
