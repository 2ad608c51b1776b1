/*
 * An ArrayAdapter that hands layout choice, view types, enabled state and binding to a ViewBinder
 * given through setViewBinder. Every overridden method calls that binder, so setViewBinder must
 * run before the list first queries the adapter. getView inflates the binder's layout for an item
 * only when no recycled view is passed in, and then always binds the item into the view.
 * BaseViewBinder fixes a single view type that uses the adapter's own layoutResource, which leaves
 * bindView to subclasses.
 */
package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CustomArrayListAdapter extends ArrayAdapter {
	/**
	 * Kept package-visible so that BaseViewBinder.getItemLayout can return it.
	 */
	int layoutResource;

	private ViewBinder viewBinder;
	private LayoutInflater inflater;

	public CustomArrayListAdapter(Context context, int layoutResource, List objects) {
		super(context, layoutResource, objects);
		this.layoutResource = layoutResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return viewBinder.areAllItemsEnabled();
	}

	@Override
	public int getItemViewType(int position) {
		return viewBinder.getItemViewType(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// A recycled convertView is reused without checking its layout. Correct reuse therefore
		// depends on getItemViewType giving the same type to items that share a layout.
		if (convertView == null) {
			convertView = inflater.inflate(viewBinder.getItemLayout(item), parent, false);
		}
		// The boolean returned by bindView is ignored here.
		viewBinder.bindView(convertView, item);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return viewBinder.getViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		return viewBinder.isEnabled(getItem(position));
	};

	public interface ViewBinder {
		public boolean areAllItemsEnabled();

		public int getViewTypeCount();

		public int getItemLayout(Object item);

		public int getItemViewType(Object item);

		public boolean isEnabled(Object item);

		public boolean bindView(View v, Object object);
	}

	/**
	 * Single-type binder: every item has type 0 out of 1 and uses the adapter's layoutResource,
	 * and all items are enabled unless a subclass overrides that.
	 */
	public static abstract class BaseViewBinder implements ViewBinder {
		private CustomArrayListAdapter adapter;

		public BaseViewBinder(CustomArrayListAdapter adapter) {
			super();
			this.adapter = adapter;
		}

		@Override
		public final int getViewTypeCount() {
			return 1;
		}

		@Override
		public final int getItemLayout(Object item) {
			return adapter.layoutResource;
		}

		@Override
		public final int getItemViewType(Object item) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(Object item) {
			return true;
		}
	}
}
