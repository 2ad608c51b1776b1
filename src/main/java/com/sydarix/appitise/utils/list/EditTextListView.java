/*
 * A ListView whose onSizeChanged override is empty, so size changes skip ListView's own handling;
 * its three constructors pass straight to the superclass.
 */
package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EditTextListView extends ListView {
	public EditTextListView(Context context) {
		super(context);
	}

	public EditTextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}
}
