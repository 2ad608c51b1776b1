/*
 * Holds one point of interest's placement relative to the device: its azimuth, distance,
 * inclination, geographic location and a visibility flag. Other code writes these through the
 * setters and reads them through the getters. The per-instance fields are volatile, so values
 * written on one thread are seen by reads on another. compareTo orders views by distance. The
 * static context, angle offset and last location are shared by every instance.
 */
package com.sydarix.appitise.utils.arkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

public class ARSphericalView extends View implements Comparable
{
	private static Context appContext;
	public static void setCtx(Context ctx){appContext=ctx;}
	
	
	private static float angleOffset=0;
	/**
	 * Public and static, so a single last location is shared by all instances.
	 */
	public static Location lastLocation;
	
	private volatile float azimuth;
	
	public final float getAzimuth()
	{
		return azimuth;
	}
	
	
	private volatile float distance;

	public final float getDistance()
	{
		return distance;
	}
	

	/**
	 * Stays at -1 until setInclination is called.
	 */
	private volatile float inclination=-1;
	
	public final float getInclination()
	{
		return inclination;
	}
	
	@Override
	public int compareTo(Object o) 
	{
		ARSphericalView r=(ARSphericalView)o;
		
		// Ascending by distance, so sorting puts nearer views first: this at 5 and r at 12 gives
		// -1. Passing anything other than an ARSphericalView throws ClassCastException.
		return r.distance>distance? -1 : r.distance==distance?0:1;
	}
	
	private volatile Location location;
	public final Location getLocation()
	{
		return location;
	}
	
	private volatile int xOld;
	private volatile int yOld;

	public void setLocation(Location nl)
	{
		location=nl;
	}
	
	public ARSphericalView(Context ctx) 
	{
		super(ctx);
		paint.setAntiAlias(true);
	}

	public void setScale(float scale)
	{
	}

	
	/**
	 * The body is empty and super.draw is not called, so this view paints nothing of its own, not
	 * even a background.
	 */
	@Override 
	public void draw(Canvas c)
	{
		
	}
	
	/**
	 * A plain flag read through isVisible; setVisible does not touch the View's own visibility.
	 */
	private volatile boolean visible=false;
	public final boolean isVisible(){return visible;}
	public void setVisible(boolean nv){visible=nv;}

	
	private Paint paint = new Paint();
	protected final Paint getPaint(){return paint;}

	
	public void setAzimuth(float aAzimuth) 
	{
		azimuth = aAzimuth;
	}

	public void setDistance(float aDistance) 
	{
		distance = aDistance;
	}

	public void setInclination(float aInclination) 
	{
		inclination = aInclination;
	}



	public void setXOld(int aXOld) 
	{
		xOld = aXOld;
	}


	public void setYOld(int aYOld) 
	{
		yOld = aYOld;
	}
}
