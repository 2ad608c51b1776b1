/*
 * An about page showing map points. It parses each entry of mapPoints into a MapPoint, sorts them,
 * and passes them to a MapPointsMgr together with a map centre and span. The source JSON is kept
 * as a string while the manager is transient, so after deserialization getManager rebuilds the
 * manager from that string on first use.
 */
package com.sydarix.appitise.models.about.map;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.biz.Landmark;
import com.sydarix.appitise.models.map.Span;
import com.sydarix.appitise.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPointsAboutPage extends AboutPage
{
	private static final long serialVersionUID = 750910814780775888L;
	
	public static MapPointsAboutPage parse(JSONObject json)
	{
		MapPointsAboutPage result = new MapPointsAboutPage();
		result.json = json.toString();
		result.loadPoints(json);
		result.setShortTitle("Map");
		return result;
	}
	
	private void loadPoints(JSONObject json)
	{
		MapPointsMgr manager = new MapPointsMgr();
		List landmarks = new ArrayList();
		JSONArray points = json.optJSONArray("mapPoints");
		
		for (int i = 0; i < points.length(); i++)
		{
			Landmark landmark = MapPoint.parse(points.optJSONObject(i));
			if (landmark != null)
			{
				// The point named Clubhouse gets the app's branded contact in place of the null
				// contact that MapPoint.parse sets.
				if (landmark.getName().equals("Clubhouse"))
					landmark.setContact(AppManager.getInstance().getBrandedContact());
				landmarks.add(landmark);
			}
		}
		
		// Sorts by Landmark's natural order.
		Collections.sort(landmarks);
		manager.setLandmarks(landmarks);
		this.manager = manager;
		
		this.manager.setLocation(MapUtils.parsePoint(json.optJSONObject("mapCenter")));
		// With no "span", each dimension defaults to COORDINATE_SCALE × 0.015, truncated to an int.
		this.manager.setSpan(Span.parseOrDefault(json.optJSONObject("span"),
				(int)(MapUtils.COORDINATE_SCALE * 0.015),
				(int)(MapUtils.COORDINATE_SCALE * 0.015)));
	}
	
	@Override
	public final String getShortTitle()
	{
		// Returns "Map" whatever short title is stored.
		return "Map";
	}
	
	private String json;
	
	private transient MapPointsMgr manager;
	public final MapPointsMgr getManager()
	{
		if (this.manager == null && this.json != null)
		{
			try {
				// A JSON error leaves manager null, so the next call tries again.
				this.loadPoints(new JSONObject(this.json));
			} catch (JSONException e) {
			}
		}
		return this.manager;
	}
}
