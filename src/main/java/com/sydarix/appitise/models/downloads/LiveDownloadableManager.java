package com.sydarix.appitise.models.downloads;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.sydarix.appitise.models.AppManager;

/**
 * Downloads a newer content set ("live" resources) named by the server's appInfo into a staging
 * folder, then moves it over the downloaded copies and asks for a reload.
 */
public class LiveDownloadableManager {

	private static final LiveDownloadableManager defaultResourceDir = new LiveDownloadableManager();

	private File stagingDir;

	public static LiveDownloadableManager getDefaultResourceDir() {
		return defaultResourceDir;
	}

	public void initialize(Context context) {
		stagingDir = new File(context.getCacheDir(), "live");
	}

	/**
	 * appInfo.files lists asset stubs ({localFileName, url}); all must arrive before any is used.
	 */
	public void startDownload(JSONObject appInfo) throws IOException, JSONException {
		JSONArray files = appInfo.getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			DownloadableAsset asset = DownloadableAsset.fromJson(files.getJSONObject(i));
			DownloadableManager.download(asset.getUrl(), new File(stagingDir, asset.getLocalFileName()));
		}
		File target = DownloadableManager.getInstance().getDownloadDir();
		for (int i = 0; i < files.length(); i++) {
			String name = files.getJSONObject(i).getString("localFileName");
			File dest = new File(target, name);
			dest.getParentFile().mkdirs();
			if (!new File(stagingDir, name).renameTo(dest)) {
				throw new IOException("can't move " + name);
			}
		}
		AppManager.requestReload();
	}

	public void clearResources() {
		DownloadableManager.deleteTree(stagingDir);
	}
}
