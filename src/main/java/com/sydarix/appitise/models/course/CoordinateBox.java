/*
 * Four geographic corners of a hole's box, filled in by GolfHole.computeGeometry.
 */
package com.sydarix.appitise.models.course;

import com.google.android.maps.GeoPoint;

public class CoordinateBox {
	public GeoPoint corner1;
	public GeoPoint corner2;
	public GeoPoint corner3;
	public GeoPoint corner4;
}
