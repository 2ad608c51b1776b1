/*
 * Fetches values from a WebView page asynchronously. requestValue rewrites a script so that its
 * final expression, together with a request id, is passed to this object's saveValue. The page
 * calls saveValue back through the JavaScript bridge, which runs the stored callback. The page
 * must reach this object under the same name, because the script calls name.saveValue.
 */
package com.sydarix.appitise.utils.web;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * helper for retrieving data via JS calls from a webview as an async method
 */
public class JsValueStore {
    private String name;
    private Map callbacks = new HashMap<Integer, ValueCallback>();

    private int requestCounter = 0;

    private Object counterLock = new Object();

    public JsValueStore(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void requestValue(String jsString, WebView webView, ValueCallback callback) {
        int thisRequestCount = 0;

        synchronized (counterLock) {
            requestCounter++;
            thisRequestCount = requestCounter;
        }

        callbacks.put(thisRequestCount, callback);

        if (jsString.endsWith(";")) {
            jsString = jsString.substring(0, jsString.length() - 1);
        }

        String callString = "";

        // For example, with name "store", request 3 and "var a=1; a+1;", the trailing ";" is
        // removed and the split falls before " a+1", giving "javascript:var a=1;store.saveValue(
        // a+1, 3)". The split is textual, so the last expression must contain no semicolon.
        int lastSplit = jsString.lastIndexOf(";");

        if (lastSplit >= 0) {
            if (lastSplit > 0) {
                callString = jsString.substring(0, lastSplit);
            }

            callString = callString + ";" +
                    name + ".saveValue(" +
                    jsString.substring(lastSplit + 1);
        } else {
            callString = name + ".saveValue(" +
                    jsString;
        }

        webView.loadUrl("javascript:" +
                callString + ", " +
                thisRequestCount +
                ")");
    }

    @JavascriptInterface
    public void saveValue(String value, int id) {
        ValueCallback cb = (ValueCallback) callbacks.get(id);

        // An unknown or already used id is ignored, so each callback runs at most once.
        if (cb != null) {
            cb.onReceiveValue(value);
            callbacks.remove(id);
        }
    }
}
