/*
 * Stand-in for Google Play services maps v2 (not available here): CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding, null);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(null, 0, latLng);
	}
}
