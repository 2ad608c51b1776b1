/*
 * An overlay item whose getMarker returns the stored marker for every state; the constructor
 * passes null point, title and snippet.
 */
package com.sydarix.appitise.activities.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

public class HoleOverlayItem extends OverlayItem {

	private Drawable marker;
	
	@Override
	public Drawable getMarker(int stateBitset) {
		return marker;
	}

	protected HoleOverlayItem() {
		super(null, null, null);
	}
	
}
