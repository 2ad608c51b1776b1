/*
 * Runs a modal choice dialog: an expandable list whose groups are the choice groupings of a
 * counter-with-choice field and whose children are their options, each shown with a checkbox.
 * Toggling an option edits that grouping's selected indexes. An unchecked option with sub-options
 * instead opens a child manager over those sub-options, and its Done result is stored in the
 * parent grouping's extras, keyed by the option's index. Done is enabled only while every required
 * grouping has a selection or an extra. At the top level, Done packs the selections into the
 * activity's form values under the field's parameter name, then saves and rebuilds the form.
 */
package com.sydarix.appitise.activities.about.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sydarix.appitise.models.about.ChoiceGrouping;
import com.sydarix.appitise.models.about.ChoiceGroupingOption;
import com.sydarix.appitise.models.about.CounterWithChoiceField;
import com.sydarix.appitise.models.about.CounterWithChoiceValueField;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceDialogManager extends BaseExpandableListAdapter {
	/**
	 * Set only on sub-managers and null on the top-level one; the Cancel and Done listeners branch
	 * on it to decide whether results go to the parent grouping or to the activity.
	 */
	ChoiceDialogManager parentManager;
	ExpandableListView listView;
	private AlertDialog dialog;
	private CounterWithChoiceValueField valueField;
	/**
	 * Grouping and option whose sub-option dialog is open; the sub-manager reads both in
	 * saveSubSelection, so they must be set before that dialog is shown.
	 */
	private ChoiceGrouping currentGroup;
	private ChoiceGroupingOption currentChild;
	/**
	 * Created on first use and reused for every option with sub-options; showDialog rebinds it to
	 * the new sub-field each time.
	 */
	private ChoiceDialogManager subManager;
	GenericFormActivity activity;
	
	public ChoiceDialogManager(GenericFormActivity activity, CounterWithChoiceValueField valueField) {
		this.valueField = valueField;
		this.activity = activity;
		// The dialog is built on the activity's parent's parent context, while the list view and
		// row layouts use the activity itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent().getParent());
		listView = new ExpandableListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(this);
		builder.setView(listView);
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", new CancelButtonListener(this));
		builder.setPositiveButton("Done", new DoneButtonListener(this));
		dialog = builder.create();
	}

	/**
	 * Both a plain selection and a stored sub-selection count as checked; e.g. option 2 with an
	 * extras entry under "2" reads as checked even when 2 is not among the selected indexes.
	 */
	private boolean isOptionChecked(int groupPosition, int childPosition) {
		ChoiceGrouping grouping = (ChoiceGrouping) getGroup(groupPosition);
		if(grouping.getSelectedIndexes().contains(childPosition))
			return true;
		else if(grouping.getExtras().containsKey(String.valueOf(childPosition)))
			return true;
		return false;
	}
	
	/**
	 * Done is disabled if any required grouping has neither selected indexes nor extras. getButton
	 * can return null before the dialog has been shown, so the null check lets this run early;
	 * onOptionToggled calls it again after show.
	 */
	private void updateOkButton() {
		boolean enableSaving = true;
		for(ChoiceGrouping grouping : valueField.getCounterField().getGroupings())
			if(grouping.getRequired() && grouping.getSelectedIndexes().isEmpty() && grouping.getExtras().isEmpty())
				enableSaving = false;
		
		Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(okButton != null)
			okButton.setEnabled(enableSaving);
	}
	
	/**
	 * Resetting the adapter makes the list re-read the newly bound field's groupings. The dialog
	 * is returned without being shown, so the caller must call show().
	 */
	public final Dialog showDialog(CounterWithChoiceValueField valueField) {
		this.valueField = valueField;
		listView.setAdapter(this);
		updateOkButton();
		for(int i = 0; i < getGroupCount(); ++i)
			listView.expandGroup(i);
		return dialog;
	}

	/**
	 * Runs on a sub-manager. An exclusive parent grouping drops its earlier picks first. Each
	 * sub-grouping's selected indexes then go, in order, under the parent option's index; e.g. for
	 * option 3 with sub-selections [0] and [1,2], extras gets "3" -> [[0],[1,2]].
	 */
	protected final void saveSubSelection() {
		if(parentManager.currentGroup.getExclusive()) {
			parentManager.currentGroup.getSelectedIndexes().clear();
			parentManager.currentGroup.getExtras().clear();
		}
		
		int option = parentManager.currentGroup.getOptions().indexOf(parentManager.currentChild);
		List<List<Number>> subSelectedOptions = new ArrayList<List<Number>>();
		for(ChoiceGrouping group : valueField.getCounterField().getGroupings()) {
			subSelectedOptions.add(group.getSelectedIndexes());
		}
		parentManager.currentGroup.getExtras().put(String.valueOf(option), subSelectedOptions);

		parentManager.listView.post(new ParentListRedraw(this));
		parentManager.updateOkButton();
	}

	/**
	 * Decides from the model rather than from the checkbox state. An unchecked option with
	 * sub-options opens the sub-dialog; every other case flips the option in place.
	 */
	protected final void onOptionToggled(CheckBox cb, int groupPosition, int childPosition) {
		boolean checked = isOptionChecked(groupPosition, childPosition);
		ChoiceGrouping grouping = (ChoiceGrouping) getGroup(groupPosition);
		ChoiceGroupingOption option = (ChoiceGroupingOption) getChild(groupPosition, childPosition);
		
		// Checking an already checked option with sub-options takes the else branch, which
		// unchecks it and drops its stored sub-selection.
		if(!checked && option.getSubOptions() != null && option.getSubOptions().size() > 0) {
			CounterWithChoiceValueField subValueField = new CounterWithChoiceValueField();
			CounterWithChoiceField subCounterField = new CounterWithChoiceField();
			subValueField.setCounterField(subCounterField);
			subCounterField.setGroupings(option.getSubOptions());
			subCounterField.resetSelections();
			if(subManager == null) {
				subManager = new ChoiceDialogManager(activity, subValueField);
				subManager.parentManager = this;
			}
			// Must be recorded before show so that saveSubSelection on the sub-manager knows where
			// to write.
			currentGroup = grouping;
			currentChild = option;
			subManager.showDialog(subValueField).show();
			subManager.updateOkButton();
		}
		else {
			cb.setChecked(!checked);
			// The Integer cast makes List.remove drop the value childPosition rather than the
			// element at that index.
			grouping.getSelectedIndexes().remove((Integer) childPosition);
			// In an exclusive grouping, any change clears all picks and extras; checking an option
			// also collapses the group, since its choice is made.
			if(grouping.getExclusive()) {
				grouping.getSelectedIndexes().clear();
				grouping.getExtras().clear();
				
				if(!checked)
					listView.collapseGroup(groupPosition);
			}
			if(!checked)
				grouping.getSelectedIndexes().add(childPosition);
			else
				grouping.getExtras().remove(String.valueOf(childPosition));
			
			// Only required groupings affect the Done state, so other groupings skip the recheck.
			if(grouping.getRequired())
				updateOkButton();
			// Posted so the redraw runs after the current click or check event has finished.
			listView.post(new ListRedraw(this));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((ChoiceGrouping) getGroup(groupPosition)).getOptions().get(childPosition);
	}

	/**
	 * Ids come from hashCode, which hasStableIds promises stay the same.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChoiceGroupingOption option = (ChoiceGroupingOption) getChild(groupPosition, childPosition);
		ChoiceGrouping grouping = (ChoiceGrouping) getGroup(groupPosition);
		// Recycled rows keep their old listeners until they are replaced below, so each bind sets
		// both listeners again.
		if(convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.form_option_row, null);

		TextView labelView = (TextView) convertView.findViewById(R.id.form_cell_label);
		labelView.setText(option.getText());

		TextView valueView = (TextView) convertView.findViewById(R.id.form_cell_value);
		StringBuffer valueBuffer = new StringBuffer();
		if(option.getKey() != null)
			valueBuffer.append(option.getKey());
		
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
		// Detached first so that setting the recycled checkbox's state does not fire a toggle for
		// the row it showed before.
		cb.setOnCheckedChangeListener(null);
		boolean checked = isOptionChecked(groupPosition, childPosition);
		cb.setChecked(checked);
		// Value text is the option key, then a space, then the label built from the stored
		// sub-selection, shown only for options that have one.
		if(checked && grouping.getExtras().containsKey(String.valueOf(childPosition))) {
			if(valueBuffer.length() > 0)
				valueBuffer.append(" ");
			valueBuffer.append(option.buildLabel(grouping.getExtras().get(String.valueOf(childPosition))));
		}
		valueView.setText(valueBuffer);
		
		cb.setOnCheckedChangeListener(new OptionCheckListener(this, cb, groupPosition, childPosition));
		convertView.setOnClickListener(new OptionRowClickListener(this, cb, groupPosition, childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ChoiceGrouping) getGroup(groupPosition)).getOptions().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return valueField.getCounterField().getGroupings().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return valueField.getCounterField().getGroupings().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ChoiceGrouping grouping = (ChoiceGrouping) getGroup(groupPosition);
		if(convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.form_option_group, null);
		
		TextView labelView = (TextView) convertView.findViewById(R.id.form_cell_label);
		labelView.setText(grouping.getTitle());
		
		StringBuffer valueBuffer = new StringBuffer();
		TextView valueView = (TextView) convertView.findViewById(R.id.form_cell_value);
		// Group summary text is built from the grouping's current submission.
		CounterWithChoiceValueField.appendChoices(valueBuffer, grouping, grouping.buildSubmission());
		valueView.setText(valueBuffer.toString());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	/**
	 * Observers are not kept; redraws go through the posted invalidateViews runnables instead.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public final void refresh() {
		updateOkButton();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
	/**
	 * Each grouping becomes a list of its selected indexes, followed, when extras exist, by one
	 * map from integer option index to sub-selections; e.g. selection [1] with extras "3" -> [[0]]
	 * gives [1, {3=[[0]]}].
	 */
	protected final void saveChoices() {
		List<List<Object>> groupings = new ArrayList<List<Object>>();
		for(ChoiceGrouping grouping : valueField.getCounterField().getGroupings()) {
			List<Object> option = new ArrayList<Object>();
			for(Number index : grouping.getSelectedIndexes())
				option.add(index);

			if(grouping.getExtras() != null && !grouping.getExtras().isEmpty()){
				Map<String, List<List<Number>>> map = grouping.getExtras();
				HashMap<Integer, List<List<Number>>> valMap = new HashMap<Integer, List<List<Number>>>();
				for(String key : map.keySet()) {
					valMap.put(Integer.valueOf(key), map.get(key));
				}
				option.add(valMap);
			}
			
			groupings.add(option);
		}
		valueField.setValues(groupings);
		// Form values under the parameter name hold one grouping list per entry of this field.
		List<List<List<Object>>> choices = (List<List<List<Object>>>) activity.getFormValues().get(valueField.getCounterField().getParamName());
		if(choices == null)
			choices = new ArrayList<List<List<Object>>>();
		// A selected index other than -1 replaces that existing entry; -1 appends a new one.
		if(valueField.getSelectedIndex() != -1)
			choices.set(valueField.getSelectedIndex(), groupings);
		else
			choices.add(groupings);
		activity.getFormValues().put(valueField.getCounterField().getParamName(), choices);
		
		// Saved, rebuilt and re-validated in this order, so the rebuilt form shows the stored
		// value.
		activity.saveFormValues(true);
		activity.buildForm();
		activity.updateSubmitState();
	}

	/**
	 * A sub-dialog only dismisses itself, leaving the parent open; the top level lets the activity
	 * dismiss its dialog.
	 */
	private static class CancelButtonListener implements DialogInterface.OnClickListener {
		private ChoiceDialogManager manager;

		CancelButtonListener(ChoiceDialogManager choiceDialogManager) {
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

	/**
	 * A sub-dialog writes its result into the parent grouping before closing; the top level writes
	 * into the form values.
	 */
	private static class DoneButtonListener implements DialogInterface.OnClickListener {
		private ChoiceDialogManager manager;

		DoneButtonListener(ChoiceDialogManager manager) {
			this.manager = manager;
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

	/**
	 * Posted by a sub-manager so the parent list redraws with the new sub-selection label.
	 */
	private static class ParentListRedraw implements Runnable {
		private ChoiceDialogManager manager;

		ParentListRedraw(ChoiceDialogManager choiceDialogManager) {
			this.manager = choiceDialogManager;
		}

		@Override
		public void run() {
			manager.parentManager.listView.invalidateViews();
		}
	}

	/**
	 * Ignores the button passed to the callback and toggles through the checkbox captured at bind
	 * time.
	 */
	private static class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
		private CheckBox checkBox;
		private int childIndex;
		private int groupIndex;
		private ChoiceDialogManager manager;

		OptionCheckListener(ChoiceDialogManager manager, CheckBox cb, int groupPosition, int childPosition) {
			this.manager = manager;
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

	/**
	 * Tapping anywhere on the row toggles the option just as a tap on the checkbox does.
	 */
	private static class OptionRowClickListener implements View.OnClickListener {
		private CheckBox cb;
		private int groupPosition;
		private int childPosition;
		private ChoiceDialogManager manager;

		OptionRowClickListener(ChoiceDialogManager manager, CheckBox cb, int groupPosition, int childPosition) {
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

	/**
	 * Redraws every visible row, since group summaries change when their children are toggled.
	 */
	private static class ListRedraw implements Runnable {
		private ChoiceDialogManager manager;

		ListRedraw(ChoiceDialogManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			manager.listView.invalidateViews();
		}
	}
}
