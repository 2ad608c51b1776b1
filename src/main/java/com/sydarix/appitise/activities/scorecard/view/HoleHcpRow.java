/*
 * Draws the stroke-index row for one tee. The name column shows the tee's handicap label and each
 * hole column shows that hole's handicap for this tee, in the scorecard's handicap colours.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;

import java.util.List;

public class HoleHcpRow extends ScoreRowView {

    private CourseTee tee;

    public HoleHcpRow(Context context, List columnDefs, CourseTee tee) {
        super(context, columnDefs);
        this.tee = tee;
    }

    @Override
    protected final void drawColumn(Canvas canvas, ScorecardCol col, Rect rect) {
        super.drawColumn(canvas, col, rect);

        switch (col.getType()) {
            case 0:
            case 1:
                drawNameWithTee(canvas, tee.getHcpLabel(), null, rect);
                break;
            case 2:
                GolfHole h = getHole(col.getHoleNumber());
                // Each hole's handicap list runs parallel to the selected course's tee list, so
                // the tee's position there picks the entry; the second tee, for example, reads
                // element 1.
                int handicap = ((Integer) h.getHandicaps().get(AppManager.getInstance().getSelectedCourse().getTees().indexOf(tee))).intValue();
                drawNumber(canvas, handicap, rect);
                break;
        }
    }

    @Override
    protected final int getBackgroundColor() {
        return DvaColor.withAlpha(255, getScorecard().getHcpColorKey());
    }

    @Override
    protected final int getTextColor() {
        return DvaColor.withAlpha(255, getScorecard().getHcpColor());
    }

    @Override
    public void setTee(CourseTee tee) {
        // Overrides the base method, which does nothing, so the row can switch to another tee; the
        // next draw uses it.
        this.tee = tee;
    }

}
