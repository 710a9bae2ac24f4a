/*
 * Drives the course notice screens under Robolectric for a student account and a teacher account.
 * Each test signs in and enters a course through the CourseFlow helpers, then reads notices
 * straight from list adapters. The shared helpers find, studentNotices and teacherNotices return a
 * position or a list only once the data, which loads in the background, is there, so tests can
 * chain them. The publishing test checks that empty fields are rejected in order. It then checks
 * that a notice sent to all classes shows up in a second class of the same teacher and on the
 * student side.
 */
package com.elnoren.fanya.aphone.ui.notice;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.common.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The position of the notice with this title once the list shows it. */
    static int find(final ListView list, final String title) throws Exception {
        // The lambda gives null while the title is absent, so waitFor goes on waiting; the first
        // match wins, so with duplicate titles the lowest position is returned.
        return waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every adapter item is cast to Notice, so an item of another type would end the
                // search with a ClassCastException.
                if (title.equals(((Notice) list.getAdapter().getItem(i)).title)) {
                    return i;
                }
            }
            return null;
        });
    }

    /** A student's notice list, opened from the course menu. */
    static StudentNoticeActivity studentNotices(CourseKnowledgeActivity home) throws Exception {
        // The menu opens as a popup window, and settle lets it appear before the latest popup is
        // read.
        home.findViewById(R.id.btn_menu).performClick();
        settle();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_menu);
        // Position 1 of the menu is the notice entry; the child view at that position is passed,
        // as a real tap would pass it.
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));
        // next gives the controller of the activity the home screen started, and get returns the
        // instance that is already set up.
        return next(home, StudentNoticeActivity.class).get();
    }

    @Test
    public void studentReadsClassNoticesFromTheCourseMenu() throws Exception {
        login("lilei", "secret1");
        StudentNoticeActivity a = studentNotices(enter(myCourses(), 0).get());
        ListView list = (ListView) a.findViewById(R.id.lv_student_notice);
        int quiz = find(list, "Quiz on Friday");
        // The row view is built fresh from the adapter instead of read from the visible children,
        // so the check does not wait on layout.
        View row = list.getAdapter().getView(quiz, null, list);
        // The creator's name is shown with a bracketed role suffix appended.
        assertEquals("Wang Fang[老师]", ((TextView) row.findViewById(R.id.tv_notice_creator)).getText().toString());

        // The id is 0, so this click works only because the listener goes by position.
        list.performItemClick(row, quiz, 0);
        View detail = next(a, StudentNoticeDetailActivity.class).get().getWindow().getDecorView();
        assertShows(detail, "Quiz on Friday");
        assertShows(detail, "Wang Fang[老师]");
        assertShows(detail, "Chapter 1 quiz, bring a calculator.");
    }

    /** The notices tab of a teacher's class, with its list loaded. */
    static ListView teacherNotices(CourseKnowledgeActivity home) throws Exception {
        ((View) text(home.getWindow().getDecorView(), home.getString(R.string.mooc_notice2)).getParent()).performClick();
        // The tab click above reveals this list, and it fills in the background.
        final ListView list = (ListView) home.findViewById(R.id.lv_teacher_notice);
        // It waits for both conditions, since the list can be shown before its rows arrive.
        waitFor(() -> list.isShown() && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void teacherPublishesToAllClassesAndTheirStudentsSeeIt() throws Exception {
        login("wangfang", "secret2");
        MyClassActivity classes = myCourses();
        ActivityController<CourseKnowledgeActivity> home = enter(classes, 1);
        ListView list = teacherNotices(home.get());
        // The existing notice must load first, so the later find sees a refreshed list and not the
        // first load.
        find(list, "Quiz on Friday");

        home.get().findViewById(R.id.btn_new_notice).performClick();
        final NewNoticeActivity a = next(home.get(), NewNoticeActivity.class).get();
        EditText subject = (EditText) a.findViewById(R.id.subject_notice), content = (EditText) a.findViewById(R.id.content_notice);
        // With both fields empty only the subject gets the error, so the subject is validated
        // before the content.
        a.findViewById(R.id.publish_notice).performClick();
        assertEquals(a.getString(R.string.cannot_empty), subject.getError().toString());
        subject.setText("Lab moved to room 204");
        a.findViewById(R.id.publish_notice).performClick();
        assertEquals(a.getString(R.string.cannot_empty), content.getError().toString());
        content.setText("The Thursday lab is in room 204 from now on.");
        ((CheckBox) a.findViewById(R.id.cb_all_class)).setChecked(true);
        // A successful publish finishes the activity, and the wait holds the test until that
        // happens.
        a.findViewById(R.id.publish_notice).performClick();
        waitFor(() -> a.isFinishing());

        // Pausing and resuming the home screen makes it reload, and the same list view kept above
        // then holds the new notice.
        home.pause().resume();
        find(list, "Lab moved to room 204");
        // Class 2 is another class of the same teacher, and finding the notice there shows that
        // the all-classes box took effect.
        find(teacherNotices(enter(classes, 2).get()), "Lab moved to room 204");

        // The test switches to the student account and checks that the published notice reaches a
        // student of the first class.
        login("lilei", "secret1");
        StudentNoticeActivity student = studentNotices(enter(myCourses(), 0).get());
        find((ListView) student.findViewById(R.id.lv_student_notice), "Lab moved to room 204");
    }
}
