/*
 * Holds the groups in order and implements SectionIndexer with one section per group. addGroup
 * appends a group whose offset and fixedPosition stay 0. addFixedGroup computes the new offset as
 * the previous group's offset plus its fixed position plus one. getPositionForSection returns the
 * stored offset, and getSectionForPosition scans the offsets in order. getGroupView returns null
 * here, so subclasses override it to supply header views.
 */
package com.sydarix.appitise.utils.list;

import android.view.View;
import android.widget.Adapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListGroupedAdapter extends GroupedAdapter implements SectionIndexer {
	/**
	 * Raw list that holds ListGroup instances, cast on every read.
	 */
	private List groups;

	public ListGroupedAdapter() {
		this.groups = new ArrayList();
	}

	@Override
	public final ListGroup getGroup(int position) {
		return (ListGroup) groups.get(position);
	}

	@Override
	public View getGroupView(ListGroup group, View convertView) {
		return null;
	}

	public final void clearGroups() {
		groups.clear();
	}

	public final void addGroup(String name, Adapter adapter) {
		groups.add(new ListGroup(name, adapter));
	}

	public final void addFixedGroup(String name, Adapter adapter, int fixedPosition) {
		ListGroup group = new ListGroup(name, adapter);
		group.setFixedPosition(fixedPosition);

		// Example: a first fixed group with fixedPosition 4 gets offset 0, and the next one gets 0
		// + 4 + 1 = 5. The first group added gets 0.
		int offset = 0;
		if (groups.size() > 0) {
			ListGroup prev = (ListGroup) groups.get(groups.size() - 1);
			offset = (prev.getOffset() + prev.getFixedPosition() + 1);
		}
		group.setOffset(offset);
		groups.add(group);
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section outside the group list makes List.get throw IndexOutOfBoundsException.
		ListGroup grp = (ListGroup) groups.get(section);
		return grp.getOffset();
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position maps to the last group whose offset is at or before it. With no groups the
		// position itself is returned.
		if (groups.size() > 0) {
			int section = 0;
			// The scan assumes offsets do not decrease. With offsets 0 and 5, position 3 gives
			// section 0 and position 7 gives section 1.
			while (section + 1 < groups.size() && ((ListGroup) groups.get(section + 1)).getOffset() <= position)
				section++;
			return section;
		}
		return position;
	}

	// one section per group, named by the group's title
	@Override
	public Object[] getSections() {
		List titles = new ArrayList();
		for (Iterator i = groups.iterator(); i.hasNext();) {
			ListGroup grp = (ListGroup) i.next();
			titles.add(grp.getTitle());
		}
		return titles.toArray();
	}
}
