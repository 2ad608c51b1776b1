package com.sydarix.appitise;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;

import com.sydarix.appitise.utils.TabGroupActivity;

/**
 * Content of the "More" tab: a tab group whose first child lists the tabs from the "index" extra
 * onward.
 */
public class MoreActivity extends TabGroupActivity {

	private final List hiddenTabs = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTopActivity();
	}

	protected void showTopActivity() {
		startTab("More list", new Intent(this, MoreActivityList.class)
				.putExtra("index", getIntent().getIntExtra("index", 0)));
	}

	/** Hands the title of the tab shown here on to the tab screen. */
	@Override
	protected void onChildTitleChanged(android.app.Activity childActivity, CharSequence title) {
		setTitle(title);
	}

	public final List getHiddenTabs() {
		return hiddenTabs;
	}
}
