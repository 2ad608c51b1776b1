/*
 * Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on, not available here).
 * The app only names it as a parameter type of ItemizedOverlay.draw; no v1 map is ever shown.
 */
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	public MapView(Context context) {
		super(context);
	}
}
