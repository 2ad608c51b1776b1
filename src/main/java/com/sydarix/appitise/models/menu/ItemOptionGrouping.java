/*
 * Parses a named set of options for a menu item and converts it into a ChoiceGrouping for forms.
 * parse returns null when the set has no options, and callers drop such groupings. The
 * multi-select and required flags come from string values, and toChoiceGrouping passes them on
 * along with each converted option in order.
 */
package com.sydarix.appitise.models.menu;

import com.sydarix.appitise.models.about.ChoiceGrouping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemOptionGrouping implements Serializable {

	private static final long serialVersionUID = -4208009535524741231L;
	private String name;
    private boolean multiSelect;
    private boolean required;
    List options;
    private ClubMenuItem menuItem;
    
    /**
     * For any grouping this returns, options holds at least one entry, so toChoiceGrouping can
     * iterate it without a null check.
     */
    public static ItemOptionGrouping parse(JSONObject groupingObj, ClubMenuItem clubMenuItem) {
		ItemOptionGrouping result = new ItemOptionGrouping();
		
		result.name = groupingObj.optString("name");
		result.menuItem = clubMenuItem;
		
		List optionList = new ArrayList();
		JSONArray optionsArray = groupingObj.optJSONArray("options");
		if (optionsArray != null) {
			for (int o = 0; o < optionsArray.length(); o++) {
				optionList.add(ItemOption.parse(optionsArray.optJSONObject(o), clubMenuItem));
			}
		}
		if (optionList.size() == 0) {
			return null;
		}
		result.options = optionList;
		// Only the string "1" enables multi-select; a missing key defaults to "0", and any other
		// value also means single choice.
		result.multiSelect = groupingObj.optString("optionType", "0").equals("1");
		// Required works the same way: true only when optionRequired reads as "1".
		result.required = groupingObj.optString("optionRequired", "0").equals("1");
		
		return result;
	}

	public final ChoiceGrouping toChoiceGrouping() {
		ChoiceGrouping grouping = new ChoiceGrouping();
		grouping.setRequired(this.required);
		// exclusive choice is the inverse of the multi-select flag
		grouping.setExclusive(!this.multiSelect);
		List optionList = new ArrayList();
		for (Iterator iterator = this.options.iterator(); iterator.hasNext();) {
			ItemOption optionModel = (ItemOption) iterator.next();
			
			optionList.add(optionModel.toChoiceGroupingOption());
		}
		grouping.setOptions(optionList);
		grouping.setTitle(this.name);
		return grouping;
	}
}
