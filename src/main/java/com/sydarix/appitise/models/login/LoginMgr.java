package com.sydarix.appitise.models.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.login.LoginFormActivity;
import com.sydarix.appitise.activities.login.LoginWebPageActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.StartupListener;
import com.sydarix.appitise.utils.server.ServerHelper;
import com.sydarix.appitise.utils.web.JsValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The LoginMgr is a middleman between a protected tab and the thing of logging
 * in. This will also keep track of whether the app is currently logged in. 3
 * types of login: Hardcoded (android credentials), Website, and url.
 * 
 * 
 */
public class LoginMgr implements StartupListener {

	/**
	 * Callback for the result of a login attempt
	 */
	public interface OnLoginResult {

	    /**
	     * The login attempt succeeded
	     *
	     */
	    void onSuccess();

	    /**
	     * The login attempt failed
	     */
	    void onFailure();

	}

	/**
	 * Wrapper to do the call back from JS
	 * 
	 */
	static class JsCallbackWrapper {

		private LoginMgr mgr;

		JsCallbackWrapper(LoginMgr mgr) {
			this.mgr = mgr;
		}

		/**
		 * The method that will be called with the result of the validation
		 * javascript. On the main thread it updates the login flag and answers the
		 * result callback of a form login, if there is one
		 */
		@JavascriptInterface
		public void call(final String value) {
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

	private static LoginMgr instance = null;

	Activity activity;

	private boolean loginComplete = false;

	private List listeners = new ArrayList();

	/**
	 * Web view that loads the login pages and runs their javascript
	 */
	WebView webView;

	/**
	 * For getting the values of javascript values from the page...
	 */
	JsValueStore jsStore = new JsValueStore("loginMgrStore");

	/**
	 * Storage for values that are fetched via webkit - to try to return them
	 * from blocking code
	 */
	Map jsValues = new HashMap();

	/**
	 * Fires when the login session times out.
	 **/
	private Timer timeoutTimer;
	private long sessionStartMillis; // use to keep track of app
										// backgrounding

	private boolean needsRedirect; // indicates that the web page backing the
									// web login page thing issue another
									// redirect on the next resume...

	public static LoginMgr getInstance() {
		if (instance == null) {
			instance = new LoginMgr();
			AppManager.getInstance().addStartupListener(instance);
		}
		return instance;
	}

	/**
	 * Figger out whether or not a tab is protected or not
	 * 
	 * @param tabId
	 * @return if the tab requires authorization??
	 */
	public static boolean isTabProtected(final int tabId) {
		boolean ret = false;

		// try the AppManager
		if (AppManager.getInstance().getLoginPage() != null) {
			ret = AppManager.getInstance().getLoginPage().isTabProtected(tabId);
		}

		return ret;
	}

	/**
	 * Check to see if the username/password combination is valid for the
	 * hardcoded page MD5
	 * 
	 * @param un
	 * @param pw
	 */
	private static boolean isHardCodedLogin(String un, String pw) {
		return ServerHelper.md5(ServerHelper.getInstance().getApiSecret() + un
				+ pw).equals(
				AppManager.getInstance().getLoginPage().getHardCodedMd5());
	}

	/**
	 * Access to the LoginPage object.
	 */
	protected static LoginPage getPage() {
		return AppManager.getInstance().getLoginPage();
	}

	/**
	 * Request a restart of the login flow process - and empty out the activity
	 * stacks
	 */
	private void restartLoginFlow() {
		// stop!
		AppManager.getInstance().getLoginPage().setLoggedIn(false);
		loginComplete = false;

		for (Iterator it = tabDispatches.values().iterator(); it.hasNext();) {
			// hide all dispatches
			(((TabActivityDispatch) it.next())).showTopActivity();
		}

		if (webView != null)
			webView.loadUrl(AppManager.getInstance().getLoginPage()
					.getStartingUrl());
	}

	/**
	 * Tell the listeners that the login is complete
	 */
	private void notifyListeners() {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((LoginMgrListener) it.next()).onLoginStateChanged();
		}
	}

	/**
	 * Create and initialize the web view - could this be extracted to a method
	 * that returns a webview, then loads and adds the javascript interface to
	 * itself?
	 */
	private void setUpWebView() {
		webView = new WebView(AppManager.getInstance().getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// set up pinch zoom
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings()
				.setSavePassword(true);
		webView.setInitialScale(1);

		/*
		 * store cookies for subsequent app launches
		 * use a wrapper so names don't conflict
		 */
		webView.addJavascriptInterface(new JsCallbackWrapper(this), "dvgLoginCallback");
		webView.addJavascriptInterface(jsStore, jsStore.getName());

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return super.onConsoleMessage(cm);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			@Deprecated
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * android.webkit.WebChromeClient#onProgressChanged(android.webkit
			 * .WebView, int)
			 */
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (getTabActivity() != null) {
					getTabActivity().setProgress(
							(int) (progress * 100.0F));
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			/*
			 * (non-Javadoc)
			 * @see
			 * android.webkit.WebViewClient#onLoadResource(android.webkit.WebView
			 * , java.lang.String)
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.startsWith("javascript:")) {
					return;
				}

				/*
				 * run the validation script and hand its result to the
				 * callback, or gather the response values
				 */
				String js = getPage().getJavascriptToValidate();
				if (js != null) {
					if (js.endsWith(";")) {
						js = js.substring(0, js.length() - 1);
					}

					js = "javascript:" + "dvgLoginCallback" + ".call" + "(" + js
							+ ")";

					webView.loadUrl(js);
				} else if (getPage().getResponseFieldMappings() != null
						&& getPage().getResponseFieldMappings().containsKey(
								"Success")) {
					// request the json
					Log.w("LoginDebuggin", "login happened, starting to gather json...");
					jsStore.requestValue("document.body.innerHTML", view,
							new ValueCallback() {

								@Override
								public void onReceiveValue(Object value) {
									final String json = (String) value;
									Log.w("LoginDebuggin", "got json... " + json);
									new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {

										@Override
										public void run() {
											fetchJsValues(json);
										}
									});

								}
							});
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (getTabActivity() != null) {
					Toast.makeText(getTabActivity(),
							"Oh no! " + description, Toast.LENGTH_SHORT).show();
				}
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			};
		});
	}

	/**
	 * Add a LoginListener, which will be notified when the LoginAttempt is
	 * successful
	 * 
	 */
	public final void addListener(LoginMgrListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a LoginListener, which will no longer be notified
	 */
	public final void removeListener(LoginMgrListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Forget a tab's dispatch once its screen is destroyed, so that a restart
	 * of the login flow no longer shows it
	 */
	public final void removeTabDispatch(TabActivityDispatch dispatch) {
		tabDispatches.values().remove(dispatch);
	}

	/**
	 * Intended to extend and apply to the html of the result of a login attempt
	 * via a web views.
	 * 
	 * This checks the login mapped values and stores their values (if not
	 * undefined or null / NaN). It also checks for a success field and marks
	 * the flow complete, and for a timeout field that reschedules the timeout.
	 * 
	 * @param html
	 */
	protected final void fetchJsValues(final String html) {
		jsValues = new HashMap();

		for (final Iterator it = AppManager.getInstance().getLoginPage()
				.getResponseFieldMappings().keySet().iterator(); it.hasNext();) {
			final String key = ((String) it.next());

			// the actual js...
			final String js = ((String) AppManager.getInstance()
					.getLoginPage().getResponseFieldMappings().get(key))
					.replace("%@", html);

			// ask js to ...
			jsStore.requestValue(js, webView, new ValueCallback() {

				@Override
				public void onReceiveValue(Object value) {
					String v = ((String) value);
					if (v == null || v.equals("undefined")
							|| v.equals("NaN")) {
						return;
					}

					// check om success first
					if (key.equals("Success")) {
						if (v.equals("true")) {
							getPage().setLoggedIn(true);
							checkLoggedIn();
							if (loginResultCallback != null)
								loginResultCallback.onSuccess();
						} else if (loginResultCallback != null) {
							loginResultCallback.onFailure();
						}
					} else if (key.equals("Timeout")) {
						try {
							getPage().setLoginTimeout(Integer.valueOf(v).intValue());
							scheduleTimeout();
						} catch (NumberFormatException ex) {
							// ignore it
						}
					} else {
						jsValues.put(key, v);
					}
				}
			});
		}
	}

	OnLoginResult loginResultCallback;

	/**
	 * Make a login attempt using this username and password
	 * 
	 * For now, we don't care if 2 attempts go in at the same time
	 * 
	 */
	public final void login(String username, String password,
			OnLoginResult onLoginResult) {
		if (AppManager.getInstance().getLoginPage().getFormSubmitActionUrl() != null) {
			loginResultCallback = onLoginResult;
			// submit that username and password
			String url = AppManager.getInstance().getLoginPage()
					.getFormSubmitActionUrl().replace("@{un}",
							Uri.encode(username)).replace("@{pw}", Uri.encode(password));
			Log.w("LoginDebuggin", "login happening... "
					+ AppManager.getInstance().getLoginPage().getFormSubmitActionUrl());
			if (webView == null)
				setUpWebView();
			webView.loadUrl(url);
		} else if (isHardCodedLogin(username, password)) {
			// else check for android credes
			AppManager.getInstance().getLoginPage().setLoggedIn(true);
			checkLoggedIn();
			scheduleTimeout();
			onLoginResult.onSuccess();
		} else {
			onLoginResult.onFailure();
		}
	}

	private Map tabDispatches = new HashMap();

	/**
	 * Allow dispatching from an in tab activity,
	 * 
	 * @param tabId
	 * @param dispatch
	 * @return True if a login activity was started for this tab
	 */
	public final boolean dispatchTabLogin(int tabId, TabActivityDispatch dispatch) {
		boolean ret = false;

		// do nothing if no login required
		if (AppManager.getInstance().getLoginPage() == null) {
			return ret;
		}

		if (AppManager.getInstance().getLoginPage().isTabProtected(
				tabId)) {
			// Hang on to that dispatch
			if (tabDispatches == null) {
				tabDispatches = new HashMap();
			}
			tabDispatches.put(new Integer(tabId), dispatch);
		}

		// check to see if we need to lauch a login activity for this tab...
		if (AppManager.getInstance().getLoginPage().requiresLogin(tabId)) {
			// create an in place intent
			AppManager.getInstance().getLoginPage().setLastTabId(tabId);
			Intent intent;

			// TODO: add flag for new process like for vendor popups
			if (AppManager.getInstance().getLoginPage().getLoginForm() != null) {
				intent = new Intent(dispatch, LoginFormActivity.class);
			} else {
				intent = new Intent(dispatch, LoginWebPageActivity.class);
			}

			intent.putExtra("inPlace", true);
			dispatch.startTab("Dispatch Login " + hashCode(),
					intent);
			ret = true;
		}

		return ret;
	}

	/**
	 * Launch the login activity from the supplied activity, if needed
	 * 
	 * @param activity
	 * @return True if we are able to perform a Login intent
	 */
	public final boolean launchLogin(Activity activity) {
		boolean ret = false;

		// do nothing if no login required
		if (AppManager.getInstance().getLoginPage() == null) {
			return ret;
		}

		this.activity = activity;

		// check to see if we need to lauch a login activity for this tab...
		if (AppManager.getInstance().getLoginPage().requiresLogin(-1)) {
			// create an in place intent
			AppManager.getInstance().getLoginPage().setLastTabId(-1);
			Intent intent;

			// TODO: add flag for new process like for vendor popups
			if (AppManager.getInstance().getLoginPage().getLoginForm() != null) {
				intent = new Intent(activity, LoginFormActivity.class);
			} else {
				intent = new Intent(activity, LoginWebPageActivity.class);
			}

			if (AppManager.getInstance().getLoginPage()
					.getFormSubmitActionUrl() != null
					&& AppManager.getInstance().getLoginPage()
							.getFormSubmitActionUrl().length() > 0) {
				// kick off preloading
				setUpWebView();
			}

			intent.putExtra("inPlace", false);
			activity.startActivity(intent);
			ret = true;
		}

		return ret;
	}

	/**
	 * Drop reference to this activity and stop calling it back Since we are
	 * using a single instance, it seems that anyone can detach from anything.
	 * 
	 * @param activity
	 */
	public final void detachActivity(Activity activity) {
		if (this.activity == activity) {
			this.activity = null;
		}

		if (activity instanceof LoginMgrListener) {
			LoginMgrListener listener = (LoginMgrListener) activity;
			listeners.remove(listener);
		}
	}

	/**
	 * Check whether the app counts as logged in, notifying the listeners when
	 * the login completes
	 * 
	 * @return whether the app is logged in
	 */
	public final boolean checkLoggedIn() {
		if (loginComplete) {
			return true;
		}

		LoginPage page = AppManager.getInstance().getLoginPage();
		if (page == null) {
			loginComplete = true;
			notifyListeners();
		} else {
			// android credes first
			if (page.getAndroidUsername() != null
					&& page.getHardCodedMd5() != null) {
				loginComplete = isHardCodedLogin(page.getAndroidUsername(), page
						.getAndroidPassword());

				if (loginComplete) {
					notifyListeners();
				}
				return loginComplete;
			} else {
				// now check the login page?
				if (page.isLoggedIn()) {
					loginComplete = true;
					notifyListeners();
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * When a login attempt is successful
	 */
	protected final void onLoginSuccess() {
		// set on the page - this might be overkill, but it also makes it public
		AppManager.getInstance().getLoginPage().setLoggedIn(true);
		checkLoggedIn();

		// restart the session timeout
		scheduleTimeout();
	}

	/**
	 * Attach yourself as a login listener if applicable AND set the contentview
	 */
	public final void attachActivity(Activity activity) {
		this.activity = activity;

		// view is attached/part of the hierarchy?
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		activity.setContentView(webView);

		if (activity instanceof LoginMgrListener) {
			addListener((LoginMgrListener) activity);
		}
	}

	/**
	 * Handle the expiry of the login session
	 * 
	 * We may need to wait until resume to initiate the login attempt again
	 */
	protected final void handleTimeout() {
		/*
		 * flag for change, trigger on resume
		 */
		if (AppManager.getInstance().getLoginPage().getFormSubmitActionUrl() != null) {
			needsRedirect = true;
		} else {
			// stuff just quits
			AppManager.getInstance().getLoginPage().setLoggedIn(false);

			if (TabControllerActivity.getInstance().isPaused()) {
				// we were already paused, so we need to wait for next resume to
				// kickoff
				// a login
				needsRedirect = true;
			} else {
				restartLoginFlow();
			}
		}
	}

	/**
	 * Get the activity that is parent of this, this should just be the response
	 * activity - this is used at least for the progress bar
	 * 
	 */
	public final Activity getTabActivity() {
		Activity ret = activity == null ? null : (activity.getParent());

		// possibly within a viewflipper?
		if (ret != null) {
			while (ret != null
					&& !(AppManager.getInstance().getActivityClass()
							.isAssignableFrom(ret.getClass()))) {
				ret = ret.getParent();
			}

			if (ret == null) {
				ret = activity.getParent();
			}
		}

		return ret;
	}

	/**
	 * Figger out when the login attempt last succeeded, then schedule a timeout
	 * task (if applicable) to force re-launching...
	 * 
	 * Only do this on successful authentications.
	 */
	public final void scheduleTimeout() {
		// always start without need
		needsRedirect = false;

		if (AppManager.getInstance().getLoginPage().getLoginTimeout() == 0) {
			return;
		}

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}

		// set the tracker, the time resumed + login time
		sessionStartMillis = System.currentTimeMillis();

		// create (daemon style???) timer and set the flag when session times
		// out
		// so we will redirect when the app resumes
		timeoutTimer = new Timer(true);

		TimerTask myTask = new TimerTask() {

			@Override
			public void run() {
				TabControllerActivity.getInstance().runOnUiThread(
						new Runnable() {

							@Override
							public void run() {
								handleTimeout();
							}

						});
			}
		};

		timeoutTimer.schedule(myTask, AppManager.getInstance().getLoginPage()
				.getLoginTimeout() * 1000);
	}

	@Override
	public final void onStartup() {
		// set up the web view first
		if (AppManager.getInstance().getLoginPage() != null
				&& AppManager.getInstance().getLoginPage().getStartingUrl() != null) {
			setUpWebView();
			webView.loadUrl(AppManager.getInstance().getLoginPage()
					.getStartingUrl()); // kick it off!
			if (sessionStartMillis > 0) {
				if ((System.currentTimeMillis() - sessionStartMillis) > (AppManager
						.getInstance().getLoginPage().getLoginTimeout() * 1000)) {
					needsRedirect = true;
				}
			}
		} else if (AppManager.getInstance().getLoginPage() != null
				&& AppManager.getInstance().getLoginPage()
						.getFormSubmitActionUrl() != null) {

			// only for redirecting...
			if (needsRedirect) {
				AppManager.getInstance().getLoginPage().setLoggedIn(false);
				launchLogin(
						TabControllerActivity.getInstance());
				return;
			}
		}

		if (needsRedirect) {
			restartLoginFlow();
		}
	}

	/**
	 * Access to previously fetched js Key/values
	 */
	public final Map getJsValues() {
		return jsValues;
	}
}
