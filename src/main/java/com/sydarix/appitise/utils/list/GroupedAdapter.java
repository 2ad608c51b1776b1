/*
 * Flattens a series of groups into one list in which each group gives one header row followed by
 * its child rows. getCount refreshes each group's cached itemCount from that group's adapter.
 * getGroupForPosition then walks the groups using those cached counts and stores groupIndex and
 * childPosition (-1 for the header) on the shared ListGroup it returns. getItem, getItemViewType,
 * getView and isEnabled read those fields, so getCount must have run since the child adapters last
 * changed. Headers are type 0 and disabled; child rows are type 1 and come from the group's
 * adapter.
 */
package com.sydarix.appitise.utils.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class GroupedAdapter extends BaseAdapter {
	public abstract int getGroupCount();

	public abstract ListGroup getGroup(int position);

	public abstract View getGroupView(ListGroup group, View convertView);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			ListGroup group = getGroup(i);
			group.setItemCount(group.getAdapter().getCount());
			// The +1 counts the header row. For example, groups of 2 and 3 items give 3 + 4 = 7
			// rows.
			count += group.getItemCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ListGroup group = getGroupForPosition(position);
		if (group.getChildPosition() == -1) {
			return group;
		} else {
			return group.getAdapter().getItem(group.getChildPosition());
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the flat row position.
		return position;
	}

	/**
	 * Example with counts 2 and 3: position 4 is at least group 0's 3 rows, so it becomes 1. In
	 * group 1, 1 is less than 4, so childPosition is 0. Returns null when the position is past the
	 * last row.
	 */
	private ListGroup getGroupForPosition(int position) {
		ListGroup group = null;
		for (int i = 0; i < getGroupCount(); i++) {
			group = getGroup(i);
			group.setGroupIndex(i);
			if (position == 0) {
				group.setChildPosition(-1);
				return group;
			}
			int count = group.getItemCount() + 1;
			if (position < count) {
				group.setChildPosition(position - 1);
				return group;
			}
			position -= count;
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		ListGroup group = getGroupForPosition(position);
		if (group.getChildPosition() == -1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListGroup group = getGroupForPosition(position);
		if (group.getChildPosition() == -1) {
			return getGroupView(group, convertView);
		} else {
			// The child view comes from the group's own adapter and uses the child's index within
			// that group, not the flat position.
			return group.getAdapter().getView(group.getChildPosition(), convertView, parent);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		ListGroup group = getGroupForPosition(position);
		return group.getChildPosition() != -1;
	}
}
