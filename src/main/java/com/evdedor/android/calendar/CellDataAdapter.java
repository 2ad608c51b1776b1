/*
 * Lets a caller decide, per cell, whether the grid highlights or emphasizes it.
 */
package com.evdedor.android.calendar;

public abstract interface CellDataAdapter
{
  public abstract boolean isEmphasized(Cell cell);
  
  public abstract boolean isHighlighted(Cell cell);
}
