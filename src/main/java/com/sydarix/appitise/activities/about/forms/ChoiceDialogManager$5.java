package com.sydarix.appitise.activities.about.forms;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap anywhere on the row toggles the option, exactly as if the row's checkbox had been clicked.
 */
class ChoiceDialogManager$5 implements View.OnClickListener {
	private CheckBox cb;
	private int groupPosition;
	private int childPosition;
	private ChoiceDialogManager manager;
	
	ChoiceDialogManager$5(ChoiceDialogManager manager, CheckBox cb, int groupPosition, int childPosition) {
		this.manager = manager;
		this.cb = cb;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		manager.onOptionToggled(cb, groupPosition, childPosition);
	}
}
