/*
 * Builds a name-sorted list of Landmark entries from the "clubs" array of a JSON object, and holds
 * that list with a map Span and a GeoPoint that only the setters fill in.
 */
package com.sydarix.appitise.models.biz;

import com.sydarix.appitise.models.map.Span;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BizListManager {

	private Span span;
	private GeoPoint location;
	private List landmarks;	
	
	
	/**
	 * A missing "clubs" array gives an empty list. Entries for which Landmark.fromJson returns
	 * null are skipped, and the rest are sorted through Landmark.compareTo, that is, by name.
	 */
	public static BizListManager fromJson(JSONObject o) {
		
		BizListManager result = new BizListManager();
		result.landmarks = new ArrayList<Landmark>();
		
		JSONArray array = o.optJSONArray("clubs");
		for (int i=0;array != null && i<array.length();i++) {
			Landmark landmark = Landmark.fromJson(array.optJSONObject(i));
			if (landmark != null) {
				result.landmarks.add(landmark);
			}
		}
		Collections.sort(result.landmarks);
		
		return result;

	}

	public final List getLandmarks() {
		return landmarks;
	}

	public final Span getSpan() {
		return span;
	}

	public final GeoPoint getLocation() {
		return location;
	}

	public final void setSpan(Span span) {
		this.span = span;
	}

	public final void setLocation(GeoPoint location) {
		this.location = location;
	}

	public final void setLandmarks(List landmarks) {
		this.landmarks = landmarks;
	}

}
