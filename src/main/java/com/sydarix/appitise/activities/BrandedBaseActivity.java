/*
 * Base FragmentActivity that inflates layouts with the parent activity's context when embedded,
 * sets text only on TextViews that exist, and finds the enclosing TabGroupActivity.
 */
package com.sydarix.appitise.activities;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydarix.appitise.utils.TabGroupActivity;

public class BrandedBaseActivity extends FragmentActivity {

	protected final void setLayoutResource(int layoutResourceID)
	{
		View root = null;
		// When this activity is embedded in a parent, its layout is inflated with the parent's
		// context.
		if(this.getParent() != null) {
			root = LayoutInflater.from(this.getParent()).inflate(layoutResourceID, null);
		}
		else {
			root = LayoutInflater.from(this).inflate(layoutResourceID, null);
		}

		setContentView(root);
	}
	
	protected final void setTextViewText(int aResourceId, String aText)
	{
		TextView aView = (TextView)findViewById(aResourceId);
		if(aView != null)
		{
			aView.setText(aText);
		}
	}
	
	/**
	 * This must be called only while the activity has a parent, since getParent() is dereferenced.
	 * It returns null when that parent is not a TabGroupActivity.
	 */
	protected TabGroupActivity getTabGroupActivity()
	{
		TabGroupActivity aActivity = null;
		if(TabGroupActivity.class.isAssignableFrom(this.getParent().getClass()))
		{
			aActivity = (TabGroupActivity)this.getParent();
		}
		
		return aActivity;
	}
}
