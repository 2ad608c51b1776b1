/*
 * Holds a user's profile choices and converts them between a JSON string (parse, toJsonString), a
 * flat form map (fromMap), and a grouped map (toMap, which toJson serializes). The location and
 * push flags are booleans inside and "YES"/"NO" strings outside. Selected categories come from
 * form keys ending in ".selected", matching the fields ProfileSettings builds.
 */
package com.sydarix.appitise.models.profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
	
	private Map profileValues;
	private String type;
	private boolean poppedUp;
	/**
	 * Stays true when parse gets a null or empty string, or JSON that does not parse.
	 */
	private boolean locTracking = true;
	private boolean pushNotify = true;
	private List selectedCategories;

	/**
	 * Null or empty input yields an empty profile with default flags. Malformed JSON prints the
	 * trace and returns the same defaults, since the constructor throws before any field is read.
	 */
	public static UserProfile parse(String st) {
		UserProfile up = new UserProfile();
		up.profileValues = new HashMap();
		up.selectedCategories = new ArrayList();

		if (st == null || st.length() == 0)
			return up;
		try {
			JSONObject o = new JSONObject(st);
			up.type = o.optString("type");
			up.poppedUp = o.optBoolean("poppedUp");
			// A missing key counts as "YES"; any value other than "YES" is false.
			up.pushNotify = o.optString("pushNotify", "YES").equals("YES");
			up.locTracking = o.optString("locTracking", "YES").equals("YES");
			
			JSONObject pvs = o.optJSONObject("profileValues");
			if (pvs != null) {
				up.profileValues = new HashMap();
				Iterator ki = pvs.keys();
				while (ki.hasNext()) {
					String k = (String) ki.next();
					String v = pvs.optString(k);
					up.profileValues.put(k, v);
				}
			}
			
			JSONArray a = o.optJSONArray("selectedCategories");
			if (a != null) {
				up.selectedCategories = new ArrayList();
				for (int i=0;i<a.length(); i++)
					up.selectedCategories.add(a.optString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return up;
	}
	
	public final Map toMap() {
		Map results = new HashMap();
		results.put("profileValues", profileValues);
		results.put("selectedCategories", selectedCategories);
		results.put("type", type);
		// poppedUp goes in as a Boolean, so toJson writes it as a JSON boolean, while the other
		// flags are strings.
		results.put("poppedUp", poppedUp);
		results.put("locTracking", locTracking ? "YES": "NO");
		results.put("pushNotify", pushNotify ? "YES": "NO");
		return results;
	}
	
	@SuppressWarnings("unchecked")
	public final void fromMap(Map map) {
		Map pvs = new HashMap();
		selectedCategories.clear();
		for (Object o : map.keySet()) {
			String k = (String) o;
			Object v = map.get(k);
			if (v != null && String.class.isAssignableFrom(v.getClass()))
				pvs.put(k, v);
			if (k.endsWith(".selected") && "YES".equals(v)) {
				selectedCategories.add(k.substring(0, k.length() - ".selected".length()));
			}
		}
		profileValues = pvs;
		// Null when the key is absent; the cast needs a String.
		type = (String) map.get("memberType");
		locTracking = "YES".equals(map.get("locTracking"));
		pushNotify = "YES".equals(map.get("pushNotify"));
	}
	
	@SuppressWarnings("unchecked")
	public final JSONObject toJson() {
		Map map = toMap();
		JSONObject results = new JSONObject();
		try {
			for (Object key : map.keySet()) {
				String k = (String) key;
				Object v = map.get(k);
				if (v != null) {
					if (String.class.isAssignableFrom(v.getClass()) )
						results.put(k, v);
					else if (Boolean.class.isAssignableFrom(v.getClass()) )
						results.put(k, ((Boolean) v).booleanValue());
					else if (k.equals("profileValues"))
						results.put(k, new JSONObject((Map) v));
					else if (k.equals("selectedCategories"))
						results.put(k, new JSONArray((List) map.get(k)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			results = new JSONObject();
		}
		
		return results;
	}

	public final String toJsonString() {
		JSONObject j = toJson();
		String st;
		try {
			// Indented three spaces per level; "{}" if serializing fails.
			st = j.toString(3);
		} catch (JSONException e) {
			e.printStackTrace();
			st = "{}";
		}
		return st;
	}
	
	public final List getSelectedCategories() {
		return selectedCategories;
	}

	public final Map getProfileValues() {
		return profileValues;
	}

	public final boolean isPoppedUp() {
		return poppedUp;
	}
	
	public final void markPoppedUp() {
		poppedUp = true;
	}

	public final boolean isLocTracking() {
		return locTracking;
	}

	public final boolean isPushNotify() {
		return pushNotify;
	}


}
