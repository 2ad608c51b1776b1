/*
 * Holds one form field read from JSON, plus state the UI sets later, such as the icon, tag and
 * hint. fromJson skips fields flagged as not for Android, and parseInto copies the common keys
 * into any instance, so subclasses call it before adding their own keys. Nested subforms and
 * sub-controls are parsed recursively, unsupported keys abort the parse, and read-only value
 * labels are capitalized last.
 */
package com.sydarix.appitise.models.about;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FormField {

	/**
	 * Type codes read from the "type" key; GenericForm.populate switches on them to pick a
	 * subclass parser.
	 */
	public static final int TYPE_DATE_DROPDOWN = 13;
	public static final int TYPE_READ_ONLY_VALUE = 10;
	public static final int TYPE_DATE_PICKER = 18;
	public static final int TYPE_COUNTER_CHOICE_VALUE = 23;
	public static final int TYPE_DATE_PICKER_TIME = 22;
	public static final int TYPE_CHOICE_PICKER = 19;
	
	private int type;
	private String label;
	private String defaultValue;
	private String paramName;
	private String hint;
	private JSONObject json;
	private Drawable icon;
	private Object tag;
	private AboutPage subform;
	private boolean required;
	private boolean clearOnSubmit;
	private String extraInfoUrl;
	private String extraInfoTitle;
	private String dateFormat;
	private boolean roundImageCorners;
	private DateFormat dateFormatter;
	private double cellHeight;
	private boolean formSubmit;
	private String headerSubKey;
	private String prompt;
	private int autocapitalizationType;
	private int autocorrectionType;
	private int keyboardType;
	private boolean topAndroidLine;
	private FormField subControl1;
	private FormField subControl2;
	
	// Keys that are not supported on this platform cause the parse to fail
	private static void rejectKey(JSONObject json, String key) {
		if (json.has(key)) {
			throw new UnsupportedOperationException(key);
		}
	}
	
	public static FormField fromJson(JSONObject json) throws JSONException {
		// A missing "android" key counts as true; false yields null, which callers drop.
		return json.optBoolean("android", true) ? parseInto(json, new FormField()) : null;
	}
	
	protected static FormField parseInto(JSONObject json, FormField instance) throws JSONException {				
		instance.json = json;
		instance.type = json.optInt("type");
		instance.label = json.optString("label");
		instance.paramName = json.optString("paramName");
		instance.extraInfoUrl = json.optString("extraInfoUrl");
		instance.extraInfoTitle = json.optString("extraInfoTitle");
		instance.dateFormat = json.optString("dateFormat");
		if (instance.dateFormat != null) {
			// optString returns "" for a missing key, so in that case a formatter with an empty
			// pattern is made.
			instance.dateFormatter = new SimpleDateFormat(instance.dateFormat);
		}
		// Defaults when a key is missing: cell height 130, round image corners true, the other
		// flags false and the three input type codes 0.
		instance.cellHeight = json.optDouble("cellHeight", 130);
		instance.formSubmit = json.optBoolean("formSubmit", false);
		instance.clearOnSubmit = json.optBoolean("clearOnSubmit", false);
		instance.required = json.optBoolean("required", false);
		instance.defaultValue = json.optString("defaultValue");
		instance.headerSubKey = json.optString("headerSubKey");
		instance.prompt = json.optString("prompt");
		instance.roundImageCorners = json.optBoolean("roundImageCorners", true);
		instance.autocapitalizationType = json.optInt("autocapitalizationType", 0);
		instance.autocorrectionType = json.optInt("autocorrectionType", 0);
		instance.keyboardType = json.optInt("keyboardType", 0);
		
		if (json.has("subform")) {
			// The subform is a whole page, parsed through AboutPage.parse with both extra
			// arguments null.
			instance.subform = AboutPage.parse(json.optJSONObject("subform"), null, null);
		}
		
		if (json.has("subControl1")) {
			// Sub-controls are always parsed as a plain FormField, even when their type names a
			// subclass, and they stay null when flagged as not for Android.
			instance.subControl1 = FormField.fromJson(json.optJSONObject("subControl1"));
		}
		
		if (json.has("subControl2")) {
			instance.subControl2 = FormField.fromJson(json.optJSONObject("subControl2"));
		}
		
		instance.topAndroidLine = json.optBoolean("topAndroidLine", false);

		// These checks run after every other key is read. A rejected field is discarded through an
		// UnsupportedOperationException rather than a JSONException.
		rejectKey(json, "onButton");
		rejectKey(json, "offButton");
		
		// Runs last so that it sees the parsed type and label.
		instance.capitalizeLabel();
		
		return instance;
	}
	
	
	
	// Capitalizes the first letter of every word of a read-only value label
	private void capitalizeLabel() {
		if (type == TYPE_READ_ONLY_VALUE) {
			StringBuilder sb = new StringBuilder();
			// Splitting on single spaces keeps inner runs of spaces, so "check  in" becomes "Check
			// In". split drops trailing empty strings, so "a b " gives "A B". The rest of each
			// word keeps its case.
			String [] words = this.label.split(" ");
			for (int i = 0; i < words.length; i++) {				
				String word = words[i];
				String ucWord = word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + (word.length() > 1 ? word.substring(1) : "");
				sb.append(ucWord);
				if (i != (words.length - 1)) {
					sb.append(" ");
				}
			}
			this.label = sb.toString();
		}		
	}

	public final JSONObject getJson() {
		return json;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Not final: CounterWithChoiceValueField overrides it to build the prompt from its selections.
	 */
	public String getPrompt() {
		return prompt;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public final void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final int getType() {
		return type;
	}

	public final String getLabel() {
		return label;
	}

	public final String getParamName() {
		return paramName;
	}

	public final String getDefaultValue() {
		return defaultValue;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getHint() {
		return hint;
	}

	public final AboutPage getSubform() {
		return subform;
	}

	public final boolean isClearOnSubmit() {
		return clearOnSubmit;
	}

	public final boolean isRequired() {
		return required;
	}

	public final DateFormat getDateFormatter() {
		return dateFormatter;
	}

	public final Object getTag() {
		return tag;
	}

	public final void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public final boolean isTopAndroidLine() {
		return topAndroidLine;
	}
}
