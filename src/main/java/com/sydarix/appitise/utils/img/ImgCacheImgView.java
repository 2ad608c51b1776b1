/*
 * Shows the image for a url through the shared ImgCache, registering itself as the listener. The
 * default drawable is shown until the image arrives or when no image is available.
 */
package com.sydarix.appitise.utils.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgCacheImgView 
extends 
ImageView 
implements 
ImgCache.Listener
{
	private Drawable defaultImg;
	
	public ImgCacheImgView(Context ctx, AttributeSet attrs) 
	{
		super(ctx, attrs);
		
	}

	public ImgCacheImgView(Context ctx) 
	{
		super(ctx);
	}
	

	public ImgCacheImgView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
	}

	@Override
	public final void onDrawableLoaded(Drawable cd) 
	{
		// A null result falls back to defaultImg.
		if (cd!=null)setImageDrawable(cd);else setImageDrawable(defaultImg);
		invalidate();
	}

	/**
	 * The default is shown at once, replacing whatever image is current.
	 */
	public void setDefaultImg(Drawable d)
	{
		defaultImg=d;
		setImageDrawable(defaultImg);
	}
	
	public void setImage(String url)
	{
		Drawable d = ImgCache.getInstance().fetchImage(url, this);
		// A cached image shows immediately; otherwise defaultImg, which may be null, shows until
		// onDrawableLoaded runs.
		if (d!=null)setImageDrawable(d);else setImageDrawable(defaultImg);
		invalidate();
	}
}
