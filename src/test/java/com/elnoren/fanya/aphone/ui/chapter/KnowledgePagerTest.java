/*
 * Tests the chapter pager and provides helpers that the other chapter tests use. chapter logs in,
 * enters the first course, waits for its 8-row list and taps a row. In the list, row 2 is chapter
 * 1.1, row 3 is 1.2 and row 5 is 2.1. shows waits until a title text appears and then settles. The
 * tests cover moving between chapters by paging, recreating the activity, the online-check
 * thread's exit dialog, and retrying a failed load.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.http.Api;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.view.CardWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Mooc;

@RunWith(RobolectricTestRunner.class)
public class KnowledgePagerTest {

    public static KnowledgePagerActivity study(int row) throws Exception {
        return chapter(row).get();
    }

    /** Logs in as the student, opens General Physics and taps the chapter row at this list position. */
    public static ActivityController<KnowledgePagerActivity> chapter(int row) throws Exception {
        login("lilei", "secret1");
        CourseKnowledgeActivity home = enter(myCourses(), 0).get();
        final ListView list = find(home.getWindow().getDecorView(), ListView.class);
        // The row is tapped only once all 8 rows are in and pending work has settled, so
        // getChildAt(row) is a laid-out view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        settle();
        list.performItemClick(list.getChildAt(row), row, 0);
        return next(home, KnowledgePagerActivity.class);
    }

    public static void shows(final KnowledgePagerActivity a, final String title) throws Exception {
        waitFor(() -> text(a.getWindow().getDecorView(), title));
        settle();
    }

    @Test
    public void showsCardsAndMovesToNextAndPreviousOpenChapters() throws Exception {
        final KnowledgePagerActivity a = study(2);
        shows(a, "1.1 Motion");
        View root = a.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        // Chapter 1.1 opens on page 1 of 4, with cards "1 Speed" and "2 Reading" and its card HTML
        // loaded. waitFor hands back the load call, and its data holds the card text and the mArg
        // settings.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertShows(root, "1 Speed");
        assertShows(root, "2 Reading");
        final CardWebView card = find(root, CardWebView.class);
        String page = waitFor(() -> shadowOf(card).getLastLoadDataWithBaseURL()).data;
        assertTrue(page, page.contains("<p>Speed is distance over time.</p>") && page.contains("var mArg = "));

        // From here, selecting the page after the last card leads to the next chapter and page 0
        // to the previous one. The pager is looked up again after each move. Going past 2.2 shows
        // the knowledge_is_lock toast and stays on 2.2, and going before 1.1 shows the isFirstCard
        // toast.
        pager.setCurrentItem(3);
        shows(a, "1.2 Force");
        find(root, ViewPager.class).setCurrentItem(2);
        shows(a, "2.1 Work");
        find(root, ViewPager.class).setCurrentItem(2);
        shows(a, "2.2 Power");
        find(root, ViewPager.class).setCurrentItem(2);
        waitFor(() -> a.getString(R.string.knowledge_is_lock).equals(ShadowToast.getTextOfLatestToast()));
        assertShows(root, "2.2 Power");
        find(root, ViewPager.class).setCurrentItem(0);
        shows(a, "2.1 Work");
        find(root, ViewPager.class).setCurrentItem(0);
        shows(a, "1.2 Force");
        find(root, ViewPager.class).setCurrentItem(0);
        shows(a, "1.1 Motion");
        find(root, ViewPager.class).setCurrentItem(0);
        waitFor(() -> a.getString(R.string.isFirstCard).equals(ShadowToast.getTextOfLatestToast()));
        shows(a, "1.1 Motion");
    }

    @Test
    public void keepsTheChapterWhenTheScreenTurns() throws Exception {
        ActivityController<KnowledgePagerActivity> pager = chapter(5);
        shows(pager.get(), "2.1 Work");
        // recreate runs the same teardown and rebuild as a rotation, and the same chapter must be
        // shown afterwards.
        pager.recreate();
        shows(pager.get(), "2.1 Work");
    }

    @Test
    public void closesWhenAnotherClientTakesOver() throws Exception {
        KnowledgePagerActivity a = study(2);
        shows(a, "1.1 Motion");
        // Reads the private pageOnlineThread field. The test waits until the thread is in its
        // timed wait and checks that the online version is non-empty before interrupting it. After
        // the interrupt the one-client dialog must appear, and its positive button finishes the
        // activity.
        final Thread poll = ReflectionHelpers.getField(a, "pageOnlineThread");
        waitFor(() -> poll.getState() == Thread.State.TIMED_WAITING);
        assertTrue(Api.getPageOnlineVersion(a).length() > 0);
        poll.interrupt();
        AlertDialog close = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.page_only_one_client), shadowOf(close).getMessage().toString());
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedChapterLoadOffersRetry() throws Exception {
        login("lilei", "secret1");
        CourseKnowledgeActivity home = enter(myCourses(), 0).get();
        final ListView list = find(home.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        settle();
        // Mooc.row gives the stub's live row for chapter 400005. Renaming its id makes loading
        // fail, so the loading view shows "重试" with ERROR_DATA. After the id is restored, the
        // retry must load 2.1.
        JSONObject chapter = Mooc.row("chapters", "400005");
        chapter.put("id", "withdrawn");
        try {
            list.performItemClick(list.getChildAt(5), 5, 0);
            final KnowledgePagerActivity a = next(home, KnowledgePagerActivity.class).get();
            final View loading = a.findViewById(R.id.loading_view);
            TextView retry = waitFor(() -> text(loading, "重试"));
            assertShows(loading, LoadingView.ERROR_DATA);
            chapter.put("id", "400005");
            retry.performClick();
            shows(a, "2.1 Work");
            final CardWebView card = find(a.getWindow().getDecorView(), CardWebView.class);
            waitFor(() -> shadowOf(card).getLastLoadDataWithBaseURL());
            // Simulates the page's "nativeapi:onload" call, which must hide the loading view.
            shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "nativeapi:onload");
            assertEquals(View.GONE, loading.getVisibility());
        } finally {
            // Restores the row even if an assertion fails, so later tests get the original stub
            // data.
            chapter.put("id", "400005");
        }
    }
}
