/*
 * Stand-in for Google Play services maps v2 (not available here): CameraUpdate: either bounds to fit (with padding) or a
 * new centre that keeps the current extent.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;
	final LatLng target;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target) {
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
	}
}
