package com.sydarix.appitise.activities.about.forms;

import android.content.DialogInterface;

/**
 * Cancel closes a nested dialog on its own and leaves the parent open. It reverts no toggles
 * already made.
 */
class ChoiceDialogManager$1 implements DialogInterface.OnClickListener{
    private ChoiceDialogManager manager;

	ChoiceDialogManager$1(ChoiceDialogManager choiceDialogManager) {
    	this.manager = choiceDialogManager; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(manager.parentManager != null) {
			dialog.dismiss();
		}
		else {
			manager.activity.dismissDialog();
		}
	}
}
