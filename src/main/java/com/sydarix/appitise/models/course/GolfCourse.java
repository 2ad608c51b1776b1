/*
 * Builds a course from JSON: name, map centre and span, tees, holes and an optional scorecard
 * loaded through DownloadableManager. Tees are parsed first into one flat list in which each
 * subtee sits right after its parent. Holes are parsed afterwards because GolfHole.fromJson reads
 * that list to align handicaps and per-hole tees by position. The first tee in the list becomes
 * the default tee, while the default hole is set only through setDefaultHole.
 */
package com.sydarix.appitise.models.course;

import android.util.Log;

import com.sydarix.appitise.models.course.scorecard.Scorecard;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.map.Span;
import com.sydarix.appitise.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GolfCourse implements Serializable {

	private String name;
	private GeoPoint center;
	private Span span;
	private boolean plainMap;
	/**
	 * CourseTee objects in parse order; null when the JSON has no tees array, which is why hasTees
	 * checks for null.
	 */
	private List tees;
	/**
	 * Never null after fromJson, though it may be empty.
	 */
	private List holes;
	private GolfHole defaultHole;
	private CourseTee defaultTee;
	private Scorecard scorecard;

	private static final long serialVersionUID = 3781331001787977921L;

	public static GolfCourse fromJson(JSONObject json) {
		GolfCourse course = new GolfCourse();
		course.name = json.optString("courseName");
		course.center = MapUtils.parsePoint(json.optJSONObject("center"));
		// Without a span object, each axis defaults to one hundredth of MapUtils.COORDINATE_SCALE,
		// cast to int.
		course.span = Span.parseOrDefault(json.optJSONObject("span"),
				(int) (MapUtils.COORDINATE_SCALE * 0.01), (int) (MapUtils.COORDINATE_SCALE * 0.01));
		course.plainMap = MapUtils.optFlag(json, "plainMap");
		JSONArray teesArray = json.optJSONArray("tees");
		if (teesArray != null) {
			course.tees = new ArrayList();
			for (int i = 0; i < teesArray.length(); i++) {
				CourseTee t = CourseTee.fromJson(teesArray.optJSONObject(i));
				t.setCourse(course);
				course.tees.add(t);
				// Adding the subtee directly after its parent keeps the order that GolfHole's
				// index-based matching relies on.
				if (t.getSubTee() != null) {
					t.getSubTee().setCourse(course);
					course.tees.add(t.getSubTee());
				}
			}

			// Empty labels inherit the last non-empty label seen, and leading empty labels get
			// "Handicap". Example: "Men", "", "Ladies", "" becomes "Men", "Men", "Ladies",
			// "Ladies".
			String lastHcpLabel = "Handicap";
			for (Iterator iterator = course.tees.iterator(); iterator.hasNext();) {
				CourseTee t = (CourseTee) iterator.next();
				if (t.getHcpLabel() != null && t.getHcpLabel().length() != 0) {
					lastHcpLabel = t.getHcpLabel();
				} else {
					t.setHcpLabel(lastHcpLabel);
				}
			}

			// An empty tees array leaves defaultTee null.
			if (course.tees.size() > 0) {
				course.defaultTee = (CourseTee) course.tees.get(0);
			}
		}

		// Holes come after tees because each hole reads course.getTees().
		course.holes = new ArrayList();
		JSONArray holesArray = json.optJSONArray("holes");
		if (holesArray != null) {
			for (int i = 0; i < holesArray.length(); i++) {
				JSONObject holeJson = holesArray.optJSONObject(i);
				GolfHole hole = GolfHole.fromJson(holeJson, course);
				course.holes.add(hole);
			}
		}

		JSONObject scorecardJson = json.optJSONObject("scorecard");
		if (scorecardJson != null) {
			DownloadableAsset asset = DownloadableAsset
					.fromJson(scorecardJson);
			// A JSONException while loading or parsing is logged, and the course is still returned
			// with scorecard left null.
			try {
				JSONObject scorecardFileJson = DownloadableManager.getInstance()
						.loadAssetJson(asset);
				course.scorecard = Scorecard.fromJson(scorecardFileJson);
				// setDefaultMessages receives the whole course, so it runs only after tees and
				// holes are in place.
				if (course.scorecard != null) {
					course.scorecard.getPrintedScorecard().setDefaultMessages(course);
				}
			} catch (JSONException e) {
				Log.e("course", "failed creating scorecard", e);
			}
		}

		return course;
	}

	public final String getName() {
		return name;
	}

	public final void setDefaultTee(CourseTee courseTee) {
		defaultTee = courseTee;
	}

	public final void setDefaultHole(GolfHole hole) {
		defaultHole = hole;
	}

	public final List<GolfHole> getHoles() {
		return holes;
	}

	public final GeoPoint getCenter() {
		return center;
	}

	public final Span getSpan() {
		return span;
	}

	public final boolean isPlainMap() {
		return plainMap;
	}

	public final List getTees() {
		return tees;
	}

	public final GolfHole getDefaultHole() {
		return defaultHole;
	}

	public final boolean hasTees() {
		return tees != null && tees.size() > 0;
	}

	public final CourseTee getDefaultTee() {
		return defaultTee;
	}

	public final Scorecard getScorecard() {
		return scorecard;
	}

}
