/*
 * Stand-in for com.google.android.maps.OverlayItem (Google Maps v1 add-on, not available here):
 * a point with a title, a snippet and an optional marker drawable.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** The marker set with setMarker (null: the overlay's default), in the given state. */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			setState(mMarker, stateBitset);
		}
		return mMarker;
	}

	/** Bit 1 = focused, bit 2 = selected, bit 4 = pressed, as in the v1 API. */
	public static void setState(Drawable drawable, int stateBitset) {
		int[] states = new int[3];
		int n = 0;
		if ((stateBitset & 1) != 0) states[n++] = android.R.attr.state_focused;
		if ((stateBitset & 2) != 0) states[n++] = android.R.attr.state_selected;
		if ((stateBitset & 4) != 0) states[n++] = android.R.attr.state_pressed;
		int[] set = new int[n];
		System.arraycopy(states, 0, set, 0, n);
		drawable.setState(set);
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
