package com.sydarix.appitise.news;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, which LocalActivityManager
 * never sets: this returns the parent the framework attached, so tab activities see their group.
 */
@Implements(Activity.class)
public class ShadowNestedActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
