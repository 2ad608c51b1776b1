/*
 * Builds a form page from JSON. populate reads the submit texts and URL, turns each entry of
 * "fields" into a FormField chosen by its type code, then reads the navigation, request method and
 * background options. fromJson creates a fresh form and hands it to populate, which is protected
 * and fills whatever form it is given.
 */
package com.sydarix.appitise.models.about;

import android.graphics.Color;

import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericForm extends AboutPage {
	
	private static final long serialVersionUID = 3022809044171760059L;
	private String formActionUrl;
	private String buttonTitle;
	private String cancelButtonTitle;
	private String waitMessage;
	private String waitSuccessMessage;
	private String waitFailedMessage;
	private List fields;
	private boolean popWhenDone;
	private boolean useGet;
	private DownloadableAsset bgImage;
	private int bgColor;
	
	public GenericForm() {		
	}

	public static AboutPage fromJson(JSONObject json) throws JSONException {
		GenericForm form = new GenericForm();
		return populate(form, json);
	}
	
	protected static GenericForm populate(GenericForm form, JSONObject json) throws JSONException {
		form.formActionUrl = json.optString("formActionURL");
		form.buttonTitle = json.optString("buttonTitle");
		// Only this key falls back to null; the other texts get "" when missing.
		form.cancelButtonTitle = json.optString("cancelButtonTitle", null);
		form.waitMessage = json.optString("waitMessage");
		form.waitSuccessMessage = json.optString("waitSuccess");
		form.waitFailedMessage = json.optString("waitFailed");
		form.fields = new ArrayList();
		
		// The JSON must hold a "fields" array; each element is read as an object and dispatched on
		// its "type" code.
		JSONArray arr = json.optJSONArray("fields");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject fieldObj = arr.optJSONObject(i);
			FormField f = null;			
			switch (fieldObj.optInt("type")) {				
				case FormField.TYPE_DATE_DROPDOWN:
				case FormField.TYPE_DATE_PICKER:
				case FormField.TYPE_DATE_PICKER_TIME:
					f = DatePickerFormField.fromJson(fieldObj);
					break;				
				case FormField.TYPE_CHOICE_PICKER:
					f = ChoicePickerFormField.fromJson(fieldObj);
					break;
				// Code 21 has no named constant in FormField.
				case 21:
					f = CounterWithChoiceField.fromJson(fieldObj);
					break;
				default:
					f = FormField.fromJson(fieldObj);
					break;
			}
			// Null means the field is not for Android. Date fields never return null here because
			// DatePickerFormField.fromJson does not check the "android" flag.
			if (f != null) {
				// Fields keep the order of the JSON array.
				form.fields.add(f);
			}
		}	
		
		// popWhenDone defaults to true and useGet to false.
		form.popWhenDone = json.optBoolean("popWhenDone", true);
		form.useGet = json.optBoolean("useGet", false);
		
		Object bgImage = json.opt("bgImage");
		// A string names a local asset and an object describes a downloadable one; any other
		// value, or no value, leaves bgImage null.
		if (bgImage != null && String.class.isAssignableFrom(bgImage.getClass())) {
			form.bgImage = DownloadableAsset.createLocal((String) bgImage);
		} else if (bgImage != null && JSONObject.class.isAssignableFrom(bgImage.getClass())) {
			form.bgImage = DownloadableAsset.fromJson((JSONObject) bgImage);
		} 
		
		// A white background is treated as no background color
		form.bgColor = json.optInt("bgColor", Color.WHITE);
		if (form.bgColor == Color.WHITE) {
			form.bgColor = 0;
		}
		
		return form;
	}
	
	public final boolean isUseGet() {
		return useGet;
	}
	
	public final boolean isFormActionEmpty() {
		// Covers both a null URL set through setFormActionUrl and the "" that optString gives for
		// a missing key.
		return formActionUrl == null || formActionUrl.length() == 0; 
	}
	
	public final String getCancelButtonTitle() {
		return cancelButtonTitle;
	}

	public final void setFields(List fields) {
		this.fields = fields;
	}

	public final void setBgImage(DownloadableAsset bgImage) {
		this.bgImage = bgImage;
	}

	public final void setFormActionUrl(String formActionUrl) {
		this.formActionUrl = formActionUrl;
	}

	public final String getFormActionUrl() {
		return formActionUrl;
	}

	public final String getButtonTitle() {
		return buttonTitle;
	}

	public final void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}

	public final String getWaitMessage() {
		return waitMessage;
	}

	public final String getWaitSuccessMessage() {
		return waitSuccessMessage;
	}

	public final String getWaitFailedMessage() {
		return waitFailedMessage;
	}

	public final List getFields() {
		return fields;
	}

	public final boolean isPopWhenDone() {
		return popWhenDone;
	}
	
}
