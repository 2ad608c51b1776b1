/*
 * One selectable option that may carry nested groupings of sub options, with a label built from
 * the chosen sub options.
 */
package com.sydarix.appitise.models.about;

import java.util.List;

public class ChoiceGroupingOption {
    String text;
    private String key;
    private List subOptions;

    public final String getText() {
        return text;
    }

    /**
     * selectedIndices holds one list of option indexes per grouping in subOptions, in the same
     * order, and every selected text is joined with ", ". With sub groupings Size {Small, Large}
     * and Sauce {Mild, Hot} and selections [[1], [0, 1]], the label is "Large, Mild, Hot".
     * subOptions must be non-null.
     */
    public final String buildLabel(List selectedIndices) {
        StringBuffer ret = new StringBuffer();
        int i = 0;

        for (Object entry : subOptions) {
            ChoiceGrouping grouping = (ChoiceGrouping)entry;
            if (ret.length() > 0) {
                ret.append(", ");
            }
            List selected = (List) selectedIndices.get(i);
            boolean first = true;
            for (Object num : selected) {
                Number number = (Number)num;

                if (!first) {
                    ret.append(", ");
                }
                first = false;
                ret.append(((ChoiceGroupingOption) grouping
                                .getOptions().get(number.intValue())).text);
            }
            i++;
        }

        return ret.toString();
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final List getSubOptions() {
        return subOptions;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setSubOptions(List subOptions) {
        this.subOptions = subOptions;
    }

    public final String getKey() {
        return key;
    }
}
