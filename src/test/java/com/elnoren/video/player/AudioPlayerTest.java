/*
 * Tests the audio series screen together with its player service: it resumes a series at the saved
 * episode and position, plays on into the next episode while the play list grows, pauses for phone
 * calls and for a video, resumes from a reopened screen, stops from the notification, and saves
 * its progress on exit. open seeds the saved position, creates the service by hand and registers
 * its binder, so the screen's bindService reaches that same service. The tests call
 * VideoPlayerTest.play with a millisecond count between steps, then read the player state through
 * the binder.
 */
package com.elnoren.video.player;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.video.VideoPlayerTest;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.document.AudioChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open. The tests read the binder from it.
     */
    private ServiceController<AudioPlayerService> service;

    /** Opens an audio series where the listener left it: its episode and position in SqlitePlayListDao. */
    private ActivityController<AudioPlayerActivity3> open(String dxid, int episode, int position) throws Exception {
        // There is no @Before here, so each test starts the stub server through open.
        StubServer.start();
        // Seeds the saved episode and position for the series, so the screen resumes there instead
        // of at the start.
        SqlitePlayListDao.getInstance(app).updataCurrentPlay(dxid, episode, position, 1);
        AudioChannelInfo info = new AudioChannelInfo();
        info.setDxid(dxid);
        info.setName("Evening stories");
        // The system's part: the service the screen starts and binds to.
        service = Robolectric.buildService(AudioPlayerService.class).create();
        // Robolectric does not create services for bindService. The shadow application hands this
        // binder to any bind to that component, so the service is created before the screen binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.get().onBind(null));
        return Robolectric.buildActivity(AudioPlayerActivity3.class,
                new Intent(app, AudioPlayerActivity3.class).putExtra("audioInfo", info)).setup();
    }

    private static String title(AudioPlayerActivity3 a) {
        return ((TextView) a.findViewById(R.id.video_tv_video_name)).getText().toString();
    }

    @Test
    public void resumesPlaysOnAcrossPagesAndPausesForCallsAndVideos() throws Exception {
        ActivityController<AudioPlayerActivity3> screen = open("a1", 50, 1500);
        final AudioPlayerActivity3 a = screen.get();
        waitFor(() -> title(a).equals("Evening stories 第50集"));
        VideoPlayerTest.play(300);
        final AudioPlayerService.MediaPlayerBinder binder = (AudioPlayerService.MediaPlayerBinder) service.get().onBind(null);
        assertTrue(binder.isPlaying());
        // The seek bar starts at or past the saved position of 1500.
        assertTrue(((android.widget.SeekBar) a.findViewById(R.id.video_sb_process_play)).getProgress() >= 1500);
        // The play list starts with 50 entries. After moving to episode 51 it holds 52, so later
        // episodes are loaded as playback goes on.
        assertEquals(50, binder.getPlayList().size());

        VideoPlayerTest.play(2500);
        // Playback running past the end of episode 50 moves on to episode 51.
        waitFor(() -> binder.getCurrentEpisode() == 51);
        VideoPlayerTest.play(300);
        assertTrue(binder.isPlaying());
        assertEquals(52, binder.getPlayList().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout bar = new FrameLayout(app);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
        // text can be read.
        TextView text = (TextView) shown.contentView.apply(app, bar).findViewById(R.id.tvNotifyText);
        assertEquals("Evening stories 第51集", text.getText().toString());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses playback. Going back to idle after the call resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(binder.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(binder.isPlaying());
        // A pause by hand before a call stays after it.
        a.findViewById(R.id.video_ib_play_pause).performClick();
        VideoPlayerTest.play(100);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(binder.isPlaying());
        a.findViewById(R.id.video_ib_play_pause).performClick();
        VideoPlayerTest.play(100);

        // A video starting pauses the audio.
        Robolectric.buildActivity(SsvideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Movies/ep1.mp4"))).setup();
        VideoPlayerTest.play(100);
        assertFalse(binder.isPlaying());
        // The series' page, opened again while it is paused, resumes it.
        AudioPlayerActivity3 again = Robolectric.buildActivity(AudioPlayerActivity3.class, a.getIntent()).setup().get();
        // A screen opened again for a series that is already loaded comes up ready: the seek bar
        // is enabled and the wait spinner is hidden.
        assertTrue(again.findViewById(R.id.video_sb_process_play).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.video_pb_wait).getVisibility());
        again.findViewById(R.id.video_ib_play_pause).performClick();
        VideoPlayerTest.play(500);
        assertTrue(binder.isPlaying());

        // The notification's button pauses and stops the service.
        shown = shadowOf(nm).getAllNotifications().get(0);
        shown.contentView.apply(app, bar).findViewById(R.id.ivNotifyCtrl).performClick();
        VideoPlayerTest.play(100);
        assertFalse(binder.isPlaying());
        // The notification button both pauses playback and makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        screen.pause().stop().destroy();
        SSVideoPlayListBean saved = SqlitePlayListDao.getInstance(app).fetchBySeriesId("a1");
        // Tearing the screen down stores episode 51 and a nonzero position in it.
        assertEquals(51, saved.getnCurrentPlay());
        assertTrue(saved.getnCurrentPlayTime() > 0);
    }

    @Test
    public void resumesOnALaterPage() throws Exception {
        // Episode 52 lies past the 50 entries the play list first held in the test above, and
        // playback must still start there.
        final AudioPlayerActivity3 a = open("a1", 52, 0).get();
        waitFor(() -> title(a).equals("Evening stories 第52集"));
        VideoPlayerTest.play(300);
        assertTrue(((AudioPlayerService.MediaPlayerBinder) service.get().onBind(null)).isPlaying());
    }

    @Test
    public void anEpisodeThatCannotBeOpenedIsTriedOnceMoreThenStopped() throws Exception {
        // Within a second of the episode failing, its notification is expected to appear and then
        // be removed.
        open("a2", 1, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        VideoPlayerTest.play(1000);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
