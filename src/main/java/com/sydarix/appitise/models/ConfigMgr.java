/*
 * Keeps per-app user settings in memory and persists them in a private SharedPreferences file
 * whose name ends with the appId, so each app id has its own store. The constructor reads every
 * field once and uses defaults for missing keys. Setters change only the in-memory copy; nothing
 * reaches storage until save() writes all fields back and commits. The two selection maps are
 * stored as JSON object strings through loadBooleanMap and saveBooleanMap.
 */
package com.sydarix.appitise.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydarix.appitise.models.profile.UserProfile;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMgr {
	private Context context;
	private String appId;
	private int currentTab;
	private int moreIndex;
	private boolean mapMessageSeen;
	private int currentCourse;
	private long menuNextCheckTime;
	/**
	 * Stored as the string "KILL" rather than as a boolean; any other stored text, including the
	 * default "false" and the empty string that save writes, reads back as false.
	 */
	private boolean killSwitch;
	private String killSwitchMsg;
	private String wantsPush;
	private String globalUsername;
	private String globalPassword;
	private Date buildDate;
	/**
	 * Raw maps from a feed or category key to a Boolean; the getters hand out these live
	 * instances, so edits made by callers are persisted by the next save().
	 */
	private Map selectedNewsFeeds;
	private Map selectedEventCategories;
	private UserProfile profile;

	public ConfigMgr(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		SharedPreferences settings = this.context.getSharedPreferences(
				"com.sydarix.appitise.appPrefName." + appId,
				Context.MODE_PRIVATE);

		this.currentTab = settings.getInt(
				"com.sydarix.appitise.currentTab", 0);
		this.moreIndex = settings.getInt(
				"com.sydarix.appitise.currentMoreIndex", -1);
		this.mapMessageSeen = settings
				.getBoolean("com.sydarix.appitise.mapMessageSeen",
						false);
		this.currentCourse = settings
				.getInt("com.sydarix.appitise.currentCourse", 0);
		this.menuNextCheckTime = settings.getLong(
				"com.sydarix.appitise.menuNextCheckTime", 0);
		this.killSwitch = settings.getString(
				"com.sydarix.appitise.killSwitch", "false")
				.equals("KILL");
		this.killSwitchMsg = settings
				.getString("com.sydarix.appitise.killSwitchMsg",
						"This content is no longer available.");
		this.wantsPush = settings.getString("com.sydarix.appitise.wantsPush", "");
		this.globalUsername = settings.getString("com.sydarix.appitise.global_un", null);
		this.globalPassword = settings.getString("com.sydarix.appitise.global_pw", null);
		
		
		// A missing build date reads as 0, so buildDate starts as the epoch instant and is never
		// null after construction; only setBuildDate(null) can make it null.
		long buildDateMS = settings.getLong("com.sydarix.appitise.buildDate", 0);
		this.buildDate = new Date(buildDateMS);
		
		// The maps must exist before loadBooleanMap fills them below.
		selectedNewsFeeds = new HashMap();
		selectedEventCategories = new HashMap();
		
		this.profile = UserProfile.parse(settings.getString("com.sydarix.appitise.profile", null));
		
		loadBooleanMap(selectedNewsFeeds, settings, "com.sydarix.appitise.selectedNewsFeeds");
		loadBooleanMap(selectedEventCategories, settings, "com.sydarix.appitise.selectedEventCategories");
	}
	
	/**
	 * Serializes the map as one JSON object string under key. Keys must be Strings and values must
	 * be Booleans, or the casts throw; a key that the JSONObject rejects is logged and left out
	 * while the rest are still written.
	 */
	private static void saveBooleanMap(Map vals, SharedPreferences.Editor editor, String key) {
		JSONObject obj = new JSONObject();
		
		for(Object k : vals.keySet()) {
			try {
				obj.put((String)k, ((Boolean)vals.get(k)).booleanValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		editor.putString(key, obj.toString());
	}
	
	/**
	 * Adds the entries of the JSON object stored under key to vals. A missing key parses as "{}"
	 * and adds nothing, and malformed JSON is logged and leaves vals unchanged. Values that are
	 * neither booleans nor "true"/"false" strings become true, so {"a":false,"b":1} gives a=false
	 * and b=true.
	 */
	private static void loadBooleanMap(Map vals, SharedPreferences sp, String key) {
		try {
			JSONObject obj = new JSONObject(sp.getString(key, "{}"));
			
			for(Iterator it = obj.keys(); it.hasNext(); ) {
				String k = (String)it.next();
				vals.put(k, obj.optBoolean(k, true));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every field to the same preferences file the constructor reads, then commits
	 * synchronously. profile must be non-null here because its JSON string is always written.
	 */
	public final void save() {
		SharedPreferences settings = context.getSharedPreferences(
				"com.sydarix.appitise.appPrefName."
						+ appId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("com.sydarix.appitise.currentTab", currentTab);
		editor.putInt("com.sydarix.appitise.currentMoreIndex", moreIndex);
		editor.putBoolean("com.sydarix.appitise.mapMessageSeen",
				mapMessageSeen);
		editor.putInt("com.sydarix.appitise.currentCourse",
				currentCourse);
		editor.putLong("com.sydarix.appitise.menuNextCheckTime",
				menuNextCheckTime);
		editor.putString("com.sydarix.appitise.killSwitch",
				killSwitch ? "KILL" : "");
		editor.putString("com.sydarix.appitise.killSwitchMsg",
				killSwitchMsg);
		editor.putString("com.sydarix.appitise.wantsPush",
				wantsPush);
		// Android's Editor treats a null value as a removal, so null credentials clear any stored
		// ones.
		editor.putString("com.sydarix.appitise.global_un",
				globalUsername);
		editor.putString("com.sydarix.appitise.global_pw",
				globalPassword);
		editor.putString("com.sydarix.appitise.profile",
				profile.toJsonString());

		// A null build date leaves the previously stored value in place instead of erasing it.
		if (buildDate != null)
		{
			editor.putLong("com.sydarix.appitise.buildDate",
					buildDate.getTime());
		}
		
		saveBooleanMap(selectedNewsFeeds, editor, "com.sydarix.appitise.selectedNewsFeeds");
		saveBooleanMap(selectedEventCategories, editor, "com.sydarix.appitise.selectedEventCategories");
		
		editor.commit();
	}

	public final void setCurrentTab(int newTab) {
		currentTab = newTab;
	}

	public final void setMenuNextCheckTime(long menuNextCheckTime) {
		this.menuNextCheckTime = menuNextCheckTime;
	}

	public final void setKillSwitchMsg(String killSwitchMsg) {
		this.killSwitchMsg = killSwitchMsg;
	}

	public final void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}

	/**
	 * Replaces the live map; the new map must have the String-to-Boolean shape that saveBooleanMap
	 * casts to.
	 */
	public final void setSelectedNewsFeeds(Map selectedNewsFeeds) {
		this.selectedNewsFeeds = selectedNewsFeeds;
	}

	public final void setKillSwitch(boolean killSwitch) {
		this.killSwitch = killSwitch;
	}

	public final int getCurrentTab() {
		return currentTab;
	}

	public final void setMoreIndex(int moreIndex) {
		this.moreIndex = moreIndex;
	}

	public final void setWantsPush(String wantsPush) {
		this.wantsPush = wantsPush;
	}

	public final int getMoreIndex() {
		return moreIndex;
	}

	public final void setGlobalUsername(String globalUsername) {
		this.globalUsername = globalUsername;
	}

	public final void setGlobalPassword(String globalPassword) {
		this.globalPassword = globalPassword;
	}

	public final boolean getKillSwitch() {
		return killSwitch;
	}

	public final String getKillSwitchMsg() {
		return killSwitchMsg;
	}

	public final String getWantsPush() {
		return wantsPush;
	}

	public final String getGlobalUsername() {
		return globalUsername;
	}

	public final String getGlobalPassword() {
		return globalPassword;
	}

	public final Date getBuildDate() {
		return buildDate;
	}

	public final long getMenuNextCheckTime() {
		return menuNextCheckTime;
	}

	public final Map getSelectedNewsFeeds() {
		return selectedNewsFeeds;
	}

	public final UserProfile getProfile() {
		return profile;
	}

	public final Map getSelectedEventCategories() {
		return selectedEventCategories;
	}
}
