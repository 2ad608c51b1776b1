package com.sydarix.appitise.models.login;

import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.GenericForm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a wrapper/bridge/proxy for using the GenericForm as a standalone object, rather than nested in another form,
 * becasue this is the login. Hackish!
 * 
 */
public class LoginForm extends GenericForm {
	
	private static final long serialVersionUID = 746749903567450457L;
	
	/**
	 * Convert a JSONObject to a LoginForm
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public static AboutPage fromJson(JSONObject json) throws JSONException {

		return populate(new LoginForm(), json);
	}

}
