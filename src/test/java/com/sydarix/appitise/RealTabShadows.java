package com.sydarix.appitise;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

/**
 * Robolectric's own shadows of the tab host, tab activity and activity group keep tabs in a list
 * and start no child activity, and its activity shadow forgets the parent that a
 * LocalActivityManager gives a child. These shadows let the real framework code run, so the tab
 * screen shows its tabs and each tab its activities. Named in robolectric.properties.
 */
public final class RealTabShadows {

	private RealTabShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** As on a device, a child activity's finish reaches its group (finishFromChild). */
		@Implementation
		@Override
		protected void finish() {
			super.finish();
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(realActivity);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** No activity here is an SDK-sandbox activity; Robolectric can't answer the check itself. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
