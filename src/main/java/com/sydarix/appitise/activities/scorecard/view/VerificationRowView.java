/*
 * Draws a verification row: for each line item, a label followed by a horizontal line running to
 * the item's right edge, such as a space for a signature. Item positions come from the items
 * themselves instead of from the columns.
 */
package com.sydarix.appitise.activities.scorecard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.scorecard.VerificationLineItem;

import java.util.Iterator;
import java.util.List;

public class VerificationRowView extends ScoreRowView 
{
	/**
	 * Items are cast to VerificationLineItem while drawing.
	 */
	private List lineItems;
	public VerificationRowView(Context ctx, List cols, List lineItems) 
	{
		super(ctx, cols);
		this.lineItems = lineItems;
	}

	@Override
	protected void onDraw(Canvas cx)
	{
		Paint p = new Paint();
		p.setColor(getBackgroundColor());
		p.setAlpha(255);
		// Lines are 4 dp thick, in the row's background color at full opacity.
		p.setStrokeWidth(AppManager.getInstance().dpToPx(4.0F));
		
		for (Iterator i = lineItems.iterator(); i.hasNext(); )
		{
			VerificationLineItem item = (VerificationLineItem)i.next();
			// Every item uses the same vertical band, 10 to 40 pixels, with its own left edge and
			// width.
			Rect r = new Rect(item.getLeft(), 10, item.getLeft() + item.getWidth(), 40);
			
			Rect textRect = drawNameWithTee(cx, item.getLabel(), null, r);
			
			// the line starts just after the label text
			int x = r.left;
			// For example, left 100, label width 60: the line runs from x 170 to the item's right
			// edge at y 40.
			r.left = x + textRect.width() + 10;
			cx.drawLine(r.left, r.bottom, r.right, r.bottom, p);
		}
	}
}
