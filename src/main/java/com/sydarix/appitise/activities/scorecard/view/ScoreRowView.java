/*
 * Base view for one horizontal scorecard row whose cells are defined by a list of ScorecardCol
 * objects. onDraw walks the columns from left to right, gives each a rect as wide as its display
 * width and as tall as the view, and calls drawColumn on it. Subclasses call super first so the
 * background, selection tint and grid lines are in place, then draw their own text with the shared
 * name, number and aligned-text helpers. Colours come from the overridable getBackgroundColor and
 * getTextColor. A tap is mapped back to a column by summing widths and passed to an OnTapListener.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.scorecard.Scorecard;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.utils.DvaColor;

import java.util.List;

public class ScoreRowView extends View {

    private boolean fillRect = true;
    /**
     * A raw list: every loop casts its elements, so it must hold only ScorecardCol objects.
     */
    private List columnDefs;
    /**
     * Both font sizes are pixels, converted from dp in the constructor.
     */
    private int numberFontSize;
    private int nameFontSize;
    private boolean selected;
    private OnTapListener onTapListener;
    /**
     * When true, drawColumn draws bold black separators for print output, and HoleNumberRowView
     * shrinks its hint text.
     */
    private boolean printed;
    private int paddingX;
    private int paddingY;
    /**
     * Holds the hole number of the highlighted hole column, compared with
     * ScorecardCol.getHoleNumber.
     */
    private int selectedColumn;
    /**
     * Suppresses the selection tint and the ordinary right borders; thick right borders are still
     * drawn.
     */
    private boolean hideColumns;
    private boolean thickBottom;
    private boolean thickTop;
    private String titleOverride;
    /**
     * When set, replaces whatever text is passed to drawNameWithTee.
     */
    private String customLabel;

    public ScoreRowView(Context context, List columnDefs) {
        super(context);
        this.columnDefs = columnDefs;
        numberFontSize = AppManager.getInstance().dpToPx(16.0F);
        nameFontSize = AppManager.getInstance().dpToPx(23.0F);
        paddingX = AppManager.getInstance().dpToPx(5.0F);
        paddingY = AppManager.getInstance().dpToPx(5.0F);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returns true for every action other than ACTION_UP, so the view keeps receiving
                // the gesture until ACTION_UP. The up event itself is consumed only when a tap
                // listener is set.
                return event.getAction() != MotionEvent.ACTION_UP || handleTap(event);
            }
        });
    }

    /**
     * The baseline sits paddingY above the rect's bottom, and left-aligned text starts paddingX
     * in. For a 100 px rect, 30 px of text and 5 px padding, x is 35 when centred and 65 when
     * opposite. The returned bounds are the text's measured bounds, not its drawn position.
     */
    private Rect drawText(Canvas canvas, Paint paint, String text, Rect rect, Layout.Alignment alignment) {
        float x = rect.left + paddingX;
        float y = rect.bottom - paddingY;
        int space = rect.right - rect.left;
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int width = r.right - r.left;

        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            x = rect.left + (space - width) / 2;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            x = rect.left + (space - width - paddingX);
        }

        canvas.drawText(text, x, y, paint);
        return r;
    }

    protected static GolfHole getHole(int holeNumber) {
        // Converts the 1-based hole number to a list index, so hole 1 is element 0.
        return AppManager.getInstance().getSelectedCourse().getHoles().get(holeNumber - 1);
    }

    protected static void drawSelection(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        // Blue at alpha 38 out of 255, a light translucent tint over the cell.
        int color = Color.argb(38, 0, 0, 255);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

    protected static Scorecard getScorecard() {
        return AppManager.getInstance().getSelectedCourse().getScorecard();
    }

    protected final Rect drawNameWithTee(Canvas canvas, String text, CourseTee tee, Rect rect) {
        if (this.customLabel != null) {
            text = this.customLabel;
        }
        // Draws in a copy, so the caller's rect is left unchanged.
        Rect inset = new Rect(rect);
        if (tee != null) {
            Paint paint = new Paint();
            paint.setColor(DvaColor.withAlpha(255, tee.getColor()));
            paint.setStyle(Paint.Style.FILL);
            Rect box = new Rect(rect);
            box.left += AppManager.getInstance().dpToPx(1.0F);
            // The colour swatch is as tall as the cell, and its width is that height divided by
            // CourseTee.goldenRatio. The name then starts 5 dp to the right of the swatch.
            box.right = box.left + (int) (box.height() * (1.0 / CourseTee.goldenRatio));
            canvas.drawRect(box, paint);
            inset.left = box.right + AppManager.getInstance().dpToPx(5.0F);
        }

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setLinearText(true);
        paint.setSubpixelText(true);
        paint.setTextSize(nameFontSize);
        paint.setColor(getTextColor());
        return drawText(canvas, paint, text, inset, Layout.Alignment.ALIGN_NORMAL);

    }

    protected final void drawNumber(Canvas canvas, int num, Rect rect) {
        // Zero is never drawn, which leaves the cell empty; negative numbers keep their sign.
        if (num != 0) drawCenteredText(canvas, "" + num, rect);
    }

    /**
     * Paints in this order, each step over the last: background fill, selection tint on the
     * selected hole column, right border, bold left border on type 1, bold right border, print
     * separators, top border, bottom border. Subclasses call this first so their text lands on
     * top.
     */
    protected void drawColumn(Canvas canvas, ScorecardCol col, Rect rect) {
        Paint paint = new Paint();

        paint.setColor(getBackgroundColor());
        // The default background of 0 is fully transparent, so the base class paints no visible
        // fill.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);

        // Pixel widths converted from 3 dp for bold lines and 1 dp for normal ones.
        int boldStroke = AppManager.getInstance().dpToPx(3.0F);
        int normalStroke = AppManager.getInstance().dpToPx(1.0F);

        // column type 2 is a hole column
        if (selectedColumn == col.getHoleNumber() &&
                col.getType() == 2 &&
                !hideColumns) {
            drawSelection(canvas, rect);
        }

        paint.setColor(getTextColor());
        // Makes the border colour opaque whatever alpha getTextColor carries.
        paint.setAlpha(255);
        paint.setStrokeWidth(normalStroke);

        // Type 8 columns get no ordinary right border unless they are marked thick.
        if (!hideColumns && (
                col.getType() != 8 ||
                        col.isThickRight()
        )) {
            if (col.isThickRight())
                paint.setStrokeWidth(boldStroke);
            // In print output the out column (type 3, labelled OUT by HoleNumberRowView) gets a
            // bold black right edge.
            if (printed && col.getType() == 3) {
                paint.setStrokeWidth(boldStroke);
                paint.setColor(DvaColor.withAlpha(255, Color.BLACK));
            }
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }

        if (col.getType() == 1) {
            paint.setStrokeWidth(boldStroke);
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        }
        // Drawn even when hideColumns is set, so thick separators always show; the line is black
        // when printed.
        if (col.isThickRight()) {
            paint.setStrokeWidth(boldStroke);
            if (printed)
                paint.setColor(DvaColor.withAlpha(255, Color.BLACK));
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }

        if (printed) {
            // A printed card gets a bold black left edge on the name column and on hole 10. These
            // edges divide the name from the holes and the front nine from the back nine.
            if (
                (col.getType() == 0) ||
                (col.getType() == 2 && col.getHoleNumber() == 10)
            ) {
                paint.setStrokeWidth(boldStroke);
                paint.setColor(DvaColor.withAlpha(255, Color.BLACK));
                canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            }
        }

        if (thickTop) {
            paint.setStrokeWidth(boldStroke);
            paint.setColor(DvaColor.withAlpha(255, Color.BLACK));
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        }

        // The bottom line is bold and black when thickBottom is set, otherwise thin in the row's
        // text colour.
        if (thickBottom) {
            paint.setColor(DvaColor.withAlpha(255, Color.BLACK));
            paint.setStrokeWidth(boldStroke);
        } else {
            paint.setColor(DvaColor.withAlpha(255, getTextColor()));
            paint.setStrokeWidth(normalStroke);
        }

        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
    }

    protected final void drawCenteredText(Canvas canvas, String text, Rect rect) {
        drawAlignedText(canvas, text, rect, Layout.Alignment.ALIGN_CENTER);
    }

    protected final void drawAlignedText(Canvas canvas, String text, Rect rect, Layout.Alignment align) {
        drawTextWithSize(canvas, text, rect, align, numberFontSize);
    }

    protected final void drawTextWithSize(Canvas canvas, String text, Rect rect, Layout.Alignment align, int fontSize) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setLinearText(true);
        paint.setSubpixelText(true);
        paint.setTextSize(fontSize);
        paint.setColor(getTextColor());
        drawText(canvas, paint, text, rect, align);
    }

    /**
     * Sums column widths until one column's right edge passes x; that column is the tapped one.
     * E.g. widths 100 and 40 with x = 120 reports the second column, which ends at 140. Returns
     * true whenever a listener is set.
     */
    protected final boolean handleTap(MotionEvent event) {
        if (onTapListener != null) {
            float x = event.getX();
            double left = 0;
            for (Object o : columnDefs) {
                ScorecardCol col = (ScorecardCol) o;
                left += col.getDisplayWidth();
                if (x < left) {
                    onTapListener.onTap(this, col);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 0 means transparent; subclasses return their own colour.
     */
    protected int getBackgroundColor() {
        return 0;
    }

    protected int getTextColor() {
        return DvaColor.withAlpha(255, Color.BLACK);
    }

    /**
     * Adds up every column's display width to give the row's full width.
     */
    public final int getTotalWidth() {
        int width = 0;
        for (Object o : columnDefs) {
            ScorecardCol col = (ScorecardCol) o;
            width += col.getDisplayWidth();
        }
        return width;
    }

    public final boolean isPrinted() {
        return printed;
    }

    @Override
    public boolean isSelected() {
        // Returns this class's own flag, which GolferRowView reads to tint each cell.
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        // Starts as an empty rect at x = 0 spanning the view's height, so the first column begins
        // at the left edge.
        rect.set(0, 0, 0, getBottom() - getTop());

        for (Object o : columnDefs) {
            ScorecardCol col = (ScorecardCol) o;
            Rect r = new Rect(rect);
            // Each column starts where the previous one ends, so widths 100 and 40 give cells
            // 0–100 and 100–140.
            r.set(rect.left + rect.width(), 0, (int) (rect.left + rect.width() + col.getDisplayWidth()), getBottom() - getTop());
            // columns of type 9 take up space but are not drawn
            if (col.getType() != 9) {
                drawColumn(canvas, col, r);
            }
            rect.set(r);
        }
    }

    public void setColumnDef(List columnDefs) {
        this.columnDefs = columnDefs;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public void setFillRect(boolean fillRect) {
        this.fillRect = fillRect;
    }

    public void setHideColumns(boolean hideColumns) {
        this.hideColumns = hideColumns;
    }

    public void setNameFontSize(int nameFontSize) {
        this.nameFontSize = nameFontSize;
    }

    public void setNumberFontSize(int numberFontSize) {
        this.numberFontSize = numberFontSize;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag only, without calling View.setSelected.
        this.selected = selected;
    }

    /**
     * Takes a hole number, not a column index.
     */
    public void setSelectedColumn(int selected) {
        this.selectedColumn = selected;
    }

    /**
     * Does nothing here; HoleHcpRow overrides it to change the tee it shows.
     */
    public void setTee(CourseTee tee) {

    }

    public void setThickBottom(boolean thickBottom) {
        this.thickBottom = thickBottom;
    }

    public void setThickTop(boolean thickTop) {
        this.thickTop = thickTop;
    }

    public void setTitleOverride(String title) {
        this.titleOverride = title;
    }

    /**
     * handleTap calls this with the row and the column under the tap position.
     */
    public interface OnTapListener {

        void onTap(ScoreRowView row, ScorecardCol tappedColumn);
    }
}
