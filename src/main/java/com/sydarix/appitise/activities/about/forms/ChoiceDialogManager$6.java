package com.sydarix.appitise.activities.about.forms;

/**
 * Redraws this list after the toggle handler has finished.
 */
class ChoiceDialogManager$6 implements Runnable {
private ChoiceDialogManager manager;
	
	ChoiceDialogManager$6(ChoiceDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.listView.invalidateViews();
	}
}
