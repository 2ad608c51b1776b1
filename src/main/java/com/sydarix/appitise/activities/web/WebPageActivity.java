/*
 * Shows a web page, a PDF through an online viewer, or an AboutPage's HTML inside a tab group,
 * taking the page and tab from intent extras. onCreate resolves the URL, finds the activity that
 * receives progress updates, and looks for a WebView in a static map. It then either inflates and
 * configures a new WebView or reuses a cached one, attaches its clients, and loads content only
 * for a new view. The clients record the last page URL and whether Flash content was seen. Pause
 * and resume use those flags to blank and reload such pages. Back presses go through navigateBack,
 * which walks WebView history before handing control to the parent tab group.
 */
package com.sydarix.appitise.activities.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.elgin.appitise.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebPageActivity extends BrandedBaseActivity {
    /**
     * Looked up by reflection in the static block; if the lookup fails they stay null and
     * pause/resume skip the call.
     */
    private static Method onPauseMethod;
    private static Method onResumeMethod;
    /**
     * Keyed by AboutPage nid for HTML pages and by the resolved URL otherwise; onCreate only reads
     * it.
     */
    private static Map viewCache;
    /**
     * Last non-data URL whose load started; onResume reloads it when Flash was on the page.
     */
    String lastUrl;
    boolean flashLoaded;
    private WebView webView;
    /**
     * First URL reported once progress reaches 100; it is never reset.
     */
    String loadedUrl = null;

    /**
     * Activity whose progress indicator shows loading progress.
     */
    private Activity hostActivity;
    /**
     * True when the tab is login-protected, in which case every page start reschedules the login
     * timeout.
     */
    boolean requiresLogin;

    private AboutPage aboutPage;

    static {
        try {
            onPauseMethod = WebView.class.getMethod("onPause", new Class[0]);
            onResumeMethod = WebView.class.getMethod("onResume", new Class[0]);
        } catch (NoSuchMethodException e) {
        }
        viewCache = new HashMap();
    }

    /**
     * Sets aboutPage as a side effect, which onCreate reads right after calling this. The "url"
     * extra is overridden by the page's website URL when a "page" extra exists. A malformed URL
     * leaves the string unchanged. getFile keeps the query, so ".../Card.PDF" is rewritten but
     * ".../card.pdf?v=2" is not.
     */
    private String resolveUrl() {
        this.aboutPage = ((AboutPage) getIntent().getExtras().get("page"));
        String str = getIntent().getExtras().getString("url");
        if (this.aboutPage != null) {
            str = this.aboutPage.getWebsiteUrl();
        }
        try {
            // PDFs are shown through the online document viewer
            if (new URL(str).getFile().toLowerCase().endsWith(".pdf")) {
                str = "https://docs.google.com/viewer?embedded=false&url=" + URLEncoder.encode(str, "UTF-8");
            }
        } catch (MalformedURLException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * History comes first; only when none is left does back leave the page, after replacing any
     * Flash page with an empty document.
     */
    private void navigateBack() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            if (flashLoaded) {
                this.webView.loadData("", "text/html", "utf-8");
            }
            Activity parent = this.getParent();
            if (TabGroupActivity.class.isAssignableFrom(parent.getClass())) {
                ((TabGroupActivity) parent).onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = this.getParent();
        this.flashLoaded = false;
        // walk up the parents to the app's main activity
        while (this.hostActivity != null &&
                !AppManager.getInstance().getActivityClass().isAssignableFrom(this.hostActivity.getClass())) {
            this.hostActivity = this.hostActivity.getParent();
        }
        // If no ancestor is the main activity class, progress goes to the immediate parent.
        if (this.hostActivity == null) {
            this.hostActivity = this.getParent();
        }
        View layoutView = null;
        // -1 is used when the extra is absent.
        int tabIdx = this.getIntent().getExtras().getInt("tabIndex", -1);
        requiresLogin = LoginMgr.getInstance().isTabProtected(tabIdx);
        String url = resolveUrl();
        boolean loadHtml = false;
        // Non-empty AboutPage HTML takes precedence over the URL and selects the nid as cache key.
        if ((this.aboutPage != null) && (this.aboutPage.getHtml() != null) && (this.aboutPage.getHtml().length() > 0)) {
            this.webView = ((WebView) viewCache.get(this.aboutPage.getNid()));
            loadHtml = true;
        } else {
            this.webView = ((WebView) viewCache.get(url));
        }
        boolean wvCreated = false;
        if (this.webView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getParent());
            // The inflated layout is the WebView's container, which becomes the content view
            // below.
            layoutView = inflater.inflate(R.layout.webview_layout, null);
            wvCreated = true;
            this.webView = ((WebView) layoutView.findViewById(R.id.webview));
            // Twitter pages get a replaced user agent string.
            if ((url != null) && (url.indexOf("twitter.com/") != -1)) {
                this.webView.getSettings().setUserAgentString("fake for twitter");
            }

            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            this.webView.getSettings().setSavePassword(true);
            this.webView.setInitialScale(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // only methods annotated with @JavascriptInterface are reachable from page scripts
                this.webView.addJavascriptInterface(new JsObject(this), "dvgWebview");
            }
        } else if ((this.webView.getParent() != null) && (this.webView.getParent().getParent() != null)) {
            layoutView = (View) this.webView.getParent().getParent();
            ((ViewGroup) layoutView).removeView(this.webView);
        }
        // The container, not the WebView itself, becomes the content view.
        setContentView((View) this.webView.getParent());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100, while the window progress scale ends at 10000,
                // so 45 becomes 4500.
                hostActivity.setProgress((int) (progress * 100.0F));
                if ((progress >= 100) && (loadedUrl == null)) {
                    loadedUrl = view.getUrl();
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Any resource whose URL ends in .swf marks the page as holding Flash.
                if (url.endsWith(".swf")) {
                    flashLoaded = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (requiresLogin) {
                    LoginMgr.getInstance().scheduleTimeout();
                }
                // data: URLs, such as the empty documents from loadData, leave the Flash flag and
                // lastUrl untouched, so blanking a page keeps what onResume needs.
                if (!url.startsWith("data:")) {
                    flashLoaded = false;
                    lastUrl = url;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebPageActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = false;
                // The suffix is a tab key, so ".../internalLink/news" opens the "news" tab. The
                // link is consumed even when no such tab exists.
                if (url.startsWith("dovevalleygolf://internalLink/")) {

                    String tabName = url.substring("dovevalleygolf://internalLink/".length());
                    ToolbarTab tbTab = AppManager.getInstance().getTabByKey(tabName);
                    if (tbTab != null) {
                        Intent tabIntent = TabActivityDispatch.intentForTab(TabControllerActivity.getInstance(), tbTab, -1);
                        if (tabIntent != null) {
                            String tabKey = "webview tab " + tbTab.hashCode();
                            ((TabGroupActivity) getParent()).startTabActivity(tabKey, tabIntent, true, true);
                        }
                    }

                    shouldOverride = true;
                }
                return shouldOverride;
            }
        });
        // A cached WebView keeps whatever it already shows.
        if (wvCreated) {
            if (loadHtml) {
                String html = this.aboutPage.getHtml();
                // The profile placeholder becomes an empty JSON object.
                html = html.replace("${dvg_profile}", "{}");
                // point asset references at the downloaded local copies
                Iterator assetIt = this.aboutPage.getHtmlFiles().iterator();
                while (assetIt.hasNext()) {
                    DownloadableAsset asset = (DownloadableAsset) assetIt.next();
                    String aUrl = asset.getUrl();
                    File file = DownloadableManager.getInstance().getAssetFile(asset);
                    try {
                        html = html.replace(aUrl, file.toURL().toExternalForm());
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }

                }
                // Relative references resolve against the app's assets, and about:blank is
                // recorded as the history URL.
                this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "about:blank");
            } else {
                this.webView.loadUrl(url);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Ends the progress display and detaches both clients so no callback reaches this activity
        // after destruction, then blanks the page.
        this.webView.stopLoading();
        // The end of the progress range marks loading complete.
        this.hostActivity.setProgress(Window.PROGRESS_END);
        this.webView.setWebChromeClient(null);
        this.webView.setWebViewClient(null);
        this.webView.loadData("", "text/html", "utf-8");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;

        // Back is consumed on key down so that navigation runs once, on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            retVal = true;
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            retVal = true;
        } else {
            retVal = super.onKeyUp(keyCode, event);
        }

        return retVal;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reflective failures are only logged; the Flash blanking still runs.
        if (this.webView != null) {
            if (onPauseMethod != null) {
                try {
                    onPauseMethod.invoke(this.webView, (Object[]) null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (flashLoaded) {
                this.webView.loadData("", "text/html", "utf-8");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            if (onResumeMethod != null) {
                try {
                    onResumeMethod.invoke(this.webView, (Object[]) null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // Reloads the page blanked in onPause.
            if ((flashLoaded) && (lastUrl != null)) {
                this.webView.loadUrl(lastUrl);
            }
        }
    }

    /**
     * Bridge exposed to page scripts as "dvgWebview" on API 17 and later; only annotated methods
     * are callable.
     */
    static class JsObject {
        private WebPageActivity owner;

        JsObject(WebPageActivity owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        public void testCall(String host, String id, String value) {
        }
    }
}
