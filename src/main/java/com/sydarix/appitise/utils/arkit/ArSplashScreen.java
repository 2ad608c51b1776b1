/*
 * Covers an area placed at the inherited xOld/yOld position, sized by setScreenWidth and
 * setScreenHeight. It paints its drawable and consumes every touch that reaches it.
 */
package com.sydarix.appitise.utils.arkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class ArSplashScreen extends MagnitudeStaticView
{
	private Drawable splashDrawable;
	
	
	
	private float screenHeight;
	private float screenWidth;
	
	
	
	protected ArSplashScreen(Context context, Drawable splashDrawable)
	{
		super(context);
		this.splashDrawable = splashDrawable;
	}
	
	@Override
	public final void updateLayout()
	{
		// The float position and size are truncated to int, and width and height stay 0 until
		// their setters run.
		layout((int)getXOld(), (int)getYOld(), (int)(getXOld()+screenWidth), (int)(getYOld()+screenHeight));
	}
	
	@Override
	public void draw(Canvas c)
	{
		
		// Where the drawable paints depends on its own bounds, which nothing here sets.
		splashDrawable.draw(c);
	}

	
	@Override 
	public boolean onTouchEvent(MotionEvent e) 
	{	
		// Returning true consumes every touch, so views beneath receive none.
		return true;
	}

	public void setScreenHeight(float nh) {screenHeight = nh;}

	public void setScreenWidth(float nw) {screenWidth = nw;}

}
