/*
 * Checks the course home as each role sees it. For the student it reads the header texts and tabs
 * and waits for the menu button's left drawable to become the unread variant. It then opens the
 * popup menu and taps each of its four items, comparing the started intent's title and web URL
 * with the expected values. For the teacher it checks the class label and the discussion and
 * notice tabs, and that no knowledge tab is shown.
 */
package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseKnowledgeTest {

    @Test
    public void studentHomeShowsHeaderTabsAndMenuWithHomeworkDot() throws Exception {
        login("lilei", "secret1");
        final CourseKnowledgeActivity home = enter(myCourses(), 0).get();
        View root = home.getWindow().getDecorView();
        assertShows(root, "General Physics");
        assertShows(root, "Wang Fang");
        assertShows(root, home.getString(R.string.knowledge));
        assertShows(root, home.getString(R.string.discuss));
        final Button menu = (Button) home.findViewById(R.id.btn_menu);
        // The unread icon comes from data that loads after the screen opens, so the drawable's
        // source resource is polled instead of checked once.
        waitFor(() -> shadowOf(menu.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.icon_menu_unread);

        menu.performClick();
        settle();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_menu);
        assertEquals(4, items.getAdapter().getCount());
        // Only the third menu item is checked for its unread dot.
        assertEquals(View.VISIBLE, items.getChildAt(2).findViewById(R.id.iv_unread).getVisibility());
        // There is one expected URL per menu item, in order, and null means only the title is
        // checked. The third URL ends with whatever HttpUtils.getCourseEncode returns at test
        // time.
        String[] urls = {"http://mooc.vendor.example/phone/course/200001.html", null,
                "http://ptr.service.example/android/simulateLogin?courseId=200001&classId=300001&schoolId=145&userId=1001&ut=s&enc="
                        + HttpUtils.getCourseEncode(),
                "http://ptr.service.example/phone/getphonetj?courseId=200001&classId=300001&schoolid=145&userid=1001"};
        for (int i = 0; i < urls.length; i++) {
            // Each item's id is a string resource id, so the title the item should carry is
            // home.getString of that id.
            items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
            Intent page = shadowOf(home).getNextStartedActivity();
            // An intent without a title extra is treated as the notice screen, whose expected
            // title is the mooc_notice2 string.
            assertEquals(home.getString((int) items.getAdapter().getItemId(i)), page.getStringExtra("title") == null
                    ? home.getString(R.string.mooc_notice2) : page.getStringExtra("title"));
            if (urls[i] != null) {
                assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(urls[i], page.getStringExtra("url"));
            }
        }
    }

    @Test
    public void teacherHomeShowsClassAndDiscussionAndNoticeTabs() throws Exception {
        login("wangfang", "secret2");
        MyClassActivity list = myCourses();
        CourseKnowledgeActivity home = enter(list, 1).get();
        View root = home.getWindow().getDecorView();
        assertShows(root, "班级：Physics 2024 A");
        assertShows(root, home.getString(R.string.discuss));
        assertShows(root, home.getString(R.string.mooc_notice2));
        // text returns null when no shown TextView carries that exact trimmed text, so this
        // asserts that the knowledge tab is absent or hidden for a teacher.
        assertNull(text(root, home.getString(R.string.knowledge)));
    }
}
