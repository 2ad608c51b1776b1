/*
 * Base view for on-screen overlay items: it holds a float screen position, a paint, a context and
 * a visibility flag. Subclasses override updateLayout to place themselves from xOld/yOld and
 * override draw to paint.
 */
package com.sydarix.appitise.utils.arkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MagnitudeStaticView extends View
{
	
	public void setCtx(Context context) {
		ctx= context;
	}
	
	
	
	public MagnitudeStaticView(Context context)
	{
		super(context);
		setCtx(context);
		// The field initializer has already set visible to true before this line runs.
		visible=true;
	}
	
	public void updateLayout()
	{
	}
	
	private boolean visible=true;
	public final boolean isVisible(){return visible;}
	public void setVisible(boolean nv){visible=nv;}
	
	
	private Paint paint = new Paint();
	public final Paint getPaint(){return paint;}

	/**
	 * Replaces the paint object, so a Paint obtained earlier from getPaint is no longer the one in
	 * use.
	 */
	public void setPaint(Paint nP) 
	{
		paint = nP;
	}
	
	private Context ctx;
	public final Context getCtx() { return ctx;}
	
	@Override 
	public void draw(Canvas c)
	{
		
	}
	
	private float xOld=0;
	private float yOld=0;

	public final float getXOld() 
	{
		return xOld;
	}

	public final float getYOld() 
	{
		return yOld;
	}

	public void setXOld(float aXOld) 
	{
		xOld = aXOld;
	}


	public void setYOld(float aYOld) 
	{
		yOld = aYOld;
	}
}
