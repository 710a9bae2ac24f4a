/*
 * A transparent WebView that renders a card's HTML inside a raw template and talks to its page
 * through a "nativeapi:" URL scheme. showHtml fills the template's {domain} and {content} slots,
 * injects cardJsCall as a bridge and starts Load. Load fetches attachment settings off the main
 * thread and puts them in {javascript} before loading the page. The setters copy the class,
 * course, knowledge and card ids into cardJsCall, so they must run before showHtml, because Load
 * reads card.id.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.CardJsCall;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Card;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class CardWebView extends WebView {

	private String baseUrl;
	/**
	 * Holds the template after substitution; it keeps the {javascript} placeholder until
	 * Load.onPostExecute replaces it.
	 */
	private String htmlContent;

	private String clazzId;
	private String courseId;
	private String knowledgeId;
	private Card card;
	protected View progressBar;
	public CardJsCall cardJsCall;

	public CardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A colour of 0 is fully transparent, so the host layout shows through the page.
		setBackgroundColor(0);
		closeHardware(this);
		setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "nativeapi:onload" hides the host's loading view; any other payload is
				// URL-decoded as UTF-8 and passed to cardJsCall.play, and decoding errors are only
				// printed.
				if (url != null && url.startsWith("nativeapi:")) {
					String jsonStr = url.replace("nativeapi:", "");
					if ("onload".equals(jsonStr)) {
						onload();
					} else {
						try {
							jsonStr = URLDecoder.decode(jsonStr, "utf-8");
							nativeapiOper(jsonStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					view.getContext().startActivity(intent);
				}
				// Always returns true, so no URL, other schemes included, ever replaces the loaded
				// card page.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
			}

			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				LogUtils.d(url);
				super.onPageStarted(view, url, favicon);
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			};

		});
		WebSettings setting = getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setAllowFileAccess(true);
		cardJsCall = new CardJsCall(context);
	}

	// 关闭硬件加速
	public static void closeHardware(View webview) {
		// Reflection calls setLayerType(1, null), and 1 is View.LAYER_TYPE_SOFTWARE; any failure
		// is printed and the view keeps its current layer type.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method method = webview.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(webview, 1, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		invalidate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void showHtml(String html, String baseUrl, View progressBar) {
		this.baseUrl = baseUrl;
		// The template is read on every call; if the read fails it returns "", the result stays
		// empty and the page is not loaded.
		htmlContent = getFromRaw(R.raw.template).replace("{domain}", FyConstantModule.DOMAIN).replace("{content}", html);
		if (TextUtils.isEmpty(htmlContent)) {
			LogUtils.e("html is empty");
			if (progressBar != null)
				progressBar.setVisibility(View.INVISIBLE);
		} else {
			this.progressBar = progressBar;
			// The bridge is injected before the page loads so that scripts can reach cardJsCall
			// from the start.
			EditorNativeObject.inject(this).on(cardJsCall);
			new Load().execute();
		}
	}

	/**
	 * 加载Html的任务
	 * 
	 */
	private class Load extends AsyncLoader<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// This runs on a background thread and needs card set first, since card.id is read
			// without a null check.
			return Api.getAttachmentSetting(getContext(), clazzId, courseId, knowledgeId, card.id);
		}

		@Override
		protected boolean onPreExecute() {
			return true;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response clears the {javascript} placeholder rather than leaving it in the
			// page.
			String javascript = result == null ? "" : result;
			htmlContent = htmlContent.replace("{javascript}", javascript);
			// The page is loaded with baseUrl so that relative links and resources in the card
			// HTML resolve against it.
			loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
		}

	}

	public void setClazzId(String clazzId) {
		this.clazzId = clazzId;
		cardJsCall.clazzId = clazzId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
		cardJsCall.courseId = courseId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
		cardJsCall.knowledgeId = knowledgeId;
	}

	public void setCard(Card card) {
		this.card = card;
		cardJsCall.cardId = card.id;
		cardJsCall.title = card.title;
		// An empty card title falls back to the knowledge title.
		if (TextUtils.isEmpty(cardJsCall.title)) {
			cardJsCall.title = card.knowledgeTitile;
		}
	}

	public void nativeapiOper(String data) {
		cardJsCall.play(data,this);
	};

	/**
	 * 读取res目录res内容
	 * 
	 * @param rawid
	 * @return
	 */
	public String getFromRaw(int rawid) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().openRawResource(rawid));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
			return "";
		}
		return result;
	}

	public void onload() {
		((KnowledgePagerActivity)getContext()).viewLoadingView(false);
	}

}
