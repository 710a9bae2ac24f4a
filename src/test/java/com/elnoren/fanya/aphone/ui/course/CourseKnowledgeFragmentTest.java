/*
 * Checks the chapter list on the course home of the student's second class. Each chapter row's
 * status icon is identified by the drawable resource Robolectric records for its background, so
 * the assertions compare resource ids rather than images. icon finds a row by title and art reads
 * that id. The test then taps the header, a locked chapter and an open one. Finally it pauses and
 * resumes the home and expects the chapter it just studied to switch to the green icon.
 */
package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CourseKnowledgeFragmentTest {

    /** The status icon the list shows in the chapter row with this title. */
    static TextView icon(ListView list, String title) {
        // Each row is built fresh from the adapter with no recycled view, so rows scrolled off
        // screen are still checked. Rows without a tv_title view are skipped by the null check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tv_title);
            if (name != null && name.getText().toString().equals(title)) {
                return (TextView) row.findViewById(R.id.tv_icon);
            }
        }
        // Failing here names the missing title, instead of the caller hitting a null pointer.
        throw new AssertionError("no row " + title);
    }

    static int art(TextView icon) {
        // The shadow of the background drawable records the resource it was created from, which is
        // what the tests compare against R.drawable constants.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsChaptersWithStatusesLocksAndStudyProgress() throws Exception {
        login("lilei", "secret1");
        ActivityController<CourseKnowledgeActivity> home = enter(myCourses(), 1);
        final ListView list = find(home.get().getWindow().getDecorView(), ListView.class);
        // Five adapter rows are expected once this class's chapters have loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        settle();
        assertShows(list, "Atoms");
        assertEquals(R.drawable.whitenode, art(icon(list, "The atom")));
        assertEquals(R.drawable.yellownode, art(icon(list, "Bonds")));
        // The yellow row also shows text on its icon, and both it and the unfinished-job count on
        // the home read 1.
        assertEquals("1", icon(list, "Bonds").getText().toString());
        assertEquals(R.drawable.locknode, art(icon(list, "Reactions")));
        assertEquals("1", ((TextView) home.get().findViewById(R.id.tv_job_unfinish_count)).getText().toString());

        // Scrolling back to the top makes the header the first child, so getChildAt(0) below is
        // the header and not a chapter row.
        list.scrollListBy(-1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View header = list.getChildAt(0);
        assertEquals(home.get().getString(R.string.knowledge), ((TextView) header).getText().toString());
        // A down followed by an up at the header's vertical position makes a tap, and no activity
        // may start from it.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, header.getTop() + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Child indices include the header. Child 4 must be the locked chapter, since the lock tip
        // dialog is expected and nothing may start.
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals(home.get().getString(R.string.lock_knowledge_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Child 2 opens the pager for chapter 400012, and the static chapterId is read right after
        // the click.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("400012", KnowledgePagerActivity.chapterId);
        KnowledgePagerActivity pager = next(home.get(), KnowledgePagerActivity.class).get();
        waitFor(() -> text(pager.getWindow().getDecorView(), "1.1 The atom"));
        pager.finish();
        // Pausing and resuming the home mirrors coming back from the pager. The list must then
        // show the studied chapter with the green icon, which is polled.
        home.pause().resume();
        waitFor(() -> art(icon(list, "The atom")) == R.drawable.greennode);
    }
}
