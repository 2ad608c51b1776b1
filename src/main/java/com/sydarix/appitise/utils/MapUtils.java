package com.sydarix.appitise.utils;

import android.graphics.Point;
import android.location.Location;

import com.sydarix.appitise.models.map.Span;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;

import org.json.JSONObject;

/**
 * Map helpers. GeoPoints and Spans hold integer microdegrees; distances are metres and are shown
 * in yards; bearings are degrees clockwise from north. A point or span in JSON is an object
 * {"lat": degrees, "lng": degrees}; a span's "lng" is its width and "lat" its height.
 */
public final class MapUtils {

	public static final int COORDINATE_SCALE = 1000000;

	private static final double EARTH_RADIUS = 6371009.0;

	private static final double METERS_PER_YARD = 0.9144;

	private MapUtils() {
	}

	public static GeoPoint parsePoint(JSONObject json) {
		if (json == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(json.optDouble("lat") * COORDINATE_SCALE),
				(int) Math.round(json.optDouble("lng") * COORDINATE_SCALE));
	}

	public static Span parseSpan(JSONObject json) {
		if (json == null) {
			return null;
		}
		return spanFromDegrees(json.optDouble("lng", 0), json.optDouble("lat", 0));
	}

	/** Width (longitude) and height (latitude) in degrees. */
	public static Span spanFromDegrees(double width, double height) {
		return new Span((int) (width * COORDINATE_SCALE), (int) (height * COORDINATE_SCALE));
	}

	/** Pixel point from the flat keys "key.x" and "key.y"; (0,0) when absent. */
	public static Point toPoint(JSONObject json, String key) {
		return new Point(json.optInt(key + ".x"), json.optInt(key + ".y"));
	}

	/** true, 1, "1", "true" or "yes" (any case); false when absent. */
	public static boolean optFlag(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value.toString())
				|| "yes".equalsIgnoreCase(value.toString()));
	}

	public static GeoPoint toGeoPoint(LatLng latLng) {
		return new GeoPoint((int) Math.round(latLng.latitude * COORDINATE_SCALE),
				(int) Math.round(latLng.longitude * COORDINATE_SCALE));
	}

	public static GeoPoint toGeoPoint(Location location) {
		return new GeoPoint((int) Math.round(location.getLatitude() * COORDINATE_SCALE),
				(int) Math.round(location.getLongitude() * COORDINATE_SCALE));
	}

	public static Location toLocation(GeoPoint point) {
		if (point == null) {
			return null;
		}
		Location location = new Location("");
		location.setLatitude((double) point.getLatitudeE6() / COORDINATE_SCALE);
		location.setLongitude((double) point.getLongitudeE6() / COORDINATE_SCALE);
		return location;
	}

	public static LatLng toLatLng(GeoPoint point) {
		return new LatLng((double) point.getLatitudeE6() / COORDINATE_SCALE,
				(double) point.getLongitudeE6() / COORDINATE_SCALE);
	}

	/** Bounds centred on center, span wide (longitude) and high (latitude). */
	public static LatLngBounds toLatLngBounds(GeoPoint center, Span span) {
		int lat = center.getLatitudeE6();
		int lng = center.getLongitudeE6();
		return new LatLngBounds(
				toLatLng(new GeoPoint(lat - span.getHeight() / 2, lng - span.getWidth() / 2)),
				toLatLng(new GeoPoint(lat + span.getHeight() / 2, lng + span.getWidth() / 2)));
	}

	/** Metres between two points. */
	public static float distanceBetween(GeoPoint from, GeoPoint to) {
		float[] results = new float[2];
		Location.distanceBetween((double) from.getLatitudeE6() / COORDINATE_SCALE,
				(double) from.getLongitudeE6() / COORDINATE_SCALE,
				(double) to.getLatitudeE6() / COORDINATE_SCALE,
				(double) to.getLongitudeE6() / COORDINATE_SCALE, results);
		return results[0];
	}

	/** Initial bearing from one point to another, degrees 0..360 clockwise from north. */
	public static float bearingTo(GeoPoint from, GeoPoint to) {
		float[] results = new float[2];
		Location.distanceBetween((double) from.getLatitudeE6() / COORDINATE_SCALE,
				(double) from.getLongitudeE6() / COORDINATE_SCALE,
				(double) to.getLatitudeE6() / COORDINATE_SCALE,
				(double) to.getLongitudeE6() / COORDINATE_SCALE, results);
		return results[1] < 0 ? results[1] + 360 : results[1];
	}

	/** The point distance metres from start along bearing (radians); a negative distance goes back. */
	public static GeoPoint destination(GeoPoint start, double bearing, double distance) {
		GeoPoint p = destinationOnSphere(start, bearing, distance);
		// One correction step makes the distance agree with the ellipsoid of distanceBetween.
		float actual = distanceBetween(start, p);
		return actual > 0 ? destinationOnSphere(start, bearing, distance * Math.abs(distance) / actual) : p;
	}

	private static GeoPoint destinationOnSphere(GeoPoint start, double bearing, double distance) {
		double lat1 = Math.toRadians((double) start.getLatitudeE6() / COORDINATE_SCALE);
		double lng1 = Math.toRadians((double) start.getLongitudeE6() / COORDINATE_SCALE);
		double d = distance / EARTH_RADIUS;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
		double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1),
				Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
		return new GeoPoint((int) Math.round(Math.toDegrees(lat2) * COORDINATE_SCALE),
				(int) Math.round(Math.toDegrees(lng2) * COORDINATE_SCALE));
	}

	public static double yardsToMeters(double yards) {
		return yards * METERS_PER_YARD;
	}

	/** Metres to the display unit, yards. */
	public static double convertDistance(double meters) {
		return meters / METERS_PER_YARD;
	}

	/** "123 yds", or null while no distance is known (0 or less). */
	public static String formatDistance(float meters) {
		if (meters <= 0) {
			return null;
		}
		return (int) Math.round(convertDistance(meters)) + " yds";
	}
}
