/*
 * Keeps a play list of SSVideoPlayListBean on top of BaseSSVideoPlayer, mirrors it into the
 * episode ListView, and plays entries by the index current. Lists arrive on the main thread
 * through onVideoMessage (what 0 and 1, which the base class leaves alone because it uses 2 and 3)
 * or through onPlayListOk. Both paths go into addToPlayList, which starts playback only when the
 * list was empty before. Completion moves current forward through setPlayCompeted. A download
 * copies mCurPlayBean into a database row, binds FileDownloadService on first use, and lets the
 * FileDownloadListener callbacks update that row by videoId.
 */
package com.elnoren.video.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadListener;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.util.VideoModuleConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Player of a video series (videoType 1), a local file (0) or an external one (2). The series comes
 * to videoHandler, a list with message 0 or one video with message 1, or to onPlayListOk from a
 * loader; its first video plays at once, the menu handle opens the episode list, and each episode
 * goes on to the next. Where canDownload, the download button downloads the video playing into
 * VideoModuleConfig.videoFolderPath through FileDownloadService, keeping its row in
 * SqliteLocalVideoDao.
 */
public abstract class AbstractSsvideoPlayActivity extends BaseSSVideoPlayer implements
        PlayListLoader.LoadPlayListListener, FileDownloadListener {
    /** The JSON video list of a series, by its id. */
    protected String RESOURCE_VIDEO_PLAY_URL = "http://www.video-host.example/iphone/getdata.aspx?action=series&sid=%s";
    /**
     * Read in onCreate and kept for playLocalVideo and playExternalVideo, which take their source
     * from the intent.
     */
    protected Intent mIntent;
    protected Bundle mBundle;
    protected VideoSeriesInfo seriesInfo;
    /**
     * False unless a subclass sets it; while false, download() only shows the forbidden toast.
     */
    protected boolean canDownload;
    protected View btnDownload;
    /**
     * Taken from the "moduleId" extra, 0 when absent, and stored in every download row.
     */
    protected int moduleId;

    /**
     * Entries are only appended, so row i of episodes always names playList.get(i), and current
     * indexes both.
     */
    private final List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
    private int current;
    private ListView lvEpisodes;
    private ArrayAdapter<String> episodes;
    /**
     * Set when the service connects and cleared when it disconnects; non-null means a download can
     * start at once.
     */
    private FileDownloadService.FileDownloadBinder downloadBinder;
    /**
     * The download waiting for the service connection; startDownload consumes it and sets it back
     * to null, so one click starts one download.
     */
    private SSVideoLocalVideoBean toDownload;
    /**
     * Result of bindService; it stops a second bind and tells onDestroy whether to unbind.
     */
    private boolean downloadBound;

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (FileDownloadService.FileDownloadBinder) service;
            startDownload();
        }

        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        moduleId = mIntent.getIntExtra("moduleId", 0);
        btnDownload = findViewById(R.id.video_ib_download);
        // The button shows for every video type; permission is checked only on click.
        btnDownload.setVisibility(View.VISIBLE);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                download();
            }
        });
        // Starts empty; addToPlayList appends only the names it has not yet added.
        episodes = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lvEpisodes = (ListView) findViewById(R.id.video_lv_episodes);
        lvEpisodes.setAdapter(episodes);
        lvEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lvEpisodes.setVisibility(View.GONE);
                current = position;
                // The player is reset before the new source is set, since it may still hold the
                // previous one.
                videoPlayer.reset();
                playOnlineVideo();
            }
        });
        vMenuHandle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lvEpisodes.setVisibility(lvEpisodes.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onVideoMessage(Message msg) {
        // 0 carries a list and 1 a single bean, and addToPlayList tells them apart with
        // instanceof; every other code goes to the base class (2 hides the controls, 3 replays).
        if (msg.what == 0 || msg.what == 1) {
            addToPlayList(msg.obj);
        } else {
            super.onVideoMessage(msg);
        }
    }

    @Override
    public void onPlayListOk(List<SSVideoPlayListBean> list, VideoSeriesInfo info, int totalPages, int page) {
        // A PlayListLoader always passes null here, so a seriesInfo set by a subclass survives.
        if (info != null) {
            seriesInfo = info;
        }
        // A failed load arrives as null and adds nothing.
        addToPlayList(list);
    }

    /** Adds a video or a list of them; the first video of the series starts playing. */
    @SuppressWarnings("unchecked")
    private void addToPlayList(Object videos) {
        // Taken before adding, so only the first non-empty batch starts playing; later pages just
        // lengthen the list.
        boolean first = playList.isEmpty();
        if (videos instanceof SSVideoPlayListBean) {
            playList.add((SSVideoPlayListBean) videos);
        } else if (videos != null) {
            playList.addAll((List<SSVideoPlayListBean>) videos);
        }
        // Starts at the adapter's count, so with 10 rows already shown and a page of 10 beans,
        // only rows 10 to 19 are added.
        for (int i = episodes.getCount(); i < playList.size(); i++) {
            episodes.add(playList.get(i).getStrVideoFileName());
        }
        // When the first batch is empty or null, the list stays empty and the next batch is
        // treated as the first.
        if (first && !playList.isEmpty()) {
            current = 0;
            playOnlineVideo();
        }
    }

    @Override
    protected void playOnlineVideo() {
        // current must be a valid index; callers set it to 0, to a tapped row, or to the previous
        // index plus one after a bounds check.
        mCurPlayBean = playList.get(current);
        // The saved position is the resume point; onPrepared seeks to it when it is above 0.
        curVideoProcess = mCurPlayBean.getnCurrentPlayTime();
        playVideo(mCurPlayBean.getStrVideoRemoteUrl());
    }

    protected void playLocalVideo() {
        // The intent extras must hold a serialized bean under "playListBean".
        mCurPlayBean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
        curVideoProcess = mCurPlayBean.getnCurrentPlayTime();
        playVideo(mCurPlayBean.getStrVideoLocalPath());
    }

    protected void playExternalVideo() {
        Uri uri = mIntent.getData();
        mCurPlayBean = new SSVideoPlayListBean();
        // The title shown by playVideo is the last path segment of the URI.
        mCurPlayBean.setStrVideoFileName(uri.getLastPathSegment());
        // A file URI is played as a plain path and any other scheme as the whole URI string;
        // curVideoProcess is left as it is.
        playVideo("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    @Override
    public void setPlayCompeted() {
        // Only series playback moves on; with 3 entries and current 2, the test 3 < 3 fails and
        // the base class stops and finishes.
        if (videoType == 1 && current + 1 < playList.size()) {
            current++;
            playOnlineVideo();
        } else {
            super.setPlayCompeted();
        }
    }

    private void download() {
        // mCurPlayBean stays null until some video has started.
        if (!canDownload || mCurPlayBean == null) {
            Toast.makeText(this, R.string.video_download_forbidden, Toast.LENGTH_SHORT).show();
            return;
        }
        toDownload = new SSVideoLocalVideoBean(mCurPlayBean);
        toDownload.setModuleId(moduleId);
        // The file is named after the video id plus .mp4 in the configured folder, e.g. id 42
        // gives 42.mp4 there.
        toDownload.setLocalPath(new File(VideoModuleConfig.videoFolderPath, toDownload.getVideoId() + ".mp4").getPath());
        toDownload.setDownloadStatus(SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING);
        // The row is written as downloading before the service starts, so the callbacks below find
        // it by videoId.
        SqliteLocalVideoDao.getInstance(this).insert(toDownload);
        // With a live binder the download starts now; otherwise a bind is requested once and
        // onServiceConnected starts it.
        if (downloadBinder != null) {
            startDownload();
        } else if (!downloadBound) {
            downloadBound = bindService(new Intent(this, FileDownloadService.class), downloadConnection, BIND_AUTO_CREATE);
        }
    }

    private void startDownload() {
        if (toDownload != null) {
            Toast.makeText(this, R.string.video_download_started, Toast.LENGTH_SHORT).show();
            // This activity is the listener, so progress and status come back to the callbacks
            // below.
            downloadBinder.start(toDownload, this);
            toDownload = null;
        }
    }

    /**
     * Goes through runOnUiThread, so download callbacks can raise a toast from any thread.
     */
    private void tell(final int text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AbstractSsvideoPlayActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The length is not stored here; onProgress writes it with every update.
     */
    public void onFileLength(String videoId, int length) {
    }

    public void onProgress(String videoId, int downloadSize, int fileLength) {
        SqliteLocalVideoDao.getInstance(this).updateProgress(videoId, downloadSize, fileLength);
    }

    public void onComplete(String videoId) {
        SqliteLocalVideoDao.getInstance(this).updateStatus(videoId, SSVideoLocalVideoBean.DOWNLOAD_STATUS_COMPLETE);
        tell(R.string.video_download_complete);
    }

    public void onException(String videoId, Exception e) {
        // A failure, like low storage below, leaves the row paused with its progress kept, not
        // deleted.
        SqliteLocalVideoDao.getInstance(this).updateStatus(videoId, SSVideoLocalVideoBean.DOWNLOAD_STATUS_PAUSED);
        tell(R.string.video_download_failed);
    }

    public void onSdcardLow(String videoId) {
        SqliteLocalVideoDao.getInstance(this).updateStatus(videoId, SSVideoLocalVideoBean.DOWNLOAD_STATUS_PAUSED);
        tell(R.string.video_sdcard_low);
    }

    /**
     * A cancel removes the row entirely.
     */
    public void onCancel(String videoId) {
        SqliteLocalVideoDao.getInstance(this).delete(videoId);
    }

    public void onTaskNumLimit(String videoId) {
        // Over the task limit, the row waits instead of failing.
        SqliteLocalVideoDao.getInstance(this).updateStatus(videoId, SSVideoLocalVideoBean.DOWNLOAD_STATUS_WAITING);
        tell(R.string.video_download_limit);
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when bindService succeeded.
        if (downloadBound) {
            unbindService(downloadConnection);
        }
        super.onDestroy();
    }
}
