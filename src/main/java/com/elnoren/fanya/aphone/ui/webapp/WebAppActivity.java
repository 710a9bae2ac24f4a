/*
 * Hosts one web page whose address and title arrive as intent extras, with a loading view whose
 * retry reloads the last known address. The WebViewClient keeps every navigation inside this
 * WebView and records the current address in load_url, which the loading view and retry() use. The
 * WebChromeClient answers page file-upload requests by opening the system image picker with
 * request code 1. It parks the page's callback in mUploadMessage or mFilePathCallback until
 * onActivityResult delivers the chosen image, or null, and clears it.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.VersionUtil;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Constant;

public class WebAppActivity extends Activity implements LoadingView.OnRetryListener {
	private WebView wv_ccs;
	private String load_url;
	protected LoadingView loadingView;
	/**
	 * Pending single-Uri upload callback from the openFileChooser overloads; it is non-null only
	 * between a picker launch and onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending multi-Uri callback from onShowFileChooser; it is held under the same rule as
	 * mUploadMessage.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webapp);
		wv_ccs = (WebView) findViewById(R.id.wv_ccs);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		TextView tv_title = (TextView) findViewById(R.id.title);
		loadingView.setOnRetryListener(this);
		WebSettings settings = wv_ccs.getSettings();
		String userAgent = Constant.USER_AGENT_FANYA + VersionUtil.getAppVersionName(this);
		settings.setUserAgentString(userAgent);
		settings.setJavaScriptEnabled(true);
		// Returning true after loading the URL here keeps links in this WebView instead of an
		// external browser, and load_url tracks the page so retry() reloads it.
		wv_ccs.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				load_url = url;
				return true;
			};

			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				load_url = url;
				loadingView.loadBegin();
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingView.loadEnd(true, null);
			}
		});
		// The openFileChooser overloads have no @Override because the public WebChromeClient does
		// not declare them; each one stores the single-Uri callback and launches the same picker
		// as onShowFileChooser.
		wv_ccs.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// An earlier callback that never got a result is answered with null before it is
				// replaced, so the page that asked first is not left waiting.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
				return true;
			}

		});
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Only the title "作业" shows the close button, which finishes the activity outright instead
		// of stepping back through page history.
		if("作业".equals(title)){
			Button btnBack = (Button)findViewById(R.id.close);
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		tv_title.setText(title);
		load_url = intent.getStringExtra("url");
		wv_ccs.loadUrl(load_url);

	}

	@Override
	public void retry() {
		// Nothing is reloaded while no address is known, for example when the intent carried no
		// "url" extra.
		if (!TextUtils.isEmpty(load_url)) {
			wv_ccs.loadUrl(load_url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first; the activity closes and the WebView is
		// destroyed only when there is no earlier page.
		if (wv_ccs.canGoBack()) {
			wv_ccs.goBack();
		} else {
			super.onBackPressed();
			wv_ccs.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 1 is the request code every picker launch in this class uses.
		if (requestCode != 1) {
			return;
		}

		// A cancelled pick or a missing intent yields null, which tells the waiting page that no
		// file was chosen.
		Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
		if (mFilePathCallback != null) {
			// The multi-Uri callback receives a one-element array for a pick, or null for none;
			// both callbacks are cleared after delivery.
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
			mFilePathCallback = null;
		}
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

}
