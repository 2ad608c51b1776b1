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
	 * javascript. On the main thread it updates the login flag and answers the
	 * result callback of a form login, if there is one
	 */
	@JavascriptInterface
	public void call(final String value) {
        String log  =" value: "+ value;

		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (value.equals("success")) {
					mgr.onLoginSuccess();

					// refresh cookies...
					CookieSyncManager.getInstance().sync();
					if (mgr.loginResultCallback != null)
						mgr.loginResultCallback.onSuccess();
				} else if (mgr.loginResultCallback != null)
					mgr.loginResultCallback.onFailure();
			}
		});
	};
}
