package com.sydarix.appitise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sydarix.appitise.activities.TabControllerActivity;

/**
 * Starts the app the way the launcher does and walks its tab screen. Tests must run with
 * {@code @RunWith(AppTestRunner.class)}: plain Robolectric replaces TabHost, TabActivity and
 * ActivityGroup with stubs (no tabs, no child activities) and breaks the app's HTTP client.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Makes the next start use the club definition with split navigation (the sample's newNav.json),
	 * as a downloaded copy of clubDef.json that the app prefers over the packaged one.
	 */
	public static void useSplitNav() throws Exception {
		org.json.JSONObject clubDef = packagedJson("clubDef.json");
		clubDef.put("newNav", new org.json.JSONObject().put("localFileName", "newNav.json"));
		publish("clubDef.json", clubDef.toString());
	}

	/** Reads a packaged asset (a path relative to the assets) as JSON. */
	public static org.json.JSONObject packagedJson(String path) throws Exception {
		return new org.json.JSONObject(com.sydarix.appitise.models.downloads.DownloadableManager
				.readStream(org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(path)));
	}

	/**
	 * Writes a content file (a path relative to the assets) as a downloaded content set brings it,
	 * with the version mark that makes the app prefer it over the packaged asset at the next start.
	 */
	public static void publish(String path, String contents) throws Exception {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		java.io.File file = new java.io.File(context.getFilesDir(), "downloads/" + path);
		file.getParentFile().mkdirs();
		com.sydarix.appitise.models.downloads.DownloadableManager.writeFile(file, contents);
		com.sydarix.appitise.models.downloads.DownloadableManager.writeFile(new java.io.File(context.getFilesDir(), "downloads/.version"),
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
	}

	/** Runs the main looper until the launcher has started its next activity, or fails. */
	public static Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started by " + activity);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the newest dialog, if it is showing, with the given button. */
	public static boolean answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		dialog.getButton(button).performClick();
		idle();
		return true;
	}

	/** Launches the app from its launcher (EULA accepted) and returns the tab screen. */
	public static TabControllerActivity launch() throws InterruptedException {
		Activity launcher = Robolectric.buildActivity(HelloAndroidActivity.class).setup().get();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent next = awaitStarted(launcher);
		Class<? extends Activity> controller = next.getComponent().getClassName().endsWith("SplitNavControllerActivity")
				? com.sydarix.appitise.activities.SplitNavControllerActivity.class : TabControllerActivity.class;
		Activity tabs = Robolectric.buildActivity(controller, next).setup().get();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		idle();
		return (TabControllerActivity) tabs;
	}

	/** Selects toolbar slot n and returns the innermost activity shown there. */
	public static Activity openTab(TabControllerActivity tabs, int n) {
		tabs.getTabHost().setCurrentTab(n);
		idle();
		return current(tabs);
	}

	/** Opens the More slot and, where it shows the tab last opened there, goes back to its list. */
	public static MoreActivityList openMoreList(TabControllerActivity tabs) {
		if (!(openTab(tabs, tabs.getTabWidget().getTabCount() - 1) instanceof MoreActivityList)) {
			((ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity()).onBackPressed();
			idle();
		}
		return (MoreActivityList) current(tabs);
	}

	public static Activity current(Activity activity) {
		while (activity instanceof ActivityGroup
				&& ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return activity;
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
