/*
 * Robolectric tests of the home screen, run against a stub server that is started before each
 * test: the channel grid, the side menu, the settings screen, the scanner, shared links and
 * pushes. Each test clicks a view, takes the next started activity, service or for-result intent
 * from the Robolectric shadows, and often builds the target activity from that intent to check
 * what it shows. The static helpers flatten view trees into text (shown, collect, buttons) and
 * wrap the click-then-read-intent pattern (menu, scanButton, scan, share, push). Asynchronous
 * loading is awaited with waitFor, which polls a condition instead of sleeping for a fixed time.
 */
package com.elnoren.fanya.aphone.ui;

import static com.elnoren.fanya.aphone.ui.user.AccountTest.autoLogin;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.receiver.ConnectivityChangeReceiver;
import com.elnoren.fanya.aphone.service.FyBackstageService;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.PushNotificationActivity;
import org.json.JSONObject;
import android.net.Uri;
import com.elnoren.fanya.aphone.FyBookShelfActionCallBackInstance;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.google.zxing.client.android.CaptureActivity2;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import android.widget.EditText;
import android.widget.ListView;
import com.elnoren.fanya.aphone.ui.user.AccountTest;
import com.elnoren.fanya.aphone.ui.user.LoginActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LearningPortfolio;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.common.Global;
import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.SubscriptionContentCenterActivity;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The stub server must be running before any screen is built so that their requests get
        // canned answers. Global.isThirdLogin is a static flag, so it is reset here to keep one
        // test's login mode from carrying into the next.
        StubServer.start();
        Global.isThirdLogin = false;
    }

    /** All the texts shown under the screen's content. */
    static String shown(Activity a) {
        // Starts at android.R.id.content, so only the activity's own layout is read. Each TextView
        // adds one line and each WebView adds the URL it last loaded. Example: a title view plus a
        // web view gives "Campus news\n" followed by the page address and "\n", as asserted in
        // eachChannelOpensItsScreen.
        StringBuilder sb = new StringBuilder();
        collect(a.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    /**
     * Depth-first, in child order. TextView is tested first, so EditText and Button text is
     * included too. WebView is tested before ViewGroup because a WebView is itself a ViewGroup,
     * and its children are never visited. Any other leaf view adds nothing.
     */
    static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof WebView) {
            sb.append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void eachChannelOpensItsScreen() throws Exception {
        // autoLogin hands back a main screen that is already logged in. The wait holds until the
        // stored channel list contains science_rss. The pause/resume cycle then runs onPause and
        // onResume before the grid is read.
        ActivityController<FyMainActivity> controller = autoLogin("lilei", "secret1");
        final FyMainActivity main = controller.get();
        waitFor(() -> CollectionsDao.indexOf(new CollectionsDao(main).getChannels(), "science_rss") >= 0);
        controller.pause().resume();
        // Maps each channel uuid to the screen its cell must start. Every click removes its entry,
        // so entries still left at the end are channels that never showed up. The null key is for
        // a cell whose adapter item is null. The map has 14 entries; together with campus_card,
        // which has no entry, they make the 15 cells awaited below.
        Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
        screens.put(main.getString(R.string.site_id_fanya_my_course), MyClassActivity.class);
        screens.put(main.getString(R.string.site_id_my_bookshelf), BookShelf.class);
        screens.put(main.getString(R.string.site_id_best_library), BestBeatifulLibActivity.class);
        screens.put(main.getString(R.string.site_id_local_library_search), WebAppViewerActivity.class);
        screens.put(main.getString(R.string.site_id_scholarship), ResourceChannelActivity.class);
        screens.put(main.getString(R.string.site_id_my_newspaper), MyNewspapers.class);
        screens.put(main.getString(R.string.site_id_my_video), MyVideos.class);
        screens.put(main.getString(R.string.site_id_my_audio), MyAudios.class);
        screens.put(main.getString(R.string.site_id_open_course), OpenCourseActivity.class);
        screens.put(main.getString(R.string.site_id_tittle_video), TittleVideoActivity.class);
        screens.put("campus_news", WebAppCommonViewer.class);
        screens.put("campus_map", WebAppViewerActivity.class);
        screens.put("science_rss", RssChannelContentActivity.class);
        screens.put(null, SubscriptionContentCenterActivity.class);

        Map<String, Intent> opened = new HashMap<String, Intent>();
        final GridView grid = (GridView) main.findViewById(R.id.gvChannels);
        waitFor(() -> grid.getAdapter().getCount() == 15);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            RssChannelInfo channel = (RssChannelInfo) grid.getAdapter().getItem(i);
            // getNextStartedActivity pops the queue, so each pass sees only the intent started by
            // its own click.
            grid.performItemClick(null, i, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            String uuid = channel == null ? null : channel.getUuid();
            // The campus_card cell starts nothing and shows a toast instead.
            if ("campus_card".equals(uuid)) {
                assertNull(intent);
                assertEquals("Campus card is closed", ShadowToast.getTextOfLatestToast());
            } else {
                // remove returns null for an unexpected uuid or for a uuid seen twice, and getName
                // then throws. The uuid is the assertion message, so a failure names its channel.
                assertEquals(uuid, screens.remove(uuid).getName(), intent.getComponent().getClassName());
                opened.put(uuid, intent);
            }
        }
        assertTrue(screens.toString(), screens.isEmpty());

        // Spot checks on the captured intents. The news intent is also used to build the viewer,
        // which must show its title and then its page URL.
        assertEquals("My bookshelf", opened.get(main.getString(R.string.site_id_my_bookshelf)).getStringExtra("title"));
        Intent news = opened.get("campus_news");
        assertEquals("http://vendor.example/news", ((WebViewerParams) news.getSerializableExtra("webViewerParams")).getUrl());
        assertEquals("Campus news\nhttp://vendor.example/news\n",
                shown(Robolectric.buildActivity(WebAppCommonViewer.class, news).setup().get()));
        assertTrue(shown(Robolectric.buildActivity(RssChannelContentActivity.class, opened.get("science_rss")).setup().get())
                .startsWith("Science news\n"));
    }

    /** Clicks the menu item with the label and gives back what it started (null: nothing). */
    static Intent menu(FyMainActivity main, int label) {
        ListView items = (ListView) main.findViewById(R.id.lvMenu);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.getString(label).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Renders the row view with no convertView. After login, rows 4 and 5 carry unread-count
     * suffixes, such as "(2)" and "(1)", which the menu test waits for and later expects to
     * disappear.
     */
    static String menuText(FyMainActivity main, int position) {
        ListView items = (ListView) main.findViewById(R.id.lvMenu);
        return ((TextView) items.getAdapter().getView(position, null, items)).getText().toString();
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        ActivityController<FyMainActivity> controller = AccountTest.startMain(new Intent(Intent.ACTION_MAIN));
        final FyMainActivity main = controller.get();
        // Not logged in: the study item starts nothing and shows the login prompt dialog. The
        // borrow item starts nothing as well.
        assertNull(menu(main, R.string.setting_study_process));
        assertEquals(main.getString(R.string.please_login_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(menu(main, R.string.setting_borrow_info));

        LoginActivity login = AccountTest.loginFromMenu(main);
        // The main screen is paused while the login screen is on top and resumed only after that
        // screen finishes, as on a device.
        controller.pause();
        ((EditText) login.findViewById(R.id.username)).setText("lilei");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        controller.resume();
        final File avatar = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(main));
        // Login is complete once the small avatar file exists and both counters are loaded.
        waitFor(() -> avatar.exists() && menuText(main, 4).endsWith("(2)") && menuText(main, 5).endsWith("(1)"));

        assertEquals(RssFavoriteActivity.class.getName(), menu(main, R.string.setting_my_favorites).getComponent().getClassName());
        assertEquals(ScannedRecordsActivity.class.getName(), menu(main, R.string.setting_scan_history).getComponent().getClassName());
        Intent portfolio = menu(main, R.string.setting_study_process);
        assertEquals(LearningPortfolio.class.getName(), portfolio.getComponent().getClassName());
        // The url extra must equal the LEARNING_PORTFOLIO format filled with 27, and the portfolio
        // screen must show that URL.
        assertEquals(String.format(WebInterfaces.LEARNING_PORTFOLIO, 27), portfolio.getStringExtra("url"));
        assertTrue(shown(Robolectric.buildActivity(LearningPortfolio.class, portfolio).setup().get())
                .contains(portfolio.getStringExtra("url")));
        // Borrow info uses startActivityForResult with request code 500. menu's plain-start result
        // is therefore ignored and the for-result queue is read instead.
        menu(main, R.string.setting_borrow_info);
        assertEquals(500, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Intent messages = menu(main, R.string.setting_message_center);
        final MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup().get();
        waitFor(() -> shown(center).contains("Library hours"));
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                menu(main, R.string.setting_feedback)).setup().get();
        waitFor(() -> shown(feedback).contains("Fixed in the next version"));
        // Once the message center and feedback screens have been opened, the next pause/resume
        // must drop the counters from the labels.
        controller.pause().resume();
        waitFor(() -> menuText(main, 4).equals(main.getString(R.string.setting_message_center))
                && menuText(main, 5).equals(main.getString(R.string.setting_feedback)));
    }

    @Test
    public void settingsClearTheCaches() throws Exception {
        FyMainActivity main = AccountTest.startMain(new Intent(Intent.ACTION_MAIN)).get();
        // Checks that the settings button starts the settings screen.
        main.findViewById(R.id.btnSetting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FySettingsActivity.class.getName(), intent.getComponent().getClassName());
        FySettingsActivity settings = Robolectric.buildActivity(FySettingsActivity.class, intent).setup().get();
        // Creates a cache file first, so the test can see whether the service deletes it.
        File cached = new File(settings.getCacheDir(), "page.html");
        cached.createNewFile();
        // Clicks every button on the settings screen rather than a specific one. The test only
        // needs the first service started to be the clear-cache service.
        for (View v : buttons(settings.findViewById(android.R.id.content))) {
            v.performClick();
        }
        Intent service = shadowOf(settings).getNextStartedService();
        // Resolving through the package manager also proves that the service is declared in the
        // manifest.
        assertEquals(FyClearCacheService.class.getName(),
                settings.getPackageManager().resolveService(service, 0).serviceInfo.name);
        // handleIntent runs the service's work synchronously, so the file must already be gone
        // when it returns.
        Robolectric.buildIntentService(FyClearCacheService.class, service).create().handleIntent();
        assertTrue(!cached.exists());
    }

    /**
     * Collects buttons depth-first in layout order, including Button subclasses. A Button is added
     * as is and is not searched further.
     */
    static java.util.List<View> buttons(View v) {
        java.util.List<View> list = new java.util.ArrayList<View>();
        if (v instanceof android.widget.Button) {
            list.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list.addAll(buttons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return list;
    }

    /** The scanner started for result 991, given the typed code (or, for null, the manual input button). */
    static void scan(Activity from, ShadowActivity.IntentForResult scan, String code) {
        // Works on a copy of the started intent so scan.intent stays as it was for receiveResult.
        // The capture layout is assumed to follow a fixed order: button 0 confirms, and its parent
        // holds the code field at child index 1; button 1 switches to manual input. receiveResult
        // then delivers the capture screen's result code and data to the caller's
        // onActivityResult.
        assertEquals(991, scan.requestCode);
        assertEquals(CaptureActivity2.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity2 capture = Robolectric.buildActivity(CaptureActivity2.class, new Intent(scan.intent)).setup().get();
        java.util.List<View> buttons = buttons(capture.findViewById(android.R.id.content));
        if (code == null) {
            buttons.get(1).performClick();
        } else {
            ((EditText) ((ViewGroup) buttons.get(0).getParent()).getChildAt(1)).setText(code);
            buttons.get(0).performClick();
        }
        shadowOf(from).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    static ShadowActivity.IntentForResult scanButton(FyMainActivity main) {
        main.findViewById(R.id.btnScan).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void scannedCodesOpenWhatTheyName() throws Exception {
        FyMainActivity main = AccountTest.startMain(new Intent(Intent.ACTION_MAIN)).get();
        // A borrow-machine code starts the loading screen for result 993, with the code in the
        // CaptureIsbn extra. Its result is passed back with no data, and because nobody is logged
        // in the main screen shows the login prompt.
        scan(main, scanButton(main), "BORROWMACHINE:42");
        ShadowActivity.IntentForResult loading = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(993, loading.requestCode);
        assertEquals("BORROWMACHINE:42", loading.intent.getStringExtra("CaptureIsbn"));
        CaptureISBNLoading borrow = Robolectric.buildActivity(CaptureISBNLoading.class, new Intent(loading.intent)).setup().get();
        shadowOf(main).receiveResult(loading.intent, shadowOf(borrow).getResultCode(), null);
        assertEquals(main.getString(R.string.please_login_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A web address opens as an ACTION_VIEW intent carrying that address. A bare "12345"
        // cannot be handled and only shows a toast.
        scan(main, scanButton(main), "http://vendor.example/book/1");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://vendor.example/book/1", browser.getDataString());
        scan(main, scanButton(main), "12345");
        assertEquals(main.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());

        // Passing null picks manual input, which reveals the ISBN input row on the main screen.
        // The typed code is then passed on in the same way as a scanned one.
        scan(main, scanButton(main), null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llIsbnInput).getVisibility());
        ((EditText) main.findViewById(R.id.etIsbn)).setText("GEDE:7");
        main.findViewById(R.id.btnIsbnOk).performClick();
        assertEquals("GEDE:7", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("CaptureIsbn"));

        // The bookshelf callback reuses the same request codes, 991 for the scanner and 993 for
        // loading. It accepts "GEDE:8" but rejects "978-7" with the cannot-process toast.
        FyBookShelfActionCallBackInstance shelf = new FyBookShelfActionCallBackInstance();
        shelf.onScannerAction(main);
        ShadowActivity.IntentForResult fromShelf = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(991, fromShelf.requestCode);
        shelf.onCaptureISBNLoading(main, "GEDE:8");
        assertEquals(993, shadowOf(main).getNextStartedActivityForResult().requestCode);
        shelf.onCaptureISBNLoading(main, "978-7");
        assertEquals(main.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fresh main screen for each call, launched by a VIEW intent on a share address with
     * this query. Returns what it started, or null when it started nothing.
     */
    static Intent share(String query) {
        FyMainActivity main = Robolectric.buildActivity(FyMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/share?" + query))).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sharedLinksOpenTheirScreens() throws Exception {
        // Type 1 opens the RSS share screen: id passes through, type becomes 5, siteID goes to
        // chnlUuid and cataId passes through. Type 4 gives type 2, with dxid as chnlUuid.
        Intent rss = share("shareMediaType=1&id=r1&siteID=s1&cataId=c1");
        assertEquals(ShareCallBackRssActivity.class.getName(), rss.getComponent().getClassName());
        assertEquals("r1 5 s1 c1", rss.getStringExtra("id") + " " + rss.getIntExtra("type", 0) + " "
                + rss.getStringExtra("chnlUuid") + " " + rss.getStringExtra("cataId"));
        Intent dx = share("shareMediaType=4&id=r2&dxid=d2");
        assertEquals("r2 2 d2", dx.getStringExtra("id") + " " + dx.getIntExtra("type", 0) + " " + dx.getStringExtra("chnlUuid"));
        // Type 3 carries URL-encoded JSON that becomes the BookInfo extra. The detail screen shows
        // the title and author joined by " / ". An unknown type such as 9 starts nothing and shows
        // the can_not_open_share toast.
        Intent book = share("shareMediaType=3&json=" + Uri.encode("{\"id\":\"b1\",\"title\":\"Dream\",\"author\":\"Cao\"}"));
        assertEquals(OpdsBookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("Dream", ((BookInfo) book.getSerializableExtra("bookInfo")).getTitle());
        assertTrue(shown(Robolectric.buildActivity(OpdsBookDetailActivity.class, book).setup().get()).contains("Dream / Cao"));
        assertNull(share("shareMediaType=9"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.can_not_open_share), ShadowToast.getTextOfLatestToast());
    }

    /** FyLogo started from a push; gives back what it started after the main screen. */
    static Intent push(Intent launch) throws Exception {
        // putExtra changes the caller's intent in place and returns it, so the launch intent
        // itself carries isFromPush. The intent returned by waitForNext is handed back, and the
        // start still queued on the logo must be the main screen.
        FyLogo logo = Robolectric.buildActivity(FyLogo.class, launch.putExtra("isFromPush", true)).setup().get();
        Intent pushed = AppStart.waitForNext(logo, 20000);
        assertEquals(FyMainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        return pushed;
    }

    @Test
    public void pushOpensAfterTheMainScreenAndBackgroundPartsAreRegistered() throws Exception {
        // A plain notice shows its title and message as two lines. A custom message built from
        // JSON shows its content in the message-body dialog.
        Intent notice = push(new Intent(Intent.ACTION_MAIN).putExtra("title", "Notice").putExtra("message", "Class moved"));
        assertEquals("Notice\nClass moved\n", shown(Robolectric.buildActivity(PushNotificationActivity.class, notice).setup().get()));
        MessageProfile message = MessageProfile.fromJson(new JSONObject("{\"id\":\"m9\",\"title\":\"Exam\",\"content\":\"Room 5\",\"time\":\"today\"}"));
        Intent body = push(new Intent(Intent.ACTION_MAIN).putExtra("isCustomMessage", true).putExtra("pushMessage", message));
        assertTrue(shown(Robolectric.buildActivity(LoadingMessageBodyDlg.class, body).setup().get()).contains("Room 5"));

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Manifest checks: the first receiver for CONNECTIVITY_ACTION must be
        // ConnectivityChangeReceiver, and an explicit intent must resolve to FyBackstageService.
        assertEquals(ConnectivityChangeReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0).get(0).activityInfo.name);
        assertEquals(FyBackstageService.class.getName(), pm.resolveService(new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), FyBackstageService.class.getName()), 0).serviceInfo.name);
    }
}
