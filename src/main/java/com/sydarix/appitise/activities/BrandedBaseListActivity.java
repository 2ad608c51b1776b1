/*
 * ListActivity base that, when hosted in a TabGroupActivity, hands Back to that group instead of
 * finishing itself. A Back key-down marks a pending press, and the matching key-up calls the
 * group's onBackPressed. Every other key, or Back with no group, goes to the normal handlers.
 */
package com.sydarix.appitise.activities;

import android.app.ListActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.sydarix.appitise.utils.TabGroupActivity;

public class BrandedBaseListActivity extends ListActivity {

	private boolean backPending = false;
	protected final void setLayoutResource(final int layoutResourceId)
	{
		// The layout is always inflated with the parent's context, so subclasses must run embedded
		// in a parent activity.
		setContentView(LayoutInflater.from(this.getParent()).inflate(layoutResourceId, null));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && getTabGroupActivity() != null) {
			// The pending flag makes a Back key-up act only when its key-down also reached this
			// activity; an up without a preceding down falls through to super.
			backPending = true;
		} else {
			backPending = false;
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;

		TabGroupActivity aTabActivity = getTabGroupActivity();
		if (keyCode == KeyEvent.KEYCODE_BACK && aTabActivity != null && backPending) {
			aTabActivity.onBackPressed();
			backPending = false;
		} else {
			backPending = false;
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Like setLayoutResource, this dereferences getParent(), so it needs a parent activity; it
	 * returns null when the parent is not a TabGroupActivity.
	 */
	protected final TabGroupActivity getTabGroupActivity()
	{
		TabGroupActivity aActivity = null;
		if(TabGroupActivity.class.isAssignableFrom(this.getParent().getClass()))
		{
			aActivity = (TabGroupActivity)this.getParent();
		}
		
		return aActivity;
	}
}
