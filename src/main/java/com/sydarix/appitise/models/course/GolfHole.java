/*
 * Builds one hole from JSON against an already parsed GolfCourse and derives its map geometry.
 * When par is present it reads per-tee handicaps, the green and corner points, audio, pro text and
 * per-tee positions. It matches both handicaps and HoleTee entries to the course's flat tee list
 * by position. computeGeometry then completes a four-corner box from corner1, corner3 and side1,
 * takes a bearing along the hole, and sets the map spans and a point offset from the green centre.
 * Without par, only number, course and centre are set.
 */
package com.sydarix.appitise.models.course;

import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.map.Span;
import com.sydarix.appitise.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GolfHole implements Serializable {

	private static final long serialVersionUID = -6864640069587206070L;
	private int number;
	private GeoPoint center;
	private int par;
	/**
	 * One Integer per course tee, in the course's tee order; null when par or handicap data is
	 * absent.
	 */
	private List handicaps;
	private GeoPoint corner1;
	private GeoPoint side1;
	private GeoPoint corner3;
	/**
	 * Bearing from the farther neighbouring corner toward the corner nearest the green, with
	 * values above 180 shifted down by 360.
	 */
	private float bearing;
	private CoordinateBox coordinateBox;
	private Span span;
	/**
	 * HoleTee entries matched to course tees; null when par is missing.
	 */
	private List holeTees;
	private Span mapSpan;
	private GeoPoint frontOfGreen;
	private GeoPoint greenOffset;
	private DownloadableAsset audio;
	private String proText;
	private GolfCourse course;
	private GeoPoint markerOne;
	private GeoPoint markerTwo;

	public static GolfHole fromJson(JSONObject json, GolfCourse course) {
		GolfHole hole = new GolfHole();
		hole.course = course;
		hole.number = json.optInt("number");
		// Replaced by "green center" below whenever par is present.
		hole.center = MapUtils
				.parsePoint(json.optJSONObject("courseMapCenter"));
		// Everything below, including the geometry, depends on par being present and not null.
		if (json.has("par") && !json.isNull("par")) {

			hole.par = json.optInt("par");
			if (json.optJSONArray("handicap") != null) {
				JSONArray handicapArray = json.optJSONArray("handicap");
				List tees = course.hasTees() ? course.getTees() : new ArrayList();
				List handicaps = new ArrayList();
				int handicap = 1;
				// With equal lengths, entry i goes to tee i, and a non-integer entry reuses the
				// previous value, which starts at 1.
				if (handicapArray.length() == tees.size()) {
					for (int i = 0; i < handicapArray.length(); i++) {
						handicap = handicapArray.optInt(i, handicap);
						handicaps.add(new Integer(handicap));
					}
				} else {
					// Lengths differ. A separate index into handicapArray advances only on base
					// tees, so a subtee shares its parent's entry. An index outside the array keeps
					// the previous handicap.
					int i = -1;
					// Example: tees Blue, BlueB (subtee of Blue) and Red, with the array [5, 9],
					// give 5, 5, 9.
					for (Iterator iterator = tees.iterator(); iterator.hasNext();) {
						CourseTee t = (CourseTee) iterator.next();
						if (t.getParentTee() == null) {
							i++;
						}
						handicap = handicapArray.optInt(i, handicap);
						handicaps.add(new Integer(handicap));
					}
				}
				hole.handicaps = handicaps;
			} else if (json.has("handicap")) {
				// A single number is copied to every course tee; with no tees the list is empty.
				hole.handicaps = createHandicaps(json.optInt("handicap"),
						course.getTees());
			}

			hole.corner1 = MapUtils.parsePoint(json
					.optJSONObject("corner1"));
			hole.side1 = MapUtils.parsePoint(json.optJSONObject("side1"));
			hole.corner3 = MapUtils.parsePoint(json
					.optJSONObject("corner3"));
			// Overwrites the courseMapCenter value, so for holes with par the centre is the green
			// centre.
			hole.center = MapUtils.parsePoint(json
					.optJSONObject("green center"));

			hole.audio = DownloadableAsset.fromJson(json
					.optJSONObject("audioFile"));
			hole.proText = json.optString("proText");

			JSONArray teesArray = json.optJSONArray("tees");
			hole.holeTees = new ArrayList();
			// j walks the course tee list. Each non-null entry uses one base tee and, if that tee
			// has a subtee, the next slot too. Example: course tees Blue, BlueB, Red and entries
			// t0, t1 give Blue and BlueB both built from t0, then Red from t1.
			for (int i = 0, j = 0; teesArray != null && i < teesArray.length(); i++) {
				JSONObject holeTeeJson = teesArray.optJSONObject(i);
				if (holeTeeJson != null) {
					if (course.hasTees() && course.getTees().size() > j) {
						CourseTee courseTee = (CourseTee) course.getTees().get(
								j);
						HoleTee holeTee = HoleTee.fromJson(holeTeeJson,
								courseTee);
						holeTee.setHole(hole);
						hole.holeTees.add(holeTee);
						if (courseTee.getSubTee() != null) {
							holeTee = HoleTee.fromJson(holeTeeJson,
									courseTee.getSubTee());
							holeTee.setHole(hole);
							hole.holeTees.add(holeTee);
							// Skips the subtee's slot so that j lands on the next base tee.
							j++;
						}
					}
					j++;
				}
			}

			// Needs the centre and corner points parsed just above.
			hole.computeGeometry(json);
		}
		return hole;
	}

	/**
	 * Returns one copy of the handicap per tee; a null tee list yields an empty list.
	 */
	private static List createHandicaps(int handicap, List tees) {
		List handicaps = new ArrayList();
		for (int i = 0; tees != null && i < tees.size(); i++) {
			handicaps.add(new Integer(handicap));
		}
		return handicaps;
	}

	/**
	 * Acts only when centre, corner1, corner3 and side1 are all present; otherwise coordinateBox,
	 * bearing, spans, frontOfGreen and greenOffset keep their defaults.
	 */
	private void computeGeometry(JSONObject json) {
		// compute the missing corners 2 and 4 by using corners 1 and 3
		// and side 1
		if (center != null && corner1 != null && corner3 != null
				&& side1 != null) {
			CoordinateBox coordinateBox = new CoordinateBox();
			coordinateBox.corner1 = corner1;
			coordinateBox.corner3 = corner3;

			float c1tos1Angle = MapUtils.bearingTo(corner1, side1);
			float c1toc3Angle = MapUtils.bearingTo(corner1, corner3);
			// Example: c1tos1Angle 0 and c1toc3Angle 120 give an angle of 60, so a
			// corner1-to-corner3 distance of 400 gives co = cos(60°) × 400 = 200.
			float angleBetweenPoints = 180 - Math.abs(c1toc3Angle
					- c1tos1Angle);
			float c1toc3Distance = MapUtils.distanceBetween(corner1, corner3);

			double co = (Math.cos(Math.toRadians(angleBetweenPoints)) * c1toc3Distance);

			// Angles from MapUtils.bearingTo are passed through Math.toRadians, so they are taken as
			// degrees.
			coordinateBox.corner2 = MapUtils
					.destination(corner1, Math.toRadians(MapUtils.bearingTo(side1,
							corner1)), co);

			// corner4 is reached from corner3 along the corner1-to-side1 bearing, by the same
			// distance co.
			coordinateBox.corner4 = MapUtils
					.destination(corner3, Math.toRadians(c1tos1Angle), co);

			this.coordinateBox = coordinateBox;

			// find the corner closest to the center and the farther of
			// its two neighbours

			GeoPoint closestPoint = null;
			float distance = Float.MAX_VALUE;
			int closestPointIndex = 0;
			List corners = new ArrayList();
			corners.add(coordinateBox.corner1);
			corners.add(coordinateBox.corner2);
			corners.add(coordinateBox.corner3);
			corners.add(coordinateBox.corner4);

			int i = 0;
			for (Iterator iterator = corners.iterator(); iterator.hasNext();) {
				GeoPoint p = (GeoPoint) iterator.next();

				float newDistance = MapUtils.distanceBetween(p, center);
				// The strict comparison keeps the earlier corner on a tie.
				if (newDistance < distance) {
					distance = newDistance;
					closestPoint = p;
					closestPointIndex = i;
				}
				i++;
			}

			// Neighbours wrap around the four-entry list, so corner1's neighbours are corner2 and
			// corner4.
			int neighborPlusOneIndex = closestPointIndex + 1;
			if (neighborPlusOneIndex > (corners.size() - 1)) {
				neighborPlusOneIndex = 0;
			}

			int neighborMinusOneIndex = closestPointIndex - 1;
			if (neighborMinusOneIndex < 0) {
				neighborMinusOneIndex = (corners.size() - 1);
			}

			GeoPoint neighborPlusOne = (GeoPoint) corners
					.get(neighborPlusOneIndex);
			GeoPoint neighborMinusOne = (GeoPoint) corners
					.get(neighborMinusOneIndex);

			// The farther neighbour is chosen; on equal distances neighborPlusOne is used.
			GeoPoint frontPointCandidate = (MapUtils.distanceBetween(
					neighborPlusOne, center) < MapUtils.distanceBetween(
					neighborMinusOne, center)) ? neighborMinusOne
					: neighborPlusOne;

			bearing = MapUtils.bearingTo(frontPointCandidate,
					closestPoint);

			// Example: 270 becomes -90.
			if (bearing > 180) {
				bearing -= 360;
			}

			// set the span for the hole
			JSONObject spanJson = json.optJSONObject("span");
			// make the span depend on the length of the hole
			double holeLength = MapUtils.distanceBetween(closestPoint, frontPointCandidate);
			// Example: a hole length of 400 gives a map span of about 0.00381 degrees.
			double newSpan = holeLength / 105000.0;
			mapSpan = MapUtils.spanFromDegrees(newSpan, newSpan);
			// A span object in the JSON overrides both span and mapSpan.
			if (spanJson != null) {
				span = MapUtils.parseSpan(spanJson);
				mapSpan = span;
			} else {
				// Example: a length of 400 gives about 0.00229, while a length of 200 gives about
				// 0.00114, which is raised to 0.0017.
				newSpan = holeLength / 175000.0;
				// bottom
				if (newSpan < 0.0017)
					newSpan = 0.0017;
				span = MapUtils.spanFromDegrees(newSpan, newSpan);
			}

			// compute a front of the green
			GeoPoint frontOfGreen = MapUtils.destination(
					corner1,
					Math.toRadians(c1toc3Angle), c1toc3Distance / 2);
			// A frontOfGreen that is already set is kept.
			if (this.frontOfGreen == null) {
				this.frontOfGreen = frontOfGreen;
			}

			float greenOffsetDistance = 75;
			// The offset is capped at half the corner1-to-corner3 distance; for example, a
			// distance of 100 caps it at 50.
			if (greenOffsetDistance > c1toc3Distance / 2) {
				greenOffsetDistance = c1toc3Distance / 2;
			}

			// The negative distance moves from the green centre against the hole bearing.
			greenOffset = MapUtils.destination(center,
					Math.toRadians(bearing), -greenOffsetDistance);
		}
	}

	public final int getNumber() {
		return number;
	}

	public final void setMarkerOne(GeoPoint markerPoint) {
		markerOne = markerPoint;
	}

	public final GeoPoint getCenter() {
		return center;
	}

	public final void setMarkerTwo(GeoPoint markerPoint) {
		markerTwo = markerPoint;
	}

	public final List<HoleTee> getHoleTees() {
		return holeTees;
	}

	public final int getPar() {
		return par;
	}

	public final List getHandicaps() {
		return handicaps;
	}

	public final GeoPoint getMarkerOne() {
		return markerOne;
	}

	public final GeoPoint getMarkerTwo() {
		return markerTwo;
	}

	public final CoordinateBox getCoordinateBox() {
		return coordinateBox;
	}

	public final Span getSpan() {
		return span;
	}

	public final GeoPoint getGreenOffset() {
		return greenOffset;
	}

	@Override
	public String toString() {
		return "Hole " + number;
	}
}
