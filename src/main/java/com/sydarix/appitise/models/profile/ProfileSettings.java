/*
 * Builds profile settings from JSON: category names, user types, a form parsed through AboutPage,
 * and a background-GPS flag. It then adjusts form fields by paramName. memberType gets the user
 * type names as choices, and locTracking, pushNotify and privacyInfo get fixed types and labels. A
 * categorySample placeholder is replaced by one type-3 field per category, or those fields are
 * appended.
 */
package com.sydarix.appitise.models.profile;

import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.ChoicePickerFormField;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettings {

	private List<UserType> userTypes;
	private List<String> categories;
	private GenericForm profileForm;
	private boolean backgroundGps;

	/**
	 * A null root yields null. Otherwise root must hold a "userTypes" array and a
	 * "profileSettingsForm" object that AboutPage parses into a GenericForm.
	 */
	public static ProfileSettings parse(JSONObject root) throws JSONException {
		if (root == null)
			return null;
		ProfileSettings settings = new ProfileSettings();
		settings.userTypes = new ArrayList<UserType>();
		List<String> allUserTypes = new ArrayList<String>();
		settings.categories = new ArrayList<String>();

		JSONArray cats = root.optJSONArray("categories");
		if (cats != null) {
			for (int i=0; i < cats.length(); i++)
				settings.categories.add(cats.optString(i));
		}
		
		JSONArray ut = root.optJSONArray("userTypes");
		for (int i = 0; i < ut.length(); i++) {
			UserType userType = UserType.parse(ut
					.optJSONObject(i));
			settings.userTypes.add(userType);
			allUserTypes.add(userType.getName());
		}

		settings.profileForm = (GenericForm) AboutPage.parse(root.optJSONObject("profileSettingsForm"), null, null);

		// Only the exact string "1" turns background GPS on.
		settings.backgroundGps = root.optString("backgroundGPS", "").equals("1");
		
		// If no field is named categorySample, the category fields go at the end.
		int catIndex = -1;
		int i = 0;
		// The memberType field must be a ChoicePickerFormField for the cast below.
		for (FormField ff : (List<FormField>) settings.profileForm.getFields()) {
			if (ff.getParamName().equals("memberType")) {
				((ChoicePickerFormField) ff).setChoiceItems(allUserTypes);
			} else if (ff.getParamName().equals("categorySample")) {
				catIndex = i;
			} else if (ff.getParamName().equals("locTracking")) {
				// Type 3 when background GPS is on, otherwise 2.
				ff.setType(settings.backgroundGps ? 3 : 2);
				ff.setLabel("Allow Location Tracking");
			} else if (ff.getParamName().equals("pushNotify")) {
				ff.setType(3);
				ff.setLabel("Receive Push Notifications");
			} else if (ff.getParamName().equals("privacyInfo")) {
				ff.setType(2);
			}
			i++;
		}

		List<FormField> categoryFields = new ArrayList<FormField>();
		for (String c : settings.categories) {
			// paramName is the category plus ".selected", so "Sports" gives "Sports.selected",
			// defaulting to "YES". JSONObject.quote escapes quotes in names.
			String s = "{\"label\":" + JSONObject.quote(c) + ",\"type\":3,\"paramName\":" + JSONObject.quote(c + ".selected") + ",\"defaultValue\":\"YES\"}";
			categoryFields.add(FormField.fromJson(new JSONObject(s)));
		}
		
		// Example: fields [a, categorySample, b] with categories X and Y become [a, X, Y, b].
		// Without a placeholder they become [a, b, X, Y].
		if (catIndex >= 0)
			settings.profileForm.getFields().remove(catIndex);
		else
			catIndex = settings.profileForm.getFields().size();
		for (FormField ff : categoryFields) {
			settings.profileForm.getFields().add(catIndex, ff);
			catIndex++;
		}

		return settings;
	}

	public final List<UserType> getUserTypes() {
		return userTypes;
	}

	public final GenericForm getProfileForm() {
		return profileForm;
	}

	public final boolean isBackgroundGps() {
		return backgroundGps;
	}

}
