package com.sydarix.appitise.models.about;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounterWithChoiceValueField extends FormField {
	private CounterWithChoiceField counterField;
	private List values;
	private int selectedIndex = -1;
		
	public CounterWithChoiceValueField() {
		setType(TYPE_COUNTER_CHOICE_VALUE);
		values = new ArrayList();		
	}

	
	public final void setCounterField(CounterWithChoiceField counterField) {
		this.counterField = counterField;
	}

	
	/**
	 * Expects one list per grouping of the counter field, in the same order. Each list entry is
	 * either an option index or a map from option index to that option's extra values.
	 * setCounterField must be called first.
	 */
	public final void setValues(List values) {
		this.values = values;
		int i = 0;
		// The i-th grouping is paired with values.get(i). Fewer lists than groupings throws
		// IndexOutOfBoundsException.
		for (ChoiceGrouping subControl : (List<ChoiceGrouping>) counterField.getGroupings()) {						
			ArrayList selectedIndexes = new ArrayList();
			// A list without a map entry leaves the grouping with no extras.
			subControl.setExtras(new HashMap());
			for (Object sel : (List) values.get(i)) {
				// A map entry carries the extra values of an option, keyed by option index
				if (Map.class.isAssignableFrom(sel.getClass())) {
					HashMap<String,List<String>> extras = new HashMap<String,List<String>>();
					Map <Object,List<String>> m = (Map) sel;
					for (Object n : m.keySet()) {
						// Keys are stored as strings, so option 2 is stored under "2".
						extras.put(n.toString(), m.get(n));
					}
					subControl.setExtras(extras);						
				} else {
					// Parsed through toString, so an Integer or a numeric String both work. A
					// Double such as 2.0 gives "2.0" and throws NumberFormatException.
					selectedIndexes.add(Integer.valueOf(sel.toString()));
				}							
			}			
			
			subControl.setSelectedIndexes(selectedIndexes);			
			i++;
		}
	}

	@Override
	public final String getPrompt() {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (ChoiceGrouping subControl : (List<ChoiceGrouping>) counterField.getGroupings()) {
			// Builds the prompt from the selections and ignores the prompt read from JSON. Before
			// setValues there are no selections, so the prompt is empty.
			if (i >= values.size()) {
				break;
			}
			appendChoices(sb, subControl, (List) values.get(i++));
		}
		
		return sb.toString();
	}
	
	/**
	 * Joins option texts with ", ", and a map entry adds "text(label)" per key, e.g. "Tea,
	 * Milk(...)". A non-empty buffer gets a leading ", ". Plain entries are read through toString,
	 * as in setValues.
	 */
	public static void appendChoices(StringBuffer sb, ChoiceGrouping subControl, List values) {
		for (Object i : values) {
			if (Map.class.isAssignableFrom(i.getClass())) {				
				Map <Object,List<String>> m = (Map) i;
				for (Object n : m.keySet()) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					ChoiceGroupingOption opt = (ChoiceGroupingOption) subControl.getOptions().get(Integer.parseInt(n.toString()));
					sb.append(opt.text);
					sb.append("(" + opt.buildLabel((List)m.get(n)) + ")");
				}
				
			} else {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				Number idx = Integer.valueOf(i.toString());						
				sb.append(((ChoiceGroupingOption) subControl.getOptions().get(idx.intValue())).text);					
			}
		}
	}

	public final String getDisplayValue() {
		return getPrompt();
	}

	public final CounterWithChoiceField getCounterField() {
		return counterField;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
