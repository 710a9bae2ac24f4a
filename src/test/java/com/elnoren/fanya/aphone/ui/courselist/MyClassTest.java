/*
 * Tests the course-list screen for both roles: the student's grid of joined classes, the teacher's
 * expandable list of courses and their classes, and what tapping a row leaves in Global before the
 * course home opens. The last test edits a stub data row through Mooc.row so that one course fails
 * to load. It restores the row in finally, so the edit does not outlast the test.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.GridView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Mooc;

@RunWith(RobolectricTestRunner.class)
public class MyClassTest {

    @Test
    public void studentSeesJoinedClassesAndEntersOne() throws Exception {
        login("lilei", "secret1");
        MyClassActivity a = myCourses();
        GridView grid = find(a.getWindow().getDecorView(), GridView.class);
        assertEquals(2 + 2, grid.getAdapter().getCount());
        settle();
        assertShows(grid, "General Physics");
        assertShows(grid, "Chemistry Basics");
        assertShows(grid, "Wang Fang(North University)");

        // The visit count is read before the tap and defaults to 0 when the key has no entry. The
        // test then checks for an increase of one rather than an absolute value that other tests
        // may have changed.
        int visits = Mooc.visits.getOrDefault("1001/200001/300001", 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        CourseKnowledgeActivity home = next(a, CourseKnowledgeActivity.class).get();
        assertEquals(visits + 1, (int) Mooc.visits.get("1001/200001/300001"));
        // Entering a class leaves that class and its course in Global.
        assertEquals("300001", Global.curClazz.id);
        assertEquals("General Physics", Global.curCourse.name);
        assertShows(home.getWindow().getDecorView(), "General Physics");
    }

    @Test
    public void teacherSeesTaughtCoursesWithTheirClasses() throws Exception {
        login("wangfang", "secret2");
        MyClassActivity a = myCourses();
        ExpandableListView list = find(a.getWindow().getDecorView(), ExpandableListView.class);
        settle();
        assertShows(list, "General Physics");
        assertShows(list, "Physics 2024 A");
        assertShows(list, "Physics 2024 B");
        assertShows(list, "Chemistry 2024");

        // Child 2 is expected to be the class with id 300002, and Global.myClazzList then holds
        // two classes.
        list.performItemClick(list.getChildAt(2), 2, 0);
        CourseKnowledgeActivity home = next(a, CourseKnowledgeActivity.class).get();
        assertEquals("300002", Global.curClazz.id);
        assertEquals(2, Global.myClazzList.size());
    }

    @Test
    public void classWhoseCourseFailsToLoadShowsError() throws Exception {
        login("lilei", "secret1");
        final MyClassActivity a = myCourses();
        GridView grid = find(a.getWindow().getDecorView(), GridView.class);
        settle();
        JSONObject course = Mooc.row("courses", "200002");
        // The changed id in the stub row is what makes this course fail to load. The expected
        // result is an error toast, no started screen and Global.curClazz still null.
        course.put("id", "withdrawn");
        try {
            grid.performItemClick(grid.getChildAt(1), 1, 0);
            waitFor(() -> a.getString(R.string.error_data).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertNull(Global.curClazz);
        } finally {
            // Put back even when an assertion above fails.
            course.put("id", "200002");
        }
    }
}
