/*
 * Wraps one slide image asset and lazily decodes it into a cached bitmap that can be released and
 * reloaded.
 */
package com.sydarix.appitise.models.about;

import android.graphics.Bitmap;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.io.Serializable;

import org.json.JSONObject;

public class AboutPageSlide implements Serializable {
	private static final long serialVersionUID = 4761950181829530411L;
	
	private DownloadableAsset image;
	private transient Bitmap bitmap;
	
	public static AboutPageSlide fromJson(JSONObject json) {
		AboutPageSlide ret = new AboutPageSlide();
		
		ret.image = DownloadableAsset.fromJson(json);
		
		return ret;
	}

	/**
	 * The first call's size decides the cached bitmap, and later calls return it whatever size
	 * they ask for. The bitmap is transient, so a deserialized slide reloads it.
	 */
	public final Bitmap getBitmap(int width, int height) {
		if(bitmap==null) {
			bitmap = AppManager.loadBitmap(image, width, height);
		}
		return bitmap;
	}
	
	/**
	 * After recycling, the next getBitmap call decodes the image again.
	 */
	public final void recycleBitmap() {
		if(bitmap!=null) {
			bitmap.recycle();
			bitmap=null;
			System.gc();
		}
	}
	
}
