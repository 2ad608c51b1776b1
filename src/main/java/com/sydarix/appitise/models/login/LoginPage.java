package com.sydarix.appitise.models.login;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.GenericForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * If this page is present, then there is a login screen for this app. This will
 * hold the settings like the white label android credentials, etc.
 * 
 * 
 */
public class LoginPage {
	/**
	 * Java script to invoke when validating - its result is passed to the
	 * login callback.
	 */
	private String javascriptToValidate;

	/**
	 * Url to load for the login (ok to use @{un} and @{pw} for values)
	 */
	private String formSubmitActionUrl;

	/**
	 * Timeout of the login in seconds
	 */
	private int loginTimeout;

	/**
	 * Javascript per response field, so we can fetch values after logging in.
	 */
	private Map responseFieldMappings;

	/**
	 * Some cookies to store
	 */
	private List cookiesToStore;

	/**
	 * The form used to enter the login credentials.
	 */
	private LoginForm loginForm;

	/** To tag TabActivityDispatches that want to trigger the log in page. */
	private int lastTabId;

	/**
	 * Ids of the tabs that require a login
	 */
	private List tabsProtected;

	/**
	 * Starting url for conducting login via website
	 */
	private String startingUrl;

	private String androidUsername;
	private String androidPassword;

	private boolean loggedIn;

	/** MD5 of the server secret followed by the correct username and password. */
	private String hardCodedAndroidUnPwMd5;

	/** Parse the login settings from json */
	public static LoginPage fromJson(JSONObject json) throws JSONException {

		LoginPage lp = new LoginPage();

		if (json.has("loginForm"))
			lp.loginForm = (LoginForm) AboutPage.parse(json
					.optJSONObject("loginForm"), null, null);

		lp.hardCodedAndroidUnPwMd5 = json.optString("hardCodedAndroidUnPwMd5",
				"blah");
		lp.startingUrl = json.optString("startingUrl", null);
		lp.formSubmitActionUrl = json.optString("formSubmitActionUrl", null);
		lp.javascriptToValidate = json.optString("javascriptToValidate", null);
		lp.loginTimeout = json.optInt("loginTimeout", 0);
		if (json.has("cookiesToStore")) {
			lp.cookiesToStore = new ArrayList();
			JSONArray jary = json.optJSONArray("cookiesToStore");
			for (int i = 0; i < jary.length(); i++) {
				lp.cookiesToStore.add(jary.optString(i));
			}
		}

		if (json.has("tabsProtected")) {
			lp.tabsProtected = new ArrayList();
			JSONArray jary = json.optJSONArray("tabsProtected");
			for (int i = 0; i < jary.length(); i++) {
				lp.tabsProtected.add(Integer.valueOf(jary.optInt(i)));
			}
		}

		if (json.has("responseFieldMappings")) {
			lp.responseFieldMappings = new HashMap();
			JSONObject jsub = json.optJSONObject("responseFieldMappings");
			for (int i = 0; i < jsub.length(); i++) {
				String name = jsub.names().getString(i);
				String mapped = jsub.optString(name);
				// make sure both are valid
				if (name != null && mapped != null) {
					lp.responseFieldMappings.put(name, mapped);
				}
			}
		}

		lp.loggedIn = false;

		// transfer from whitelabel to user
		lp.androidUsername = null;
		lp.androidPassword = null;
		if (AppManager.getInstance().getConfigManager().getGlobalUsername() != null
				&& AppManager.getInstance().getConfigManager().getGlobalUsername().length() > 0) {
			lp.androidUsername = AppManager.getInstance().getConfigManager()
					.getGlobalUsername();
			lp.androidPassword = AppManager.getInstance().getConfigManager()
					.getGlobalPassword();
		}

		return lp;
	}

	/**
	 * If a hardCodedAndroidUnPwMd5 is set for this site, then this will
	 * override all other methods of "login". Doh!!!
	 * 
	 * @return one way md5 for the passed in, correct un and pw pair
	 */
	public final String getHardCodedMd5() {
		return hardCodedAndroidUnPwMd5;
	}

	/**
	 * Set the overall value of whether we are considered as logged in or not
	 * 
	 * @param loggedIn
	 */
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * 
	 * @param tabId
	 * @return if that tab id is protected (and thus you need to log in before
	 *         you can read protected data from it).
	 */
	public final boolean isTabProtected(int tabId) {
		return tabsProtected != null ? tabsProtected.contains(new Integer(
				tabId)) : false;
	}

	/**
	 * 
	 * @return the LoginForm object (or null)
	 */
	public final GenericForm getLoginForm() {
		return loginForm;
	}

	/**
	 * Convenience boolean fetch for checking login status for a particular tab.
	 * Useful for dispatching.
	 * 
	 * Check the login flag and the LoginMgr first, then the protected tabs; with
	 * no protected tab list every tab requires the login.
	 * 
	 * @param tabId
	 *            the tab id
	 * @return if the tab id (tag) is in the required login list
	 */
	public final boolean requiresLogin(int tabId) {
		// only check if no on is logged in
		return loggedIn ? false : (LoginMgr.getInstance().checkLoggedIn())
				?

				false :

				tabsProtected != null ? tabsProtected.contains(new Integer(
						tabId)) :

						true;
	}

	public final void setLastTabId(int i) {
		lastTabId = i;
	}

	/**
	 * Returns whether flow is completed or not
	 */
	public final boolean isLoggedIn() {
		return loggedIn;
	}

	public final String getAndroidUsername() {
		return androidUsername;
	}

	/**
	 * Set the new login timeout
	 * 
	 * @param i
	 */
	public final void setLoginTimeout(final int i) {
		loginTimeout = i;
	}

	public final String getAndroidPassword() {
		return androidPassword;
	}

	public final int getLastTabId() {
		return lastTabId;
	}

	public final String getStartingUrl() {
		return startingUrl;
	}

	/**
	 * Java script to run to validate the login is correct
	 * 
	 */
	public final String getJavascriptToValidate() {
		return javascriptToValidate;
	}

	public final int getLoginTimeout() {
		return loginTimeout;
	}

	public final String getFormSubmitActionUrl() {
		return formSubmitActionUrl;
	}

	/**
	 * Access to the json header fields and their javascript values to fetch
	 * from, post login. The javascript values need to have the '%@'
	 * replaced with the http response body
	 */
	public final Map getResponseFieldMappings() {
		return responseFieldMappings;
	}
}
