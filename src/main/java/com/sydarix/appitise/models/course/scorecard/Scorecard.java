package com.sydarix.appitise.models.course.scorecard;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.utils.DvaColor;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Scorecard definition for a course: the on-screen front and back nine pages, the printed page,
 * and the header colors.
 */
public class Scorecard implements Serializable {
    private static final long serialVersionUID = 1203592956720334983L;
    private int holeColor;
    private int parColor;
    private int hcpColor;
    private int holeColorKey;
    private int parColorKey;
    private int hcpColorKey;
    private ScorecardPageDef front9;
    private ScorecardPageDef back9;
    private PrintedScorecardDef printedScorecard;

    // parse a scorecard out of the json
    public static Scorecard fromJson(JSONObject def) {
        Scorecard scorecard = new Scorecard();

        // read printed scorecard
        if (def.has("printedScorecard")) {
            scorecard.printedScorecard = PrintedScorecardDef
                    .fromJson(def.optJSONObject("printedScorecard"));
        } else {
            return null;
        }

        // front9 and back9 are optional and stay null when absent. fitToDisplay and the score
        // entry screen skip a missing page.
        if (def.has("front9"))
            scorecard.front9 = ScorecardPageDef.fromJson(def.optJSONObject("front9"));

        if (def.has("back9"))
            scorecard.back9 = ScorecardPageDef.fromJson(def.optJSONObject("back9"));

        // retrieve static color info
        scorecard.holeColorKey = def.optInt("holeColor");
        scorecard.parColorKey = def.optInt("parColor");
        scorecard.hcpColorKey = def.optInt("hcpColor");
        scorecard.holeColor = DvaColor.getColor(scorecard.holeColorKey);
        scorecard.parColor = DvaColor.getColor(scorecard.parColorKey);
        scorecard.hcpColor = DvaColor.getColor(scorecard.hcpColorKey);

        return scorecard;

    }

    /**
     * Evaluate the width of a ScorecardPage in comparison to the screen dimensions.
     *
     * @param screenWidth        the total width of the display window in pixels
     * @param currentScorecard   scorecard tab info entity.
     */
    private static void fitPageToScreen(int screenWidth, ScorecardPageDef currentScorecard) {
        // Each column gets its share of the screen width, with 1.3 times its defined width
        // converted by dpToPx as a minimum. For example, widths 20, 30 and 50 on a 1920 px screen
        // give 384, 576 and 960. Because the minimum can win, the page can end up wider than the
        // screen. If the widths total 0, every display width becomes NaN.
        double totalWidth = 0;
        Iterator cols = currentScorecard.getColumns().iterator();
        ScorecardCol col;
        while (cols.hasNext()) {
            col = (ScorecardCol) cols.next();
            totalWidth += col.getWidth();
        }
        cols = currentScorecard.getColumns().iterator();
        while (cols.hasNext()) {
            col = (ScorecardCol) cols.next();
            col.setDisplayWidth(Math.max(
                    col.getWidth() / totalWidth * screenWidth,
                    AppManager.getInstance().dpToPx((float) (col.getWidth() * 1.3))));
        }
    }

    /**
     * gets the scorecard info for the front nine.
     *
     * @return the front 9 scorecard info definition <code>ScorecardPageDef</code>.
     * @see com.sydarix.appitise.models.course.scorecard.ScorecardPageDef
     */
    public final ScorecardPageDef getFront9() {
        return front9;
    }

    /**
     * <ol>
     * <li>Compute the width which composes the two pages.</li>
     * <li>Loop through each page, setting the pixel values for width.</li>
     * <li>This creates a consistent presentation for both the front and back nine.</li>
     * </ol>
     *
     * @param context Context object
     */
    public final void fitToDisplay(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // The longer side is used, so pages are sized for landscape whatever the current
        // orientation.
        int screenWidth = Math.max(display.getWidth(), display.getHeight());

        if (front9 != null)
            fitPageToScreen(screenWidth, front9);
        if (back9 != null)
            fitPageToScreen(screenWidth, back9);
    }

    /**
     * information about the back nine scorecard.
     *
     * @return the back 9, as a <code>ScorecardPageDef</code> object
     * @see com.sydarix.appitise.models.course.scorecard.ScorecardPageDef
     */
    public final ScorecardPageDef getBack9() {
        return back9;
    }

    /**
     * gets the scorecard tab information.
     *
     * @return information and layout of the printed scorecard,
     * saved as a <code>PrintedScorecardDef</code> object.
     * @see com.sydarix.appitise.models.course.scorecard.PrintedScorecardDef
     */
    public final PrintedScorecardDef getPrintedScorecard() {
        return printedScorecard;
    }

    /**
     * gets the saved integer color value (as presented in the json) for hole colors.
     *
     * @return int color value saved in the definition
     */
    public final int getHoleColorKey() {
        return holeColorKey;
    }

    /**
     * Gets the saved integer color value (as presented in the json) for par colors.
     *
     * @return int color value saved in the definition
     */
    public final int getParColorKey() {
        return parColorKey;
    }

    /**
     * Gets the saved integer color value (as presented in the json) for handicap value colors.
     *
     * @return int color value saved in the definition
     */
    public final int getHcpColorKey() {
        return hcpColorKey;
    }

    // retrieve the color resolved from the hole color key
    public final int getHoleColor() {
        return holeColor;
    }

    // retrieve the color resolved from the par color key
    public final int getParColor() {
        return parColor;
    }

    // retrieve the color resolved from the hcp color key
    public final int getHcpColor() {
        return hcpColor;
    }
}
