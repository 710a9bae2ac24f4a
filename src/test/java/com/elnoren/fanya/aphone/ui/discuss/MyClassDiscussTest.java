/*
 * Tests the two discussion lists: the discussion tab on the course home, and the list a chapter's
 * discuss button opens. discussionTab finds the tab by its label, clicks the label's parent, and
 * waits until the list is shown and has children. row and shown read rows built from the adapter.
 * shown gives null for views marked GONE, so missing fields can be asserted. The class-tab test
 * also turns on the featured filter and expects one row to remain.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.shows;
import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.study;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Discuss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyClassDiscussTest {

    /** The course home of the first class of the user, on its discussion tab, with the list loaded. */
    static ListView discussionTab(CourseKnowledgeActivity home) throws Exception {
        ((View) text(home.getWindow().getDecorView(), home.getString(R.string.discuss)).getParent()).performClick();
        final ListView list = (ListView) home.findViewById(R.id.lv_discuss);
        // Waiting on isShown as well as on children avoids reading a list that has loaded while
        // its tab is still hidden.
        waitFor(() -> list.isShown() && list.getChildCount() > 0);
        settle();
        return list;
    }

    /** The row the list shows for the discussion whose title starts with this text. */
    static View row(ListView list, String title) {
        // Rows are built from the adapter, so off-screen titles are found too. null means no
        // match, which callers assert on or poll for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // startsWith is used because the shown title can carry markers after the topic text,
            // like those checked below.
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith(title)) {
                return row;
            }
        }
        return null;
    }

    static String shown(View row, int id) {
        TextView t = (TextView) row.findViewById(id);
        // An INVISIBLE view still returns its text; only GONE gives null.
        return t.getVisibility() != View.GONE ? t.getText().toString() : null;
    }

    @Test
    public void classTabListsDiscussionsAndFiltersFeatured() throws Exception {
        login("lilei", "secret1");
        CourseKnowledgeActivity home = enter(myCourses(), 0).get();
        final ListView list = discussionTab(home);
        assertEquals("Welcome to General Physics", ((Discuss) list.getAdapter().getItem(0)).title);
        View welcome = row(list, "Welcome to General Physics");
        // The featured and top markers are appended to the title text itself, after three spaces.
        assertEquals("Welcome to General Physics   [Featured] [Top]", shown(welcome, R.id.tv_title));
        assertEquals("Wang Fang[老师]", shown(welcome, R.id.tv_creator));
        assertNull(shown(welcome, R.id.tv_from));
        assertTrue(shown(welcome, R.id.tv_last_reply).length() > 0);
        assertEquals("1", shown(welcome, R.id.btn_support));
        View question = row(list, "Is speed a vector?");
        // This row's creator text ends with " - ", and its source chapter 1.1 is shown through the
        // from_knowledge string.
        assertEquals("Li Lei - ", shown(question, R.id.tv_creator));
        assertEquals(home.getString(R.string.from_knowledge, "1.1"), shown(question, R.id.tv_from));
        assertNull(shown(question, R.id.tv_last_reply));
        assertEquals("0", shown(question, R.id.btn_reply));

        home.findViewById(R.id.cb_show_elite).performClick();
        // Checking the featured box must narrow the adapter to the single featured topic.
        waitFor(() -> list.getAdapter().getCount() == 1);
        settle();
        assertTrue(row(list, "Welcome to General Physics") != null);
    }

    @Test
    public void chapterDiscussButtonListsThatChaptersDiscussions() throws Exception {
        KnowledgePagerActivity chapter = study(2);
        shows(chapter, "1.1 Motion");
        chapter.findViewById(R.id.btn_discuss).performClick();
        final Activity a = next(chapter, MyClassDiscussActivity.class).get();
        final ListView list = (ListView) a.findViewById(R.id.lv_discuss);
        waitFor(() -> list.getChildCount() > 0);
        settle();
        // Every listed discussion must include 400002 among its knowledge ids, the chapter this
        // list was opened from.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Discuss) list.getAdapter().getItem(i)).knowledgeid.contains("400002"));
        }
        assertTrue(row(list, "Is speed a vector?") != null);
    }
}
