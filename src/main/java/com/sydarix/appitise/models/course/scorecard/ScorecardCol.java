package com.sydarix.appitise.models.course.scorecard;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One column of a scorecard page. Its defined width comes from the definition file, and its pixel
 * width is set later by Scorecard.fitToDisplay.
 */
public class ScorecardCol implements Serializable {
    private static final long serialVersionUID = -1457292602500063991L;

    private double width;
    private double displayWidth;

    private int type;
    private int holeNumber;

    private boolean thickLeft;
    private boolean thickRight;

    /**
     * Loads the scorecard information for this object from JSONObject coming from the
     * application's definition file.
     */
    public static ScorecardCol fromJson(JSONObject element) {
        ScorecardCol c = new ScorecardCol();
        // A missing width reads as NaN. displayWidth starts equal to the defined width until
        // setDisplayWidth replaces it.
        c.width = element.optDouble("width");
        c.displayWidth = c.width;
        c.type = element.optInt("type");
        // A missing hole number reads as 0. Missing thickness flags read as false.
        c.holeNumber = element.optInt("holeNumber", 0);
        c.thickLeft = element.optBoolean("thickLeft");
        c.thickRight = element.optBoolean("thickRight");

        return c;
    }

    /**
     * returns the width of this definition.
     *
     * @return double precision of the width as defined in the definition file.
     */
    public final double getWidth() {
        return width;
    }

    /**
     * Prescribes the width for presenting on screen.
     *
     * @param dw double measurement for the displayWidth of this object.
     */
    public final void setDisplayWidth(double dw) {
        this.displayWidth = dw;
    }

    /**
     * Evaluates column type.
     *
     * @return int value for the type
     */
    public final int getType() {
        return type;
    }

    /**
     * The hole this column refers to.
     *
     * @return int value of the hole number
     */
    public final int getHoleNumber() {
        return holeNumber;
    }

    /**
     * Flag for a thicker right border.
     *
     * @return boolean flag to increase the right border
     */
    public final boolean isThickRight() {
        return thickRight;
    }

    /**
     * Computes the width of this column within the on-screen presentation.
     *
     * @return <b>displayWidth</b> formerly set by <i>setDisplayWidth(double)</i>
     */
    public final double getDisplayWidth() {
        // Until Scorecard.fitToDisplay runs, this is the unscaled width from the definition file.
        return displayWidth;
    }

}
