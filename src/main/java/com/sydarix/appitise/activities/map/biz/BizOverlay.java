/*
 * Map overlay of business items that opens a tapped item's contact card in the tab group. The
 * constructor stores the list before calling populate(), which reads it through size() and
 * createItem(), so every entry must be a BizOverlayItem.
 */
package com.sydarix.appitise.activities.map.biz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;

import com.sydarix.appitise.activities.contact.ContactViewActivity;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.sydarix.appitise.utils.map.BalloonItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BizOverlay extends BalloonItemizedOverlay {

	private ArrayList items;
	private Context context;
	private TabGroupActivity tabGroup;
	
	public BizOverlay(Context context, TabGroupActivity tabGroup, ArrayList items) {
		this.context = context;
		this.tabGroup = tabGroup;
		this.items = items;
		populate();
	}

	@Override
	protected final boolean onTap(OverlayItem item) {
        BizOverlayItem landmarkItem = (BizOverlayItem)item;
	    
        
        //Decide what to do when the user selects this item
        if ( landmarkItem.getLandmark().getContact() != null ) {
			Intent intent = new Intent(context, ContactViewActivity.class);
			intent.putExtra("contact", landmarkItem.getLandmark().getContact());
			
			tabGroup.startTabActivity("Contact " + landmarkItem.getLandmark().getContact().hashCode(), intent, true, true);
		}
        
        // Taps are always consumed, even when the landmark has no contact and nothing opens.
        return true;
        
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (BizOverlayItem)items.get(i);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		//Only draw on the top canvas
		if ( !shadow ) {
			// Skipping the shadow pass means the markers are drawn without shadows.
			super.draw(canvas, mapView, shadow);
		}
	}

	public int size() {
		return items.size();
	}
	
}
