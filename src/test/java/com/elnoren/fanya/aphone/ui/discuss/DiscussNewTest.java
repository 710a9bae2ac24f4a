/*
 * Tests starting a new discussion from a chapter page. study(2) opens the chapter, its discuss
 * button opens the chapter's discussion list, and the new-topic button opens the editor. The
 * editor is checked for an empty subject and then an empty content. The chapter picker is run by
 * hand: its start-for-result intent is taken from the shadow, the picker is built from that
 * intent, and the picker's result is passed back with receiveResult. After publishing, the editor
 * must finish, and the list must show the new topic once it is paused and resumed.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.shows;
import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.study;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiscussNewTest {

    @Test
    public void publishesATopicOnThePickedChapters() throws Exception {
        KnowledgePagerActivity chapter = study(2);
        shows(chapter, "1.1 Motion");
        chapter.findViewById(R.id.btn_discuss).performClick();
        ActivityController<MyClassDiscussActivity> discussions = next(chapter, MyClassDiscussActivity.class);
        final ListView list = (ListView) discussions.get().findViewById(R.id.lv_discuss);
        waitFor(() -> list.getAdapter().getCount() > 0);
        discussions.get().findViewById(R.id.discuss_new).performClick();
        final DiscussNewActivity a = next(discussions.get(), DiscussNewActivity.class).get();

        EditText subject = (EditText) a.findViewById(R.id.subject), content = (EditText) a.findViewById(R.id.content);
        // With both fields empty, publishing flags the subject first. The content error appears
        // only after a subject is set.
        a.findViewById(R.id.publish).performClick();
        assertEquals(a.getString(R.string.cannot_empty), subject.getError().toString());
        subject.setText("Newton's third law");
        a.findViewById(R.id.publish).performClick();
        assertEquals(a.getString(R.string.cannot_empty), content.getError().toString());

        a.findViewById(R.id.select_knowledge).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Built from the recorded intent, so the picker gets the same extras the editor sent.
        SelectKnowledgeActivity picker = Robolectric.buildActivity(SelectKnowledgeActivity.class, pick.intent).setup().get();
        ListView chapters = (ListView) picker.findViewById(R.id.listView);
        settle();
        // Row 1 starts checked, and tapping row 2 adds a second chapter, giving 400002 and 400003
        // in the result.
        assertTrue(((CheckBox) chapters.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
        chapters.performItemClick(chapters.getChildAt(2), 2, 0);
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("400002", "400003"), shadowOf(picker).getResultIntent().getSerializableExtra("selectedIds"));
        // The picker's result is not delivered to the editor on its own here. It is handed back
        // with the original request intent, the result code and the data.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        content.setText("Every action has an equal and opposite reaction.");
        a.findViewById(R.id.cb_ask).performClick();
        a.findViewById(R.id.publish).performClick();
        // The editor finishing is the success condition, and it is polled rather than checked
        // once.
        waitFor(() -> a.isFinishing());

        // Pausing and resuming the list screen is expected to reload it, so the new topic appears.
        discussions.pause().resume();
        waitFor(() -> row(list, "Newton's third law"));
    }

    @Test
    public void closesWithoutAClass() throws Exception {
        login("lilei", "secret1");
        // Clearing the current class after login leaves the editor with no class, and it must
        // already be finishing after setup.
        Global.curClazz = null;
        assertTrue(Robolectric.buildActivity(DiscussNewActivity.class).setup().get().isFinishing());
    }
}
