/*
 * Stand-in for Google Play services maps v2 (not available here): Marker, a marker on the map (the options it was added with).
 * remove() takes it off the map that holds it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> owner;

	public Marker(MarkerOptions options, List<Marker> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	public LatLng getPosition() {
		return options.position;
	}

	public MarkerOptions getOptions() {
		return options;
	}
}
