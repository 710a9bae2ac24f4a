/*
 * Plays an online course video on top of BaseSSVideoPlayer and adds a playback-line picker, a
 * slide-in complaint panel, timed quiz questions, subtitles and progress reporting. onCreate reads
 * the intent extras, looks up the VideoBean, builds the extra views and starts three background
 * jobs: the quiz list, the subtitle address and the redirect-resolved video address. During
 * playback the StopTime runnable polls once a second on handler and pauses at a quiz's start
 * second. onPlayProgress and the play, pause and complete overrides send signed progress reports
 * on worker threads. Replies go to the bean's WebView, open VerifyCodeActivity, or raise a retry
 * dialog.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.aphone.ui.chapter.CardJsCall;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.VideoBean;
import com.elnoren.fanya.common.model.VideoTest;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.player.BaseSSVideoPlayer;
import com.elnoren.video.util.L;
import com.gartetor.util.Md5Util;

import io.vov.vitamio.LibsChecker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActicity extends BaseSSVideoPlayer {
    public static final String TAG = "VideoPlayerActicity";
    /**
     * Delay in milliseconds before message 2 is sent to videoHandler, both after the complaint
     * panel closes and after play resumes with that panel hidden.
     */
    private static final int TIME_TO_HIDE = 5000;
    private Context context;
    private BroadcastReceiver bcr;
    private BroadcastReceiver homeBcr;

    private ImageButton ibtnComplain;
    private Button btnComplain;
    private EditText etComplainPhone;
    /**
     * True while the complaint panel is open or sliding in. The move-in and move-out helpers set
     * it at once and again when their animation ends, so taps during the slide already see the new
     * state.
     */
    private boolean isShowContent;
    /**
     * Non-null only while a complaint submission runs. btnComplain returns early while it is set,
     * so only one submission runs at a time. Loader.onPostExecute clears it.
     */
    private Loader loader;
    private View complainContent;
    private View llBtnComplain;
    private Spinner video_sp_url_sel;

    private Timer loadingTimer;
    private TimerTask loadingTimerTask;
    private AlertDialog loadTipDialog;
    private AlertDialog retryDialog;
    private VideoLineAdapter vlAdapter;
    private VideoLineBean vlb;
    private VideoBean video;
    private SubtitleLoader subtitleLoader;
    private VideoTestLoader videoTestLoader;
    private String subtitleAddress;
    /**
     * The bean's full duration in seconds, read before playOnlineVideo shortens the bean's
     * duration to the clip. It feeds clipTime and the signed enc string.
     */
    private int mDuration;
    /**
     * Wall-clock milliseconds of the last periodic report. Zero means nothing has been reported
     * yet, which makes onPlayProgress send its first report with isdrag 3.
     */
    private long commitProgressTime = 0;
    private String knowledgeId;
    private String clazzId;
    private String begin;
    private String clipTime;
    private String mid;
    /**
     * Player position in milliseconds when the seek bar drag began. A report with isdrag 1 sends
     * this as playingTime instead of the current second.
     */
    private int dragStartTime = 0;
    /**
     * Whole second and isdrag value of the last report sent. commitPlayProgress skips a call that
     * repeats both.
     */
    private int lastCommitProgress = -1;
    private int lastDrag = -1;
    /**
     * Retry counter for the URL-level commitPlayProgress. It is reset to 0 at the end of every
     * call, so each report gets up to two extra attempts.
     */
    private int errorCount = 0;
    /**
     * Controls hiding pbWait after a successful report. Only the first success after start, or
     * after a failed report sets it back to true, hides the spinner.
     */
    private boolean canTouch = true;

    private Animation animationInRight = null;
    private Animation animationOutRight = null;

    private TextView tv_test_title;
    private TextView tv_test_question;
    private RelativeLayout rlVideoTest;
    private ListView lv_test;
    private Button check_answer;
    private Button check_right;
    private TextView tv_right_answer;
    private TextView tv_wrong_answer;
    private VideoTestAdapter testAdapter;

    /**
     * Name of the correct option for single-answer and true/false quizzes. StopTime sets it, the
     * check_answer button compares against it, and check_right clears it.
     */
    private String rightAnswer;
    private String checkAnswer;
    /**
     * Correct option names for the multi-answer quiz, plus the names currently ticked. StopTime
     * creates both lists only for that question type.
     */
    private ArrayList<String> rightAnswers;
    private ArrayList<String> checkAnswers;
    /**
     * Quizzes returned by VideoTestLoader. StopTime does nothing while this is null or empty.
     */
    private ArrayList<VideoTest> vtArraylist;

    /**
     * Created during activity construction on the main thread, so its messages and posted
     * runnables run there. It receives the resolved address from UrlThread and also drives the
     * StopTime polling.
     */
    private Handler handler = new UrlHandler();
    /**
     * Static, so it is shared across activity instances. It holds the redirect-resolved video URL
     * that a complaint is submitted with, and stays null until UrlThread succeeds.
     */
    private static String address;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup below runs only when LibsChecker.checkVitamioLibs returns true. Otherwise no
        // views are wired and no receivers are registered, which is why onDestroy null-checks both
        // receivers.
        if (LibsChecker.checkVitamioLibs(this)) {
        context = this;
        // Any broadcast with this action finishes the activity through bcr.
        IntentFilter inf = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        Intent intent = getIntent();
        String objectid = intent.getStringExtra("objectid");
        knowledgeId = intent.getStringExtra("knowledgeId");
        clazzId = intent.getStringExtra("clazzId");
        mid = intent.getStringExtra("mid");
        String initDataUrl=intent.getStringExtra("initDataUrl");
        // Everything below dereferences this bean, so the objectid and knowledgeId extras must
        // match a bean that CardJsCall can return.
        video = CardJsCall.getVideoBean(objectid, knowledgeId);
        // The line listener set up here uses mCurPlayBean, which is created by the playOnlineVideo
        // call a few lines below.
        initVideoLine();
        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(bcr, inf);
        videoType = 1;
        playOnlineVideo();
        // Sends AudioActionModule's pause action before this video starts playing.
        sendBroadcast(AudioActionModule.PAUSE_ACTION);
        vMenuHandle.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rlComplain = inflater.inflate(R.layout.video_complain, null);
        RelativeLayout vComplain = (RelativeLayout) rlComplain.findViewById(R.id.vCompain);
        RelativeLayout parentRl = (RelativeLayout) findViewById(R.id.menuComplain);
        parentRl.addView(vComplain);
        llBtnComplain = rlComplain.findViewById(R.id.llBtnCompain);
        complainContent = rlComplain.findViewById(R.id.complainContent);
        ibtnComplain = (ImageButton) rlComplain.findViewById(R.id.ibtnComplain);
        btnComplain = (Button) rlComplain.findViewById(R.id.btnComplain);
        etComplainPhone = (EditText) rlComplain.findViewById(R.id.etComplainPhone);
        ButtonListener bListener = new ButtonListener();
        ibtnComplain.setOnClickListener(bListener);
        btnComplain.setOnClickListener(bListener);
        isShowContent = false;
        
        
        // Resolves the video URL's redirect off the main thread. The result reaches the static
        // address through handler, and a complaint needs it.
        new Thread(new UrlThread()).start();

        View videoTest = inflater.inflate(R.layout.vedio_test, null);
        View header = inflater.inflate(R.layout.video_test_header, null);
        tv_test_title=(TextView) header.findViewById(R.id.test_tv_title);
        tv_test_question=(TextView) header.findViewById(R.id.test_tv_question);
        check_answer=(Button) videoTest.findViewById(R.id.check_answer);
        check_right=(Button) videoTest.findViewById(R.id.check_right);
        tv_right_answer=(TextView) videoTest.findViewById(R.id.tv_right_answer);
        tv_wrong_answer=(TextView) videoTest.findViewById(R.id.tv_wrong_answer);
        
        rlVideoTest = (RelativeLayout) videoTest.findViewById(R.id.rl_video_test);
        lv_test=(ListView) rlVideoTest.findViewById(R.id.lv_test);
        // The header occupies list position 0, so option index = list position − 1. For example,
        // tapping the first option gives position 1 and isSelected key 0.
        lv_test.addHeaderView(header);
        lv_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A header added without data gives null here, so a tap on the question header
               // skips both branches.
               Map<String, String> testMap=(Map<String, String>) lv_test.getItemAtPosition(position);
               VideoTestAdapter.ViewHolder holder=(VideoTestAdapter.ViewHolder) view.getTag();
               if(testMap!=null){
                   // Multi-answer questions toggle the tapped box independently and keep the
                   // option's name in checkAnswers in step with the box.
                   if("多选题".equals(testMap.get("questionType"))){
                       holder.cb.toggle();
                       testAdapter.isSelected.put((position-1), holder.cb.isChecked());//列表头占了一个位置，所以要减去位置值1
                        if(holder.cb.isChecked()){
                            checkAnswers.add(testMap.get("name"));
                        }else{
                            checkAnswers.remove(testMap.get("name"));
                        }
                       testAdapter.notifyDataSetChanged();
                   }else{
                         // Single-answer and true/false questions clear every selection first, so
                         // exactly one box stays checked. checkAnswer keeps only the latest tap.
                         testAdapter.init();//初始化
                         checkAnswer=testMap.get("name");
                         testAdapter.isSelected.put((position-1), true);//列表头占了一个位置，所以要减去位置值1
                         testAdapter.notifyDataSetChanged();
                   }
               }
            }
        });
        FrameLayout flParent = (FrameLayout) findViewById(R.id.video_frame);
        flParent.addView(rlVideoTest);
        check_answer.setOnClickListener(bListener);
        check_right.setOnClickListener(bListener);
        
        videoTestLoader = new VideoTestLoader();
        // Loads the quiz list from the initDataUrl extra. StopTime can only raise quizzes once
        // this result has arrived.
        videoTestLoader.execute(new String[] {initDataUrl});
        
        subtitleLoader = new SubtitleLoader();
        // Fetches the subtitle address for mid. onPrepared attaches whatever address has been
        // stored by then.
        subtitleLoader.execute(new String[] { mid });

        // 用广播的方式处理点击home键时视频暂停
        registerBroadcastReceiver();
        }
    }

    /**
     * Shows the line spinner only when the bean lists at least one line. Choosing a line swaps the
     * remote URL and rewinds to 5 s before the saved position, clamped at zero. For example,
     * playTime 12 gives 7000 ms and playTime 3 gives 0. It then sends message 3 to videoHandler
     * and restarts the 30 s loading watchdog.
     */
    private void initVideoLine() {
        ArrayList<VideoLineBean> list = video.getVideoLines();
        if (list != null && list.size() != 0) {
            video_sp_url_sel = (Spinner) findViewById(R.id.video_sp_url_sel);
            video_sp_url_sel.setVisibility(View.VISIBLE);
            vlAdapter = new VideoLineAdapter(this, list);
            video_sp_url_sel.setAdapter(vlAdapter);
            video_sp_url_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    isPrepared = false;
                    vlb = vlAdapter.getItem(position);
                    mCurPlayBean.setStrVideoRemoteUrl(vlb.getLineUrl());
                    vlAdapter.setSelPosition(position);
                    pbWait.setVisibility(View.VISIBLE);
                    int playTime = (video.getPlayTime() - 5) * 1000;
                    if (playTime < 0) {
                        playTime = 0;
                    }
                    curVideoProcess = playTime;
                    mCurPlayBean.setnCurrentPlayTime(curVideoProcess);
                    videoReady = true;
                    videoHandler.sendEmptyMessage(3);
                    Log.d(TAG, "onItemSelected:" + position);
                    
                    execLoadingTimer();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }
    }

    /**
     * Keeps one Timer and at most one pending task, cancelling the previous task so only the
     * latest watchdog fires. After 30 s, if isPrepared is still false, the tip dialog is shown on
     * the UI thread unless the activity is finishing.
     */
    private void execLoadingTimer() {
        if (loadingTimer == null) {
            loadingTimer = new Timer();
        }
        if (loadingTimerTask != null) {
            loadingTimerTask.cancel();
        }
        loadingTimerTask = new TimerTask() {

            @Override
            public void run() {
                if(!isPrepared){
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if(!isFinishing()){
                                showLoadingTipDialog();
                            }
                            
                        }
                    });
                }
            }
        };
        loadingTimer.schedule(loadingTimerTask, 30*1000);
    }

    /**
     * Does not start playback. It builds mCurPlayBean from the bean, copies the fast-forward flag
     * and the head offset in milliseconds, and works out the clip window used in reports.
     */
    @Override
    protected void playOnlineVideo() {
        mCurPlayBean = new SSVideoPlayListBean();
        lastSavedProgressMax = video.getHeadOffset() * 1000;
        mCurPlayBean.setnVideoType(1);
        mCurPlayBean.setStrVideoId(video.getObjectid());
        mCurPlayBean.setStrVideoFileName(video.getTitle());
        canTraceAfter = video.isFastforward();
        mDuration = video.getDuration();
        // With a non-zero vend, the bean's duration becomes the clip length. For example, vbegin
        // 30 and vend 150 give duration 120 and clipTime "30_150". Otherwise clipTime is "0_"
        // followed by the original duration.
        if (String.valueOf(video.getVend()).length() > 0 && String.valueOf(video.getVbegin()).length() > 0
                && video.getVend() != 0) {
            video.setDuration(video.getVend() - video.getVbegin());
            clipTime = video.getVbegin() + "_" + video.getVend();
        } else {
            clipTime = "0_" + mDuration;
        }

        // begin is assigned only when the clip starts after 0 or ends before the duration.
        // Otherwise it stays null.
        if (video.getVbegin() != 0 || video.getVend() != video.getDuration()) {
            begin = video.getVbegin() + "";
        }

        // Restarts from the beginning when fewer than 10 s would remain. For example, duration 120
        // and playTime 115 leave 5 s, so playTime becomes 0.
        if (video.getDuration() - video.getPlayTime() < 10) {
            video.setPlayTime(0);
        }
    }

    /**
     * Keeps the complaint button in step with the base player's controls. The animations load once
     * and are reused. On show, the button becomes visible before sliding in; on hide, it slides
     * out and is then marked hidden.
     */
    @Override
    protected void showCtrlView(int visible) {
        super.showCtrlView(visible);
        vMenuHandle.setVisibility(View.GONE);
        if (animationInRight == null) {
            animationInRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_right);
        }
        if (animationOutRight == null) {
            animationOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_right);
        }
        if (visible == View.VISIBLE) {
            llBtnComplain.setVisibility(visible);
            llBtnComplain.startAnimation(animationInRight);
        } else {
            llBtnComplain.startAnimation(animationOutRight);
            llBtnComplain.setVisibility(visible);
        }
    }

    /**
     * Converts milliseconds to whole seconds and stores the playback position. headOffset only
     * grows, so it keeps the furthest second reached. For example, 65400 ms raises headOffset from
     * 60 to 65, and a later seek back to 30 leaves it at 65.
     */
    private void updatePlayProgress(int progress) {
        int sec_progress = progress / 1000;
        video.setPlayTime(sec_progress);
        if (sec_progress > video.getHeadOffset()) {
            video.setHeadOffset(sec_progress);
        }
    }

    /**
     * While the panel is open, every touch is kept from the base player. Only a touch in the left
     * half closes the panel. On a 1920-pixel-wide display, x = 800 closes it and x = 1200 does
     * nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowContent) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            if (event.getX() < width / 2) {
                isShowContent = false;
                showMenuContent(false);
            }
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Slides the panel from deltaX pixels right of its place to its resting position and makes it
     * visible as the slide begins.
     */
    private void menuContentMoveIn(int deltaX, int duration) {

        Animation inAnim = new TranslateAnimation(deltaX, 0, 0, 0);
        inAnim.setFillAfter(true);
        inAnim.setDuration(duration);
        inAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                complainContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                complainContent.clearAnimation();
                isShowContent = true;
            }
        });
        complainContent.startAnimation(inAnim);
        isShowContent = true;
    }

    /**
     * Panel width is 300 dp and each slide takes 500 ms. Opening removes any pending message 2 so
     * it cannot fire while the panel is open. Closing hides the soft keyboard and reschedules
     * message 2 after TIME_TO_HIDE.
     */
    private void showMenuContent(boolean isShow) {
        int deltaX = DisplayUtil.dp2px(this, 300);
        int duration = 500;
        if (isShow) {
            videoHandler.removeMessages(2);
            menuContentMoveIn(deltaX, duration);
            menuHandleMoveLeft(deltaX, duration);

        } else {
            menuContentMoveOut(deltaX, duration);
            menuHandleMoveRight(deltaX, duration);
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            videoHandler.sendEmptyMessageDelayed(2, TIME_TO_HIDE);
        }
    }

    /**
     * Slides the panel deltaX pixels to the right and marks it GONE once the slide ends.
     */
    private void menuContentMoveOut(int deltaX, int duration) {
        Animation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
        outAnim.setFillAfter(true);
        outAnim.setDuration(duration);
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                complainContent.setVisibility(View.GONE);
                complainContent.clearAnimation();
                isShowContent = false;
            }
        });
        complainContent.startAnimation(outAnim);
        isShowContent = false;
    }

    /**
     * setFillAfter only keeps the drawn position. When the slide ends, the move is made real by
     * adding deltaX to rightMargin and clearing the animation. menuHandleMoveRight subtracts the
     * same amount, so the two calls must stay paired or the margin drifts.
     */
    private void menuHandleMoveLeft(final int deltaX, int duration) {

        Animation inAnim = new TranslateAnimation(0, -deltaX, 0, 0);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) llBtnComplain.getLayoutParams();
                lps.rightMargin = lps.rightMargin + deltaX;
                llBtnComplain.setLayoutParams(lps);
                llBtnComplain.clearAnimation();
            }
        });
        inAnim.setFillAfter(true);
        inAnim.setDuration(duration);
        llBtnComplain.startAnimation(inAnim);
    }

    private void menuHandleMoveRight(final int deltaX, int duration) {

        Animation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) llBtnComplain.getLayoutParams();
                lps.rightMargin = lps.rightMargin - deltaX;
                llBtnComplain.setLayoutParams(lps);
                llBtnComplain.clearAnimation();
            }
        });
        outAnim.setFillAfter(true);
        outAnim.setDuration(duration);
        llBtnComplain.startAnimation(outAnim);
    }

    /**
     * One listener serves the complaint toggle, complaint submit, answer check and continue
     * buttons. It dispatches on the view id.
     */
    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibtnComplain) {
                if (isShowContent) {
                    showMenuContent(false);
                } else {
                    // Pauses playback before the complaint panel opens.
                    clickVideoPause();
                    showMenuContent(true);
                }

            }
            if (v.getId() == R.id.btnComplain) {
                if (loader != null) {
                    return;
                }
                String userid = MoocConfig.getUserid(VideoPlayerActicity.this);
                String phoneNum = etComplainPhone.getText().toString().trim();
                Log.d("tag", "address="+address + ",userid=" + userid);

                // Accepts exactly 11 digits starting with 1. A 10-digit entry, or one starting
                // with 2, shows the right_phone_number toast instead.
                Boolean right=Pattern.matches("^(1)\\d{10}$",phoneNum);
                if(right){
                    // address stays null until UrlThread gets a 200 reply, and until then
                    // submission shows complain_failed.
                    if(address==null){
                        Toast.makeText(VideoPlayerActicity.this, R.string.complain_failed, Toast.LENGTH_SHORT).show();
                    }else{
                        loader = new Loader();
                        // The parameter order (phone, address, userid) matches the indices that
                        // Loader.doInBackground passes to Api.complainVideo.
                        loader.execute(new String[] {phoneNum,address,userid });
                    }                
                }else{
                    Toast.makeText(VideoPlayerActicity.this, R.string.right_phone_number, Toast.LENGTH_SHORT).show();;

                }               
            }
            if(v.getId()==R.id.check_answer){//提交按钮
                //多选题
                if(rightAnswers!=null){
                    // The two containsAll checks compare the answers as sets, so order and
                    // duplicates don't matter. For example, right [A, C] against ticked [C, A]
                    // passes, and ticked [A] fails. A correct answer stops StopTime, so polling
                    // waits until play resumes.
                    if(rightAnswers.containsAll(checkAnswers)&&checkAnswers.containsAll(rightAnswers)){
                        check_answer.setVisibility(View.GONE);
                        check_right.setVisibility(View.VISIBLE);
                        tv_right_answer.setVisibility(View.VISIBLE);
                        tv_wrong_answer.setVisibility(View.GONE);
                        handler.removeCallbacks(StopTime);
                    }else{
                        tv_right_answer.setVisibility(View.GONE);
                        tv_wrong_answer.setVisibility(View.VISIBLE);
                    }
                }
                //单选题和判断题
                if(rightAnswer!=null){
                    // A null checkAnswer, meaning nothing was tapped, never equals the right
                    // answer and shows the wrong-answer text.
                    if(rightAnswer.equals(checkAnswer)){
                        check_answer.setVisibility(View.GONE);
                        check_right.setVisibility(View.VISIBLE);
                        tv_right_answer.setVisibility(View.VISIBLE);
                        tv_wrong_answer.setVisibility(View.GONE);  
                        handler.removeCallbacks(StopTime);

                    }else{
                        tv_right_answer.setVisibility(View.GONE);
                        tv_wrong_answer.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(v.getId()==R.id.check_right){
                // Continue: hides the quiz, re-enables the play button, seek bar and line spinner,
                // resumes play (which reposts StopTime), and resets the answer state for the next
                // quiz.
                tv_right_answer.setVisibility(View.GONE);
                tv_wrong_answer.setVisibility(View.GONE);
                 //隐藏题目,按钮可用
                 rlVideoTest.setVisibility(View.GONE);
            	 getPlayButton().setEnabled(true);
            	 getSeekBar().setEnabled(true);
            	 if (video_sp_url_sel != null) {
            	     video_sp_url_sel.setEnabled(true);
            	 }
            	//继续播放
            	 clickVideoPlay();
               //恢复
               check_answer.setVisibility(View.VISIBLE);
               check_right.setVisibility(View.GONE);
               checkAnswer=null;
               rightAnswer=null;
               rightAnswers=null;
               if (checkAnswers!=null){
            	   // Removing the list's own contents empties it, and the same list object stays
            	   // in place.
            	   checkAnswers.removeAll(checkAnswers);
               }
            }
            
        }

    }

    /**
     * Submits a complaint in the background. onPreExecute refuses to run when the activity is
     * finishing, when a submission is already running, or when there is no network. When offline,
     * it calls onPostExecute(null) directly, so the failure toast still shows and loader is
     * cleared.
     */
    private class Loader extends AsyncLoader<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception is logged and turned into null, which onPostExecute reports as a
                // failure.
                return Api.complainVideo(context,params[0],params[1],params[2]);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected boolean onPreExecute() {
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }

            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.d("无网络");
                onPostExecute(null);
                return false;
            }
            // Reuses the line-loading tip dialog. It only appears while pbWait is visible, and
            // onPostExecute dismisses it.
            showLoadingTipDialog();
            return true;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadTipDialog != null) {
                loadTipDialog.dismiss();
            }
            loader = null;
            Log.d(TAG, String.valueOf(result));
            // Only the exact reply "success" counts. On success the phone field is cleared. The
            // panel closes whatever the result.
            if ("success".equals(result)) {
            	Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
            	etComplainPhone.setText("");
            }else{
            	Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            }
            showMenuContent(false);
        }

    }

    
    /**
     * Loads the quiz list. A null result leaves any earlier list in vtArraylist unchanged.
     */
    private class VideoTestLoader extends AsyncLoader<String, Void, ArrayList<VideoTest>> {

        @Override
        protected ArrayList<VideoTest> doInBackground(String... params) {
            return Api.getVideoTest(params[0]);
        }

        @Override
        protected boolean onPreExecute() {
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.d("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoTest> result) {
            videoTestLoader = null;
            if (result != null) {
                vtArraylist=result;
            }
        }

    }
   
    /**
     * Loads the subtitle address. A null result leaves subtitleAddress unchanged.
     */
    private class SubtitleLoader extends AsyncLoader<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return Api.getVideoSubtitle(context, params[0]);
        }

        @Override
        protected boolean onPreExecute() {
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.d("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(String result) {
            subtitleLoader = null;
            if (result != null) {
            	Log.d("wenjian",result);
                subtitleAddress = result;
            }
        }

    }

    /**
     * Builds the dialog once and reuses it. It cannot be cancelled by touch or back. Retry
     * restarts the 30 s watchdog if the video is still unprepared, or resumes a paused player.
     * Back leaves through onBackPressed. It is shown only when not already showing and while
     * pbWait is visible.
     */
    public void showLoadingTipDialog() {
        if (loadTipDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.tip_title)
                    .setMessage(R.string.please_check_network_or_change_line)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isPrepared) {
                                execLoadingTimer();
                            } else if (videoPlayer.isPaused()) {
                                clickVideoPlay();
                            }
                        }
                    }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    }).setCancelable(false);
            loadTipDialog = builder.create();
        }
        if (!loadTipDialog.isShowing() && pbWait.getVisibility() == View.VISIBLE) {
            loadTipDialog.show();
        }
    }

    /**
     * Attaches the subtitle address SubtitleLoader stored and turns timed text on. That loader
     * runs in parallel with preparation.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        videoPlayer.addTimedTextSource(subtitleAddress);		
		videoPlayer.setTimedTextShown(true);
    }

    /**
     * Starts StopTime polling as soon as playback is requested.
     */
    @Override
    protected void playVideo(String videoSource) {
         super.playVideo(videoSource);
         handler.post(StopTime);
    }
    
    /**
     * Keeps the video paused while the loading tip is on screen. Unless changeing is set, it
     * records the position and reports once the bean's interval has passed and the player isn't
     * buffering. With a 60 s interval, the first call reports at once with isdrag 3, and later
     * reports use isdrag 0 at least 60000 ms apart.
     */
    @Override
    public void onPlayProgress(int progress) {
        super.onPlayProgress(progress);
        if (loadTipDialog != null && loadTipDialog.isShowing()) {
            clickVideoPause();
        }
        if (!changeing) {
            updatePlayProgress(progress);
            long curTime = System.currentTimeMillis();
            if ((curTime - commitProgressTime) >= video.getReportTimeInterval() * 1000&&!videoPlayer.checkBuffering()) {
                if (commitProgressTime == 0) {
                    commitPlayProgressInThread(3, progress);
                } else {
                    commitPlayProgressInThread(0, progress);
                }
                commitProgressTime = curTime;
            }
        }
    }

    /**
     * Also stops StopTime polling, so no quiz can pop up while paused.
     */
    @Override
    protected void clickVideoPause() {
        super.clickVideoPause();
        Log.d("tag","pause");
        handler.removeCallbacks(StopTime);
    }
    
    /**
     * With media type 2 and the panel hidden, it schedules message 2. It then reports the current
     * position with isdrag 3 and resumes StopTime polling after 1000 ms.
     */
    @Override
    protected void clickVideoPlay() {
        super.clickVideoPlay();
        if (videoPlayer.getMediaType() == 2) {
            if (complainContent.getVisibility() == View.GONE) {
                videoHandler.sendEmptyMessageDelayed(
                        2, TIME_TO_HIDE);  
            }
        }
        commitPlayProgressInThread(3, videoPlayer.getCurrentPlayPosition());
        handler.postDelayed(StopTime, 1000);
        
    }

    /**
     * Like clickVideoPlay, it reports with isdrag 3, but restarts StopTime at once.
     */
    @Override
    protected void clickScreenVideoPlay() {
        super.clickScreenVideoPlay();
        commitPlayProgressInThread(3, videoPlayer.getCurrentPlayPosition());
        handler.post(StopTime);
    }

    @Override
    protected void stopPlayer() {
        super.stopPlayer();
        handler.removeCallbacks(StopTime);
        Log.d("tag","stop");       
    }
    
    /**
     * Records where the drag began for the isdrag 1 report and pauses the player directly, without
     * going through clickVideoPause.
     */
    @Override
    protected void onPlayProgressDragStart(int progress) {
        super.onPlayProgressDragStart(progress);
        dragStartTime = progress;
        videoPlayer.pause();
        Log.d("tag","startdrag");
    }

    @Override
    protected void onPlayProgressDragStop(int progress) {
        super.onPlayProgressDragStop(progress);
        Log.d("tag","enddrag");
    }
    
    /**
     * Reports the full video length with isdrag 4. Once that report is handled, or at once when
     * there is no jobid, the activity finishes.
     */
    @Override
    public void setPlayCompeted() {
        videoPlayer.stop();
        commitPlayProgressInThread(4, videoPlayer.getVideoLength());
        handler.removeCallbacks(StopTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayerPause(int currentPosition) {
        super.onPlayerPause(currentPosition);
        Log.d("tag","pause2");
    }


    /**
     * Stops the player on the way out unless its state is 3.
     */
    @Override
    public void finish() {
        if ( videoPlayer != null && videoPlayer.getState() != 3 ) {
            stopPlayer();
        }
        super.finish();
    }
    
    /**
     * The null checks cover the case where onCreate skipped setup and registered nothing.
     */
    @Override
    protected void onDestroy() {
        if (bcr != null) {
            unregisterReceiver(bcr);
        }
        if (homeBcr != null) {
            unregisterReceiver(homeBcr);
        }
        super.onDestroy();
    }

    /**
     * Reports only with a non-negative position and a non-empty jobid, and never while changeing
     * is set. The network call runs on a new thread. Without a jobid, only isdrag 4 still finishes
     * the activity.
     */
    private void commitPlayProgressInThread(final int isdrag, final int progress) {
        if (progress >= 0 && !TextUtils.isEmpty(video.getJobid())) {
            if (!changeing) {
                updatePlayProgress(progress);
                new Thread() {
                    @Override
                    public void run() {
                        commitPlayProgress(isdrag, progress, dragStartTime);
                    }
                }.start();
            }
        } else if (isdrag == 4) {
            finish();
        }
    }

    private void commitPlayProgress(int isdrag, int progress, int startDragTime) {
    	Log.d("PlayerActivity", "commitPlayProgress:"+progress);
        // Reports use whole seconds, so 65200 ms and 65900 ms are both second 65. A second call
        // with the same second and the same isdrag is dropped, while isdrag 3 after isdrag 0 at
        // second 65 is still sent.
        int i = progress / 1000;
        if (MoocConfig.isLogin(this)) {
            if (i == lastCommitProgress && isdrag == lastDrag) {
                return;
            }
            lastCommitProgress = i;
            lastDrag = isdrag;
            String playTime = i + "";

            // 拖动时 playTime 传的是拖动的起始时间
            if (isdrag == 1) {
                // For a drag report, playingTime is the drag's start second, while enc below still
                // signs the current second.
                playTime = startDragTime / 1000 + "";
            }
            String urlStr = video.getReportUrl();
            if(urlStr==null||"".equals(urlStr.trim())) return;
            String key = "ENC_SALT_PLACEHOLDER";
            String userid = MoocConfig.getUserid(context);
            // The string is hashed as bracketed fields in a fixed order: clazzId, userid, jobid,
            // objectid, the current second in milliseconds, key, the original duration in
            // milliseconds, and clipTime. For example, second 65 and mDuration 300 give [65000]
            // and [300000]. Any change to order or format changes enc.
            String encstr = "[" + clazzId + "][" + userid + "][" + video.getJobid() + "][" + video.getObjectid() + "]["
                    + i * 1000 + "]" + "[" + key + "]" + "[" + (mDuration * 1000) + "][" + clipTime + "]";
            // enc is the 32-character MD5 string from Md5Util.strToMd5_32.
            String enc = Md5Util.strToMd5_32(encstr);
            StringBuilder builder = new StringBuilder(urlStr);
            // duration here is the bean's clip-adjusted duration in seconds, while enc signs
            // mDuration, the unclipped value.
            builder.append(String
                    .format("?otherInfo=nodeId_%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json",
                            knowledgeId, playTime, video.getDuration(), video.getJobid(), clipTime, clazzId,
                            video.getObjectid(), userid, isdrag, enc));
            commitPlayProgress(builder.toString());

        }
        // The completion report always finishes the activity, logged in or not.
        if (isdrag == 4) {
            finish();
        }
    }

    /**
     * Runs on a worker thread. It makes one GET plus up to two retries while errorCount is below
     * 2, so at most three attempts. Total failure moves to the UI thread and shows the retry
     * dialog. A reply with an "error" field opens VerifyCodeActivity. Any other reply goes to the
     * bean's WebView.
     */
    private void commitPlayProgress(final String url) {
        String result = HttpUtils.httpGet(url, null);
        if (result == null) {
            while (errorCount < 2) {
                result = HttpUtils.httpGet(url, null);
                if (result != null) {
                    break;
                }
                errorCount++;
            }
        }
        // Calls the base pause directly, so StopTime polling keeps its schedule. canTouch is
        // re-armed so the next success hides pbWait. The retry dialog is built once and resends
        // the same URL on a new thread.
        if (result == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!videoPlayer.isPaused()) {
                        VideoPlayerActicity.super.clickVideoPause();
                    }
                    canTouch = true;
                    if (retryDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActicity.this).setTitle(R.string.tip_title)
                                .setMessage(R.string.please_check_network).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pbWait.setVisibility(View.VISIBLE);
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                commitPlayProgress(url);
                                            }
                                        }.start();
                                    }
                                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        onBackPressed();
                                    }
                                }).setCancelable(false);
                        retryDialog = builder.create();
                    }
                    if (!retryDialog.isShowing()&&!isFinishing()) {
                        retryDialog.show();
                    }
                    pbWait.setVisibility(View.GONE);
                }
            });

        } else {
            try {
                // A JSON parse failure is only printed. Nothing is shown and playback continues.
                JSONObject jsonObject = new JSONObject(result);
                String type = jsonObject.optString("error");
                if (!TextUtils.isEmpty(type)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            clickVideoPause();
                        }
                    });

                    // The unlock fields are passed to VerifyCodeActivity under the extra names
                    // description, path, imgUrl and name.
                    String description = jsonObject.optString("error_description");
                    String path = jsonObject.optString("unlock_form_path");
                    String name = jsonObject.optString("unlock_form_ucodename");
                    String imgUrl = jsonObject.optString("verify_png_path");
                    Intent intent = new Intent(context, VerifyCodeActivity.class);
                    intent.putExtra("description", description);
                    intent.putExtra("path", path);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else {
                    final String logResult = result;
                    // Posts to the WebView's own queue and calls the page's proxy_completed with
                    // the bean's JSON and the raw server reply.
                    video.getWebView().post(new Runnable() {

                        @Override
                        public void run() {
                            String scriptUrl = String.format("javascript:proxy_completed(%s,%s);", video.getJsonStr(), logResult);
                            video.getWebView().loadUrl(scriptUrl);
                        }
                    });
                    // Only the first success after start or after a failure hides pbWait. Later
                    // successes skip the UI post.
                    if (canTouch) {
                        canTouch = false;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pbWait.setVisibility(View.GONE);
                                L.i("commitProgress");
                            }
                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reset so the next call, including a retry from the dialog, again gets up to two extra
        // attempts.
        errorCount = 0;
    }
    
    /**
     * Static, so it holds no activity reference. It writes the resolved URL into the static
     * address when a String arrives.
     */
    public static class UrlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof String) {
                String raddress = (String) msg.obj;
                VideoPlayerActicity.address=raddress;
            }
        }
    }

    /**
     * Performs a GET on the bean's URL with a 5 s connect timeout. HttpURLConnection follows
     * same-protocol redirects by default, so getURL() after the response is the final address.
     * Only a 200 reply is passed on; any other code or any exception leaves address unchanged.
     */
    public class UrlThread implements Runnable {  
        @Override
        public void run() {
              String url=video.getUrl();
              try {  
                    URL url2 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String result = conn.getURL().toString();// 得到的就是重定向后的地址
                        Message message = handler.obtainMessage();
                        message.obj = result;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }  
            }

    }
    
    /**
     * Reposts itself every 1000 ms on handler until a quiz matches, then returns without
     * reposting, so polling resumes only through play or playVideo. Position is compared in whole
     * seconds; 65400 ms matches a quiz with startTime 65. A startTime of 0 is moved to 1 for good,
     * so a quiz at the very start fires at second 1.
     */
    private Runnable StopTime = new Runnable() {
        @Override
        public void run() {
        	if(vtArraylist!=null&&!vtArraylist.isEmpty()){
                int currentTime=videoPlayer.getCurrentPlayPosition();
                Log.d("time",""+currentTime);
                for(int i=0;i<vtArraylist.size();i++){
                    VideoTest vtest=vtArraylist.get(i);
                    if (vtest.startTime==0) {
                        vtest.startTime=1;
                    }
                    // On a match, the base controls are shown but the play button, seek bar, line
                    // spinner and complaint button are disabled or hidden until the continue
                    // button is pressed.
                    if(Math.floor(currentTime/1000)==vtest.startTime){
                        clickVideoPause();
                        rlVideoTest.setVisibility(View.VISIBLE);
                        tv_test_title.setText(vtest.questionType+":");
                        tv_test_question.setText(vtest.description);
                        showCtrlView(View.VISIBLE);
                        llBtnComplain.setVisibility(View.GONE);
                        getPlayButton().setEnabled(false);
                        getSeekBar().setEnabled(false);
                        if (video_sp_url_sel != null) {
                            video_sp_url_sel.setEnabled(false);
                        }
                        ArrayList<Map<String, String>> list=vtest.options;
                        testAdapter=new VideoTestAdapter(list);
                        lv_test.setAdapter(testAdapter);
                        
                        // The first and third question labels take the first option whose answer
                        // is "right". The multi-answer label collects every "right" option and
                        // starts an empty ticked list. Any other label sets no answer, so every
                        // check reports wrong.
                        if("单选题".equals(vtest.questionType)){
                            for(int j=0;j<list.size();j++){
                                Map<String, String> map=list.get(j);
                                if("right".equals(map.get("answer"))){
                                    rightAnswer=map.get("name");
                                    break;
                                }
                            }
                        }else if("多选题".equals(vtest.questionType)){
                            rightAnswers=new ArrayList<String>();
                            checkAnswers=new ArrayList<String>();
                            for(int j=0;j<list.size();j++){
                                Map<String, String> map=list.get(j);
                                if("right".equals(map.get("answer"))){
                                    rightAnswers.add(map.get("name"));
                                }
                            }
                        }else if("判断题".equals(vtest.questionType)){
                            for(int j=0;j<list.size();j++){
                                Map<String, String> map=list.get(j);
                                if("right".equals(map.get("answer"))){
                                    rightAnswer=map.get("name");
                                    break;
                                }
                            }
                        }
                        return;
                    }
                }
        	}
            handler.postDelayed(this, 1000);
        }

    };
    
    /**
     * Each option map supplies questionType, name and description for display. isSelected is keyed
     * by option index 0 to n−1, not list position. getView reads every index, so init must fill
     * all of them.
     */
    public class VideoTestAdapter extends BaseAdapter {

        private List<Map<String, String>> list = null;
        public HashMap<Integer, Boolean> isSelected;
        
        public VideoTestAdapter(List<Map<String, String>> list) {
            this.list = list;
            init();
        }

        /**
         * Rebuilds the map with every option unselected. The single-answer click path calls this
         * before marking the tapped option.
         */
        private void init(){
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Callers look items up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_test, null);
                holder = new ViewHolder();

                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_answer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            // The per-option questionType picks the row style. The two choice types show
            // "name、description" at 15 sp with a radio or checkbox drawable. The true/false type
            // shows a 30 sp mark, √ when description is the true label and × otherwise. Unit 2 is
            // TypedValue.COMPLEX_UNIT_SP.
            if("单选题".equals(map.get("questionType"))){
                holder.cb.setButtonDrawable(R.drawable.button_answer);
                holder.cb.setTextSize(2, 15);
                holder.cb.setText(map.get("name")+"、"+map.get("description"));
            }else if("多选题".equals(map.get("questionType"))){
                holder.cb.setButtonDrawable(R.drawable.checkbox_answer);
                holder.cb.setTextSize(2, 15);
                holder.cb.setText(map.get("name")+"、"+map.get("description"));
            }else if("判断题".equals(map.get("questionType"))){
                holder.cb.setButtonDrawable(R.drawable.button_answer);
                holder.cb.setTextSize(2, 30);
                if("对".equals(map.get("description"))){
                    holder.cb.setText("√");
                }else{
                    holder.cb.setText("×");
                }
            }   
            holder.cb.setChecked(isSelected.get(position));
            return convertView;
        }

        /**
         * Cached on each row through setTag. The item click handler reads it back to toggle the
         * box directly.
         */
        class ViewHolder {
            CheckBox cb;
        }
    }
    
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. When that reason is "homekey",
     * playback is paused unless the player's state is 2. The receiver is kept in homeBcr so
     * onDestroy can unregister it.
     */
    public void registerBroadcastReceiver() {
        IntentFilter inf = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeBcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String SYSTEM_REASON = "reason";
                    String SYSTEM_HOME_KEY = "homekey";
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                        Log.d("KnowledgePagerActivity","homeKey press");
                        if (videoPlayer != null && videoPlayer.getState() != 2 ) {
                            clickVideoPause();
                        }
                    }
                }
            }
        };
        registerReceiver(homeBcr, inf);
    }

}
