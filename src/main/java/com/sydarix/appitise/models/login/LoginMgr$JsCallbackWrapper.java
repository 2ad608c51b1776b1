package com.sydarix.appitise.models.login;

import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

/**
 * Wrapper to do the call back from JS
 * 
 */
class LoginMgr$JsCallbackWrapper {

	private LoginMgr mgr;

	LoginMgr$JsCallbackWrapper(LoginMgr mgr) {
		this.mgr = mgr;
	}

	/**
	 * The method that will be called with the result of the validation
	 * javascript. Right now, it only updates the login flag and relies on the
	 * LoginMgr for checking auth or not
	 */
	@JavascriptInterface
	public void call(String value) {
        String log  =" value: "+ value;

		if (value.equals("success")) {
			mgr.onLoginSuccess();

            // refresh cookies...
            CookieSyncManager.getInstance().sync();
		}
	};
}
