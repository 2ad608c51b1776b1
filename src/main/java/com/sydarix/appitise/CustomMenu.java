package com.sydarix.appitise;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Implemented by a tab's child activity that supplies the options menu of its tab group.
 */
public interface CustomMenu {

	/**
	 * @return whether the menu is shown
	 */
	boolean buildMenu(Menu menu);

	/**
	 * @return true when the item was handled
	 */
	boolean selectMenuItem(MenuItem item);
}
