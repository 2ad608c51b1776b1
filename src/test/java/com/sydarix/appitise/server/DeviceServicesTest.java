/*
 * Runs the app's server-facing background services against a local ClubServer started for each
 * test on ports 8089 and 443, with a new temporary state directory. The tests read that
 * directory's checkins.log and set its state files to steer the server. Most of this work runs on
 * background threads, so results are polled with await, which alternates main-looper idling with
 * short sleeps, rather than asserted at once. Covered are kill switch persistence and release,
 * check-ins queued while offline, content sets chosen by build date, push registration and
 * opening, image retry, background location fixes and signed requests.
 */
package com.sydarix.appitise.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import clubserver.ClubServer;

import com.google.android.c2dm.C2dmService;
import com.sydarix.appitise.AppTestRunner;
import com.sydarix.appitise.AppTestSupport;
import com.sydarix.appitise.HelloAndroidActivity;
import com.sydarix.appitise.KillScreenActivity;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.utils.server.ServerHelper;
import com.sydarix.appitise.utils.tracking.DeviceTrackingManager;

/**
 * Kill switch, check-in, content refresh, push and location polling against the club server
 * stand-in.
 */
@RunWith(AppTestRunner.class)
public class DeviceServicesTest {

	private ClubServer server;
	private File state;

	@Before
	public void startServer() throws Exception {
		// A new directory per test, so check-in logs and state files never carry over from an
		// earlier test.
		state = Files.createTempDirectory("clubserver").toFile();
		// Content is served from stubs/data, and written state goes under the temporary directory.
		server = new ClubServer(new File("stubs/data"), state);
		server.start(8089, 443);
	}

	@After
	public void stopServer() {
		// Runs after each test, even a failed one, so the ports are free for the next server.
		server.stop();
	}

	private String checkIns() throws Exception {
		// A missing log reads as an empty string, so every contains check is false before the
		// first check-in.
		File log = new File(state, "checkins.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	/** Waits for background work until the condition holds. */
	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of a 20 ms sleep (about 10 s plus idling); the final assertion fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			AppTestSupport.idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@Test
	public void killSwitchShowsTheKillScreenKeptAcrossRestartsAndReleaseBringsTheAppBack() throws Exception {
		server.setState("killSwitch.json", new JSONObject().put("killSwitch", "KILL").put("killMsg", "Course closed for the season"));
		TabControllerActivity tabs = AppTestSupport.launch();
		Intent kill = AppTestSupport.awaitStarted(tabs);
		assertEquals(KillScreenActivity.class.getName(), kill.getComponent().getClassName());
		// The tab controller finishes itself when it starts the kill screen.
		assertTrue(tabs.isFinishing());
		assertTrue(AppManager.getInstance().getConfigManager().getKillSwitch());

		// restart: the kept kill state shows the screen at once
		Activity launcher = Robolectric.buildActivity(HelloAndroidActivity.class).setup().get();
		final Activity screen = Robolectric.buildActivity(KillScreenActivity.class, AppTestSupport.awaitStarted(launcher)).setup().get();
		assertTrue(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Course closed for the season"));

		// released on the server: the check made at start closes the screen and starts the app
		server.setState("killSwitch.json", new JSONObject().put("killSwitch", ""));
		Activity launcher2 = Robolectric.buildActivity(HelloAndroidActivity.class).setup().get();
		Activity screen2 = Robolectric.buildActivity(KillScreenActivity.class, AppTestSupport.awaitStarted(launcher2)).setup().get();
		// Waits for the check made at start to clear the kept kill state.
		await(() -> !AppManager.getInstance().getConfigManager().getKillSwitch());
		Intent next;
		// Skips other started intents until the launcher's own start appears.
		do {
			next = AppTestSupport.awaitStarted(screen2);
		} while (!next.getComponent().getClassName().equals(HelloAndroidActivity.class.getName()));
		assertTrue(screen2.isFinishing());
		// a kill screen that opens after the release goes straight back to the app
		Activity late = Robolectric.buildActivity(KillScreenActivity.class).setup().get();
		assertEquals(HelloAndroidActivity.class.getName(), AppTestSupport.awaitStarted(late).getComponent().getClassName());
	}

	@Test
	public void checkInCarriesTabVisitsAndIsKeptUntilTheServerTakesIt() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		// The first check-in reaches the server before it is stopped.
		await(() -> checkIns().contains("sessionResumed"));
		server.stop();
		AppTestSupport.openTab(tabs, 1);
		DeviceTrackingManager.getInstance().markSessionBackgrounded();
		// Gives the failed send time to happen; the log still lacks the tab visit, while the cache
		// file holds it.
		Thread.sleep(500);
		assertFalse(checkIns().contains("Scorecard visited"));
		// The cache name is the hash code of DeviceTrackingManager's canonical class name plus
		// ".cache".
		File cache = AppManager.getInstance().getCacheFile(String.valueOf(DeviceTrackingManager.class.getCanonicalName().hashCode()) + ".cache");
		assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("Scorecard visited"));

		server.start(8089, 443);
		DeviceTrackingManager.getInstance().markSessionResumed();
		await(() -> checkIns().contains("Scorecard visited"));
		// The cache file is deleted once the server has taken the check-in.
		await(() -> !cache.exists());
	}

	@Test
	public void newerContentSetIsDownloadedAndUsedAtTheNextStartButAnOlderIsNot() throws Exception {
		AppTestSupport.launch();
		String clubDef = new String(Files.readAllBytes(new File("src/main/assets/clubDef.json").toPath()), "UTF-8");
		// Staged with an older build date; after a check-in and a relaunch the packaged club name
		// is still in use.
		server.stage(Collections.singletonMap("clubDef.json", new JSONObject(clubDef)
				.put("buildDate", 1600000000L).put("fullClubName", "Older Club").toString()), 1600000000L);
		DeviceTrackingManager.getInstance().markSessionResumed();
		Thread.sleep(1000);
		AppTestSupport.launch();
		assertEquals("Sample Golf Club", AppManager.getInstance().getFullClubName());

		server.stage(Collections.singletonMap("clubDef.json", new JSONObject(clubDef)
				.put("buildDate", 1900000000L).put("fullClubName", "Renamed Club").toString()), 1900000000L);
		DeviceTrackingManager.getInstance().markSessionResumed();
		// Waits for the newer clubDef.json to be written under the app's downloads folder, which
		// the next launch uses.
		await(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/clubDef.json").exists());
		AppTestSupport.launch();
		assertEquals("Renamed Club", AppManager.getInstance().getFullClubName());
	}

	@Test
	public void pushRegistrationReachesCheckInAndAPushOpensTheNewsTab() throws Exception {
		AppTestSupport.launch();
		Application app = RuntimeEnvironment.getApplication();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// Robolectric only records started services, so the registration service is built and
		// given the command by hand.
		Robolectric.buildIntentService(C2dmService.class, register).create().startCommand(0, 1);
		AppTestSupport.idle();
		// The token sent at check-in starts with the sender name followed by a colon.
		await(() -> checkIns().contains("\"pushToken\":\"club-sender:"));

		// The broadcast is limited to the app's package, and its "extra" carries the push message
		// id as JSON.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("extra", "{\"pushMsgId\":\"http://localhost:8089/news/story1\"}"));
		AppTestSupport.idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HelloAndroidActivity.class.getName(), open.getComponent().getClassName());
		Activity launcher = Robolectric.buildActivity(HelloAndroidActivity.class, open).setup().get();
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class, AppTestSupport.awaitStarted(launcher)).setup().get();
		// Opening the push selects tab 2.
		assertEquals(2, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void pushRegistrationFallsBackToTheLegacySender() throws Exception {
		JSONObject clubDef = AppTestSupport.packagedJson("clubDef.json");
		clubDef.remove("androidNewSenderId");
		// With the new sender id removed, registration uses androidEmail as the sender extra.
		AppTestSupport.publish("clubDef.json", clubDef.put("androidEmail", "push@sampleclub.example").toString());
		AppTestSupport.launch();
		assertEquals("push@sampleclub.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("sender"));
	}

	@Test
	public void anImageThatFailedToDownloadIsFetchedAgainLater() throws Exception {
		AppTestSupport.launch();
		String url = "http://localhost:8089/late.png";
		// The image is not on the server yet, so this first fetch fails.
		com.sydarix.appitise.utils.img.ImgCache.getInstance().fetchImage(url, d -> { });
		Thread.sleep(500);
		AppTestSupport.idle();
		File png = new File(state, "www/late.png");
		png.getParentFile().mkdirs();
		// Copies a real image into the served www folder, so the second fetch can succeed.
		Files.copy(new File("stubs/data/www/menu/menu_icon.png").toPath(), png.toPath());
		// A one-element array lets the callback lambda write the result.
		android.graphics.drawable.Drawable[] loaded = {null};
		com.sydarix.appitise.utils.img.ImgCache.getInstance().fetchImage(url, d -> loaded[0] = d);
		await(() -> loaded[0] != null);
	}

	@Test
	public void backgroundLocationFixesReachCheckInByTheDistanceRule() throws Exception {
		AppTestSupport.launch();
		Context context = RuntimeEnvironment.getApplication();
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("locTracking", "YES");
		AppManager.getInstance().getConfigManager().getProfile().fromMap(profile);
		// Applies the profile's locTracking setting, which schedules the polling alarm read next.
		AppManager.getInstance().updateLocationTracking();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.01);
		fix.setLongitude(-75.0);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Firing the alarm's PendingIntent makes the app read the last known GPS fix set above.
		alarm.operation.send();
		AppTestSupport.idle();
		await(() -> checkIns().contains("\"inBackground\":\"true\"") && checkIns().contains("\"lat\":\"40.01\""));

		// the fix left AppManager with the receiver's context: KILL at the next session start still shows
		server.setState("killSwitch.json", new JSONObject().put("killSwitch", "KILL").put("killMsg", "Closed"));
		// Starts a session with the server now reporting KILL.
		AppManager.getInstance().onSessionStart();
		boolean[] shown = {false};
		await(() -> {
			Intent next = shadowOf((Application) context).getNextStartedActivity();
			// getNextStartedActivity consumes each intent, so the |= keeps the flag true once the
			// kill screen has been seen.
			return shown[0] |= next != null && next.getComponent().getClassName().equals(KillScreenActivity.class.getName());
		});
	}

	@Test
	public void signedCallsAreTakenAndAWrongSecretIsRefused() throws Exception {
		AppTestSupport.launch();
		Map<String, String> call = new HashMap<String, String>();
		call.put("method", "brandedApp.killSwitch");
		// A call signed with the club's secret comes back with no error field.
		assertFalse(ServerHelper.getInstance().getJson(AppManager.getInstance().getExportUrl(), call).has("error"));
		String secret = ServerHelper.getInstance().getApiSecret();
		ServerHelper.getInstance().setApiSecret("not the club's secret");
		try {
			// Drops any api_sig the first call left in the shared map, so the request is signed
			// again with the wrong secret.
			call.remove("api_sig");
			assertEquals("invalid signature", ServerHelper.getInstance().getJson(AppManager.getInstance().getExportUrl(), call).optString("error"));
		} finally {
			// Restores the secret even if the assertion fails, since ServerHelper is a singleton
			// shared with later tests.
			ServerHelper.getInstance().setApiSecret(secret);
		}
		// a signed address with an empty value and a value holding '='
		assertFalse(ServerHelper.getInstance().getSignedJson(AppManager.getInstance().getExportUrl()
				+ "?method=brandedApp.killSwitch&appVersionCode=&note=a=b").has("error"));
	}
}
