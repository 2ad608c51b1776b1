/*
 * Builds a split navigation layout from JSON: a list of top tabs, a list of bottom tabs and an
 * icon tab name. fromJson may first merge in a downloadable asset's JSON, then strips the first
 * three characters from each name, leaving the literal "space" unchanged.
 */
package com.sydarix.appitise.models;

import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplitNav {
	private List topTabs;
	private List bottomTabs;
	private String iconTab;
	
	public static SplitNav fromJson(JSONObject json) throws JSONException {
		if(json==null) return null;
		// A "localFileName" entry marks an asset reference; the asset's top-level fields are
		// copied into json and overwrite same-named ones.
		if(json.has("localFileName")) {
			DownloadableAsset da = DownloadableAsset.fromJson(json);
			JSONObject jsonObj = DownloadableManager.getInstance().loadAssetJson(da);
			if(jsonObj!=null) {
				for(int i = 0; i < jsonObj.length(); i++) {
					String name = jsonObj.names().optString(i);
					
					json.putOpt(name, jsonObj.opt(name));
				}
			}
		}
		
		SplitNav ret = new SplitNav();
		
		ret.topTabs = parseTabs(json.optJSONArray("topTabs"));
		ret.bottomTabs = parseTabs(json.optJSONArray("bottomTabs"));
		// iconTab must be present and at least three characters long, because optString gives ""
		// when it is missing and substring(3) then throws; "abcNews" becomes "News".
		ret.iconTab = json.optString("iconTab").substring(3);
		
		return ret;
	}

	/**
	 * tabs must be non-null, and each entry but "space" must be at least three characters long.
	 */
	private static List parseTabs(JSONArray tabs) {
		List ret = new ArrayList();
		for(int i = 0; i < tabs.length(); i++) {
			String tab = tabs.optString(i);
			ret.add(tab.equals("space") ? tab : tab.substring(3));
		}
		return ret;
	}

	public final List getTopTabs() {
		return topTabs;
	}

	public final List getBottomTabs() {
		return bottomTabs;
	}

	public final String getIconTab() {
		return iconTab;
	}
}
