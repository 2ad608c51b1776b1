/*
 * Form field offering a fixed list of text choices, read from JSON on top of the shared FormField
 * fields.
 */
package com.sydarix.appitise.models.about;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicePickerFormField  extends FormField {

    private List choiceItems;
    private String longLabel;

    public static ChoicePickerFormField fromJson(JSONObject json) throws JSONException {
        // The cast requires parseInto to return a ChoicePickerFormField, such as the instance
        // passed in.
        ChoicePickerFormField ret = (ChoicePickerFormField) parseInto(json, new ChoicePickerFormField());

        // choiceItems is never null after parsing: a missing array leaves it empty, and optString
        // turns non-string entries into their text.
        ret.choiceItems = new ArrayList();

        JSONArray choiceItems = json.optJSONArray("choiceItems");

        if (choiceItems != null) {

            for (int i = 0; i < choiceItems.length(); i++) {
                ret.choiceItems.add(choiceItems.optString(i));
            }
        }

        ret.longLabel = json.optString("longLabel");

        return ret;
    }

    public final List getChoiceItems() {
        return choiceItems;
    }

    public final void setChoiceItems(List choiceItems) {
        this.choiceItems = choiceItems;
    }
}
