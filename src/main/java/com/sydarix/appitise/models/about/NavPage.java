/*
 * Builds a navigation page from JSON. An optional top background asset is loaded at once as a
 * drawable sized to the screen, an optional slideshow page is built from its asset, and the button
 * color and top image scaling are read. Nav items are not read from this JSON; they arrive through
 * setNavItems.
 */
package com.sydarix.appitise.models.about;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavPage extends AboutPage {
	
	private static final long serialVersionUID = -8475007025141538335L;
	
	private Drawable topBackground;
	private List navItems;
	private AboutPage slideShow;
	private ScaleType topImageScaleType;
	private int buttonBgColor = Color.TRANSPARENT;
	private DownloadableAsset topBackgroundImage;
	
	public NavPage() {		
	}

	public static AboutPage fromJson(JSONObject json) throws JSONException {
		NavPage page = new NavPage();
		
		if (json.has("topBackgroundImg")) {
			page.topBackgroundImage = DownloadableAsset.fromJson(json.optJSONObject("topBackgroundImg"));
		}
		
		if (page.topBackgroundImage != null) {
			// Needs the AppManager singleton ready, since the image is loaded now, passing the
			// screen width and height.
			page.topBackground = AppManager.getInstance().loadDrawable(page.topBackgroundImage, AppManager.getInstance().getScreenSize().x, AppManager.getInstance().getScreenSize().y);
		}

		if (json.has("slideShow")) {
			page.slideShow = AboutPage.fromAsset(DownloadableAsset.fromJson(json.optJSONObject("slideShow")));						
		}
		
		// A missing key keeps Color.TRANSPARENT.
		page.buttonBgColor = json.optInt("buttonBgColor", Color.TRANSPARENT);

		page.topImageScaleType = ScaleType.FIT_CENTER;
		Object sct = json.opt("topImgScaleType");
		// "fill" stretches the image with FIT_XY; any other value, a non-string, or no value keeps
		// FIT_CENTER.
		if ("fill".equals(sct)) {
			page.topImageScaleType = ScaleType.FIT_XY;
		}
		
		return page;
	}

	
	public final void setNavItems(List navItems) {
		this.navItems = navItems;
	}


	public final Drawable getTopBackground() {
		return topBackground;
	}


	public final List getNavItems() {
		return navItems;
	}

	public final AboutPage getSlideShow() {
		return slideShow;
	}

	public final ScaleType getTopImageScaleType() {
		return topImageScaleType;
	}

	public final int getButtonBgColor() {
		return buttonBgColor;
	}
	
}
