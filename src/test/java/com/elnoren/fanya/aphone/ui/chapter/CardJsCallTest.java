/*
 * Tests the JavaScript bridge of chapter card pages. A test finds the CardWebView for a card id,
 * takes the EditorNativeObject registered as "androidjsbridge", and calls play or doWork on it the
 * way the page script would. It then checks the resulting toasts, download requests, dialogs and
 * started screens. KnowledgePagerTest.study logs in and opens a chapter, and CourseFlow's settle
 * runs pending work after each bridge call.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.shows;
import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.study;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.android.common.utils.DownloadUtils;
import com.android.common.utils.EditorNativeObject;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.BaseWebViewActivity;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.aphone.view.CardWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CardJsCallTest {

    /**
     * Depth-first search that returns the first CardWebView whose cardJsCall.cardId matches, or
     * null if there is none.
     */
    static CardWebView card(View root, String cardId) {
        if (root instanceof CardWebView && cardId.equals(((CardWebView) root).cardJsCall.cardId)) {
            return (CardWebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CardWebView c = card(((ViewGroup) root).getChildAt(i), cardId);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The bridge of a card page of chapter 1.1, once the page is loaded. */
    static EditorNativeObject bridge(KnowledgePagerActivity a, String cardId) throws Exception {
        // Waits for chapter 1.1 and then for the card's HTML from loadDataWithBaseURL, so the
        // bridge is read only after the page content has been loaded.
        shows(a, "1.1 Motion");
        final CardWebView card = card(a.getWindow().getDecorView(), cardId);
        waitFor(() -> shadowOf(card).getLastLoadDataWithBaseURL());
        return (EditorNativeObject) shadowOf(card).getJavascriptInterface("androidjsbridge");
    }

    @Test
    public void attachmentsDownloadThenOpenOrShowWhyNot() throws Exception {
        KnowledgePagerActivity a = study(2);
        EditorNativeObject bridge = bridge(a, "500002");
        String page = shadowOf(card(a.getWindow().getDecorView(), "500002")).getLastLoadDataWithBaseURL().data;
        // The card's settings are the JSON literal between "var mArg = " (11 characters, hence +
        // 11) and ";</script>". Its attachments array holds a PDF at index 0 and a doc at index 1.
        String setting = page.substring(page.indexOf("var mArg = ") + 11, page.indexOf(";</script>"));
        JSONArray attachments = new JSONObject(setting).getJSONArray("attachments");

        // No installed app can open a doc, so the toast gives the can_not_open_doc_tip text for
        // "doc", followed by the recommend_wps text in parentheses.
        bridge.play(attachments.getJSONObject(1).toString());
        settle();
        assertEquals(a.getString(R.string.can_not_open_doc_tip, "doc") + "(" + a.getString(R.string.recommend_wps) + ")",
                ShadowToast.getTextOfLatestToast());

        // Registers the PDF MIME type and a viewer activity with a matching filter, so that a
        // finished PDF download has somewhere to open.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.View");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        JSONObject pdf = attachments.getJSONObject(0);
        bridge.play(pdf.toString());
        settle();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is found through DownloadUtils.lastDownloadId, and its URI must be the
        // attachment's download field.
        DownloadManager.Request request = shadowOf(dm).getRequest(DownloadUtils.lastDownloadId);
        assertEquals(pdf.getString("download"), shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // The running status only takes effect after a change notification on CONTENT_URI, which
        // makes the activity show its progress dialog.
        a.getContentResolver().notifyChange(KnowledgePagerActivity.CONTENT_URI, null);
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // The device's download manager fetches the attachment from the address the card gave.
        File file = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("%PDF"));
        // Marking the request successful and sending ACTION_DOWNLOAD_COMPLETE must open the
        // downloaded file.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        assertEquals(Uri.fromFile(file), shadowOf(a).getNextStartedActivity().getData());

        // Playing the same attachment again opens the file that already exists, and the request
        // count stays at 1, so nothing is downloaded twice.
        bridge.play(pdf.toString());
        settle();
        assertEquals(Uri.fromFile(file), shadowOf(a).getNextStartedActivity().getData());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void workVideoAndExitCalls() throws Exception {
        KnowledgePagerActivity a = study(2);
        EditorNativeObject bridge = bridge(a, "500001");
        // doWork builds the work URL from the work id and the stub's course, chapter, school and
        // user ids. The work screen must load exactly that URL into its WebView.
        bridge.doWork("{\"workid\":\"700001\"}");
        settle();
        Intent work = shadowOf(a).getNextStartedActivity();
        String url = "http://course.portal.vendor.example/android/mworkspecial?workid=700001&schoolid=145&needRedirect=true"
                + "&knowledgeid=400002&courseid=200001&curschoolid=145&userid=1001";
        assertEquals(url, work.getStringExtra("url"));
        BaseWebViewActivity workPage = Robolectric.buildActivity(BaseWebViewActivity.class, work).setup().get();
        assertEquals(url, shadowOf(find(workPage.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // A video play starts the player with the card's mid, the class id and the chapter id. The
        // video bean stored under object id and chapter id keeps the http address with an "_rd="
        // parameter appended.
        bridge.play("{\"type\":\"video\",\"objectid\":\"v800001\",\"mid\":\"m800001\",\"duration\":90,"
                + "\"http\":\"http://www.video-host.example/v/800001.mp4\",\"initDataUrl\":\"http://mooc.vendor.example/richvideo/initdatawithviewer?mid=m800001\"}");
        settle();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActicity.class.getName(), video.getComponent().getClassName());
        assertEquals("m800001", video.getStringExtra("mid"));
        assertEquals("300001", video.getStringExtra("clazzId"));
        assertEquals("400002", video.getStringExtra("knowledgeId"));
        assertTrue(CardJsCall.getVideoBean("v800001", "400002").getUrl().startsWith("http://www.video-host.example/v/800001.mp4?_rd="));

        // CLIENT_EXIT_CARDPAGE shows the one-client dialog, and its positive button finishes the
        // activity.
        bridge.play("{\"type\":\"CLIENT_EXIT_CARDPAGE\"}");
        settle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.page_only_one_client), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }
}
