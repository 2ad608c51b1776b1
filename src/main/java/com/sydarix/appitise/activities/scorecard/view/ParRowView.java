/*
 * Draws the par row. Each hole column shows that hole's par, and the out, in and total columns
 * show the sums over holes 1–9, 10–18 and all eighteen, all read from the selected course at each
 * draw.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;

import java.util.List;

public class ParRowView extends ScoreRowView {

    public ParRowView(Context context, List columnDefs) {
        super(context, columnDefs);
    }

    /**
     * holeNumber is 1-based, as getHole expects.
     */
    private static int getHolePar(int holeNumber) {
        return getHole(holeNumber).getPar();
    }

    /**
     * Sums holes 10 through 18, so the selected course's hole list needs at least 18 entries
     * whenever an in or total column is drawn.
     */
    private static int getInPar() {
        int total = 0;
        for (int i = 10; i <= 18; i++) {
            total += getHolePar(i);
        }
        return total;
    }

    private static int getOutPar() {
        int total = 0;
        for (int i = 1; i <= 9; i++) {
            total += getHolePar(i);
        }
        return total;
    }

    @Override
    protected final void drawColumn(Canvas canvas, ScorecardCol col, Rect rect) {
        super.drawColumn(canvas, col, rect);

        switch (col.getType()) {
            case 0:
            case 1:
                drawNameWithTee(canvas, "Par", null, rect);
                break;
            case 2:
                drawNumber(canvas, getHolePar(col.getHoleNumber()), rect);
                break;
            case 5:
                // Total is out plus in; nine par-4 holes on each side give 36 + 36 = 72.
                drawNumber(canvas, getOutPar() + getInPar(), rect);
                break;
            case 4:
                drawNumber(canvas, getInPar(), rect);
                break;
            case 3:
                drawNumber(canvas, getOutPar(), rect);
                break;
        }
    }

    @Override
    protected final int getBackgroundColor() {
        return DvaColor.withAlpha(255, getScorecard().getParColorKey());
    }

    @Override
    protected final int getTextColor() {
        return DvaColor.withAlpha(255, getScorecard().getParColor());
    }

}
