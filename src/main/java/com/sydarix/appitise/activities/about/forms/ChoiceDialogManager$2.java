package com.sydarix.appitise.activities.about.forms;

import android.content.DialogInterface;

/**
 * For a nested dialog, Done merges the sub-selection into the parent. At top level it saves to the
 * form.
 */
class ChoiceDialogManager$2 implements DialogInterface.OnClickListener {
	private ChoiceDialogManager manager;

	ChoiceDialogManager$2(ChoiceDialogManager factory) {
		this.manager = factory;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	if(manager.parentManager != null) {
		manager.saveSubSelection();
		dialog.dismiss();
	}
	else {
		manager.saveChoices();
		manager.activity.dismissDialog();
	}
}
}
