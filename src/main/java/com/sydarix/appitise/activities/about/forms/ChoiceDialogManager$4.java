package com.sydarix.appitise.activities.about.forms;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A checkbox change calls the same toggle as a row tap. isChecked is ignored because state is
 * recomputed from the model.
 */
class ChoiceDialogManager$4 implements CompoundButton.OnCheckedChangeListener {
	private CheckBox checkBox;
	private int childIndex;
	private int groupIndex;
	private ChoiceDialogManager manager;

	ChoiceDialogManager$4(ChoiceDialogManager factory, CheckBox cb, int groupPosition, int childPosition) {
		this.manager = factory;
    	this.checkBox = cb;
    	this.groupIndex = groupPosition;
    	this.childIndex = childPosition;
	}

	@Override
	public void onCheckedChanged(CompoundButton cb,
			boolean isChecked) {
		manager.onOptionToggled(checkBox, groupIndex, childIndex);
	}
}
