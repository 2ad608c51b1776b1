/*
 * Stand-in for Google Play services maps v2 Projection (not available here): screen position of
 * a point in the stand-in map's view, linear inside the camera's bounds.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection {
	private final LatLngBounds bounds;
	private final int width;
	private final int height;

	Projection(LatLngBounds bounds, int width, int height) {
		this.bounds = bounds;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point(
				(int) ((p.longitude - bounds.southwest.longitude) / (bounds.northeast.longitude - bounds.southwest.longitude) * width),
				(int) ((bounds.northeast.latitude - p.latitude) / (bounds.northeast.latitude - bounds.southwest.latitude) * height));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(bounds.northeast.latitude - (double) p.y / height * (bounds.northeast.latitude - bounds.southwest.latitude),
				bounds.southwest.longitude + (double) p.x / width * (bounds.northeast.longitude - bounds.southwest.longitude));
	}
}
