/*
 * A mutable holder for a group's title and adapter, plus fields that the adapters write in:
 * itemCount, groupIndex and childPosition from GroupedAdapter, and offset and fixedPosition from
 * ListGroupedAdapter.addFixedGroup. One instance is shared by all lookups, so childPosition
 * reflects only the most recent position lookup.
 */
package com.sydarix.appitise.utils.list;

import android.widget.Adapter;

public class ListGroup {
	private String title;
	private Adapter adapter;
	/*
	 * index of group
	 */
	private int groupIndex;
	/*
	 * How many entries in group
	 */
	private int itemCount;
	/*
	 * Position of child node
	 */
	private int childPosition;
	/**
	 * The first list position of this group's section, as returned by getPositionForSection.
	 */
	private int offset;
	private int fixedPosition;

	public ListGroup(String title, Adapter adapter) {
		super();
		this.title = title;
		this.adapter = adapter;
	}

	public final int getFixedPosition() {
		return fixedPosition;
	}

	public final void setFixedPosition(int fixedPosition) {
		this.fixedPosition = fixedPosition;
	}

	public final String getTitle() {
		return title;
	}

	public final void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public final Adapter getAdapter() {
		return adapter;
	}

	public final void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public final int getItemCount() {
		return itemCount;
	}

	public final void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public final int getChildPosition() {
		return childPosition;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getOffset() {
		return offset;
	}
}
