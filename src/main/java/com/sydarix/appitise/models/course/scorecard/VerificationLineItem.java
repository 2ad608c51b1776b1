/*
 * Holds one labelled signature line read from scorecard JSON. fromJsonArray builds one item per
 * array element by copying its label, left and width, and the final getters only read those fields
 * back.
 */
package com.sydarix.appitise.models.course.scorecard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One labelled signature line ("Scorer ____") at the bottom of the printed scorecard.
 */
public class VerificationLineItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private int left;
    private int width;

    /**
     * Returns a raw List of VerificationLineItem in array order. Missing keys fall back to the
     * org.json opt defaults.
     */
    public static List fromJsonArray(JSONArray array) {
        List items = new ArrayList();
        // The null check sits in the loop condition, so a null array ends the loop before any
        // element is read and yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject element = array.optJSONObject(i);
            VerificationLineItem item = new VerificationLineItem();
            item.label = element.optString("label");
            item.left = element.optInt("left");
            item.width = element.optInt("width");
            items.add(item);
        }
        return items;
    }

    public final String getLabel() {
        return label;
    }

    public final int getLeft() {
        return left;
    }

    public final int getWidth() {
        return width;
    }
}
