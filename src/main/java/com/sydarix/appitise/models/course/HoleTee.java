/*
 * Holds where one course tee plays on a given hole, and the distance from there, parsed from one
 * entry of a hole's tees array. GolfHole.fromJson may call fromJson twice with the same JSON, so a
 * subtee shares its parent's point and distance, and then links each result to the hole through
 * setHole.
 */
package com.sydarix.appitise.models.course;

import com.sydarix.appitise.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import java.io.Serializable;

import org.json.JSONObject;

public class HoleTee implements Serializable {
	private GeoPoint point;
	/**
	 * Always in meters, whichever key supplied it.
	 */
	private double distance;
	private CourseTee courseTee;
	/**
	 * Null until GolfHole calls setHole.
	 */
	private GolfHole hole;

	private static final long serialVersionUID = -2903007800081040752L;

	public static HoleTee fromJson(JSONObject json, CourseTee courseTee) {
		HoleTee tee = new HoleTee();
		tee.point = MapUtils.parsePoint(json);
		tee.courseTee = courseTee;
		// Missing, zero or negative meters fall back to "yards" passed through MapUtils.yardsToMeters. A
		// missing "yards" passes NaN.
		double meters = json.optDouble("meters", -1);
		if (meters > 0) {
			tee.distance = meters;
		} else {
			tee.distance = MapUtils.yardsToMeters(json.optDouble("yards"));
		}
		return tee;
	}

	public final GeoPoint getPoint() {
		return point;
	}

	public final void setHole(GolfHole hole) {
		this.hole = hole;
	}

	public final CourseTee getCourseTee() {
		return courseTee;
	}

	public final GolfHole getHole() {
		return hole;
	}

	public final double getDistance() {
		return distance;
	}

}
