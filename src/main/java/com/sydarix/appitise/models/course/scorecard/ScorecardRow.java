package com.sydarix.appitise.models.course.scorecard;

import java.io.Serializable;

import org.json.JSONObject;

public class ScorecardRow implements Serializable {
    private static final long serialVersionUID = 6429897785280668178L;

    private String label;

    private int type;
    private int index;

    private boolean thickTop;
    private boolean lastRow;

    private int fromPrev;
    private int height;
    private int y;

    /**
     * parses the json object to the constituent attributes of a printable scorecard row
     * definition.
     *
     * @param element the json object representing the row
     * @return the row instance
     */
    public static ScorecardRow fromJson(JSONObject element) {
        // The element must be non-null. Missing strings read as "", and missing numbers and flags
        // read as 0 and false.
        ScorecardRow c = new ScorecardRow();
        c.label = element.optString("label");
        c.type = element.optInt("type");
        // A missing index reads as 0, not -1. PrintedScorecardDef counts such type 4 rows as score
        // rows.
        c.index = element.optInt("index");
        c.thickTop = element.optBoolean("thickTop");
        c.lastRow = element.optBoolean("lastRow");
        c.fromPrev = element.optInt("fromPrev");
        c.height = element.optInt("height");
        c.y = element.optInt("y");

        return c;

    }

    /**
     * The row type.
     *
     * @return identification number.
     */
    public final int getType() {
        return type;
    }

    /**
     * index of the row as defined in the json.
     *
     * @return index of the row
     */
    public final int getIndex() {
        return index;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isThickTop() {
        return thickTop;

    }

    public final boolean isLastRow() {
        return lastRow;
    }

    public final int getFromPrev() {
        return fromPrev;
    }

    public final int getHeight() {
        return height;
    }

    public final int getY() {
        return y;
    }

}
