/*
 * Steps shared by the course and discussion tests. login starts the stub server and stores the
 * user from Api.login in MoocConfig. myCourses builds the course-list screen, enter taps one of
 * its rows, and next builds the activity the previous screen started, from the intent it used. The
 * calls must come in that order, because each one reads state the one before left behind: the
 * stored user, or the shadow's record of started activities. find and text walk the view tree
 * depth first, and settle drains the main looper while background work finishes.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubs.StubServer;

/** The steps the course tests share: log in as the app does, open "my course", wait for screens. */
public class CourseFlow {

    /** Logs in through Api.login and keeps the user as LoginActivity does. */
    public static User login(String name, String pwd) throws Exception {
        // Started before the login request is made.
        StubServer.start();
        // The school id is fixed at 145, the same value that appears in the course-menu URLs the
        // tests check.
        User user = Api.login(RuntimeEnvironment.getApplication(), name, pwd, "145", "");
        // An empty userid counts as a failed login, and the user's msg becomes the failure
        // message.
        assertTrue(user.msg, user.userid.length() > 0);
        // The user is stored before any screen is built, because the screens are opened afterwards
        // with no user passed in.
        MoocConfig.setUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The "my course" channel's screen, as FySubscriptionFragment starts it, with its list loaded. */
    public static MyClassActivity myCourses() throws Exception {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), MyClassActivity.class);
        final MyClassActivity a = Robolectric.buildActivity(MyClassActivity.class, intent).setup().get();
        // The condition holds once the first visible AdapterView has at least one row, so callers
        // get a screen whose class list has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(a.getWindow().getDecorView(), AdapterView.class).getAdapter().getCount() > 0;
            }
        });
        return a;
    }

    /** Taps a class (or a teacher's class row) and opens the course home it starts. */
    public static ActivityController<CourseKnowledgeActivity> enter(MyClassActivity list, int position) throws Exception {
        AdapterView<?> classes = find(list.getWindow().getDecorView(), AdapterView.class);
        // Settling first lets the list lay out its children. getChildAt(position) is null until
        // that happens.
        settle();
        classes.performItemClick(classes.getChildAt(position), position, 0);
        return next(list, CourseKnowledgeActivity.class);
    }

    /** Starts the screen the given one started last, with the intent it used. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        final Activity a = from;
        // The callable returns null until a start is recorded. getNextStartedActivity consumes
        // each record, so a second call to next on the same screen gets the following start, not
        // the same one again.
        Intent intent = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(a).getNextStartedActivity();
            }
        });
        // The class name doubles as the failure message, so a wrong screen is named in the report.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // setup runs create, start, post-create, resume and visible, so the returned controller
        // holds a shown activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static void settle() throws Exception {
        // Ten rounds of idling the main looper, with 20 ms sleeps between them (about 200 ms in
        // all), give work posted from other threads time to reach the looper and run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first view of the type under root. */
    public static <T> T find(View root, Class<T> type) {
        // A hidden view is not returned, but its children are still searched, because the
        // ViewGroup branch runs regardless of visibility.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown TextView with this text (trimmed) under root. */
    public static TextView text(View root, String text) {
        // isShown requires the view and all its ancestors to be visible, unlike find's check of
        // the view alone. Only the view's text is trimmed, not the text searched for.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void assertShows(View root, String text) {
        assertNotNull("not shown: " + text, text(root, text));
    }
}
