package com.sydarix.appitise.activities.map.biz;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.biz.Landmark;
import com.google.android.maps.OverlayItem;

/**
 * Keeps its Landmark so taps and marker lookup can reach it.
 */
public class BizOverlayItem extends OverlayItem {

	private Landmark landmark;
	
	public final Landmark getLandmark() {
		return landmark;
	}
	
	@Override
	public Drawable getMarker(int stateBitset) {
		Drawable defaultMarker = landmark.getIcon();
		
		//Use the landmark's custom icon if available
		if ( defaultMarker != null ){
			//Derive the selector state from the bitset
			OverlayItem.setState(defaultMarker, stateBitset);
		} else {
			//Delegate to standard icon
			defaultMarker = super.getMarker(stateBitset);
		}
		
		return defaultMarker;
	}
	
	protected BizOverlayItem(Landmark landmark) 
	{
		// The point and title are the landmark's; the snippet stays null.
		super(landmark.getLocation(), landmark.getName(), null);
		this.landmark = landmark;
	}
}
