/*
 * Parses content pages from JSON, loaded directly or from downloadable assets, into AboutPage or
 * one of its subclasses. parse first swaps in an asset's JSON. It then expands "${name}"
 * placeholders from a parameter map, which also gains "self."-prefixed copies of the page's own
 * fields. Next it picks a subclass from marker keys, fills the shared fields and loads a
 * background drawable, then recurses into sub pages with the same parameter map. A web page with
 * neither a URL nor html yields null, and the sub-page loop drops such results.
 */
package com.sydarix.appitise.models.about;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.list.ListPage;
import com.sydarix.appitise.models.about.map.MapPointsAboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.login.LoginForm;
import com.sydarix.appitise.utils.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutPage implements Serializable {
    private static final long serialVersionUID = 8524875675070797079L;
    private String fullTitle;
    private String shortTitle;
    private String text;
    private String html;
    private List htmlFiles;
    private String websiteUrl;
    private int tintColor;
    private int tintAlpha;
    private int textColor;
    private boolean webPage;
    private DownloadableAsset backgroundImg;
    private Drawable backgroundDrawable;
    private double fontSize;
    private List subPages;
    private boolean directionsMap;
    private Map formFillInfo;
    private List slides;
    private double secondsPerSlide;
    private double slideTransition;
    private String nid;
    private boolean mapPage;
    private String teaser;
    private boolean contactPage;

    /**
     * Parses with a fresh empty parameter map, so placeholder expansion still runs, using only the
     * page's own "self." values.
     */
    public static AboutPage fromAsset(DownloadableAsset da)
            throws JSONException {
        JSONObject json = DownloadableManager.getInstance()
                .loadAssetJson(da);

        return parse(json, new HashMap(), null);
    }
    
    /**
     * parse adds "self." entries to params, so the caller's map is changed and those entries carry
     * into every sub page parsed with it.
     */
    public static AboutPage fromAssetWithParams(DownloadableAsset da, Map params)
            throws JSONException {
        JSONObject json = DownloadableManager.getInstance()
                .loadAssetJson(da);

        return parse(json, params, null);
    }

    public static AboutPage parse(JSONObject json, Map params, Class clazz) throws JSONException {
        // Only one level of indirection is followed: the loaded asset's JSON is not checked for
        // another localFileName.
        if (json != null && json.has("localFileName")) {
            DownloadableAsset da = DownloadableAsset.fromJson(json);
            json = DownloadableManager.getInstance().loadAssetJson(da);
        }

        // Skipped when params is null, so parse(json, null, clazz) reads the JSON without any
        // substitution.
        if(params!=null && json!=null) {
            JSONArray jsonNames = json.names();
            for(int i = 0; i < jsonNames.length(); i++) {
                String name = jsonNames.optString(i);
                
                if(name!=null) {
                    String value = json.optString(name);
                    
                    if(value!=null) {
                        // Each top-level field becomes available as ${self.name}; non-string
                        // values are inserted as their JSON text.
                        params.put("self." + name, value);
                    }
                }
            }
            
            // Substitution works on the serialized text, so a placeholder is replaced wherever it
            // appears, keys included.
            String jStr = json.toString();
            
            for(Object k: params.keySet()) {
                String param = ("${" + ((String)k) + "}");
                // quote escapes the value as a JSON string and the surrounding quotes are cut off,
                // so the text fits inside an existing string literal. The value He said "hi" is
                // inserted as He said \"hi\", and the reparse below still succeeds.
                String value = JSONObject.quote((String)params.get(k));
                value = value.substring(1, value.length() - 1);
                
                jStr = jStr.replace(param, value);
            }
            
            json = new JSONObject(jStr);
        }
        
        if(json==null) return null;
        
        AboutPage ret;

        // An explicit class bypasses marker detection. It needs an accessible no-argument
        // constructor; if reflection fails, the error is logged and parse returns null. configure
        // runs before the shared fields below are filled.
        if (clazz != null) {
            ret = null;
            try {
                ret = (AboutPage) clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            if (ret != null) {
                ret.configure(json);
            }
        }
        else if(json.optString("buttonTitle", "").equals("Login")) {
            ret = LoginForm.fromJson(json);
        }	
        else if(json.has("formActionURL") || json.has("readOnlyForm")) {
            ret = GenericForm.fromJson(json);
        }
        else if(json.has("mapCenter")) {
            ret = MapPointsAboutPage.parse(json);
        }
        else if(json.has("navigationPage")) {
            ret = NavPage.fromJson(json);
        }
        else if(json.has("listPage")) {
            ret = ListPage.parse(json);
        }
        else {
            ret = new AboutPage();
        }

        if(ret == null)
            return null;

        ret.fullTitle = json.optString("fullTitle");
        ret.shortTitle = json.optString("shortTitle");
        ret.text = json.optString("text");
        ret.teaser = json.optString("teaser");
        ret.nid = json.optString("nid");
        // A page counts as a web page when it is flagged or when it has an html key at all, even
        // an empty one. Such a page is discarded as null when both its URL and its html are empty.
        ret.webPage = json.optBoolean("webPage")
                || json.has("html");
        ret.websiteUrl = json.optString("websiteUrl");
        ret.html = json.optString("html");
        ret.htmlFiles = parseAssets(json.optJSONArray("htmlFiles"));
        if (ret.webPage && (ret.websiteUrl == null || ret.websiteUrl
                .length() == 0) && (ret.html == null || ret.html.length() == 0)) {
            ret = null;
        } else {
            // optString yields "" for a missing URL, so a missing URL is stored as null.
            if (ret.websiteUrl.length() == 0)
                ret.websiteUrl = null;

            // formFillInfo is never null on a returned page. Each key maps to a list of copied
            // entry maps whose values must be Strings, or the cast throws.
            ret.formFillInfo = new HashMap();

            if (json.has("formFillInfo")) {
                JSONObject rawFormFillInfo = json
                        .optJSONObject("formFillInfo");

                Map rawInfo = JsonHelper.toMap(rawFormFillInfo);

                for (Object key : rawInfo.keySet()) {
                    List rawEntries = (List) rawInfo.get(key);

                    List entries = new ArrayList();

                    for (Iterator it = rawEntries.iterator(); it.hasNext();) {
                        Map entry = (Map) it.next();
                        Map entryCopy = new HashMap();
                        for (Object entryKey : entry.keySet()) {
                            entryCopy.put(entryKey, (String) entry.get(entryKey));
                        }

                        entries.add(entryCopy);
                    }

                    ret.formFillInfo.put(key, entries);
                }
            }

            ret.tintColor = json.optInt("tintColor");
            // Alpha arrives as a fraction and is scaled to 0-255 by truncation, so 0.5 gives 127.
            // A missing value is NaN, which the int cast turns into 0.
            ret.tintAlpha = (int) (255.0 * json.optDouble("tintAlpha"));
            ret.textColor = json.optInt("textColor");
            ret.fontSize = json.optDouble("fontSize", 0);
            // Both an explicit 0 and a missing size end up as 21.0.
            if (ret.fontSize == 0.0) {
                ret.fontSize = 21.0;
            }

            if (json.has("backgroundImg")) {
                ret.backgroundImg = DownloadableAsset.fromJson(json
                        .optJSONObject("backgroundImg"));
            }
            // The background is decoded at the full screen size.
            if (ret.backgroundImg != null) {
                ret.backgroundDrawable = AppManager
                        .getInstance()
                        .loadDrawable(
                                ret.backgroundImg,
                                AppManager.getInstance().getScreenSize().x,
                                AppManager.getInstance().getScreenSize().y);
            }

            JSONArray subPages = json.optJSONArray("subPages");

            if (subPages != null) {
                ret.subPages = new ArrayList();

                for (int i = 0; i < subPages.length(); i++) {
                    JSONObject jsonSubPage = subPages.optJSONObject(i);
                    AboutPage subPage = null;

                    // Asset-backed and inline sub pages both reuse params, so substitutions reach
                    // nested content. Null sub pages, such as empty web pages, are left out of the
                    // list.
                    if (jsonSubPage.has("localFileName")) {
                        DownloadableAsset da = DownloadableAsset
                                .fromJson(jsonSubPage);

                        subPage = fromAssetWithParams(da, params);
                    } else {
                        subPage = parse(jsonSubPage, params, null);
                    }

                    if (subPage != null) {
                        ret.subPages.add(subPage);
                    }
                }
            }
            
            ret.mapPage = json.optBoolean("mapPage");
            ret.directionsMap = json.optBoolean("directionsMap");
            ret.contactPage = json.optBoolean("contactPage");

            JSONArray slides = json.optJSONArray("slides");

            // The timing defaults of 2.5 per slide and 1.0 for the transition apply only when a
            // slides array exists; otherwise both timings stay 0 and slides stays null.
            if (slides != null) {
                ret.secondsPerSlide = json.optDouble("secondsPerSlide", 2.5);
                ret.slideTransition = json.optDouble("slideTransition", 1.0);
                ret.slides = new ArrayList();
                
                for(int i = 0; i < slides.length(); i++) {
                    ret.slides.add(AboutPageSlide.fromJson(slides.optJSONObject(i)));
                }
            }
        }
        
        return ret;
    }

    /**
     * Returns null for a missing array, not an empty list, and drops entries that
     * DownloadableAsset.fromJson turns into null.
     */
    private static List parseAssets(JSONArray arr) {
        if(arr==null) return null;
        
        List ret = new ArrayList();
        
        for(int i = 0; i < arr.length(); i++) {
            DownloadableAsset da = DownloadableAsset.fromJson(arr.optJSONObject(i));
            if(da!=null) {
                ret.add(da);
            }
        }
        
        return ret;
    }

    public final int getTintColor() {
        return tintColor;
    }

    public final void setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
    }

    public final int getTintAlpha() {
        return tintAlpha;
    }

    public final void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    /**
     * Hook for subclasses created through parse's class argument; it receives the JSON after
     * placeholder expansion and does nothing here.
     */
    protected void configure(JSONObject json) {

    }

    public final double getFontSize() {
        return fontSize;
    }

    public final void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public final String getFullTitle() {
        return fullTitle;
    }
    
    public String getShortTitle() {
      return this.shortTitle;
    }

    public final String getText() {
        return text;
    }

    public final String getTeaser() {
        return teaser;
    }

    public final String getWebsiteUrl() {
        return websiteUrl;
    }

    public final List getSubPages() {
        return subPages;
    }

	public final List getSlides() {
		return slides;
	}

	public final double getSecondsPerSlide() {
		return secondsPerSlide;
	}

	public final double getSlideTransition() {
		return slideTransition;
	}

	public final String getNid() {
		return nid;
	}

	public final String getHtml() {
	    return html;
	}
	
    public final List getHtmlFiles() {
        return htmlFiles;
    }
    
    public final boolean isWebPage() {
        return webPage;
    }
}
