/*
 * Shows one course card's HTML description in a CardWebView and lets the page pick images from the
 * device. The card, class id and course id come in through the constructor and are handed to the
 * web view in onCreateView before the HTML is loaded. The page's file input is served by the
 * chrome client's openFileChooser methods: each one stores the page's callback in mUploadMessage
 * and starts an image picker. onActivityResult later answers that callback. The web view is
 * destroyed together with the fragment.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.common.utils.VersionUtil;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.Constant;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Card;

/**
 * The lint check is silenced because state is passed through constructor fields rather than
 * arguments; an instance the system rebuilds through the empty constructor has a null card, so
 * onCreateView skips the web view setup.
 */
@SuppressLint("ValidFragment")
public class CardContentFragment extends Fragment {
	private CardWebView webView;

	private Card card;

	private String clazzId;
	
	private String courseId;

	/**
	 * The page's pending file-input callback, set by openFileChooser and answered and cleared in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	public CardContentFragment() {
		
	}
	
	public CardContentFragment(Card card, String clazzId,String courseId) {
		this.card = card;
		this.clazzId = clazzId;
		this.courseId = courseId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The request code that lets onActivityResult tell the image picker's result apart from other
	 * results.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.card_content_fragment, null);
		webView = (CardWebView) v.findViewById(R.id.wvCard);
		// Without a card the layout is still returned, but nothing is configured or loaded into
		// the web view.
		if (card != null) {
			webView.setKnowledgeId(card.knowledgeid);
			webView.setClazzId(clazzId);
			webView.setCourseId(courseId);
			webView.setCard(card);
			// The user agent is the app constant followed by the version name, so the page can
			// recognise the client.
			String ua = Constant.USER_AGENT_FANYA + VersionUtil.getAppVersionName(getActivity());
			webView.getSettings().setUserAgentString(ua);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					Log.d("MyWebView", "url:" + url + "\n" + "message:" + message);
					return super.onJsAlert(view, url, message, result);
				}

				// These three overloads carry no @Override because older platform web views find
				// them by name with varying signatures. Each one ignores acceptType and capture,
				// keeps the callback and opens an image picker.
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
				}
			});
			// The description's relative links resolve against this base URL, which is chosen by
			// the Global.isASystem flag.
			if(Global.isASystem){
				webView.showHtml(card.description,FyConstantModule.URL_MOOC_BASE_A,null);
			}else{
				webView.showHtml(card.description,ApiConstants.URL_MOOC_BASE,null);
			}
			
		}

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A result that arrives with no pending callback is dropped.
			if (null == mUploadMessage)
				return;
			// A cancel or a missing intent gives null. Null is still delivered so the page's
			// pending file request is completed.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that a later picker result, with no new request behind it, is ignored by
			// the check above.
			mUploadMessage = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is destroyed with the fragment to release its resources.
		webView.destroy();
	}
}
