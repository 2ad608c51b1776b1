/*
 * Forwards each scroll change of a HorizontalScrollView to one optional listener, passing the view
 * and its new x offset.
 */
package com.sydarix.appitise.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll position to a listener.
 */
public class ScrollViewObservable extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewObservable view, int x);
	}

	private ScrollViewListener scrollViewListener;

	public ScrollViewObservable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			// Only the new left offset is passed on; the vertical and old positions are dropped.
			// Nothing is sent while no listener is set.
			scrollViewListener.onScrollChanged(this, l);
		}
	}
}
