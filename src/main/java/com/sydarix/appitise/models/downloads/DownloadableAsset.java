package com.sydarix.appitise.models.downloads;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * A content file that ships in the packaged assets under its local file name and may be replaced
 * by a copy downloaded from its url.
 */
public class DownloadableAsset implements Serializable {

	private static final long serialVersionUID = 1L;

	private String localFileName;
	private String url;
	private Date modifiedDate;

	public DownloadableAsset(String localFileName) {
		this.localFileName = localFileName;
	}

	public static DownloadableAsset fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		DownloadableAsset asset = new DownloadableAsset(json.optString("localFileName"));
		asset.url = json.optString("url", null);
		if (json.has("modifiedDate")) {
			asset.modifiedDate = new Date(json.optLong("modifiedDate") * 1000);
		}
		return asset;
	}

	public static DownloadableAsset createLocal(String name) {
		return new DownloadableAsset(name);
	}

	/**
	 * True while no downloaded copy exists, so the packaged asset is the one in use.
	 */
	public boolean isMissing() {
		return !DownloadableManager.getInstance().getAssetFile(this).exists();
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public String getUrl() {
		return url;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
