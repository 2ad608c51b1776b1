/*
 * Iterates backwards through its ListIterator cursor. Every iterator it returns moves that same
 * shared cursor, and the cursor must be set before iterating.
 */
package com.sydarix.appitise.utils.list;

import java.util.Iterator;
import java.util.ListIterator;

public class ListReverser implements Iterable {

	ListIterator cursor;

	@Override
	public Iterator iterator() {
		return new Iterator() {

			@Override
			public boolean hasNext() {
				return cursor.hasPrevious();
			}

			@Override
			public Object next() {
				return cursor.previous();
			}

			@Override
			public void remove() {
				cursor.remove();
			}
		};
	}
}
