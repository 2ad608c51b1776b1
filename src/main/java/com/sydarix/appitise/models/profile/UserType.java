/*
 * Parses one user type from JSON: its name, and a showMemberNumber flag that is true only for the
 * string "1".
 */
package com.sydarix.appitise.models.profile;

import org.json.JSONObject;

public class UserType {

	private String name;
	private boolean showMemberNumber;

	public static UserType parse(JSONObject json) {
		UserType ut = new UserType();
		ut.name = json.optString("name");
		ut.showMemberNumber = json.optString("showMemberNumber", "").equals("1");
		return ut;
	}

	public final String getName() {
		return name;
	}

	public final boolean isShowMemberNumber() {
		return showMemberNumber;
	}

	
	
}
