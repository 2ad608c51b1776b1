/*
 * Stand-in for Google Play services maps v2 (not available here): Polygon, a polygon on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final PolygonOptions options;
	private final List<Polygon> owner;

	public Polygon(PolygonOptions options, List<Polygon> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	public PolygonOptions getOptions() {
		return options;
	}
}
