/*
 * Draws one scorecard row for a single course tee, with its name, rating and slope, each hole's
 * distance, and the nine-hole and total sums, filled with the tee's own colors. The base class
 * calls drawColumn once per column, and each column's type picks what is drawn on top of the base
 * drawing. Hole distances are looked up on demand from the course currently selected in
 * AppManager, so every draw reflects that course. The tee can be swapped later through setTee or
 * setSelectedTee.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.HoleTee;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;
import com.sydarix.appitise.utils.MapUtils;

import java.util.Iterator;
import java.util.List;

public class TeeRowView extends ScoreRowView {

	/**
	 * Tee whose colors, names, rating/slope and hole distances this row shows; replaced by
	 * setSelectedTee.
	 */
	private CourseTee courseTee;
	
	public TeeRowView(Context ctx, List columns, CourseTee tee) {
		super(ctx, columns);
		this.courseTee = tee;
	}
	
    /**
     * Hole numbers are 1-based, so hole 1 reads index 0. A hole tee matches when its course tee's
     * name, or its sub tee's name, equals this row's tee name, and the first match wins. No match
     * yields 0. A match is converted by MapUtils.convertDistance and rounded, so 401.6 becomes
     * 402.
     */
    private int distanceForHole(int hole) {
        GolfHole golfHole = AppManager.getInstance().getSelectedCourse().getHoles().get(hole - 1);
        HoleTee holeTee = null;
        for (Iterator iterator = golfHole.getHoleTees().iterator(); iterator.hasNext(); ) {
            HoleTee aTee = (HoleTee) iterator.next();
            if (aTee.getCourseTee().getName().equals(courseTee.getName())) {
                holeTee = aTee;
                break;
            }
            if (aTee.getCourseTee().getSubTee() != null) {
                if (aTee.getCourseTee().getSubTee().getName().equals(courseTee.getName())) {
                    holeTee = aTee;
                    break;
                }
            }
        }
        return (holeTee != null) ? (int) Math.round(MapUtils.convertDistance(holeTee.getDistance())) : 0;
    }

    /**
     * Adds holes 1 to 9, so the selected course needs at least 9 holes; a hole without a matching
     * tee adds 0.
     */
    private int sumFrontNine() {
    	int sum = 0;
    	for (int i=1; i <= 9; i++) {
    		sum += distanceForHole(i);
    	}
    	return sum;
    }
    
    /**
     * Covers holes 10 to 18, so the selected course must list at least 18 holes or the lookup in
     * distanceForHole throws.
     */
    private int sumBackNine() {
    	int sum = 0;
    	for (int i=1; i <= 9; i++) {
    		sum += distanceForHole(i+9);
    	}
    	return sum;    	
    }
    
    @Override
    protected final int getTextColor() {
    	return DvaColor.withAlpha(255, courseTee.getDvaColor());
    }
    
	@Override
	protected final int getBackgroundColor() {
		return DvaColor.withAlpha(255, courseTee.getColor());
	}
	
	@Override
	final protected void drawColumn(Canvas cx, ScorecardCol col, Rect area) {
		// The base drawing runs first, so the text below is painted over it.
		super.drawColumn(cx, col, area);
		// Column types: 0 is name with rating/slope, 1 is name only, 2 is one hole, 3 is the
		// front-nine sum (OUT), 4 is the back-nine sum (IN), 5 is the sum of both.
		switch (col.getType()) {
		case 0: {
            // A printed row for a tee with a sub tee shows the base name plus two rating/slope
            // lines, one for each tee.
            if (isPrinted() && courseTee.getSubTee() != null) {
                this.drawNameWithTee(cx, courseTee.getBaseName(), null, area);

                Rect area2 = new Rect(area);
                // The bottom is an absolute coordinate, so a bottom of 70 becomes 40 (int division
                // of 70 by 1.75), lifting the first line above the second, which uses the full
                // area.
                area2.bottom /= 1.75;

                this.drawTextWithSize(cx, courseTee.getSubName() + " " + courseTee.getRating() + "/" + courseTee.getSlope() ,
                        area2, Layout.Alignment.ALIGN_OPPOSITE, 10);
                
                this.drawTextWithSize(cx, courseTee.getSubTee().getSubName() + " " + 
                						  courseTee.getSubTee().getRating() + "/" + courseTee.getSubTee().getSlope()
                						  , area, Layout.Alignment.ALIGN_OPPOSITE, 10);
            } else {
                // Otherwise the full name sits at the start and rating/slope sits at the opposite
                // edge.
                drawNameWithTee(cx, courseTee.getName(), null, area);
                this.drawAlignedText(cx, courseTee.getRating() + "/" + courseTee.getSlope(), area, Layout.Alignment.ALIGN_OPPOSITE);
            }
			break;
		}
		case 1: {
			drawNameWithTee(cx, courseTee.getName(), null, area);
			break;
		}
		case 2: {
			int distance = distanceForHole(col.getHoleNumber());
			drawNumber(cx, distance, area);
			break;
		}
		case 3: {
			drawNumber(cx, sumFrontNine(), area);
			break;
		}
		case 4: {
			drawNumber(cx, sumBackNine(), area);
			break;
		}
		case 5: {
			// Each sum looks up its nine holes again, so a total costs 18 lookups.
			drawNumber(cx, sumBackNine() + sumFrontNine(), area);
			break;
		}
		default:
			break;
		}
	}

    /**
     * Later draws use the new tee's colors, names and distances.
     */
    public void setSelectedTee(CourseTee courseTee) {
        this.courseTee = courseTee;
    }

    @Override
    public void setTee(CourseTee tee) {
       this.setSelectedTee(tee);
    }
}
