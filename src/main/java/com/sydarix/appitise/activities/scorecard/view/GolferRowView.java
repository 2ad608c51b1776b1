/*
 * Draws one golfer's line of the scorecard by column type: name, hole scores, nine-hole and total
 * sums, handicap or net score. The base class first paints each cell's background and borders,
 * then this class writes the golfer's value on top. With no golfer set, the row still shows its
 * grid and selection but no values.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;

import java.util.List;

public class GolferRowView extends ScoreRowView {

    /**
     * May be null, in which case drawColumn leaves every cell without a value.
     */
    private Golfer golfer;

    public GolferRowView(Context context, List columnDefs, Golfer golfer) {
        super(context, columnDefs);
        this.golfer = golfer;
    }

    public final Golfer getGolfer() {
        return golfer;
    }

    @Override
    protected final void drawColumn(Canvas canvas, ScorecardCol col, Rect rect) {
        super.drawColumn(canvas, col, rect);

        // A selected row gets a translucent blue overlay on every cell, drawn over the base
        // background and under the text.
        if (isSelected()) {
            drawSelection(canvas, rect);
        }

        if (golfer == null)
            return;

        // column types: 0/1 name, 2 hole, 3 out, 4 in, 5 total, 6 handicap, 8 net
        switch (col.getType()) {
            case 0:
                // Type 0 draws the golfer's tee colour swatch before the name; type 1 draws the
                // name alone.
                drawNameWithTee(canvas, golfer.getFirstName(),
                        golfer.getCourseTee(), rect);
                break;
            case 1:
                drawNameWithTee(canvas, golfer.getFirstName(),
                        null, rect);
                break;
            case 3:
                drawNumber(canvas,
                        golfer.getScore()
                                .getFrontNineTotal(), rect);
                break;
            case 4:
                drawNumber(canvas,
                        golfer.getScore()
                                .getBackNineTotal(), rect);
                break;
            case 5:
                drawNumber(canvas,
                        golfer.getScore()
                                .getTotal(), rect);
                break;
            case 6:
                // Only the magnitude is shown, so a playing handicap of -2 appears as 2.
                drawNumber(canvas, Math.abs(golfer.getPlayingHandicap()), rect);
                break;
            case 2:
                // drawNumber skips zero, so a hole score of 0 leaves the cell blank.
                drawNumber(canvas,
                        golfer.getScore()
                                .getScore(col.getHoleNumber()),
                        rect);
                break;
            case 8:
                drawNumber(canvas, golfer.getNetScore(), rect);
                break;
        }
    }

    @Override
    protected final int getBackgroundColor() {
        // Opaque white, so nothing behind the row shows through its cells.
        return DvaColor.withAlpha(255, Color.WHITE);
    }

    public void setGolfer(Golfer golfer) {
        this.golfer = golfer;
    }
}
