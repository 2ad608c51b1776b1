/*
 * Sizes the view from its drawable's aspect ratio when one side of the measure spec is zero. Only
 * the spec sizes are read, never their modes.
 */
package com.sydarix.appitise.utils.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView
extends
ImageView 
{

	public ScaleImageView(Context ctx, AttributeSet attrs) 
	{
		super(ctx, attrs);
		
	}

	public ScaleImageView(Context ctx) 
	{
		super(ctx);
	}
	

	public ScaleImageView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
	}

	
	@Override
	protected void onMeasure(int wms, int hms) 
	{
		// Any exception, such as an ArithmeticException when an intrinsic dimension is 0, falls
		// back to ImageView's own measurement.
		try 
		{
			Drawable d = getDrawable();

			// With no drawable the view measures 0x0.
			if(d == null)
			{
				setMeasuredDimension(0, 0);
			}
			else
			{
				int mw=MeasureSpec.getSize(wms);
				int mh=MeasureSpec.getSize(hms);
				
				// If both sizes are 0, the result is 0x0.
				if((mh == 0)&&(mw == 0))
				{
					setMeasuredDimension(mw, mh);
				}
				else
				{
					if(mh == 0)
					{
						// Height from width and aspect ratio
						setMeasuredDimension(mw, mw * d.getIntrinsicHeight() / d.getIntrinsicWidth());
					}
					else
					{
						if(mw == 0)
						{
							// Width from height and aspect ratio
							setMeasuredDimension(mh * d.getIntrinsicWidth() / d.getIntrinsicHeight(), mh);
						}
						else
						{
							// Both sizes given
							setMeasuredDimension(mw, mh);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			super.onMeasure(wms, hms);
		}
	}
}
