/*
 * A venue list entry that adds a thumbnail, a full-width image and a list of info links. The
 * thumbnail is decoded during configure. The full image is decoded only on the first getFullBitmap
 * call and can be freed with recycleFullBitmap, after which the next call decodes it again.
 */
package com.sydarix.appitise.models.about.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenuePage extends ListItem {
	
	private List infoLinks;
	private DownloadableAsset thumbnail;
	private Drawable thumbnailDrawable;
	private DownloadableAsset fullImage;
	private Bitmap fullBitmap;

	public final Drawable getThumbnailDrawable() {
		return thumbnailDrawable;
	}

	public final Bitmap getFullBitmap() {
		if (fullBitmap == null && fullImage != null) {
			// The image is decoded at screen width by half that width, for example 1080 by 540
			// pixels on a 1080-pixel-wide screen.
			fullBitmap = AppManager.loadBitmap(fullImage, AppManager.getInstance().getScreenSize().x, (int)(AppManager.getInstance().getScreenSize().x * 0.5));			
		}
		return fullBitmap;
	}

	public final List getInfoLinks() {
		return infoLinks;
	}
	
	public final void recycleFullBitmap() {
		if (fullBitmap != null) {
			// Recycling frees the pixel memory at once, and clearing the field makes the next
			// getFullBitmap reload the image instead of returning a recycled bitmap.
			fullBitmap.recycle();
			fullBitmap = null;
			System.gc();
		}
	}
	
	@Override
	protected final void configure(JSONObject json) {
		super.configure(json);

		if (json.has("thumbnail"))
			thumbnail = DownloadableAsset.fromJson(json.optJSONObject("thumbnail"));
		if (thumbnail != null)
			thumbnailDrawable = AppManager.getInstance().loadDrawable(thumbnail, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));
		
		if (json.has("fullImage"))
			fullImage = DownloadableAsset.fromJson(json.optJSONObject("fullImage"));
		
		infoLinks = new ArrayList();
		JSONArray infoLinksJsonArray = json.optJSONArray("infoLinks");
		if (infoLinksJsonArray != null) {
			for (int i = 0; i < infoLinksJsonArray.length(); i++) {
				// Links whose URL fails to parse come back null and are left out.
				InfoLink infoLink = InfoLink.parse(infoLinksJsonArray.optJSONObject(i));
				if (infoLink != null)
					infoLinks.add(infoLink);
			}
		}
	}

}
