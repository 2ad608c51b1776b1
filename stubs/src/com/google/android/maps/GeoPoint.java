/*
 * Stand-in for com.google.android.maps.GeoPoint (Google Maps v1 add-on, not available here):
 * a point in integer microdegrees. Serializable so the course models that hold it can be saved.
 */
package com.google.android.maps;

import java.io.Serializable;

public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latitudeE6 == latitudeE6
				&& ((GeoPoint) o).longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode() {
		return latitudeE6 * 31 + longitudeE6;
	}

	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
