/*
 * Stand-in for Google Play services maps v2 (not available here): PolygonOptions, an outer ring with holes and colours.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real PolygonOptions, this stub keeps no stroke width, z-index, visibility or geodesic
 * setting.
 */
public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private final List<List<LatLng>> holes = new ArrayList<List<LatLng>>();
	private int fillColor;
	private int strokeColor = 0xff000000;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			this.points.add(p);
		}
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> hole) {
		List<LatLng> ring = new ArrayList<LatLng>();
		for (LatLng p : hole) {
			ring.add(p);
		}
		holes.add(ring);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public List<List<LatLng>> getHoles() {
		return holes;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
}
