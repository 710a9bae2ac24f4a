/*
 * Opens SsvideoPlayerActivity from each kind of source and checks that it reaches playback, then
 * checks downloading the video that is playing. open starts the stub server, builds the screen,
 * waits for the expected title and plays 300 ms, failing unless the seek bar moved. series builds
 * an intent for series s1 with videoType 1, a from value that picks where the episode list comes
 * from, and one optional extra. Local files and plain view intents use videoType 0 or the
 * manifest's intent filter instead.
 */
package com.elnoren.video.player;

import static com.elnoren.fanya.aphone.ui.video.VideoPlayerTest.play;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.util.VideoModuleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SsvideoPlayerTest {
    /**
     * This episode-list address is shared by the sources that load their list from a URL.
     */
    private static final String LIST_URL = "http://www.video-host.example/iphone/getdata.aspx?action=series&sid=s1";
    private final Application app = RuntimeEnvironment.getApplication();

    private SsvideoPlayerActivity open(Intent intent, String title) throws Exception {
        StubServer.start();
        final SsvideoPlayerActivity a = Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> title.equals(((TextView) a.findViewById(R.id.video_tv_video_name)).getText().toString()));
        play(300);
        assertTrue(title, a.getSeekBar().getProgress() > 0);
        return a;
    }

    private Intent series(String from, String key, Object value) {
        Bundle extras = new Bundle();
        extras.putInt("videoType", 1);
        extras.putString("from", from);
        VideoSeriesInfo info = new VideoSeriesInfo();
        info.setSerid("s1");
        info.setTitle("Physics talks");
        extras.putSerializable("SeriesInfo", info);
        // A String value is put as a string and any other non-null value as a play-list bean. A
        // null value adds nothing, so the null key is then never used.
        if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value != null) {
            extras.putSerializable(key, (SSVideoPlayListBean) value);
        }
        return new Intent(app, SsvideoPlayerActivity.class).putExtras(extras);
    }

    @Test
    public void playsSeriesFromEveryListSourceAndFiles() throws Exception {
        // With no from value and no list extra, the list has three episodes and starts at Motion.
        SsvideoPlayerActivity xml = open(series(null, null, null), "Motion");
        xml.findViewById(R.id.video_menu_handle).performClick();
        ListView list = (ListView) xml.findViewById(R.id.video_lv_episodes);
        assertEquals(3, list.getAdapter().getCount());
        // populateItems lays out the rows so that getChildAt returns a view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        play(300);
        assertEquals("Forces", ((TextView) xml.findViewById(R.id.video_tv_video_name)).getText().toString());
        // 5000 ms is past the end of an episode, so playback moves to the next one. After the last
        // episode the screen finishes.
        play(5000);
        assertEquals("Energy", ((TextView) xml.findViewById(R.id.video_tv_video_name)).getText().toString());
        play(5000);
        assertTrue(xml.isFinishing());

        open(series("subscription", null, null), "Motion");
        open(series("gydzjc", "videoListUrl", LIST_URL), "Motion");
        open(series(SsvideoPlayerActivity.FROM_OPEN_COURSE, "videoListUrl", LIST_URL), "Motion");
        // The web-app source takes its list as a JSON string, and the title of its single entry
        // becomes the shown title.
        open(series(SsvideoPlayerActivity.FROM_WEB_APP, "videoListString",
                "{\"result\":[{\"id\":\"w1\",\"title\":\"From the web app\",\"mp4\":\"http://www.video-host.example/media/ep3.mp4\"}]}"),
                "From the web app");
        SSVideoPlayListBean one = new SSVideoPlayListBean();
        one.setStrVideoId("t1");
        one.setStrVideoFileName("Short one");
        one.setStrVideoRemoteUrl("http://www.video-host.example/media/ep2.mp4");
        // FROM_TITTLE_VIDEO plays a single SSVideoPlayListBean, titled by its file name.
        open(series(SsvideoPlayerActivity.FROM_TITTLE_VIDEO, "playListBean", one), "Short one");
        // videoType 0 with srcType 10 plays a local path under the given title.
        open(new Intent(app, SsvideoPlayerActivity.class).putExtra("videoType", 0).putExtra("srcType", 10)
                .putExtra("title", "Saved").putExtra("path", "/sdcard/Movies/ep1.mp4"), "Saved");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/ep2.mp4"), "video/mp4");
        // A file view intent of type video/mp4 must resolve to this player through the manifest.
        ResolveInfo player = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SsvideoPlayerActivity.class.getName(), player.activityInfo.name);
        // With no title extra, the shown name is the file's last path segment.
        open(view.setClassName(app, player.activityInfo.name), "ep2.mp4");
    }

    @Test
    public void downloadsTheVideoPlayingWhereAllowed() throws Exception {
        SsvideoPlayerActivity xml = open(series(null, null, null), "Motion");
        // With no from value the download is refused, and the screen says so in a toast.
        xml.findViewById(R.id.video_ib_download).performClick();
        assertEquals(xml.getString(R.string.video_download_forbidden), ShadowToast.getTextOfLatestToast());

        // Storage is mounted with ample space, so the download is not stopped for low storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        // The screen's bind to FileDownloadService receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.class), service.onBind(null));
        SsvideoPlayerActivity open = open(series(SsvideoPlayerActivity.FROM_OPEN_COURSE, "videoListUrl", LIST_URL), "Motion");
        open.findViewById(R.id.video_ib_download).performClick();
        // One idle runs the posted start, so the started toast is the latest one before the wait
        // begins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(open.getString(R.string.video_download_started), ShadowToast.getTextOfLatestToast());
        // This polls until the complete toast appears, which the screen shows once the service
        // finishes.
        waitFor(() -> open.getString(R.string.video_download_complete).equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor row = SqliteLocalVideoDao.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT downloadStatus, downloadProgress, localPath FROM localvideo WHERE videoId=?", new String[] {"v1"})) {
            assertTrue(row.moveToFirst());
            assertEquals(SSVideoLocalVideoBean.DOWNLOAD_STATUS_COMPLETE, row.getInt(0));
            // downloadProgress ends at 120000, the served file's full length. The file it points
            // to, named by the video id under videoFolderPath, has that same length.
            assertEquals(120000, row.getInt(1));
            assertEquals(new File(VideoModuleConfig.videoFolderPath, "v1.mp4").getPath(), row.getString(2));
            assertEquals(120000, new File(row.getString(2)).length());
        }
    }
}
