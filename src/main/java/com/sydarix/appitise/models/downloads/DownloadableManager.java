package com.sydarix.appitise.models.downloads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

/**
 * Resolves content assets: the downloaded copy first, the packaged asset second.
 */
public class DownloadableManager {

	private static final DownloadableManager instance = new DownloadableManager();

	private AssetManager assets;
	private File downloadDir;

	public static DownloadableManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		assets = context.getAssets();
		downloadDir = new File(context.getFilesDir(), "downloads");
		downloadDir.mkdirs();
	}

	/**
	 * Downloads belong to one app version: after an update the packaged assets win again.
	 */
	public void ensureVersionFile(String versionName) {
		File versionFile = new File(downloadDir, ".version");
		try {
			String stored = versionFile.exists() ? readStream(new FileInputStream(versionFile)) : null;
			if (!String.valueOf(versionName).equals(stored)) {
				deleteTree(downloadDir);
				downloadDir.mkdirs();
				writeFile(versionFile, String.valueOf(versionName));
			}
		} catch (IOException e) {
			Log.e("downloads", "failed checking version file", e);
		}
	}

	/**
	 * Null when the asset can't be read.
	 */
	public JSONObject loadAssetJson(DownloadableAsset asset) throws JSONException {
		if (asset == null) {
			return null;
		}
		try {
			return new JSONObject(readAssetText(asset));
		} catch (IOException e) {
			Log.e("downloads", "failed reading " + asset.getLocalFileName(), e);
			return null;
		}
	}

	/**
	 * The whole content is held in memory, so the stream can be reset to its start.
	 */
	public InputStream openAsset(DownloadableAsset asset) throws IOException {
		File file = getAssetFile(asset);
		return new ByteArrayInputStream(readAll(file.exists() ? new FileInputStream(file) : assets.open(asset.getLocalFileName())));
	}

	public String readAssetText(DownloadableAsset asset) throws IOException {
		return readStream(openAsset(asset));
	}

	public File getAssetFile(DownloadableAsset asset) {
		return new File(downloadDir, asset.getLocalFileName());
	}

	/**
	 * Downloads when there is no downloaded copy yet or the asset was modified after it.
	 */
	public void downloadIfNeeded(DownloadableAsset asset) throws IOException {
		File file = getAssetFile(asset);
		if (asset.getUrl() != null && (!file.exists() || (asset.getModifiedDate() != null
				&& asset.getModifiedDate().getTime() > file.lastModified()))) {
			download(asset.getUrl(), file);
		}
	}

	public JSONObject downloadAndLoad(DownloadableAsset asset) throws IOException, JSONException {
		downloadIfNeeded(asset);
		return new JSONObject(readAssetText(asset));
	}

	static void download(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		File part = new File(file.getPath() + ".part");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		if (!part.renameTo(file)) {
			throw new IOException("can't store " + file);
		}
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	File getDownloadDir() {
		return downloadDir;
	}

	/**
	 * Callers declare no IOException (only FileNotFoundException from opening the stream), so a
	 * failed read is rethrown unchecked.
	 */
	public static String readStream(InputStream in) {
		try {
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the stream to its end and closes it. */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void writeFile(File file, String contents) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(contents);
		} finally {
			writer.close();
		}
	}
}
