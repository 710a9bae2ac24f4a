/*
 * Checks WebAppActivity opened from a chapter's customer-service button and started directly with
 * title and url extras. It reads the shadow WebView's last URL to confirm the first load and that
 * the loading view's retry reloads the page last started, not the first one.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.shows;
import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.study;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {

    @Test
    public void customerServicePageShowsTitleLoadsAndRetries() throws Exception {
        // study and shows come from KnowledgePagerTest; the chapter must show its section before
        // the button is used.
        KnowledgePagerActivity chapter = study(2);
        shows(chapter, "1.1 Motion");
        chapter.findViewById(R.id.btn_contact_customer_service).performClick();
        WebAppActivity a = next(chapter, WebAppActivity.class).get();
        assertShows(a.getWindow().getDecorView(), a.getString(R.string.contact_customer_service));
        // The close button is hidden for the customer-service page.
        assertEquals(View.GONE, a.findViewById(R.id.close).getVisibility());
        WebView web = (WebView) a.findViewById(R.id.wv_ccs);
        assertEquals("http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_STUDENT_ID&style=1", shadowOf(web).getLastLoadedUrl());

        String chat = "http://www2.53kf.com/chat.php?arg=YOUR_53KF_STUDENT_ID";
        // Starting a page through the WebViewClient makes that URL the one to retry.
        shadowOf(web).getWebViewClient().onPageStarted(web, chat, null);
        LoadingView loading = (LoadingView) a.findViewById(R.id.loading_view);
        // A failed load shows the retry text, and clicking it loads the chat URL again.
        loading.loadEnd(false, null);
        text(loading, "重试").performClick();
        assertEquals(chat, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void homeworkPageHasACloseButton() throws Exception {
        // Opened straight from an intent with title and url, the screen's close button finishes
        // it.
        Intent intent = new Intent().putExtra("title", "作业").putExtra("url", "http://ptr.service.example/android/simulateLogin");
        WebAppActivity a = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }
}
