package com.sydarix.appitise.models;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One toolbar tab built from JSON, with its optional page, image and home-icon assets.
 */
public class ToolbarTab {
	
	private String text;
	private String imgName;
	private int index;
	private int tabType;
	private AboutPage page;
	private DownloadableAsset pageAsset;
	private DownloadableAsset imgAsset;
	private DownloadableAsset homeIconAsset;
	private Drawable homeIcon;
	private boolean navController;
	private String id;
	
	public static ToolbarTab fromJson(JSONObject json) {
		ToolbarTab ret = new ToolbarTab();

		ret.id = json.optString("id");
		ret.text = json.optString("text");
		ret.imgName = json.optString("imgName");
		ret.index = json.optInt("index", 0);
		// A missing tabType becomes -1. That is the only case where navController defaults to
		// true.
		ret.tabType = json.optInt("tabType", -1);

		ret.navController = json.optBoolean("navController",
				ret.tabType == -1);

		// When the page asset parses, its short title replaces the JSON "text". On a JSONException
		// the JSON text is kept and the error is logged.
		JSONObject jsonPage = json.optJSONObject("pageAsset");
		if (jsonPage != null) {
			ret.pageAsset = DownloadableAsset.fromJson(jsonPage);
			try {
				ret.page = AboutPage.fromAsset(ret.pageAsset);
				if (ret.page != null)
					ret.text = ret.page.getShortTitle();
			} catch (JSONException e) {
				Log.e(ToolbarTab.class.toString(),
						"Failed creating custom page", e);
			}
		}
		JSONObject jsonImg = json.optJSONObject("imgAsset");
		if (jsonImg != null) {
			ret.imgAsset = DownloadableAsset.fromJson(jsonImg);
		}
		
		JSONObject jsonHome = json.optJSONObject("homeIcon");
		if(jsonHome!=null) {
			ret.homeIconAsset = DownloadableAsset.fromJson(jsonHome);
			
			// The home icon is loaded right away as a 50dp square.
			ret.homeIcon = AppManager.getInstance().loadDrawable(ret.homeIconAsset,
					AppManager.getInstance().dpToPx(50.0F),
					AppManager.getInstance().dpToPx(50.0F));
		}

		// A default icon is chosen only when neither imgName nor imgAsset is given. Types 9 and 14
		// share the calendar icon. Types not listed keep the empty name.
		if  (((ret.imgName == null) || (ret.imgName.length() == 0))
				&& (ret.imgAsset == null)) {
			// Set the default icon
			switch (ret.tabType) {
			case 0:
				ret.imgName = "golf.png";
				break;
			case 1:
				ret.imgName = "scorecard.png";
				break;
			case 2:
				ret.imgName = "teeTime.png";
				break;
			case 3:
				ret.imgName = "newspaper.png";
				break;
			case 4:
				ret.imgName = "postage.png";
				break;
			case 5:
				ret.imgName = "info.png";
				break;
			case 6:
				ret.imgName = "handshake.png";
				break;
			case 9:
				ret.imgName = "calendar.png";
				break;
			case 14:
				ret.imgName = "calendar.png";
				break;
			case 7:
				ret.imgName = "settings.png";
				break;
			case 8:
				ret.imgName = "biz_map.png";
				break;
			case 11:
			    ret.imgName="home.png";
			    break;
			case 12:
			    ret.imgName="menu.png";
			    break;
			}
		}

		return ret;
	}
	
	public final String getTitle() {
		// An empty title falls back to the page's short title and then its full title. The result
		// is stored in text, so the lookup runs only once.
		if (text == null || text.length() == 0 && (page != null)) {
			text = page.getShortTitle();
			if (text == null || text.length() == 0) 
				text =  page.getFullTitle();
		}
		return text;
	}
	
	public final void setPage(AboutPage page) {
		this.page = page;
	}

	public final String getImgName() {
		return imgName;
	}

	public final int getTabType() {
		return tabType;
	}

	public final AboutPage getPage() {
		return page;
	}

	public final DownloadableAsset getImageAsset() {
		return imgAsset;
	}

	public final String getId() {
		return id;
	}

	public final Drawable getHomeIcon() {
		return homeIcon;
	}
}
