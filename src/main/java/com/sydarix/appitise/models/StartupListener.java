/*
 * Single-method callback interface; onStartup takes no arguments and returns nothing.
 */
package com.sydarix.appitise.models;

public interface StartupListener {
	public void onStartup();
}
