/*
 * Draws a month as a 6×7 grid of Cell objects sized to fill the view, with a marker over today's
 * cell, and animates month changes. monthHelper holds the shown month, and layoutCells rebuilds
 * every cell from it and the view size at construction, on each layout and after each change.
 * changeMonth snapshots the old grid, switches monthHelper, rebuilds, and slides the snapshot out
 * as the view slides in. It tells the listener before and after. monthHelper and cells are
 * package-visible and read by the activity and the toast.
 */
package com.evdedor.android.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.elgin.appitise.R;

import java.util.Calendar;

public class CalendarView extends ImageView
{
	private Drawable todayDrawable = null;
	
	/**
	 * layoutCells replaces every element, so Cell references taken earlier still describe the old
	 * grid.
	 */
	Cell[][] cells;
	
	OnCellTouchListener listener;
	
	MonthDisplayHelper monthHelper;
	
	private Calendar calendar = null;
	
	private CellDataAdapter cellDataAdapter = null;
	
	private Cell todayCell = null;
	
	private GestureDetector gestureDetector = null;
	
	private ImageView snapshotView;
	
	public CalendarView(Context context)
	{
		this(context, null);
	}
	
	public CalendarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CalendarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.cells = new Cell[6][7];
		this.todayDrawable = context.getResources().getDrawable(R.drawable.typeb_calendar_today);
		this.gestureDetector = new GestureDetector(new CalendarGestureListener(this));
		this.snapshotView = new ImageView(getContext());
		this.calendar = Calendar.getInstance();
		setBackgroundColor(Color.WHITE);
		// The view opens on the current month.
		this.monthHelper = new MonthDisplayHelper(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH));
		// Cells exist before the first layout, so a month can be set as the screen opens.
		layoutCells();
	}
	
	/**
	 * A positive year with a non-negative month jumps straight to that month, as setMonth does;
	 * otherwise the sign of monthsUpDown steps one month, and nextMonth and previousMonth pass -1
	 * for both. With zero and no valid year or month, the month stays but the grid is still
	 * rebuilt and animated. The direction is judged against the old month, and the same month
	 * counts as forward.
	 */
	private void changeMonth(int monthsUpDown, int year, int month)
	{
		if (this.listener != null) {
			this.listener.onMonthChanging();
		}
		// The old month is captured before monthHelper changes; this snapshot is what slides out.
		// A view not laid out yet (a month set as its screen opens) has nothing to capture.
		Bitmap snapshot = null;
		if (getWidth() > 0 && getHeight() > 0) {
			snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(snapshot));
		}
		boolean movingBack = false;
		if ((year > 0) && (month >= 0))
		{
			movingBack = (year < this.monthHelper.getYear()) || ((year == this.monthHelper.getYear()) && (month < this.monthHelper.getMonth()));
			this.monthHelper = new MonthDisplayHelper(year, month);
		}
		else if (monthsUpDown > 0)
		{
			this.monthHelper.nextMonth();
			movingBack = false;
		}
		else if (monthsUpDown < 0)
		{
			movingBack = true;
			this.monthHelper.previousMonth();
		}
		// Going forward, the new grid starts shifted down by that top while the snapshot moves up
		// by it, so rows shared by both months line up. For example, if the new month's day 1 sits
		// in an old row with top 400, both slide 400 px up. If no old cell shows the new month, as
		// after a jump of several months, offset stays -1.
		int offset = -1;
		if (!movingBack)
		{
			// top of the first old cell that already shows the new month
			for (int row = 0; row < this.cells.length; row++)
			{
				for (int col = 0; col < this.cells[row].length; col++)
				{
					if (this.cells[row][col].getCalendar().get(Calendar.MONTH) == this.monthHelper.getMonth())
					{
						offset = this.cells[row][col].getBounds().top;
						break;
					}
				}
				if (offset != -1) {
					break;
				}
			}
		}
		layoutCells();
		invalidate();
		if (movingBack)
		{
			// Going back, rows is one more than the new grid's rows that begin after the new
			// month. For example, with a 600 px view and one such row, rows is 2 and offset is
			// -(600 - 200) = -400, so new row 4 starts where old row 0 was. The key 100 × year +
			// month orders months across years.
			int rows = 1;
			int height = getHeight() / 6;
			int monthKey = 100 * this.monthHelper.getYear() + this.monthHelper.getMonth();
			for (int row = 0; row < this.cells.length; row++)
			{
				Cell firstCell = this.cells[row][0];
				if (100 * firstCell.getCalendar().get(Calendar.YEAR) + firstCell.getCalendar().get(Calendar.MONTH) > monthKey) {
					rows++;
				}
			}
			offset = (getHeight() - rows * height) * -1;
		}
		this.snapshotView.setImageBitmap(snapshot);
		ViewGroup parent = (ViewGroup)getParent();
		// The snapshot view is added to the parent once and then reused, so the parent must be a
		// ViewGroup. bringChildToFront keeps the calendar above the sliding snapshot.
		if (this.snapshotView.getParent() == null) {
			parent.addView(this.snapshotView);
		}
		parent.bringChildToFront(this);
		// Only the vertical move uses offset, in pixels.
		Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, offset * -1);
		outAnimation.setDuration(500L);
		Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.ABSOLUTE, offset, Animation.ABSOLUTE, 0.0F);
		inAnimation.setDuration(500L);
		startAnimation(inAnimation);
		this.snapshotView.startAnimation(outAnimation);
		if (this.listener != null) {
			this.listener.onMonthChanged();
		}
	}
	
	/**
	 * The first cell's date comes from the day at (0,0), moved into the previous month when it
	 * lies outside the shown one. For example, a March grid starting on day 26 begins at February
	 * 26, and each later cell is one day on.
	 */
	private void layoutCells()
	{
		CellInfo[][] cellInfos = new CellInfo[6][7];
		Calendar cellCalendar = Calendar.getInstance();
		int firstDay = this.monthHelper.getDayAt(0, 0);
		int month = this.monthHelper.getMonth();
		int year = this.monthHelper.getYear();
		// the first cell may belong to the previous month
		if (!this.monthHelper.isWithinCurrentMonth(0, 0)) {
			month--;
			if (month < 0)
			{
				month = 11;
				year--;
			}
		}
		cellCalendar.set(Calendar.YEAR, year);
		cellCalendar.set(Calendar.MONTH, month);
		cellCalendar.set(Calendar.DAY_OF_MONTH, firstDay);
		for (int row = 0; row < cellInfos.length; row++)
		{
			int[] digits = this.monthHelper.getDigitsForRow(row);
			for (int col = 0; col < digits.length; col++)
			{
				if (this.monthHelper.isWithinCurrentMonth(row, col)) {
					cellInfos[row][col] = new CellInfo(this, cellCalendar, true);
				} else {
					cellInfos[row][col] = new CellInfo(this, cellCalendar);
				}
				// Each CellInfo keeps the Calendar it was given, so the next date is built on a
				// clone; adding to one shared object would shift every stored date.
				cellCalendar = (Calendar)cellCalendar.clone();
				cellCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		Calendar today = Calendar.getInstance();
		this.todayCell = null;
		// todayDay stays 0 unless the shown month is the current one, and since no cell has day 0,
		// no marker is set then.
		int todayDay = 0;
		if ((this.monthHelper.getYear() == today.get(Calendar.YEAR)) && (this.monthHelper.getMonth() == today.get(Calendar.MONTH))) {
			todayDay = today.get(Calendar.DAY_OF_MONTH);
		}
		// Before the first layout the size is 0, so the constructor's cells have empty bounds
		// until onLayout rebuilds them.
		int cellWidth = getWidth() / 7;
		int cellHeight = getHeight() / 6;
		Rect bounds = new Rect(0, 0, cellWidth, cellHeight);
		for (int row = 0; row < this.cells.length; row++)
		{
			for (int col = 0; col < this.cells[row].length; col++)
			{
				if (cellInfos[row][col].withinMonth)
				{
					this.cells[row][col] = new Cell(cellInfos[row][col].calendar, new Rect(bounds), 26.0F);
				}
				else
				{
					this.cells[row][col] = new OutOfMonthCell(this, cellInfos[row][col].calendar, new Rect(bounds));
				}
				// The adapter is asked again on every rebuild; setCellDataAdapter alone does not
				// rebuild, but refresh does.
				if (this.cellDataAdapter != null)
				{
					this.cells[row][col].setHighlighted(this.cellDataAdapter.isHighlighted(this.cells[row][col]));
					this.cells[row][col].setEmphasized(this.cellDataAdapter.isEmphasized(this.cells[row][col]));
				}
				bounds.offset(cellWidth, 0);
				// The withinMonth check stops an adjacent month's day with the same number from
				// taking the marker.
				if ((cellInfos[row][col].dayOfMonth == todayDay) && (cellInfos[row][col].withinMonth))
				{
					this.todayCell = this.cells[row][col];
					this.todayDrawable.setBounds(this.todayCell.getBounds());
				}
			}
			bounds.offset(0, cellHeight);
			bounds.left = 0;
			bounds.right = cellWidth;
		}
	}
	
	public final void refresh()
	{
		layoutCells();
		invalidate();
	}
	
	public final int getYear()
	{
		return this.monthHelper.getYear();
	}
	
	public final int getMonth()
	{
		return this.monthHelper.getMonth();
	}
	
	public final void nextMonth()
	{
		changeMonth(1, -1, -1);
	}
	
	public final void previousMonth()
	{
		changeMonth(-1, -1, -1);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (Cell[] row : this.cells)
		{
			for (Cell cell : row)
			{
				cell.drawCell(canvas);
			}
		}
		if ((this.todayDrawable != null) && (this.todayCell != null)) {
			this.todayDrawable.draw(canvas);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		layoutCells();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return this.gestureDetector.onTouchEvent(event);
	}
	
	public void setCellDataAdapter(CellDataAdapter cellDataAdapter)
	{
		this.cellDataAdapter = cellDataAdapter;
	}
	
	public void setMonth(int year, int month)
	{
		changeMonth(0, year, month);
	}
	
	public void setOnCellTouchListener(OnCellTouchListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Jumps to the month of the given time with no animation and no listener calls, unlike
	 * setMonth.
	 */
	public void setTimeInMillis(long millis)
	{
		this.calendar.setTimeInMillis(millis);
		this.monthHelper = new MonthDisplayHelper(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH));
		layoutCells();
		invalidate();
	}
}
