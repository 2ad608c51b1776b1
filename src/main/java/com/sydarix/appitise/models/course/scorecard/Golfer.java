package com.sydarix.appitise.models.course.scorecard;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;

import java.io.Serializable;

/**
 * <p/>
 * Title: Golfer
 * </p>
 * <p/>
 * Description: Golfer class which holds all the golfer info pertaining to a
 * GolferScore. Each golfer maintains his own GolferScore object and his
 * own handicap information as well
 */
public class Golfer implements Serializable {
    /**
     * Golfer objects are written into the golfer cache file by GolferManager.save. Changing this
     * value makes earlier cache files fail to load, and the manager then starts with empty lists.
     */
    private static final long serialVersionUID = 2304916397707972864L;

    private String firstName = "";
    private String lastName = "";
    private int teeIndex = 0;
    private boolean plusHandicap = false;
    private double handicap = 0.0;
    private GolferScore score = new GolferScore();

    /**
     * default constructor.
     */
    public Golfer() {
    }

    /**
     * copy constructor.
     *
     * @param copyFrom the golfer from which the info is copied. Must not be null.
     */
    public Golfer(Golfer copyFrom) {
        teeIndex = copyFrom.teeIndex;
        firstName = copyFrom.firstName;
        lastName = copyFrom.lastName;
        plusHandicap = copyFrom.plusHandicap;
        handicap = copyFrom.handicap;
        // A new GolferScore is built so that editing strokes on the copy leaves the original
        // golfer's score list untouched.
        score = new GolferScore(copyFrom.score);
    }

    /**
     * Returns the golfer's tee definition object.
     *
     * @return CourseTee object which the golfer currently uses as their marker
     * of their tee placement.
     * @see com.sydarix.appitise.models.course.CourseTee
     */
    public final CourseTee getCourseTee() {
        // The index is looked up in whichever course is selected at call time, so the same golfer
        // can map to a different tee after the selection changes. An index past the end of that
        // tee list throws.
        return (CourseTee) AppManager.getInstance().getSelectedCourse().getTees().get(teeIndex);
    }

    /**
     * sets this golfer's handicap (raw number - non-slope-adjusted)
     *
     * @param handy double value representing this golfer's actual handicap
     *              (raw number - non-slope-adjusted)
     */
    public final void setHandicap(double handy) {
        this.handicap = handy;
    }

    /**
     * Golfer's position/marker tee referenced by an index value.
     *
     * @param teeIndex int representing the marker tee position.
     */
    public final void setTeeIndex(int teeIndex) {
        this.teeIndex = teeIndex;
    }

    /**
     * sets this object's values to be the same as the <code>copyFrom</code> golfer.
     *
     * @param copyFrom Golfer object whose values are copied into this golfer.
     */
    public final void copyFrom(Golfer copyFrom) {
        firstName = copyFrom.firstName;
        lastName = copyFrom.lastName;
        score = new GolferScore(copyFrom.score);
        plusHandicap = copyFrom.plusHandicap;
        teeIndex = copyFrom.teeIndex;
        handicap = copyFrom.handicap;
    }

    /**
     * set's Golfer's first name
     *
     * @param firstName String value of this golfer's first name
     */
    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * sets this golfer as a plus player or not
     *
     * @param isPlus boolean flag to set this golfer to always receive strokes away
     *               from their score of a hole.
     */
    public final void setPlusHandicap(boolean isPlus) {
        this.plusHandicap = isPlus;
    }

    /**
     * @return String representing the first name of this golfer
     */
    public final String getFirstName() {
        return firstName;
    }

    /**
     * sets this Golfer's last name
     *
     * @param lastName String name of this golfer's last name
     */
    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return String value representing this golfer's last name
     */
    public final String getLastName() {
        return lastName;
    }

    /**
     * @return boolean flag which identifies this golfer as a plus player or not
     */
    public final boolean isPlusHandicap() {
        return plusHandicap;
    }

    /**
     * @return a double value representing this golfer's handicap. (raw)
     */
    public final double getHandicap() {
        return handicap;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is first and last name only; tee, handicap and score are ignored. GolferManager
        // relies on this for indexOf and remove, so two golfers with the same names count as one.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Golfer))
            return false;
        Golfer other = (Golfer) obj;
        if (lastName == null) {
            if (other.lastName != null)
                return false;
        } else if (!lastName.equals(other.lastName))
            return false;
        if (firstName == null) {
            if (other.firstName != null)
                return false;
        } else if (!firstName.equals(other.firstName))
            return false;
        return true;
    }

    /**
     * @return the index of the golfer's marker tee
     */
    public final int getTeeIndex() {
        return teeIndex;
    }

    /**
     * Utility function to produce the actual handicap the golfer must use.
     *
     * @return rounded handicap considering the slope of the GolfCourse
     */
    public final int getPlayingHandicap() {
        // The raw handicap is scaled by slope over 113, the standard slope, and rounded half up.
        // For example, slope 130 and handicap 10.0 give 1300 / 113 = 11.5, which rounds to 12.
        int returnValue = (int) Math.round(getCourseTee().getSlope() * getHandicap()
                / 113.0);
        // A plus player's playing handicap is negated, so getNetScore adds those strokes instead
        // of subtracting them. For example, a plus player with 3 becomes -3, and a total of 70
        // nets 73.
        return (isPlusHandicap() ? -1 : 1) * returnValue;
    }

    /**
     * @return the GolferScore object for this golfer
     * @see com.sydarix.appitise.models.course.scorecard.GolferScore
     */
    public final GolferScore getScore() {
        return score;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals; the two must change together.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
        result = prime * result
                + ((firstName == null) ? 0 : firstName.hashCode());
        return result;
    }

    /**
     * Net score of this golfer.
     *
     * @return the total of all strokes posted to this golfer's score minus the
     * playing handicap
     */
    public final int getNetScore() {
        return score.getTotal() - getPlayingHandicap();
    }

    /**
     * @return boolean value indicating that the last and first name are either
     * null or of zero-length.
     */
    public final boolean isBlank() {
        // A golfer with only one of the two names filled in is not blank. GolferManager.save drops
        // blank golfers from both lists.
        return (lastName == null || lastName.length() == 0) && (firstName == null || firstName.length() == 0);
    }

    // sets all values in this golfer's score to zero.
    public final void resetScore() {
        // Replaces the score object rather than zeroing it, so a GolferScore fetched earlier
        // through getScore keeps the old strokes.
        score = new GolferScore();

    }

}
