package com.evdedor.android.calendar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;


import java.util.Calendar;

/**
 * One day square: an optional fill, the day number centered, and a gray border.
 */
public class Cell
{
  private Rect bounds = null;
  private Calendar calendar;
  private boolean emphasized;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  private boolean highlighted;
  protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  private int textX;
  private int textY;
  
  public Cell(Calendar cal, Rect bounds, float initialTextSize)
  {
    this.calendar = cal;
    this.bounds = bounds;
    
    this.textPaint.setTextSize(26);
    // Black text; fill and border are light gray.
    this.textPaint.setColor(Color.BLACK);
    this.fillPaint.setColor(Color.LTGRAY);
    
    // The text grows one step at a time until "30" is as wide as the cell's shorter side less 20
    // dp. It always grows at least once, even for a zero-size cell.
    // The screen density comes from the system, so the grid works without the app's manager (the
    // month picker started by another app).
    int maxWidthHeight = Math.min(bounds.height(), bounds.width()) - (int) (20.0F * Resources.getSystem().getDisplayMetrics().density);
    do
    {
      this.textPaint.setTextSize(initialTextSize += 1.0F);
    } while (this.textPaint.measureText("30") < maxWidthHeight);
    // Half the text width and half its height, so the number is centered on the cell.
    this.textX = ((int)this.textPaint.measureText(String.valueOf(getDay()))/2);
    this.textY = ((int)(-this.textPaint.ascent() + this.textPaint.descent())/2);
  }
  
  public final int getDay()
  {
    return this.calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  protected final void drawCell(Canvas c)
  {
    if (this.highlighted)
    {
      this.fillPaint.setStyle(Paint.Style.FILL);
      c.drawRect(this.bounds, this.fillPaint);
    }
    this.textPaint.setFakeBoldText(this.emphasized);
    this.textPaint.setUnderlineText(this.emphasized);
    c.drawText(String.valueOf(getDay()), this.bounds.centerX() - this.textX, this.bounds.centerY() + this.textY, this.textPaint);
    
    // The border is drawn on every cell, highlighted or not.
    this.fillPaint.setStyle(Paint.Style.STROKE);
    c.drawRect(this.bounds, this.fillPaint);
  }
  
  public final void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }
  
  public final boolean containsPoint(int x, int y)
  {
    return this.bounds.contains(x, y);
  }
  
  public final Rect getBounds()
  {
    return this.bounds;
  }
  
  public final void setEmphasized(boolean emphasized)
  {
    this.emphasized = emphasized;
  }
  
  public final Calendar getCalendar()
  {
    return this.calendar;
  }
  
  @Override
  public String toString()
  {
    return String.valueOf(getDay()) + "(" + this.bounds.toString() + ")";
  }
}
