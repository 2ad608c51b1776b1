/*
 * Form field whose choices come from option groupings parsed in the menu's ItemOptionGrouping form
 * and converted to ChoiceGrouping objects. resetSelections clears every grouping's selections at
 * once.
 */
package com.sydarix.appitise.models.about;

import com.sydarix.appitise.models.menu.ItemOptionGrouping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterWithChoiceField extends  FormField {

    private List groupings;

    /**
     * Reads "optionGroupings" in the club menu's grouping shape; groupings without options are
     * dropped.
     */
    public static CounterWithChoiceField fromJson(JSONObject json) throws JSONException {
        CounterWithChoiceField f = (CounterWithChoiceField) parseInto(json, new CounterWithChoiceField());
        f.groupings = new ArrayList();
        JSONArray arr = json.optJSONArray("optionGroupings");
        // A missing array leaves groupings empty rather than null, and entries that
        // ItemOptionGrouping.parse turns into null are skipped.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            ItemOptionGrouping grouping = ItemOptionGrouping.parse(arr.optJSONObject(i), null);
            if (grouping != null)
                f.groupings.add(grouping.toChoiceGrouping());
        }
        return f;
    }

    /**
     * Gives each grouping a fresh empty selection list and extras map, which buildSubmission
     * needs; groupings must be non-null, as fromJson ensures.
     */
    public final void resetSelections() {
        for(Object grouping: groupings) {
            ChoiceGrouping group = (ChoiceGrouping)grouping;
            group.resetSelections();
        }
    }

    public final void setGroupings(List groupings) {
        this.groupings = groupings;
    }

    public final List<ChoiceGrouping> getGroupings() {
        return groupings;
    }

}
