package com.sydarix.appitise.activities.about.forms;

/**
 * Redraws the parent list after the nested dialog's save returns.
 */
class ChoiceDialogManager$3 implements Runnable{
private ChoiceDialogManager manager;

	ChoiceDialogManager$3(ChoiceDialogManager choiceDialogManager) {
		this.manager = choiceDialogManager;
	}

	@Override
	public void run() {
			manager.parentManager.listView.invalidateViews();
	}
}
