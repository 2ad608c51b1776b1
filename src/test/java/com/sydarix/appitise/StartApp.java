/*
 * System properties steer each step. log sends ShadowLog to stdout, newNav publishes the
 * split-navigation club definition, tab picks a slot, wait sets the pause (default 1500 ms), and
 * clubserver.state sets where the server keeps its state. The server is stopped in finally even if
 * any step throws.
 */
package com.sydarix.appitise;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import clubserver.ClubServer;

/**
 * The start command's host: not a test. It starts the club server stand-in, launches the
 * manifest's MAIN/LAUNCHER activity on the shipped assets, answers the first-start dialogs as a
 * user accepting them would, opens toolbar slot -Dtab=N when given, prints the screen's texts and
 * writes it to target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h720dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// The server serves the files under stubs/data and keeps its state under target/clubserver
		// unless clubserver.state names another directory.
		ClubServer server = new ClubServer(new File("stubs/data"), new File(System.getProperty("clubserver.state", "target/clubserver")));
		server.start(8089, 443);
		try {
			if (Boolean.getBoolean("newNav")) {
				AppTestSupport.useSplitNav();
			}
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// This resolves the launcher through the package manager rather than naming a class,
			// so whatever the manifest marks MAIN/LAUNCHER is started. If no activity matches,
			// this line throws NullPointerException.
			String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
			System.out.println("launching " + launcher);
			Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
			answerDialogs();
			// Each activity may hand off to another, and the loop stops at the first whose simple
			// name contains ControllerActivity, such as TabControllerActivity. awaitStarted fails
			// after 500 rounds of idling plus a 10 ms sleep, roughly five seconds, if nothing is
			// started.
			while (!activity.getClass().getSimpleName().contains("ControllerActivity")) {
				Intent next = AppTestSupport.awaitStarted(activity);
				System.out.println("started " + next.getComponent().getClassName());
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				answerDialogs();
			}
			// the push service stand-in answers the app's registration request
			Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Only the next started service is checked. If it is the REGISTER intent, C2dmService
			// is created and given one startCommand with flags 0 and start id 1.
			if (register != null && "com.google.android.c2dm.intent.REGISTER".equals(register.getAction())) {
				Robolectric.buildIntentService(com.google.android.c2dm.C2dmService.class, register).create().startCommand(0, 1);
			}
			if (System.getProperty("tab") != null && System.getProperty("tab").length() > 0) {
				((android.app.TabActivity) activity).getTabHost().setCurrentTab(Integer.parseInt(System.getProperty("tab")));
				answerDialogs();
			}
			// wait is used twice. The sleep gives work on other threads real time, and idleFor
			// then advances the main looper clock by the same amount so posts delayed up to that
			// long run.
			Thread.sleep(Long.getLong("wait", 1500));
			// the app's own delayed posts (e.g. the course map's first camera move) run as time passes
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.getLong("wait", 1500)));
			View root = activity.getWindow().getDecorView();
			System.out.println("screen of " + AppTestSupport.current(activity).getClass().getName() + ":");
			for (String text : AppTestSupport.texts(root)) {
				System.out.println("  " + text.replace('\n', ' '));
			}
			// The bitmap takes the decor view's laid-out size, which the w400dp-h720dp qualifiers
			// determine; a zero width or height makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen written to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * This loops because accepting one dialog can show the next. It stops once the newest dialog
	 * is gone or hidden, and it prints each dialog's message and positive button label before
	 * clicking it.
	 */
	private static void answerDialogs() {
		AppTestSupport.idle();
		for (AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog(); dialog != null && dialog.isShowing();
				dialog = ShadowAlertDialog.getLatestAlertDialog()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			System.out.println("dialog: " + (message != null ? message.getText() : "") + " -> "
					+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.idle();
		}
	}
}
