/*
 * Holds one choice within an option grouping: its name, its cost and any nested groupings. parse
 * builds the dotted path from the owning item. toChoiceGroupingOption converts the option and its
 * nested groupings into form choice objects, and adds a formatted price only when the cost is
 * positive.
 */
package com.sydarix.appitise.models.menu;

import com.sydarix.appitise.models.about.ChoiceGroupingOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemOption implements Serializable {
	
	private static final long serialVersionUID = -2620648934761377060L;
	private String optionId;
    private String name;
    private List groupings;
    String path;
	double cost;

    /**
     * Nested groupings are parsed with the same item, so their options sit under the item path,
     * not under this option: item m1.i3 with option o4 gives m1.i3.o4, and a nested option o5
     * gives m1.i3.o5.
     */
    public static ItemOption parse(JSONObject optionObj, ClubMenuItem item) {
		ItemOption result = new ItemOption();
		
		result.optionId = optionObj.optString("mid");
		result.name = optionObj.optString("name");
		if (item == null) {
			result.path = result.optionId;
		} else {
			result.path = item.path + "." + result.optionId;
		}
		
		result.cost = optionObj.optDouble("cost", 0);
		
		if (optionObj.has("optionGroupings")) {
			// groupings stays null when the key is absent; nested groupings that have no options
			// are skipped.
			result.groupings = new ArrayList();
			JSONArray groupingsArray = optionObj.optJSONArray("optionGroupings");
			for (int i = 0; i < groupingsArray.length(); i++) {
				ItemOptionGrouping optionGrouping = ItemOptionGrouping.parse(groupingsArray.optJSONObject(i), item);
				if (optionGrouping != null) {
					result.groupings.add(optionGrouping);
				}
			}
		}
		
		return result;
	}
	
	public final ChoiceGroupingOption toChoiceGroupingOption() {
		ChoiceGroupingOption option = new ChoiceGroupingOption();
		option.setText(this.name);
		if (this.groupings != null && this.groupings.size() > 0) {
			List subGroupings = new ArrayList();
			for (Iterator iterator = this.groupings.iterator(); iterator.hasNext();) {
				ItemOptionGrouping optionGroup = (ItemOptionGrouping) iterator.next();

				subGroupings.add(optionGroup.toChoiceGrouping());
			}
			option.setSubOptions(subGroupings);
		}
		// The key is set only for a positive cost, so a free option carries no price key.
		if (this.cost > 0) {
			option.setKey(OrderManager.getInstance().formatOptionPrice(this));
		}
		return option;
	}
}
