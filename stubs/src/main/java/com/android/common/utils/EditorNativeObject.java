// Stand-in for the com.android.common helper library (not served by any registry): the JavaScript bridge of the app's web views.
package com.android.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Put into a WebView as the JavaScript object "androidjsbridge": page script calls
 * androidjsbridge.play(json) and androidjsbridge.doWork(json), which reach the JsCall on the
 * main thread.
 */
public class EditorNativeObject {
    private static final String NAME = "androidjsbridge";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private JsCall jsCall;

    public interface JsCall {
        void play(String jsonStr, WebView webView);

        void doWork(JSONObject jsonObject, WebView webView);
    }

    private EditorNativeObject(WebView webView) {
        this.webView = webView;
    }

    /** Puts a new bridge into the web view. */
    public static EditorNativeObject inject(WebView webView) {
        EditorNativeObject object = new EditorNativeObject(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(object, NAME);
        return object;
    }

    public EditorNativeObject on(JsCall jsCall) {
        this.jsCall = jsCall;
        return this;
    }

    @JavascriptInterface
    public void play(final String json) {
        handler.post(new Runnable() {
            public void run() {
                if (jsCall != null) {
                    jsCall.play(json, webView);
                }
            }
        });
    }

    @JavascriptInterface
    public void doWork(String json) {
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.e(e.toString(), e);
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (jsCall != null) {
                    jsCall.doWork(jsonObject, webView);
                }
            }
        });
    }
}
