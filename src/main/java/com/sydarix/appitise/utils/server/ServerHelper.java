/*
 * Sends HTTP requests to the app's server and to Google ClientLogin, and returns JSON, streams or
 * tokens. Requests whose method starts with brandedApp. get an app id, the device time in seconds,
 * a revision number and an api_sig. The api_sig is the MD5 hex of the API secret followed by the
 * sorted key/value pairs. A shared instance holds the secret, which must be set through
 * setApiSecret before any signing, and it caches the revision. A non-200 status becomes an
 * IOException, and checked exceptions reach callers unwrapped through sneakyThrow.
 */
package com.sydarix.appitise.utils.server;

import android.util.Log;

import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Facade for the app's server API
 *
 */
public class ServerHelper {

  /**
   * Starts every signing string. While it is null, computeSignature throws a NullPointerException
   * from new StringBuilder(null).
   */
  private String apiSecret;
  
  /**
   * Filled lazily by getSvnRevision. It stays null if the asset has no digits, so the asset is
   * read again on the next call.
   */
  private String svnRevision;

  /**
   * Static services use instance to get api_secret
   */
  private static ServerHelper instance = new ServerHelper();

  /**
   * Protected, so outside code uses getInstance rather than making new instances.
   */
  protected ServerHelper() {
  }

  /**
   * login to google and gain a login token. use token in subsequent HTTP queries with the method
   * fetchJsonWithToken or similar
   * 
   * @param email - user's email
   * @param pass - user's password
   * @param service - the service for which the token is used
   * @return token to be used with subsequent JSON HTTP calls
   */
  public static GoogleToken clientLogin(String email, String pass, String service) {
    try {
      HttpClient client = new DefaultHttpClient();
      String postURL = "https://www.google.com/accounts/ClientLogin";

      HttpPost post = new HttpPost(postURL);
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("accountType", "HOSTED_OR_GOOGLE"));
      params.add(new BasicNameValuePair("Email", email));
      params.add(new BasicNameValuePair("Passwd", pass));
      params.add(new BasicNameValuePair("service", service));
      params.add(new BasicNameValuePair("source", "appitise-branded-1.0"));
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
      post.setEntity(entity);

      // send request
      HttpResponse response = client.execute(post);
      int code = response.getStatusLine().getStatusCode();
      if (code == 200) {
        String result = EntityUtils.toString(response.getEntity());
        // The body holds one key=value pair per line. If it has no Auth line, the token wraps
        // null.
        Map<String, String> fields = parseResponse(result, true);
        return new GoogleToken(fields.get("Auth"));
      }
      else {
        throw new IOException(response.getStatusLine().getReasonPhrase() + ":" + code);
      }
    } catch (Throwable e) {
      // Rethrows the original exception, even a checked IOException, without wrapping it.
      throw sneakyThrow(e);
    }
  }

  /**
   * The instance to use when using api_secret.
   * 
   * @return the shared instance
   */
  public static ServerHelper getInstance() {
    return instance;
  }

  /**
   * Signs args in place, which changes the caller's map. It then joins the entries as key=value
   * pairs separated by '&', URL-encoding both sides. For example, {q="a b"} becomes "q=a+b". The
   * order follows the map's iteration order.
   */
  private StringBuilder buildQueryString(Map<String, String> args) {
    Map<String, String> allArgs = this.signParams(args);
    StringBuilder paramsStr = new StringBuilder();
    boolean first = true;
    String key;
    for (Iterator<String> it = allArgs.keySet().iterator(); it.hasNext();) {
      key = it.next();
      String value = allArgs.get(key);
      if (!first) {
        paramsStr.append("&");
      }

      paramsStr.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));

      first = false;
    }
    return paramsStr;
  }

  /**
   * Utility to parse key=value strings into a map
   * 
   * @param response - the text to parse
   * @param splitByLine - pairs are separated by new lines instead of '&'
   * @return the decoded key/value pairs
   * @throws UnsupportedEncodingException
   */
  private static Map<String, String> parseResponse(String response, boolean splitByLine)
      throws UnsupportedEncodingException {
    Map<String, String> resultMap = new HashMap<String, String>();
    // Lines are used for the ClientLogin body and '&' for URL query strings.
    String[] dataKVs = response.split(splitByLine ? "\n" : "&");
    for (String kv : dataKVs) {
      // The limit of 2 keeps any '=' inside values, so "sig=a=b" gives the value "a=b". A pair
      // with no '=' throws ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
      String[] keyValue = kv.split("=", 2);
      resultMap.put(URLDecoder.decode(keyValue[0], HTTP.UTF_8),
          URLDecoder.decode(keyValue[1], HTTP.UTF_8));
    }
    return resultMap;
  }

  /**
   * Fetch a document at url
   * 
   * @param token
   *          - query token to authorize user
   * @param url
   *          - to retrieve
   * @return - the document
   */
  public static JSONObject fetchJsonWithToken(GoogleToken token, String url) {
    try {

      HttpGet get = new HttpGet(url);
      // ClientLogin tokens are sent with the GoogleLogin auth scheme.
      get.addHeader("Authorization", "GoogleLogin auth=" + token.getToken());
      get.addHeader("GData-Version", "2");

      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse response = client.execute(get);
      int code = response.getStatusLine().getStatusCode();
      if (code == 200) {
        String result = EntityUtils.toString(response.getEntity());
        return new JSONObject(result);
      }
      else {
        throw new IOException(response.getStatusLine().getReasonPhrase() + ":" + code + " for url "
            + url);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * A fresh client is made for each call. Only status 200 counts as success, and the body must be
   * a JSON object or JSONException is rethrown.
   */
  private static JSONObject executeJson(HttpRequestBase req) {
    try {
      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse response = client.execute(req);
      int code = response.getStatusLine().getStatusCode();
      if (code == 200) {
        String result = EntityUtils.toString(response.getEntity());
        return new JSONObject(result);
      }
      else {
        throw new IOException(response.getStatusLine().getReasonPhrase() + ":" + code + " for url "
            + req.getURI());
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Changes and returns the same map. Only methods starting with brandedApp. or emailRelay. are
   * signed, and a missing method leaves the map unchanged.
   */
  private Map<String, String> signParams(Map<String, String> args) {
    String method = args.get("method");
    if (method != null) {
      if (method.startsWith("brandedApp.") || method.startsWith("emailRelay.")) {
        args.put("app_id", "YOUR_APP_ID");
        args.put("deviceTime", "" + (System.currentTimeMillis() / 1000));
        args.put("svnRevision", getSvnRevision());

        // api_sig is added last, so the signature covers the three parameters put just before it.
        args.put("api_sig", computeSignature(args));
      }
    }
    return args;
  }

  /**
   * Reads the revision number from the revisionInfo asset.
   */
  private String getSvnRevision() {
    if (svnRevision == null) {
      DownloadableAsset revisionInfoAsset = DownloadableAsset.createLocal("revisionInfo");
      String text = "";
      try {
        text = DownloadableManager.getInstance().readAssetText(revisionInfoAsset);
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Takes the first space-separated token that holds a digit, keeping only digits and dots.
      // For example, "Revision: 1234" skips "Revision:" and gives "1234". If the read failed, text
      // stays empty and nothing is cached.
      String[] result = text.split(" ");
      for (String val : result) {
        String intVal = val.replaceAll("[^\\d.]", "");

        if (intVal.length() > 0) {
          svnRevision = intVal;
          break;
        }
      }
    }
    return svnRevision;
  }

  /**
   * Returns the digest as 32 lowercase hex characters, using the platform's default charset for
   * the bytes. It returns "" if MD5 is unavailable.
   */
  public static String md5(String pass) {
    String md5Pass = "";

    try {
      final String ALGORITHM = "MD5";

      MessageDigest md = MessageDigest.getInstance(ALGORITHM);
      md.update(pass.getBytes());
      byte[] bArr = md.digest();
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < bArr.length; i++) {
        String key = Integer.toHexString(bArr[i] & 0xff);
        // Pads single-digit hex, so the byte 0x0a becomes "0a" and the length stays fixed.
        if (key.length() == 1) {
          result.append("0");
        }
        result.append(key);
      }
      md5Pass = result.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return md5Pass;
  }

  /**
   * Builds the secret followed by each key, with spaces turned to underscores, and its value, in
   * sorted key order with no separators, then hashes it. For example, secret "S" with {b=2, a=1}
   * hashes "Sa1b2". Empty keys are left out.
   */
  private String computeSignature(Map<String, String> args) {
    List<String> keys = new ArrayList<String>(args.keySet());
    Collections.sort(keys);
    StringBuilder argsB = new StringBuilder(getApiSecret());
    for (String key : keys) {
      if (key.length() > 0) {
        argsB.append(key.replace(' ', '_'));
        argsB.append(args.get(key));
      }
    }
    String signingString = argsB.toString();
    return md5(signingString);
  }

  /**
   * @param url
   * @return url with the signing params and api_sig appended
   */
  private String signUrl(String url) {
    // Only brandedApp. methods are signed here. The url must already have a query, since the
    // parameters are appended with '&'.
    try {
      if (url.contains("method=brandedApp.")) {
        url = url + "&app_id=YOUR_APP_ID";
        url = url + "&deviceTime=" + (System.currentTimeMillis() / 1000);
        url = url + "&svnRevision=" + this.getSvnRevision();
        URL u = new URL(url);
        String query = u.getQuery();
        // The full query is parsed back and decoded, so the signature covers both the caller's
        // parameters and the three just added.
        Map<String, String> args = parseResponse(query, false);
        url = url + "&api_sig=" + this.computeSignature(args);
      }

      return url;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the response body stream without checking the status, or null when the signed url is
   * empty. The caller must close the stream.
   */
  public final InputStream openSignedStream(String url) {
    try {
      InputStream response = null;
      String signedUrl = signUrl(url);

      Log.e("server helper", "signed url: " + signedUrl);
      if (signedUrl != null && signedUrl.length() != 0) {
        URI theUri;
        try {
          theUri = new URI(signedUrl);
        } catch (URISyntaxException e) {
          IOException io = new IOException(e.getMessage());
          io.setStackTrace(e.getStackTrace());
          throw io;
        }
        HttpGet httpGet = new HttpGet(theUri);
        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResponse = httpClient.execute(httpGet);
        response = httpResponse.getEntity().getContent();
      }
      else {
        Log.e("ServerHelper", "empty url");
      }
      return response;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Unlike the other requests, this uses URLConnection and declares IOException instead of
   * rethrowing through sneakyThrow.
   */
  public final InputStream openStreamWithParams(String url, Map<String, String> params)
      throws IOException {
    StringBuilder paramsStr = buildQueryString(params);
    url = url + "?" + paramsStr;
    final URL netUrl = new URL(url);
    URLConnection conn = netUrl.openConnection();
    return conn.getInputStream();
  }

  public final String getApiSecret() {
    return apiSecret;
  }

  public final JSONObject getSignedJson(String url) {
    String signedUrl = signUrl(url);
    return executeJson(new HttpGet(signedUrl));
  }

  public final JSONObject getJson(String url, Map<String, String> args) {
    StringBuilder paramsStr = buildQueryString(args);
    return executeJson(new HttpGet(url + "?" + paramsStr));
  }

  public final JSONObject postJson(String url, Map<String, String> args) {
    HttpPost post = new HttpPost(url);
    // Signing changes args, and the signed pairs are sent as a UTF-8 form body.
    Map<String, String> params = this.signParams(args);
    List<NameValuePair> nvpPairs = new ArrayList<NameValuePair>();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      nvpPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
    }
    UrlEncodedFormEntity entity;
    try {
      entity = new UrlEncodedFormEntity(nvpPairs, HTTP.UTF_8);
      post.setEntity(entity);
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }

    return executeJson(post);
  }

  public final void setApiSecret(String theApiSecret) {
    apiSecret = theApiSecret;
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
    // RuntimeException return type only lets callers write "throw sneakyThrow(e)"; the method
    // never returns.
    throw (T) thrown;
  }
}
