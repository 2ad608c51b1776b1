package com.sydarix.appitise.models.about;

import java.util.List;

public class CounterWithChoiceField extends  FormField {

    private List groupings;

    /**
     * Clears the selections and extras of every grouping. groupings must be set first.
     */
    public final void resetSelections() {
        for(Object groupng: groupings) {
            ChoiceGrouping group = (ChoiceGrouping)groupng;
            group.resetSelections();
        }
    }

    public final void setGroupings(List groupings) {
        this.groupings = groupings;
    }

    public final List getGroupings() {
        return groupings;
    }

}
