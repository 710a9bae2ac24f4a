/*
 * Drives the video player the way a chapter card opens it. open logs in through Api.login, puts a
 * WebView in a bare Activity, and passes a JSON card built from CARD to CardJsCall.play; the
 * player is then built from the intent that call started. The main looper is paused, so play moves
 * its clock in 100 ms steps with short real sleeps, giving background requests to StubServer time
 * to answer. Progress reports and complaints gathered in stubs.Media are then checked. Private
 * player fields are read by reflection to wait for loaded state.
 */
package com.elnoren.fanya.aphone.ui.video;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.aphone.ui.chapter.CardJsCall;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.video.database.SSVideoPlayListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Media;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /** A chapter card's video call, as its page makes it: objectid, mid, then the two cdn line files. */
    private static final String CARD = "{'type':'video','objectid':'%s','mid':'%s','duration':%d,'jobid':'job-1',"
            + "'http':'http://www.video-host.example/media/%s','fastforward':false,'reportTimeInterval':1,"
            + "'initDataUrl':'http://mooc.vendor.example/richvideo/initdatawithviewer?mid=%2$s',"
            + "'reportUrl':'http://mooc.vendor.example/multimedia/log','cdn':[{'name':'SD','url':'http://www.video-host.example/media/%4$s'},"
            + "{'name':'HD','url':'http://www.video-host.example/media/lesson1-hd.mp4'}]}";
    /**
     * card, page and jsCall are set by open and used later, to read the URL the page last loaded
     * and to send more card calls.
     */
    private Activity card;
    private WebView page;
    private CardJsCall jsCall;

    /** Opens the player from a chapter card's page, as the card's video call does. */
    private VideoPlayerActicity open(String objectid, String mid, int duration, String file, String knowledgeId) throws Exception {
        StubServer.start();
        // Media.reports is static, so entries from an earlier test are cleared first.
        Media.reports.clear();
        // The stub account logs in through Api directly and the user is stored, skipping the login
        // screens.
        MoocConfig.setUser(RuntimeEnvironment.getApplication(),
                Api.login(RuntimeEnvironment.getApplication(), "lilei", "secret1", "145", null));
        card = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WebView(card);
        card.setContentView(page);
        jsCall = new CardJsCall(card);
        // These fields set the knowledge id, class id and title the player is opened with.
        jsCall.knowledgeId = knowledgeId;
        jsCall.clazzId = "c1";
        jsCall.title = "Lesson";
        // Single quotes become double quotes so the card is valid JSON.
        jsCall.play(String.format(CARD, objectid, mid, duration, file).replace('\'', '"'), page);
        Intent intent = shadowOf(card).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActicity.class, intent).setup().get();
    }

    /** Runs the player's clock on, in steps that leave the background work time to answer. */
    public static void play(long millis) throws InterruptedException {
        // millis=1500 gives 15 steps of 100 ms of simulated time; millis=150 still runs 2 steps,
        // because the loop rounds up to whole steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The 10 ms of real time lets responses from other threads arrive between steps.
            Thread.sleep(10);
        }
    }

    private static void pick(ListView list, int position) {
        // populateItems creates the child views, so getChildAt returns a row instead of null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    @Test
    public void playsCardVideoWithLinesSubtitlesQuizAndReports() throws Exception {
        final VideoPlayerActicity v = open("obj-1", "m-1", 8, "lesson1-sd.mp4", "k1");
        // Subtitles and the item list load in the background; both private fields must be set
        // before playing.
        waitFor(() -> ReflectionHelpers.getField(v, "subtitleAddress") != null && ReflectionHelpers.getField(v, "vtArraylist") != null);
        Spinner lines = (Spinner) v.findViewById(R.id.video_sp_url_sel);
        // One spinner entry for each cdn line in the card.
        assertEquals(2, lines.getAdapter().getCount());

        play(1500);
        assertEquals("Lesson", ((TextView) v.findViewById(R.id.video_tv_video_name)).getText().toString());
        waitFor(() -> "Welcome to lesson one".equals(((TextView) v.findViewById(R.id.video_tv_subtitle)).getText().toString()));
        // The test waits for the report strings the stub server records.
        waitFor(() -> Media.reports.contains("obj-1 3 0"));
        Thread.sleep(1000); // the report interval is timed by the wall clock
        // After a real second the next report is due, and a short clock step lets it go out.
        play(200);
        waitFor(() -> Media.reports.contains("obj-1 0 1"));

        // A quiz shows a few seconds in, and play is disabled until it is answered.
        play(2500);
        View quiz = v.findViewById(R.id.rl_video_test);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        assertFalse(v.getPlayButton().isEnabled());
        ListView answers = (ListView) v.findViewById(R.id.lv_test);
        // A wrong answer shows the wrong mark; the right one shows the right mark, and confirming
        // it hides the quiz and enables play again.
        pick(answers, 1);
        v.findViewById(R.id.check_answer).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_wrong_answer).getVisibility());
        pick(answers, 2);
        v.findViewById(R.id.check_answer).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_right_answer).getVisibility());
        v.findViewById(R.id.check_right).performClick();
        assertEquals(View.GONE, quiz.getVisibility());
        assertTrue(v.getPlayButton().isEnabled());

        // Playing past the 8-second duration sends the final report and finishes the player.
        play(6000);
        waitFor(() -> Media.reports.contains("obj-1 4 8"));
        waitFor(v::isFinishing);
        // String.valueOf avoids a null before any URL is loaded; the card page gets a
        // proxy_completed call with isPassed true.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("\"isPassed\":true"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:proxy_completed({\"type\":\"video\""));
    }

    @Test
    public void noFastForwardComplaintAndClose() throws Exception {
        final VideoPlayerActicity v = open("obj-1", "m-1", 8, "lesson1-sd.mp4", "k2");
        play(2000);
        SeekBar bar = v.getSeekBar();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // With fastforward false, a drag to 7000 is pulled back near the two seconds played, so
        // progress stays between 1000 and 3000.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(7000);
        drag.onStopTrackingTouch(bar);
        assertTrue("" + bar.getProgress(), bar.getProgress() < 3000 && bar.getProgress() > 1000);

        ((Spinner) v.findViewById(R.id.video_sp_url_sel)).setSelection(1);
        // Switching to the HD line changes the playing URL while keeping the position above 0.
        play(500);
        SSVideoPlayListBean playing = ReflectionHelpers.getField(v, "mCurPlayBean");
        assertEquals("http://www.video-host.example/media/lesson1-hd.mp4", playing.getStrVideoRemoteUrl());
        assertTrue(v.getSeekBar().getProgress() > 0);

        // The complaint form needs the static address loaded before it submits.
        waitFor(() -> ReflectionHelpers.getStaticField(VideoPlayerActicity.class, "address") != null);
        v.findViewById(R.id.ibtnComplain).performClick();
        EditText phone = (EditText) v.findViewById(R.id.etComplainPhone);
        phone.setText("2380013800");
        v.findViewById(R.id.btnComplain).performClick();
        // This number fails the phone check and only a toast is shown; the 11-digit number is
        // accepted.
        assertEquals(v.getString(R.string.right_phone_number), ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        v.findViewById(R.id.btnComplain).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last complaint recorded starts with the phone number and the SD line's URL.
        assertTrue(Media.complaints.toString(), Media.complaints.get(Media.complaints.size() - 1)
                .startsWith("13800138000 http://www.video-host.example/media/lesson1-sd.mp4"));

        // A card call of type CLIENT_EXIT_CARDPAGE closes the player once the looper runs.
        jsCall.play("{\"type\":\"CLIENT_EXIT_CARDPAGE\"}", page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isFinishing());
    }

    @Test
    public void verifyCodeUnlocksReports() throws Exception {
        final VideoPlayerActicity v = open("obj-2", "m-2", 6, "lesson2.mp4", "k3");
        play(500);
        Intent next = null;
        // It polls for up to 10 real seconds, idling the looper every 20 ms, until the player
        // starts an activity; if none starts, next stays null and the test fails.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(v).getNextStartedActivity();
        }
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());
        // Playback stays under one second while the code is asked for.
        assertTrue(v.getSeekBar().getProgress() < 1000);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, next).setup().get();
        EditText code = (EditText) verify.findViewById(R.id.et_code);
        // A wrong code shows a toast and keeps the screen open; the right code finishes it.
        code.setText("1234");
        verify.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("4821");
        verify.findViewById(R.id.btn_submit).performClick();
        waitFor(verify::isFinishing);

        // Play resumes after the code, and reports for obj-2 appear again.
        v.getPlayButton().performClick();
        Thread.sleep(1000);
        play(500);
        waitFor(() -> Media.reports.toString().contains("obj-2 0 "));
    }
}
