/*
 * Draws the scorecard's header row in the scorecard's hole colours. It puts fixed labels over the
 * name, out, in, total, handicap and net columns and the hole number over each hole column.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;

import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;

import java.util.List;

public class HoleNumberRowView extends ScoreRowView {

    public HoleNumberRowView(Context context, List columnDefs) {
        super(context, columnDefs);
    }

    @Override
    protected final void drawColumn(Canvas canvas, ScorecardCol col, Rect rect) {
        super.drawColumn(canvas, col, rect);

        switch (col.getType()) {
            case 0:
                drawNameWithTee(canvas, "Hole", null, rect);
                // Both branches right-align the hint in the name column. Printed output uses a
                // fixed size of 10; on screen it uses the number font size, which is in pixels
                // converted from 16 dp.
                if (isPrinted()) {
                    drawTextWithSize(canvas, "rating/slope", rect, Layout.Alignment.ALIGN_OPPOSITE, 10);
                }
                else {
                    drawAlignedText(canvas, "rating/slope", rect, Layout.Alignment.ALIGN_OPPOSITE);
                }
                break;
            // Type 1 gets only the "Hole" label, without the rating/slope hint.
            case 1:
                drawNameWithTee(canvas, "Hole", null, rect);
                break;
            case 3:
                drawCenteredText(canvas, "OUT", rect);
                break;
            case 4:
                drawCenteredText(canvas, "IN", rect);
                break;
            case 5:
                drawCenteredText(canvas, "TOT", rect);
                break;
            case 6:
                drawCenteredText(canvas, "HCP", rect);
                break;
            case 2:
                // Hole numbers go through drawNumber, so a hole number of 0 would draw nothing.
                drawNumber(canvas, col.getHoleNumber(), rect);
                break;
            case 8:
                drawCenteredText(canvas, "NET", rect);
                break;
        }
    }

    @Override
    protected final int getBackgroundColor() {
        return DvaColor.withAlpha(255, getScorecard().getHoleColorKey());
    }

    @Override
    protected final int getTextColor() {
        return DvaColor.withAlpha(255, getScorecard().getHoleColor());
    }

}
