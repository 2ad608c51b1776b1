/*
 * Tests the login gate in front of protected tabs, in its form and web-page variants, and the
 * profile screen on app tab 7, reusing FormsTest's helpers and its static host. Web logins are
 * played by hand: the tests call onPageFinished themselves, then answer LoginMgr's script requests
 * either through JsValueStore by request number or through the registered JavaScript bridge
 * object, so they depend on the order in which values are asked for. Session timeouts use a
 * loginTimeout of 1 with a real 1.5 s sleep. The profile test follows edits into the push
 * registration, the tracking alarm and a delayed save that is sent out and read back from storage.
 */
package com.sydarix.appitise.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elgin.appitise.R;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.login.LoginFormActivity;
import com.sydarix.appitise.activities.login.LoginWebPageActivity;
import com.sydarix.appitise.activities.profile.ProfileUpdateActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ConfigMgr;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.models.login.LoginPage;
import com.sydarix.appitise.utils.tracking.DeviceTrackingManager;
import com.sydarix.appitise.utils.web.JsValueStore;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The login gate (form and web paths, remember, session timeout, app-wide login) and the profile
 * tab (app tab 7).
 */
@RunWith(com.sydarix.appitise.AppTestRunner.class)
public class LoginProfileTest {

	/**
	 * Same resets as FormsTest: sandbox flags off, a new login manager, and no tab screen kept
	 * from an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		FormsTest.allowEmbeddedActivities();
		FormsTest.host = null;
	}

	/**
	 * Finds the row by its hint; the cast works because the login screens shown here are
	 * GenericFormActivity subclasses.
	 */
	private static void type(Activity form, String hint, String text) {
		((EditText) FormsTest.row((GenericFormActivity) form, hint).findViewById(R.id.form_cell_value)).setText(text);
	}

	private static String send(Activity form) {
		// Toasts are reset first, so the text returned comes from this click; it is null if no
		// toast appears during the idle.
		ShadowToast.reset();
		form.findViewById(R.id.form_send_button).performClick();
		FormsTest.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void protectedTabAsksForLoginThenOpensAndTimesOut() throws Exception {
		FormsTest.startApp();
		// The timeout is set before the tab is opened; the session length it gives is checked at
		// the end.
		AppManager.getInstance().getLoginPage().setLoginTimeout(1);
		Activity login = FormsTest.openAppTab(13);
		assertEquals(LoginFormActivity.class, login.getClass());
		// The cancel button is hidden, so the gate cannot be dismissed without logging in.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.form_cancel_button).getVisibility());
		assertEquals("Login", ((Button) login.findViewById(R.id.form_send_button)).getText().toString());

		type(login, "User name", "member");
		type(login, "Password", "wrong");
		assertEquals("Wrong user name or password.", send(login));
		// A failed login keeps the login form in the tab.
		assertEquals(LoginFormActivity.class, AppTestSupport.current(FormsTest.host).getClass());

		type(login, "Password", "golf123");
		((CheckBox) FormsTest.row((GenericFormActivity) login, "Remember me").findViewById(R.id.checkbox)).performClick();
		// With Remember me checked, a successful login stores the credentials; a new ConfigMgr
		// below reads them back from storage rather than from memory.
		assertEquals("Welcome back!", send(login));
		Activity form = AppTestSupport.current(FormsTest.host);
		assertEquals(GenericFormActivity.class, form.getClass());
		assertTrue(AppTestSupport.texts(form.getWindow().getDecorView()).contains("Club Request"));
		Context context = RuntimeEnvironment.getApplication();
		ConfigMgr stored = new ConfigMgr(context, context.getPackageName());
		assertEquals("member", stored.getGlobalUsername());
		assertEquals("golf123", stored.getGlobalPassword());

		// the session ends after loginTimeout (1 s here): the tab asks again
		Thread.sleep(1500);
		FormsTest.idle();
		assertEquals(LoginFormActivity.class, AppTestSupport.current(FormsTest.host).getClass());
	}

	@Test
	public void webLoginAnswersThroughTheJavaScriptCallback() throws Exception {
		FormsTest.startApp();
		// @{un} and @{pw} in the submit address are replaced by the typed values; Success and
		// memberName are script expressions run on the loaded page, and loginForm is copied from
		// the packaged login.json.
		LoginPage page = LoginPage.fromJson(new JSONObject("{\"formSubmitActionUrl\": \"http://localhost:8089/login?u=@{un}&p=@{pw}\","
				+ "\"responseFieldMappings\": {\"Success\": \"%@.indexOf('Welcome') >= 0\", \"memberName\": \"document.title\"},"
				+ "\"loginForm\": " + AppTestSupport.packagedJson("pages/login.json").getJSONObject("loginForm") + "}"));
		// Installed by reflection over AppManager's loginPage; with a last tab of -1, success
		// starts the app's main activity, as checked after the loop.
		ReflectionHelpers.setField(AppManager.getInstance(), "loginPage", page);
		page.setLastTabId(-1);
		// A copy of the mapping keys in iteration order; each mapping's answer is numbered from
		// its position in this list.
		List<Object> keys = new java.util.ArrayList<Object>(page.getResponseFieldMappings().keySet());
		LoginFormActivity login = Robolectric.buildActivity(LoginFormActivity.class, new Intent().putExtra("inPlace", false)).setup().get();

		// The same screen is used twice, first with a false answer, then with a true one.
		for (String answer : new String[] {"false", "true"}) {
			type(login, "User name", "member");
			type(login, "Password", "secret");
			ShadowToast.reset();
			login.findViewById(R.id.form_send_button).performClick();
			WebView web = ReflectionHelpers.getField(LoginMgr.getInstance(), "webView");
			assertEquals("http://localhost:8089/login?u=member&p=secret", shadowOf(web).getLastLoadedUrl());
			// the page has loaded: its body is asked for, then each mapping
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
			JsValueStore store = ReflectionHelpers.getField(LoginMgr.getInstance(), "jsStore");
			// saveValue(value, n) answers request n; the body is request asked, and the two
			// mappings take the next two numbers, so with asked = 5 Success gets 6 and memberName
			// 7 when they are listed in that order.
			int asked = ReflectionHelpers.getField(store, "requestCounter");
			store.saveValue("<h1>Welcome</h1>", asked);
			FormsTest.idle();
			// Answering the body asks one value per mapping, two here, which moves the counter by
			// 2.
			assertEquals(asked + 2, (int) ReflectionHelpers.getField(store, "requestCounter"));
			store.saveValue(answer, asked + 1 + keys.indexOf("Success"));
			store.saveValue("Pat Golfer", asked + 1 + keys.indexOf("memberName"));
			FormsTest.idle();
			// A false Success gives the error toast and no login, and the loop then tries again.
			if (answer.equals("false")) {
				assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
				assertFalse(LoginMgr.getInstance().checkLoggedIn());
			}
		}
		assertEquals("Welcome back!", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginMgr.getInstance().checkLoggedIn());
		// values scraped after login pre-fill forms; the app-wide login goes on to the tab screen
		assertEquals("Pat Golfer", LoginMgr.getInstance().getJsValues().get("memberName"));
		// After 1.6 s the app-wide login has started the app's main activity and finished itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AppManager.getInstance().getActivityClass().getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// the credentials go into the address encoded, and not into the log
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("p=secret"));
		// The next values contain a space, an ampersand and an equals sign, which must not split
		// the query.
		type(login, "User name", "pat green");
		type(login, "Password", "a&b=c");
		login.findViewById(R.id.form_send_button).performClick();
		// The space, ampersand and equals sign go into the address as %20, %26 and %3D.
		assertEquals("http://localhost:8089/login?u=pat%20green&p=a%26b%3Dc", shadowOf(web()).getLastLoadedUrl());
	}

	private static WebView web() {
		return ReflectionHelpers.getField(LoginMgr.getInstance(), "webView");
	}

	@Test
	public void startingPageAnswersSuccessBeforeAnyLoginAndEmptyMappingsLoad() throws Exception {
		// No form and no login: the startup web page alone is loaded, and its Success mapping
		// decides the login.
		AppTestSupport.publish("pages/login.json", "{\"startingUrl\": \"http://localhost:8089/login\", \"tabsProtected\": [13],"
				+ "\"responseFieldMappings\": {\"Success\": \"%@.indexOf('Welcome') >= 0\"}}");
		FormsTest.startApp();
		shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://localhost:8089/login");
		JsValueStore store = ReflectionHelpers.getField(LoginMgr.getInstance(), "jsStore");
		int asked = ReflectionHelpers.getField(store, "requestCounter");
		store.saveValue("<h1>Welcome</h1>", asked);
		FormsTest.idle();
		// The single mapping is request asked + 1, and true logs in before any form was shown.
		store.saveValue("true", asked + 1);
		FormsTest.idle();
		assertTrue(LoginMgr.getInstance().checkLoggedIn());

		// An empty responseFieldMappings object must load as an empty map.
		AppTestSupport.publish("pages/login.json", "{\"startingUrl\": \"http://localhost:8089/login\", \"responseFieldMappings\": {}}");
		FormsTest.startApp();
		assertTrue(AppManager.getInstance().getLoginPage().getResponseFieldMappings().isEmpty());
	}

	/** Logs in through the app-wide login form with a one-second session, and waits it out. */
	private static void logInAppWideAndOutlastTheSession() throws Exception {
		AppManager.getInstance().getLoginPage().setLoginTimeout(1);
		LoginFormActivity login = Robolectric.buildActivity(LoginFormActivity.class, new Intent().putExtra("inPlace", false)).setup().get();
		type(login, "User name", "member");
		type(login, "Password", "golf123");
		assertEquals("Welcome back!", send(login));
		assertTrue(LoginMgr.getInstance().checkLoggedIn());
		// Sleeping 1.5 s outlasts the one-second session, and the idle lets the timeout be
		// handled.
		Thread.sleep(1500);
		FormsTest.idle();
	}

	@Test
	public void sessionTimeoutAfterTheAppWideLoginAsksAgain() throws Exception {
		FormsTest.startApp();
		logInAppWideAndOutlastTheSession();
		assertFalse(LoginMgr.getInstance().checkLoggedIn());
	}

	@Test
	public void aProtectedTabLeavesNoLoginListenerBehind() throws Exception {
		FormsTest.startApp();
		// LoginMgr's private listener list, read by reflection to count registrations before and
		// after.
		List<?> listeners = ReflectionHelpers.getField(LoginMgr.getInstance(), "listeners");
		int before = listeners.size();
		// Opening the protected tab registers exactly one listener.
		TabActivityDispatch dispatch = (TabActivityDispatch) FormsTest.openAppTab(13).getParent();
		assertEquals(before + 1, listeners.size());
		// shown again, as a session timeout does, then closed before any login
		dispatch.showTopActivity();
		FormsTest.idle();
		assertEquals(LoginFormActivity.class, AppTestSupport.current(dispatch).getClass());
		// Showing the top activity again must not register a second listener.
		assertEquals(before + 1, listeners.size());
		((android.app.ActivityGroup) dispatch.getParent()).onBackPressed();
		// The back press on the tab group closes the dispatch, and its listener goes with it.
		FormsTest.idle();
		assertEquals(before, listeners.size());
		// a session timeout after a login elsewhere no longer shows the closed screen
		logInAppWideAndOutlastTheSession();
		assertFalse(LoginMgr.getInstance().checkLoggedIn());
		assertEquals(before, listeners.size());
	}

	@Test
	public void appWideLoginStartsWhenTheLoginPageProtectsTheApp() throws Exception {
		FormsTest.startApp();
		List<Integer> protectedTabs = ReflectionHelpers.getField(AppManager.getInstance().getLoginPage(), "tabsProtected");
		// The protected-tabs list is changed in place by reflection; with -1 added, launchLogin
		// returns true.
		protectedTabs.add(-1);
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// Starting from a plain Activity, the login form is started with inPlace false, as the
		// app-wide login.
		assertTrue(LoginMgr.getInstance().launchLogin(launcher));
		Intent login = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginFormActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("inPlace", true));
	}

	/** The page's script answers through the bridge from a thread of its own, as a WebView's does. */
	private static void scriptAnswers(WebView web, String value) throws Exception {
		// Looks up the object the page's script reaches under the name dvgLoginCallback.
		Object bridge = shadowOf(web).getJavascriptInterface("dvgLoginCallback");
		// call runs on a new thread and join waits for it to finish, so the idle after it runs
		// whatever the bridge posted to the main thread.
		Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "call", ReflectionHelpers.ClassParameter.from(String.class, value)));
		thread.start();
		thread.join();
		FormsTest.idle();
	}

	@Test
	public void loginPageWithoutFormLogsInOnItsWebPage() throws Exception {
		// A login page with a starting address and a validation script but no loginForm protects
		// tab 13.
		AppTestSupport.publish("pages/login.json",
				"{\"startingUrl\": \"http://localhost:8089/login\", \"javascriptToValidate\": \"'success'\", \"tabsProtected\": [13]}");
		FormsTest.startApp();
		// Without a form the tab shows the web-page login, which loads startingUrl at once.
		assertEquals(LoginWebPageActivity.class, FormsTest.openAppTab(13).getClass());
		WebView web = ReflectionHelpers.getField(LoginMgr.getInstance(), "webView");
		assertEquals("http://localhost:8089/login", shadowOf(web).getLastLoadedUrl());
		// The validation answer success lets the tab go on to the form.
		scriptAnswers(web, "success");
		assertEquals(GenericFormActivity.class, AppTestSupport.current(FormsTest.host).getClass());
	}

	@Test
	public void validationScriptAnswersTheLoginForm() throws Exception {
		FormsTest.startApp();
		ReflectionHelpers.setField(AppManager.getInstance().getLoginPage(), "formSubmitActionUrl", "http://localhost:8089/login?u=@{un}");
		// The trailing semicolon is dropped when the expression is wrapped: document.title; is run
		// as dvgLoginCallback.call(document.title).
		ReflectionHelpers.setField(AppManager.getInstance().getLoginPage(), "javascriptToValidate", "document.title;");
		Activity login = FormsTest.openAppTab(13);
		type(login, "User name", "member");
		for (String[] answer : new String[][] {{"failure", "Wrong user name or password."}, {"success", "Welcome back!"}}) {
			type(login, "Password", "secret");
			send(login);
			WebView web = ReflectionHelpers.getField(LoginMgr.getInstance(), "webView");
			shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:8089/login?u=member");
			assertEquals("javascript:dvgLoginCallback.call(document.title)", shadowOf(web).getLastLoadedUrl());
			scriptAnswers(web, answer[0]);
			// Each answer closes the progress dialog and shows its toast: failure the error,
			// success the welcome.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(GenericFormActivity.class, AppTestSupport.current(FormsTest.host).getClass());
	}

	/**
	 * Opens app tab 7, the profile screen, in the current host.
	 */
	private static ProfileUpdateActivity openProfile() {
		return (ProfileUpdateActivity) FormsTest.openAppTab(7);
	}

	/**
	 * Opens the row's choice dialog and clicks the item at that index, counting from 0.
	 */
	private static void pick(View row, int item) {
		FormsTest.click(row, R.id.form_select_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		FormsTest.idle();
	}

	@Test
	public void profileKeepsTypeCategoriesAndSwitchesPushAndTracking() throws Exception {
		FormsTest.startApp();
		ProfileUpdateActivity profile = openProfile();
		// button_area is hidden, so the profile has no Send or Cancel button.
		assertEquals(View.GONE, profile.findViewById(R.id.button_area).getVisibility());
		View type = FormsTest.row(profile, "I am a");
		View account = FormsTest.row(profile, "Account #");
		// The account number row stays hidden until the chosen type asks for it.
		assertEquals(View.GONE, account.getVisibility());
		for (String category : new String[] {"Golf", "Dining", "Social Events"})
			assertTrue(((CheckBox) FormsTest.row(profile, category).findViewById(R.id.checkbox)).isChecked());

		pick(type, 0); // Member shows its member number
		assertEquals(View.VISIBLE, account.getVisibility());
		pick(type, 1); // Guest does not
		assertEquals(View.GONE, account.getVisibility());
		pick(type, 2); // Staff does
		assertEquals(View.VISIBLE, account.getVisibility());
		((EditText) account.findViewById(R.id.form_cell_value)).setText("A-1001");
		// Unchecks Dining, leaving Golf and Social Events as the selected categories.
		FormsTest.row(profile, "Dining").findViewById(R.id.checkbox).performClick();

		// notifications: off clears the push token, on registers again
		CheckBox push = (CheckBox) FormsTest.row(profile, "Receive Push Notifications").findViewById(R.id.checkbox);
		// Turning push off updates the profile in AppManager's config manager at once.
		push.performClick();
		assertFalse(AppManager.getInstance().getConfigManager().getProfile().isPushNotify());
		// Drains every service started so far, so the next one read is the one that turning push
		// back on starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
			;
		// Turning push on again starts a service with the registration action.
		push.performClick();
		assertEquals("com.google.android.c2dm.intent.REGISTER",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		// location tracking drives the background polling alarm
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		CheckBox tracking = (CheckBox) FormsTest.row(profile, "Allow Location Tracking").findViewById(R.id.checkbox);
		assertTrue(tracking.isChecked());
		tracking.performClick();
		// With tracking off no alarm is scheduled; turning it back on schedules the polling alarm
		// again.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		tracking.performClick();
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// saved and sent ten seconds after the last edit
		ScheduledFuture<?> pending = ReflectionHelpers.getField(profile, "pendingSave");
		// The save is pending and due ten seconds after the last edit, so more than 9 s remain;
		// until it runs, storage holds no memberType.
		assertTrue(pending.getDelay(TimeUnit.MILLISECONDS) > 9000);
		Context context = RuntimeEnvironment.getApplication();
		assertNull(new ConfigMgr(context, context.getPackageName()).getProfile().getProfileValues().get("memberType"));
		// Waiting on the future, at most 15 s, runs the save, which sends the profile and stores
		// its values.
		pending.get(15, TimeUnit.SECONDS);
		JSONObject sent = ((JSONObject) ReflectionHelpers.getField(DeviceTrackingManager.getInstance(), "data")).getJSONObject("profile");
		assertEquals("Staff", sent.getString("type"));
		// The sent profile lists only the categories left checked.
		assertEquals("[\"Golf\",\"Social Events\"]", sent.getJSONArray("selectedCategories").toString());

		// read back after a restart
		ConfigMgr stored = new ConfigMgr(context, context.getPackageName());
		// A new ConfigMgr reads the values from storage, as after a restart.
		assertEquals("Staff", stored.getProfile().getProfileValues().get("memberType"));
		assertEquals("A-1001", stored.getProfile().getProfileValues().get("accountNumber"));
		// Swapping this ConfigMgr into AppManager makes the reopened profile show the stored
		// values: Staff, a visible account row and Dining unchecked.
		ReflectionHelpers.setField(AppManager.getInstance(), "configManager", stored);
		ProfileUpdateActivity again = openProfile();
		assertEquals("Staff", ((Button) FormsTest.row(again, "I am a").findViewById(R.id.form_select_button)).getText().toString());
		assertEquals(View.VISIBLE, FormsTest.row(again, "Account #").getVisibility());
		assertFalse(((CheckBox) FormsTest.row(again, "Dining").findViewById(R.id.checkbox)).isChecked());
	}
}
