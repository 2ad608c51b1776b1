/*
 * Turns any drawable into a square icon bitmap: the drawable is fitted by aspect ratio into a
 * size-by-size bitmap (35dp) and, if requested, has its RGB channels inverted. It can also pair a
 * plain and an inverted version as selected and unselected states. toBitmap rasterises a drawable
 * at a given scale. A single lazily created instance is shared.
 */
package com.sydarix.appitise.utils.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.sydarix.appitise.models.AppManager;

public class ImgHelper 
{
	private static ImgHelper instance;
	
	/**
	 * Computed on the first non-state buildIcon call and kept for later calls.
	 */
	private int size = 0;
	
	public static ImgHelper getInstance()
	{
		if (instance==null)
		{
			instance=new ImgHelper();			
		}
		
		return instance;
	}
	
	
	public final Drawable buildDefaultIcon(Drawable imgDrawable)
	{
		return buildIcon(imgDrawable, true, false);
	}
	
	
	public final Drawable buildIcon(Drawable imgDrawable, boolean invert, boolean toStates)
	{
		
		Drawable r=null;
		
		if (imgDrawable!=null)
		{
			// The selected state gets the plain copy and the unselected state gets the inverted
			// one; both are built by recursive calls.
			if (toStates)
			{
				Drawable selectDr=buildIcon(imgDrawable, false, false);
				Drawable unSelectDr=buildIcon(imgDrawable, true, false);
				
				StateListDrawable sld=new StateListDrawable(); 
				
				sld.addState(new int[]{android.R.attr.state_selected}, selectDr);
	            sld.addState(new int[]{-android.R.attr.state_selected}, unSelectDr);
	            
	            r=sld;
			}
			else
			{
				int p = AppManager.getInstance().dpToPx(0);
				
				if (size==0)size = AppManager.getInstance().dpToPx(35);
				
				Rect rr = new Rect(0+p,0+p,size+p*2,size+p*2);
				
				// The longer side fills the square and the other is centred. For example,
				// intrinsic 200x100 with size 70 and p at 0 gives s=2, so the rect is inset
				// vertically by (70-35)/2=17, giving bounds 0,17,70,53.
				float s = imgDrawable.getIntrinsicWidth()/(float)imgDrawable.getIntrinsicHeight();
				
				if (s>1)rr.inset(0, (size-(int)(size/s))/2);
				else rr.inset((size-(int)(size*s))/2,0);
				
				
				// setBounds changes the caller's drawable, which keeps these bounds afterwards.
				imgDrawable.setBounds(rr);
		
				Bitmap b = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_4444);
				
				imgDrawable.draw(new Canvas(b));
				
				// Changes b in place pixel by pixel and keeps alpha; for example, RGB (200,10,10)
				// becomes (55,245,245).
				if (invert)b=invertColors(b);
				
				r=new BitmapDrawable(b);
			}
		}
		
		return r;
	}


	private static Bitmap invertColors(Bitmap bmp)
	{
		int c;
        for(int x=0;x<bmp.getWidth();x++){
            for(int y=0;y<bmp.getHeight();y++){
                    c = bmp.getPixel(x, y);
                            bmp.setPixel(x, y, Color.argb(Color.alpha(c),
                                                                                       255-Color.red(c),
                                                                                       255-Color.green(c),
                                                                                       255-Color.blue(c)));
            }
        }
        return bmp;
	}
	
	
	public static Bitmap toBitmap(Drawable d, float scale) 
	{
		Bitmap r=null;
		
		// A BitmapDrawable at scale 1 returns its own bitmap rather than a new one.
		if ((d instanceof BitmapDrawable)&&(scale==1))r= ((BitmapDrawable)d).getBitmap();
		else
		{
			// The size is truncated: 100x50 at scale 1.5 gives 150x75. A size of zero makes
			// createBitmap throw IllegalArgumentException.
			r= Bitmap.createBitmap((int)(d.getIntrinsicWidth()*scale), (int)(d.getIntrinsicHeight()*scale), Bitmap.Config.ARGB_8888);
			
			
			Canvas canvas = new Canvas(r);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		
		return r;
	}
	
	
	
}
