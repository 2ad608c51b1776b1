/*
 * A RelativeLayout that is itself Checkable and passes its checked state down to every Checkable
 * view in its inflated subtree. After inflation, onFinishInflate walks each child recursively and
 * records the Checkable views it finds. setChecked then copies one value to all of them, while
 * toggle flips each one on its own.
 */
package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private boolean checked;
	private List<Checkable> checkables;
	private OnToggleListener toggleListener;

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		checked = false;
		checkables = new ArrayList<Checkable>(5);
	}

	/**
	 * Depth-first walk. A view that is both Checkable and a ViewGroup is recorded, and its
	 * children are still searched, so nested Checkables are all found.
	 */
	@SuppressWarnings("unchecked")
	private void collectCheckables(View v) {
		if (v instanceof Checkable) {
			checkables.add((Checkable) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				collectCheckables(vg.getChildAt(i));
			}
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Collection happens only here, once. Checkable views added after inflation are never
		// recorded, so they are not updated by setChecked or toggle.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			collectCheckables(getChildAt(i));
		}
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (Checkable c : checkables) {
			c.setChecked(checked);
		}
	}

	public void setOnToggleListener(OnToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	/**
	 * Each child is flipped rather than set to the new value. A child whose state already differed
	 * from this layout stays out of step after the toggle.
	 */
	@Override
	public void toggle() {
		checked = !checked;
		for (Checkable c : checkables) {
			c.toggle();
		}
	}

	public interface OnToggleListener {

	}
}
