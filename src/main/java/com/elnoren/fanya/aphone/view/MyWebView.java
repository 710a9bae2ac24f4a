/*
 * A transparent, software-layered WebView with JavaScript turned on that shows HTML fragments
 * inside an asset template. loadTemplate reads template.html through readAsset, puts the fragment
 * in place of {content} and loads the result with the given base URL. It then registers one shared
 * JsCall handler through EditorNativeObject. For empty input it hides the placeholder view instead
 * of loading.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.EditorNativeObject.JsCall;
import com.android.common.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0); // 透明
        // Each instance is switched to a software layer as soon as it is built.
        setSoftwareLayer(this);
        setWebViewClient(new TemplateWebViewClient(this));
        setWebChromeClient(new TemplateChromeClient(this));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
    }

    /**
     * setLayerType is called through reflection only when the SDK is Honeycomb or newer; on older
     * SDKs nothing is done, and any reflection failure is printed and ignored.
     */
    public static void setSoftwareLayer(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setLayerType = view.getClass().getMethod("setLayerType", int.class, Paint.class);
                setLayerType.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure pass also requests a redraw before measuring.
        this.invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param html 该内容将被整合到模版html中
     * @param baseURL 文本为相对url时，可作为参考
     * @param placeholder html为空时隐藏
     */
    public void loadTemplate(String html, String baseURL, View placeholder) {
        // For null or empty html nothing is loaded, the placeholder field keeps its old value, and
        // only the passed view is hidden.
        if (TextUtils.isEmpty(html)) {
            Logger.warn("html is empty");
            if (placeholder != null) {
                placeholder.setVisibility(View.INVISIBLE);
            }
        }
        else {
            this.placeholder = placeholder;
            String template = readAsset(getContext(), "template.html");
            // Every "{content}" in the template is replaced; if the asset could not be read, the
            // template is empty and an empty page is loaded.
            template = template.replace("{content}", html);
            loadDataWithBaseURL(baseURL, template, "text/html", "UTF-8", null);
            // The handler is attached after loading starts, every time a template is loaded.
            EditorNativeObject.from(this).setJsCall(jsCall);
        }
    }

    public static String readAsset(Context context, String name) {
        String result = "";
        try {
            InputStream is = context.getResources().getAssets().open(name);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so the asset's lines are joined with no newline
                // between them.
                result += line;
            }
        }
        catch (Exception e) {
            Logger.error(e.toString(), e);
            return "";
        }
        return result;
    }

    /**
     * One static handler instance is shared by every MyWebView.
     */
    private static final JsCall jsCall = new JsCallHandler();

    /**
     * Set only by a loadTemplate call with non-empty html.
     */
    protected View placeholder;

}
