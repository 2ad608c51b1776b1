package com.sydarix.appitise.utils.map;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay whose subclasses handle a tap on an item through onTap(OverlayItem).
 */
public abstract class BalloonItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	protected BalloonItemizedOverlay() {
		super(null);
	}

	@Override
	protected final boolean onTap(int index) {
		return onTap(createItem(index));
	}

	protected boolean onTap(OverlayItem item) {
		return false;
	}
}
