package com.sydarix.appitise.models.course.scorecard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Title: GolferScore
 * </p>
 * <p/>
 * Description: Score model built around the 18 holes of a GolfCourse.
 */
public class GolferScore implements Serializable {
    private static final long serialVersionUID = -6971547519415352959L;

    private List scores;

    /**
     * default constructor.
     */
    public GolferScore() {
        // Always holds exactly 18 entries, starting at zero. Holes are addressed 1 to 18, and any
        // other number passed to getScore throws.
        scores = new ArrayList();

        for (int hole = 0; hole < 18; ++hole) {
            scores.add(0);
        }
    }

    /**
     * copies.
     *
     * @param toCopy GolferScore to be copied. Must not be null.
     */
    public GolferScore(GolferScore toCopy) {
        // The list is copied, and its Integer entries cannot change, so the two scores stay
        // independent.
        scores = new ArrayList(toCopy.scores);
    }

    /**
     * @param hole the 1-based hole number from which to pull the score.
     * @return the strokes for an individual hole
     */
    public final int getScore(int hole) {
        // Every entry must be an Integer. getScores hands out the live list, so anything else
        // added through it fails this cast.
        Integer i = (Integer) scores.get(hole - 1);
        return i.intValue();
    }

    /**
     * @return list of each hole strokes.
     */
    public final List getScores() {
        return scores;
    }

    /**
     * Calculates the total strokes for all holes.
     *
     * @return int rendition of the total score for the round
     */
    public final int getTotal() {
        // The front and back nine together cover holes 1 to 18 exactly once.
        return getFrontNineTotal() + getBackNineTotal();
    }

    /**
     * sums strokes for the front 9 holes.
     *
     * @return int total for holes 1-9
     */
    public final int getFrontNineTotal() {

        int total = 0;
        for (int hole = 1; hole < 10; ++hole) {
            total += getScore(hole);
        }

        return total;
    }

    /**
     * sums strokes for the back 9 holes.
     *
     * @return int total for holes 10-18
     */
    public final int getBackNineTotal() {
        int total = 0;
        for (int hole = 10; hole < 19; ++hole) {
            total += getScore(hole);
        }

        return total;
    }

}
