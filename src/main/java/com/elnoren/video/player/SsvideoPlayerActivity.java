/*
 * Picks a playback source from the launching Intent and fills the playlist; most player and UI
 * handling comes from the parent activity. A VIEW intent plays an external file. Otherwise the
 * videoType extra chooses a local video (0) or a remote list (1), and for remote lists the "from"
 * extra selects the JSON thread, a loader object, a single bean, or the SAX XML thread. Workers
 * pass results to videoHandler as message 0 (a whole list, or end of list) or message 1 (one
 * item). stopPlayer marks each worker finished so that later results are dropped, then the
 * activity finishes.
 */
package com.elnoren.video.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.SsOnlineContentHandler;
import com.elnoren.video.parser.SsOnlineContentListener;
import com.elnoren.video.parser.VideoJsonParser;
import com.elnoren.video.util.L;
import com.elnoren.video.util.NetUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SsvideoPlayerActivity extends AbstractSsvideoPlayActivity {

	private final String TAG = SsvideoPlayerActivity.class.getSimpleName();
	/**
	 * getPlayList appends the series id to this base; getSERIES_XML_URL lets a subclass supply
	 * another base.
	 */
	private String SERIES_XML_URL = "http://www.video-host.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";
	

	/**
	 * Shared by the open-course and web-app paths; it is created only once, and stopPlayer clears
	 * its listener.
	 */
	private PlayListLoader jsonVideoLoader;

	public static final String FROM_WEB_APP = "webapp";
	public static final String FROM_OPEN_COURSE = "opencource";
	public static final String FROM_TITTLE_VIDEO = "tittlevideo";
	/**
	 * getPlayList and getJsonPlayList start a new thread only when none exists or the previous one
	 * is marked finished.
	 */
	private PlayListXmlThread playListXmlThread;
	private PlayListJsonThread playListJsonThread;
	/**
	 * When set to "gydzjc", PlayListJsonThread fetches its seriesId string directly as a URL
	 * instead of going through VideoJsonParser.
	 */
	public String productName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String action = mIntent.getAction();
		/*
		 * 从文件类型中选择用本应用打开视频时
		 */
		if (Intent.ACTION_VIEW.equals(action)) {
			// play external video
			videoType = 2;
		} else {
			mBundle = mIntent.getExtras();
			videoType = mBundle.getInt("videoType");
			int srcType = mIntent.getIntExtra("srcType", 0);
			// srcType 10 builds a one-item bean from the extras and stores it as playListBean,
			// where getSeriesInfo and the FROM_TITTLE_VIDEO path read it back.
			if (srcType == 10) {
				SSVideoPlayListBean lcVideo = new SSVideoPlayListBean();
				lcVideo.setnCurrentPlay(1);
				lcVideo.setnCurrentPlayTime(0);
				lcVideo.setnVideoType(1);
				lcVideo.setStrSeriesId(mIntent.getStringExtra("seriesId"));
				String title = mIntent.getStringExtra("title");
				lcVideo.setStrVideoFileName(title);
				lcVideo.setStrVideoName(title);
				lcVideo.setStrVideoLocalPath(mIntent.getStringExtra("path"));
				mBundle.putSerializable("playListBean", lcVideo);
			}
		}
		// play remote video list
		if (videoType == 1) {
			// Must run before the branches below, since the subscription and default paths read
			// the series id from seriesInfo.
			getSeriesInfo();
			String from = mBundle.getString("from");
			if (from != null && from.equals("subscription")) {
				int resourceType = mBundle.getInt("resourceType");
				getJsonPlayList(seriesInfo.getSerid(), resourceType);
			} else if ("gydzjc".equals(from)) {
				// Set before getJsonPlayList starts the thread, so the thread sees it when
				// choosing its fetch path; the URL is passed in the seriesId slot.
				productName = "gydzjc";
				String strService = mBundle.getString("videoListUrl");
				getJsonPlayList(strService, 0);
			} else if (from != null && from.equals(FROM_OPEN_COURSE)) {// 公开课video
				canDownload = true;
				if(null == jsonVideoLoader) {
					jsonVideoLoader = new OpenCourseJsonVideoPlayListLoader();
					jsonVideoLoader.setLoadPlayListListener(this);		
				}
				jsonVideoLoader.loadPlayListAsync(mBundle.getString("videoListUrl"));
			} else if (from != null && from.equals(FROM_TITTLE_VIDEO)) {
				canDownload = true;
				SSVideoPlayListBean tempPlayListBean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
				List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
				list.add(tempPlayListBean);
				// Wraps the single bean in a list and posts it as message 0, the same shape the
				// JSON thread posts.
				videoHandler.obtainMessage(0, list).sendToTarget();
			} else if (from != null && from.equals(FROM_WEB_APP)) {
				// web app
				String videoString = mBundle.getString("videoListString");
				if(null == jsonVideoLoader) {
					jsonVideoLoader =new VideoPlayListFromStringLoader(videoString);
					jsonVideoLoader.setLoadPlayListListener(this);
				}
				// This loader already holds the JSON string, so no URL is passed.
				jsonVideoLoader.loadPlayListAsync(null);
			} else {
				String seriesXMLUrl = getSERIES_XML_URL() + seriesInfo.getSerid();
				getPlayList(seriesXMLUrl);
			}
		} else if (videoType == 0) {
			vMenuHandle.setVisibility(View.GONE);
			String from = mBundle.getString("from");
			if (from != null && from.equals(FROM_OPEN_COURSE)) {// 公开课video
				canDownload = true;
			}
			getSeriesInfo();
			// Hidden for local playback.
			btnDownload.setVisibility(View.GONE);
			playLocalVideo();
		} else if (videoType == 2) {
			btnDownload.setVisibility(View.GONE);
			vMenuHandle.setVisibility(View.GONE);
			playExternalVideo();
		}

		// Tells the audio side to pause before video plays.
		sendBroadcast(AudioActionModule.PAUSE_ACTION);
	}

	public void getPlayList(String seriesXMLUrl) {
		if (playListXmlThread == null || playListXmlThread.isFinished()) {
			playListXmlThread = new PlayListXmlThread(seriesXMLUrl);
			playListXmlThread.start();
		}
	}

	public void getJsonPlayList(String seriesId, int resourceType) {
		if (playListJsonThread == null || playListJsonThread.isFinished()) {
			playListJsonThread = new PlayListJsonThread(seriesId, resourceType);
			playListJsonThread.start();
		}
	}

	class PlayListJsonThread extends Thread {
		private String seriesId;
		private boolean finished = false;

		public PlayListJsonThread(String seriesJsonUrl, int resourceType) {
			this.seriesId = seriesJsonUrl;
		}

		@Override
		public void run() {
			List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
			// In the gydzjc mode each item is posted as message 1 and the message 0 below carries
			// the still-empty playList. In the other mode VideoJsonParser fills playList, which is
			// sent whole as message 0.
			if ("gydzjc".equals(productName))
				getVideoItemInfo(seriesId);
			else
				VideoJsonParser.getVideoItemInfo(String.format(RESOURCE_VIDEO_PLAY_URL, seriesId), playList);
			videoPlayer.setMediaType(SSMediaPlayer.MEDIA_TYPE_VIDEO);
			L.i("seriesJsonUrl=" + seriesId);
			// Skips posting if stopPlayer has marked this thread finished while it was fetching.
			if (!finished) {
				videoHandler.obtainMessage(0, playList).sendToTarget();
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}

		/**
		 * 从指定地址获取视频列表
		 * 
		 * @param url
		 */
		private void getVideoItemInfo(String url) {
			// A null response posts nothing here. getString throws on a missing key, and the outer
			// catch then stops the loop, so items posted before that point stay posted.
			String jsonStr = NetUtil.getString(url);
			if (jsonStr != null) {
				try {
					JSONArray jvidelList = new JSONObject(jsonStr).getJSONArray("result");
					if (jvidelList != null) {
						for (int i = 0; i < jvidelList.length(); i++) {
							// Non-object entries come back as null and are skipped.
							JSONObject jvideoItem = jvidelList.optJSONObject(i);
							if (jvideoItem != null) {
								SSVideoPlayListBean videoItem = new SSVideoPlayListBean();
								videoItem.setnCurrentPlay(1);
								videoItem.setnCurrentPlayTime(0);
								videoItem.setnVideoType(1);
								videoItem.setStrM3u8Url(jvideoItem.getString("m3u8"));
								videoItem.setStrPlayTimes(jvideoItem.getString("playtimes"));
								videoItem.setStrRemoteCoverUrl(jvideoItem.getString("coverurl"));
								videoItem.setStrScore(jvideoItem.getString("score"));
								videoItem.setStrScoreCount(jvideoItem.getString("scorecount"));
								videoItem.setStrSeriesId(jvideoItem.getString("seriesid"));
								videoItem.setStrSpeaker(jvideoItem.getString("owner"));
								videoItem.setStrCateId(jvideoItem.getString("cateid"));
								videoItem.setStrVideoId(jvideoItem.getString("id"));
								videoItem.setStrVideoName(jvideoItem.getString("series"));
								videoItem.setStrVideoFileName(jvideoItem.getString("title"));
								videoItem.setStrVideoRemoteUrl(jvideoItem.getString("mp4"));
								if (!finished) {
									videoHandler.obtainMessage(1, videoItem).sendToTarget();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class PlayListXmlThread extends Thread {
		private String seriesXMLUrl;
		private boolean finished = false;

		public PlayListXmlThread(String seriesXMLUrl) {
			this.seriesXMLUrl = seriesXMLUrl;
		}

		@Override
		public void run() {
			URL url = null;
			try {
				url = new URL(seriesXMLUrl);
				Log.v(TAG, "seriesXMLUrl = " + seriesXMLUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 从factory获取SAXParser实例
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 禁止解析外部实体，解析器不支持时忽略
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				// Each parsed item goes out as message 1 and the end of the document as message 0
				// with no list attached.
				SsOnlineContentHandler onlineHandler = new SsOnlineContentHandler(new SsOnlineContentListener() {
					// 一个item解析完回调
					@Override
					public void onEndElement(SSVideoPlayListBean tmpVideoItem) {
						if (!finished) {
							videoHandler.obtainMessage(1, tmpVideoItem).sendToTarget();
						}
					}

					@Override
					public void onEndDocument() {
						// 所有item都解析完回调
						if (!finished) {
							videoHandler.obtainMessage(0).sendToTarget();
						}
					}
				});
				reader.setContentHandler(onlineHandler);
				reader.parse(new InputSource(url.openStream()));
			} catch (SAXException | ParserConfigurationException | IOException e) {
				e.printStackTrace();
				if (!finished) {
					// Parse or network failures still post message 0, so the receiver sees the
					// list end.
					videoHandler.obtainMessage(0).sendToTarget();
				}
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	// 获取视频系列信息
	private void getSeriesInfo() {
		// The SeriesInfo extra wins and sets the title. The fallback builds seriesInfo from
		// playListBean without a title, and seriesInfo stays null if neither extra is present.
		seriesInfo = (VideoSeriesInfo) mBundle.getSerializable("SeriesInfo");
		if (seriesInfo != null) {
			tvVideoName.setText(seriesInfo.getTitle());
		} else {
			SSVideoPlayListBean tempPlayListBean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
			if (tempPlayListBean != null) {
				seriesInfo = new VideoSeriesInfo();
				seriesInfo.setSerid(tempPlayListBean.getStrSeriesId());
				seriesInfo.setAbstracts(tempPlayListBean.getStrAbstract());
				seriesInfo.setScore(tempPlayListBean.getStrScore());
				seriesInfo.setScoreCount(tempPlayListBean.getStrScoreCount());
			}
		}
	}

	@Override
	protected void stopPlayer() {

		// Worker threads are not interrupted; they run to the end, but once marked finished they
		// post nothing more.
		super.stopPlayer();
		if (jsonVideoLoader != null) {
			jsonVideoLoader.setLoadPlayListListener(null);
		}
		if (playListXmlThread != null) {
			playListXmlThread.setFinished(true);
		}

		if (playListJsonThread != null) {
			playListJsonThread.setFinished(true);
		}
		finish();

	}

	protected String getSERIES_XML_URL() {
		// Overridable so a subclass can point the XML path at another base URL.
		return SERIES_XML_URL;
	}


	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
		super.onPlayListOk(playList, seriesInfo, totalPages, nowPage);
		// For module 6, the download option comes from the loader's result instead of the value
		// set in onCreate.
		if (moduleId == 6) {
			canDownload = jsonVideoLoader.isCanDownload();
		}

	}

}
