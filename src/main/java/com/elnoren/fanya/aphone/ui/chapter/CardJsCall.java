/*
 * Turns JSON messages from a card's web page into native actions through the
 * EditorNativeObject.JsCall interface. play reads the message's "type" and either shows the
 * single-client exit dialog, opens the video player, or opens or downloads a document. doWork
 * builds a work-page URL and opens it in BaseWebViewActivity. The public id fields and title are
 * read here but never assigned in this class, so the caller must set them before messages arrive.
 * Video settings are cached in the static listVideo, which every instance shares, and stay there
 * until clearVideoList.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.common.utils.DownloadUtils;
import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.FileUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.StringUtils;
import com.android.common.utils.UnicodeUtil;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.BaseWebViewActivity;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.DownloadBean;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardJsCall implements EditorNativeObject.JsCall {
	public static final String TAG = "CardWebView";
	public String knowledgeId;
	public String clazzId;
	public String cardId;
	public String title;
	public String courseId;
	/**
	 * Makes the exit dialog appear at most once per instance.
	 */
	private boolean finishPage = false;
	
	/**
	 * This must be an Activity for clientExitCardpage, which builds a dialog on it and casts it to
	 * finish it.
	 */
	private Context context;

	public static List<VideoBean> listVideo = new ArrayList<VideoBean>();

	public CardJsCall(Context context) {
		this.context = context;
	}

	/**
	 * 打开文档和视频，或结束页面
	 */
	@Override
	public void play(String jsonStr, WebView webView) {
		Log.d(TAG, jsonStr);

		try {
			JSONObject obj = new JSONObject(jsonStr);
			// getString throws when "type" is absent; the catch below only logs, so the message is
			// ignored.
			String type = obj.getString("type");

			if ("CLIENT_EXIT_CARDPAGE".equals(type)) {
				clientExitCardpage();
			} else if ("video".equals(type)) {
				openVideo(jsonStr, obj, webView);
			} else {
				// Any other type is taken as a file extension such as "pdf".
				openFile(type, obj);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
	}

	@Override
	public void doWork(JSONObject jsonObject, WebView webView) {
		Log.d(TAG, "doWork:" + jsonObject);
		// This uses the web view's context rather than the stored one.
		Context context = webView.getContext();

		String userid = MoocConfig.getUserid(context);
		// Without a logged-in user id the message is ignored.
		if (!StringUtils.isEmpty(userid)) {
			String url = ApiConstants.URL_FANYA_WORK;
			
			if(Global.isASystem){
				// In this mode the host part of the work URL template is replaced by the
				// alternative base.
				url = url.replace(FyConstantModule.URL_COURSE_FANYA, FyConstantModule.URL_MOOC_BASE_A);
			}
			String workid = jsonObject.optString("workid");
			String schoolId = ((Site) MoocConfig.getSchool(context)).id;
			// The template's placeholders are filled in this order: workid, school id,
			// knowledgeId, courseId, school id again, then userid.
			url = String.format(url, workid, schoolId, knowledgeId, courseId,((Site) MoocConfig.getSchool(context)).id,userid);

			Intent intent = new Intent(context, BaseWebViewActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}

	public void openVideo(String jsonStr, JSONObject obj, WebView webView) {
		String http = obj.optString("http");
		// Adds a cache-busting parameter, for example "a/v?x=1" becomes "a/v?x=1&_rd=<millis>",
		// and "a/v" becomes "a/v?_rd=<millis>".
		if (http.indexOf("?") >= 0) {
			http = http + "&_rd=" + System.currentTimeMillis();
		} else {
			http = http + "?_rd=" + System.currentTimeMillis();
		}
		String objectid = obj.optString("objectid");
		String mid = obj.optString("mid");

		String initDataUrl = obj.optString("initDataUrl");
		// When a bean for this objectid and knowledgeId is already cached, it is reused and the
		// new message's settings are not applied.
		VideoBean video = CardJsCall.getVideoBean(objectid, knowledgeId);
		if (video == null) {
			video = new VideoBean();
			video.setTitle(title);
			video.setUrl(http);
			video.setDuration(obj.optInt("duration"));
			video.setObjectid(objectid);
			video.setJobid(obj.optString("jobid"));
			video.setFastforward(obj.optBoolean("fastforward"));
			video.setVbegin(obj.optInt("vbegin"));
			video.setVend(obj.optInt("vend"));
			video.setScreenshot(obj.optString("screenshot"));
			// -2: not given, 0 is passed on as -1
			int headOffset = obj.optInt("headOffset", -2);
			// For example, a missing offset gives 0, an explicit 0 gives -1, and 15 stays 15.
			if(headOffset == -2){
				headOffset = 0;
			}else if(headOffset==0){
				headOffset=-1;
			}
			video.setHeadOffset(headOffset);
			video.isFastforward();
			int playTime = obj.optInt("playTime");
			video.setPlayTime(playTime);

			int reportTimeInterval = obj.optInt("reportTimeInterval");

			// A missing, zero or negative interval falls back to 60.
			if (reportTimeInterval <= 0) {
				reportTimeInterval = 60;
			}
			video.setReportTimeInterval(reportTimeInterval);
			video.setReportUrl(obj.optString("reportUrl"));

			video.setKnowledgeId(knowledgeId);
			try {
				// A missing or empty "cdn" array yields null lines; a malformed one is logged and
				// leaves the lines unset.
				ArrayList<VideoLineBean> list_lines = parseVideoLines(obj.optJSONArray("cdn"));
				video.setVideoLines(list_lines);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			video.setJsonStr(jsonStr);
			video.setWebView(webView);
			listVideo.add(video);
		}

		// The intent carries only identifiers; the full bean stays reachable through listVideo by
		// objectid and knowledgeId.
		Intent intent = new Intent(context, VideoPlayerActicity.class);
		intent.putExtra("mid", mid);
		intent.putExtra("initDataUrl", initDataUrl);
		intent.putExtra("objectid", objectid);
		intent.putExtra("clazzId", clazzId);
		intent.putExtra("knowledgeId", knowledgeId);
		context.startActivity(intent);
	}

	/**
	 * Returns null rather than an empty list for a null or empty array. Any element that is not an
	 * object throws and aborts the whole parse.
	 */
	private ArrayList<VideoLineBean> parseVideoLines(JSONArray ja) throws JSONException {
		ArrayList<VideoLineBean> list = null;

		if (ja != null && ja.length() != 0) {
			list = new ArrayList<VideoLineBean>();

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				VideoLineBean vlb = new VideoLineBean();
				// Missing numeric fields are stored as -1.
				vlb.setNetworkType(jo.optInt("networkType", -1));
				vlb.setResolution(jo.optInt("resolution", -1));
				String name = jo.optString("name");
				// Names beginning with "/u" are passed to UnicodeUtil; if decoding fails, the raw
				// name is kept.
				if (name.startsWith("/u")) {
					try {
						name = UnicodeUtil.decodeUnicode(name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				vlb.setLineName(name);
				vlb.setLineUrl(jo.optString("url"));

				list.add(vlb);
			}
		}
		return list;
	}

	public void openFile(String type, JSONObject obj) {
		String objectid = obj.optString("objectid");
		String downloadUrl = obj.optString("download");
		String filename = obj.optString("filename");
		// The local path depends only on objectid and type, so a document downloaded earlier opens
		// without downloading it again.
		if (FileUtils.canOpenFileType(context, type)) {
			Log.d(TAG, "can open file");
			File file = FileUtils.getFile(objectid, type);
			if (file.isFile()) {
				openFile(type, file);
			} else {
				downloadFile(type, downloadUrl, file, filename);
			}
		} else {
			String tip = context.getString(R.string.can_not_open_doc_tip, type);
			// Office documents, pdf and txt get an extra recommendation appended to the tip.
			if ("doc".equals(type) || "docx".equals(type) || "xls".equals(type) || "xlsx".equals(type) || "ppt".equals(type) || "pptx".equals(type) || "pdf".equals(type) || "txt".equals(type)) {
				tip += "(" + context.getString(R.string.recommend_wps) + ")";
			}
			Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 强制结束页面
	 */
	public void clientExitCardpage() {
		// The first call broadcasts a close action to the video player and shows a dialog that
		// cannot be cancelled; its OK button finishes the activity. Later calls do nothing.
		if(!finishPage){
			Intent intent = new Intent("com.elnoren.fanya.aphone.bcr.close.video");
			context.sendBroadcast(intent);
			
			new AlertDialog.Builder(context).setCancelable(false).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.page_only_one_client).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) context).finish();
				}
			}).create().show();
		}
		finishPage = true;
	}

	public void openFile(String type, File file) {
		FileUtils.openFile(context, type, file);
	}

	public void downloadFile(String type, String downloadUrl, File file, String docName) {
		DownloadBean downloadBean = new DownloadBean();
		downloadBean.fileType = type;
		downloadBean.downloadUrl = downloadUrl;
		downloadBean.filePath = file;
		downloadBean.docName = docName;
		// The download is handed to DownloadUtils; this method does not open the file itself.
		DownloadUtils.addDownload(context, downloadBean);
	}

	/**
	 * Matches by VideoBean.equals against a probe that carries only objectid and knowledgeId.
	 * Returns the first match, or null if there is none.
	 */
	public static VideoBean getVideoBean(String objectid, String knowledgeId) {
		VideoBean tempVideo = new VideoBean();
		tempVideo.setObjectid(objectid);
		tempVideo.setKnowledgeId(knowledgeId);
		for (VideoBean video : listVideo) {
			if (video.equals(tempVideo)) {
				return video;
			}
		}
		return null;
	}

	public static void clearVideoList() {
		listVideo.clear();
	}

}
