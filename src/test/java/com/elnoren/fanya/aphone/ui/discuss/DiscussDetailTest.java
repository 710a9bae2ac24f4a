/*
 * Tests the discussion detail screen, reached by logging in as the student, entering the first
 * class and tapping a row on its discussion tab. The helpers read what the screen shows: text
 * fields by id, and the HTML last loaded into a row's WebView as recorded by its shadow. replies
 * renders one reply group and its children from the adapter as strings. send fills the reply box,
 * taps send and waits for the success toast, then clears the toasts so the next wait cannot match
 * an old one.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussTest.discussionTab;
import static com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscussDetailTest {

    /**
     * Every call logs in again and builds fresh course-list and home screens.
     */
    static DiscussDetailActivity open(String title) throws Exception {
        login("lilei", "secret1");
        CourseKnowledgeActivity home = enter(myCourses(), 0).get();
        row(discussionTab(home), title).performClick();
        return next(home, DiscussDetailActivity.class).get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String page(View v) {
        // Reads the data of the last loadDataWithBaseURL call on the WebView shadow, so content
        // loaded any other way is not seen here.
        return shadowOf((WebView) v.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
    }

    /** Waits for the replies and returns what the list shows for the group's reply, then its replies. */
    static String[] replies(final ExpandableListView list, final int group) throws Exception {
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // group is zero-based, so a count greater than group means that group exists.
        waitFor(() -> adapter.getGroupCount() > group);
        // Index 0 holds the group's own reply, and indices 1 onward hold its children in adapter
        // order. A group with one child gives a two-entry array.
        String[] shown = new String[1 + adapter.getChildrenCount(group)];
        View g = adapter.getGroupView(group, true, null, list);
        // The group line is creator, floor and HTML joined by single spaces, for example a name,
        // then #2, then <p>Thank you!</p>.
        shown[0] = text(g, R.id.tv_creator) + " " + text(g, R.id.tv_floor) + " " + page(g);
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            // isLastChild is true only for the final child.
            View child = adapter.getChildView(group, c, c == adapter.getChildrenCount(group) - 1, null, list);
            // Child lines have no floor, only creator and HTML.
            shown[1 + c] = text(child, R.id.tv_creator) + " " + page(child);
        }
        return shown;
    }

    static void send(DiscussDetailActivity a, String reply) throws Exception {
        ((EditText) a.findViewById(R.id.et_reply)).setText(reply);
        a.findViewById(R.id.btn_reply_send).performClick();
        waitFor(() -> a.getString(R.string.reply_success).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes a later send wait for a new success toast instead of matching
        // this one.
        ShadowToast.reset();
        settle();
    }

    @Test
    public void showsTopicAndRepliesAndTakesNewRepliesAtBothLevels() throws Exception {
        final DiscussDetailActivity a = open("Welcome to General Physics");
        View root = a.getWindow().getDecorView();
        assertShows(root, "Welcome to General Physics");
        assertShows(root, "Wang Fang[老师]");
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView);
        assertTrue(page(list.getChildAt(0)).contains("Ask anything about the course here."));
        String[] first = replies(list, 0);
        assertEquals("Li Lei #2 <p>Thank you!</p>", first[0]);
        assertEquals("Wang Fang[老师] <p>You are welcome.</p>", first[1]);

        Button support = (Button) a.findViewById(R.id.btn_support);
        support.performClick();
        // The expected toast is a literal text, not a string resource.
        waitFor(() -> "已赞过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", support.getText().toString());

        a.findViewById(R.id.btn_reply).performClick();
        EditText box = (EditText) a.findViewById(R.id.et_reply);
        assertEquals(View.VISIBLE, a.findViewById(R.id.drv_reply).getVisibility());
        // Sending with the box still empty must set an error on it instead of posting.
        a.findViewById(R.id.btn_reply_send).performClick();
        assertEquals(a.getString(R.string.cannot_empty), box.getError().toString());

        send(a, "See you on Friday.");
        // The new top-level reply becomes group 1 with floor #3, and the topic row's reply count
        // becomes 2.
        assertEquals("Li Lei #3 See you on Friday.", replies(list, 1)[0]);
        assertEquals("2", text(list.getChildAt(0), R.id.btn_reply));

        // The reply link is tapped on a group-0 view built from the adapter. The reply then
        // appears as that group's last child.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tv_reply).performClick();
        send(a, "Me too.");
        String[] again = replies(list, 0);
        assertEquals("Li Lei Me too.", again[again.length - 1]);
    }

    @Test
    public void praiseRaisesTheCount() throws Exception {
        DiscussDetailActivity a = open("Is speed a vector?");
        final Button support = (Button) a.findViewById(R.id.btn_support);
        assertEquals("0", support.getText().toString());
        support.performClick();
        // The count is polled rather than checked once, since it may update after the click
        // returns.
        waitFor(() -> "1".equals(support.getText().toString()));
    }
}
