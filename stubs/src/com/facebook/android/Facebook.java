// Stand-in for the legacy Facebook Android SDK class com.facebook.android.Facebook (SDK <= 3.x),
// of which the app uses the constructor, setAccessToken and the synchronous request(graphPath).
// The Graph API it targeted is gone; requests go to a graph base URL set by the system property
// "facebook.graph.url" (default: the club server stand-in's news.file method, which serves the
// graph files under stubs/data/www/news/graph/ with dates relative to today).
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	private String accessToken;

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	/**
	 * GET of graphPath under the graph base URL with the access token; returns the response body
	 * (JSON text).
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		String base = System.getProperty("facebook.graph.url", "http://localhost:8089/services/rest_json?method=news.file&name=graph/");
		String url = base + graphPath + (base.indexOf('?') < 0 ? "?" : "&") + "format=json";
		if (accessToken != null) {
			url += "&access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		}
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
