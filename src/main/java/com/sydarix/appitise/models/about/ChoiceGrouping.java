/*
 * Holds one group of choices with the selected option indexes and per-option extras, and flattens
 * them into a submission list.
 */
package com.sydarix.appitise.models.about;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceGrouping {
    private String title;
    private List options;
    private List selectedIndexes;
    private Map extras;
    private boolean required;
    private boolean exclusive;

    /**
     * Must run, or setSelectedIndexes must be called, before buildSubmission, which iterates
     * selectedIndexes without a null check.
     */
    public final void resetSelections() {
        selectedIndexes = new ArrayList();
        extras = new HashMap();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setOptions(List options) {
        this.options = options;
    }

    public final void setExtras(Map extras) {
        this.extras = extras;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSelectedIndexes(List selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
    }

    public final void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public final List getOptions() {
        return options;
    }

    public final boolean getRequired() {
        return required;
    }

    public final boolean getExclusive() {
        return exclusive;
    }

    public final List<Number> getSelectedIndexes() {
        return selectedIndexes;
    }

    public final Map<String, List<List<Number>>> getExtras() {
        return extras;
    }

    /**
     * Returns the selected indexes in order, then one map with the extras' String keys parsed to
     * Integers, added only when extras is non-empty; a non-numeric key throws. Indexes [0, 2] with
     * extras {"2": [[1]]} give [0, 2, {2: [[1]]}].
     */
    public final List buildSubmission() {
        List ret = new ArrayList();

        for (Object number : this.selectedIndexes) {
            ret.add((Number)number);
        }

        if (extras != null && !extras.isEmpty()) {
            Map extrasByIndex = new HashMap();

            for (Object index : extras.keySet()) {
                extrasByIndex.put(Integer.valueOf((String) index), extras.get(index));
            }

            ret.add(extrasByIndex);
        }

        return ret;
    }
}
