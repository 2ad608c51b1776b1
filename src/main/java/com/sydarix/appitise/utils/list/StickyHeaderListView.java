/*
 * A ListView that paints an extra TextView onto its canvas during onDraw. The TextView is never
 * added as a child, so onLayout places it by hand in a fixed 400 by 400 pixel box at the top-left
 * on every layout pass. The header's text and red background are set once in the constructor.
 */
package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

public class StickyHeaderListView extends ListView {
	private TextView headerView;

	private boolean headerShown = false;

	public StickyHeaderListView(Context context) {
		// Chains to the two-argument constructor with no attributes.
		this(context, null);
	}

	public StickyHeaderListView(Context context, AttributeSet attrs) {
		// Falls back to the platform list view style attribute as the default style.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public StickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerView = new TextView(context);
		headerView.setText("hi there");
		headerView.setBackgroundColor(0xffff0000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawn after ListView's own onDraw, using the bounds that onLayout last set.
		headerView.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		headerView.layout(0, 0, 400, 400);

	}

}
