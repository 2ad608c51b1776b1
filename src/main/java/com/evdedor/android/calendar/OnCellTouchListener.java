/*
 * Callback for cell taps and for the start and end of each month change.
 */
package com.evdedor.android.calendar;

public abstract interface OnCellTouchListener
{
  public abstract void onCellTouch(Cell cell);
  
  public abstract void onMonthChanged();
  
  public abstract void onMonthChanging();
}
