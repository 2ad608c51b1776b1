package com.sydarix.appitise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elgin.appitise.R;
import com.sydarix.appitise.models.AppManager;

/**
 * Shown instead of the app while the server's kill switch is on. When the switch is released the
 * screen closes and the app starts again.
 */
public class KillScreenActivity extends Activity {

	private static KillScreenActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.kill_switch_screen);
		((TextView) findViewById(R.id.killMsg)).setText(AppManager.getInstance().getConfigManager().getKillSwitchMsg());
		if (!AppManager.getInstance().getConfigManager().getKillSwitch()) {
			// released before this screen opened
			finishKillScreen();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * May be called from any thread.
	 */
	public static void finishKillScreen() {
		final KillScreenActivity screen = instance;
		if (screen != null) {
			screen.runOnUiThread(new Runnable() {
				public void run() {
					screen.startActivity(new Intent(screen, HelloAndroidActivity.class));
					screen.finish();
				}
			});
		}
	}
}
