/*
 * Turns touch gestures on a CalendarView into month changes and cell taps. A fling moves to the
 * next month when it goes up or left, or to the previous month when it goes down or right, unless
 * it drifts over 250 vertically. A single tap is tested against every cell and passed to the
 * view's listener.
 */
package com.evdedor.android.calendar;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

    private CalendarView calendarView;

    CalendarGestureListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so the detector goes on to report flings and taps.
		return true;
	}

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

	    try {
            // ignore flings that stray too far vertically
            if ( Math.abs(e1.getY() - e2.getY()) > 250.0F ) {
                
	        } else if (e1.getY() - e2.getY() > 60.0F && Math.abs(velocityY) > 100.0F) {
	            calendarView.nextMonth();
			} else if (e2.getY() - e1.getY() > 60.0F && Math.abs(velocityY) > 100.0F) {
	            calendarView.previousMonth();
				
			} else if (e1.getX() - e2.getX() > 60.0F && Math.abs(velocityX) > 100.0F) {
	            calendarView.nextMonth();
			} else if (e2.getX() - e1.getX() > 60.0F && Math.abs(velocityX) > 100.0F) {
	            calendarView.previousMonth();
			}

	    } catch (Exception e) {
	    }
	    
	    return false;
    }
    
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {

        if (calendarView.listener != null) {

            for (Cell[] week : calendarView.cells) {
                for (Cell day : week) {
                    // The loop does not stop at the first hit, so every cell containing the point
                    // is reported.
                    if (day.containsPoint((int)e.getX(), (int)e.getY())) {
                        calendarView.listener.onCellTouch(day);
                    }
                }
            }
        }

        return super.onSingleTapUp(e);
    }

}
