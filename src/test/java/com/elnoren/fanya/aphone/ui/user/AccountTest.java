/*
 * Drives the app's login flows against StubServer: from the menu with a school chosen through the
 * area, school and alliance screens; refusals for empty fields, a wrong password and no school; a
 * deep link; automatic login from saved credentials; a channel that needs login; and the profile,
 * user centre and logout. Robolectric starts no screen by itself. The public static helpers read
 * the intent each screen recorded, build the next activity from it, and pass results back by hand,
 * in the order Android would. Tests share static state: the user and school saved through
 * MoocConfig, the default cookie store, Global and StubServer.routes.
 */
package com.elnoren.fanya.aphone.ui.user;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.GridView;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.CourseFlow;
import com.elnoren.fanya.aphone.ui.openclass.OpenClassActivity;
import com.elnoren.fanya.common.model.User;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.concurrent.CountDownLatch;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.FyLogo;
import com.elnoren.fanya.aphone.ui.FyMainActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Site;
import com.gartetor.ApplicationConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to the stub server, so it is started before each one.
        StubServer.start();
        // A static field can keep a value set by an earlier test, so it is reset here and each
        // test starts with it off.
        Global.isThirdLogin = false;
    }

    /** FyLogo started with the intent, then the main screen it hands over to. */
    public static ActivityController<FyMainActivity> startMain(Intent launch) throws Exception {
        // The splash screen hands over after its own start-up work, so its next intent is awaited
        // rather than read at once. The main screen is then built from that same intent, so it
        // sees the extras the splash passed on.
        FyLogo logo = Robolectric.buildActivity(FyLogo.class, launch).setup().get();
        ActivityController<FyMainActivity> main = Robolectric.buildActivity(FyMainActivity.class,
                AppStart.waitForNext(logo, 20000)).setup();
        AppStart.waitForNext(main.get(), 300);
        return main;
    }

    /** Starts the screen that a started for result, as Android does. */
    public static <T extends Activity> T next(Activity a, Class<T> cls) {
        // Robolectric removes the recorded start once it is read, so each start can be taken only
        // once. If the screen started nothing, there is no recorded start to use.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Fails at once when the screen started some other activity, instead of later with an
        // unrelated error.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the row showing text once the list has it. */
    public static void pick(final ListView list, final String text) throws Exception {
        // The list fills asynchronously, so this waits until a row with the text exists. The index
        // is looked up again because the adapter may have changed in the meantime.
        waitFor(() -> row(list, text) >= 0);
        list.performItemClick(null, row(list, text), 0);
    }

    /**
     * Builds each row's view through the adapter and compares its R.id.title text with the given
     * text; the first match wins. For example, with the titles Beijing and Shanghai, "Shanghai"
     * gives 1. A missing adapter, or no match, gives -1. Because the adapter is checked inside the
     * loop condition, an unset adapter never causes a dereference.
     */
    static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null && text.equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void back(Activity from, Activity to) {
        // The screen must already have called finish; otherwise no result exists yet.
        assertTrue(from.isFinishing());
        // The finished screen's own launch intent is passed because receiveResult finds the
        // request code by matching the intent that was started for result. A screen built by next
        // carries exactly that intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static LoginActivity loginFromMenu(FyMainActivity main) {
        // With nobody logged in, the header starts the login screen by action only, so the check
        // below resolves that action through the package manager to the activity registered for
        // it.
        main.findViewById(R.id.llMenuHeader).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplicationConfig.LoginAction, intent.getAction());
        assertEquals(LoginActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        // Assumes that the view with the given id is a TextView; any other view fails the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logsInFromMenuWithSchoolOfAlliance() throws Exception {
        ActivityController<FyMainActivity> main = startMain(new Intent(Intent.ACTION_MAIN));
        // Before login the main screen shows its hint.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tvHint).getVisibility());
        LoginActivity login = loginFromMenu(main.get());
        // The main screen goes into the background while the login screens are in front. The
        // resume at the end is what makes it redraw its header.
        main.pause();

        login.findViewById(R.id.school_bg).performClick();
        AreaActivity area = next(login, AreaActivity.class);
        pick((ListView) area.findViewById(R.id.listView), "Shanghai");
        SchoolActivity school = next(area, SchoolActivity.class);
        pick((ListView) school.findViewById(R.id.listView), "River Alliance");
        AllianceActivity alliance = next(school, AllianceActivity.class);
        // The alliance screen's list has no id, so it is reached as the first child of the content
        // view.
        pick((ListView) ((ViewGroup) alliance.findViewById(android.R.id.content)).getChildAt(0), "River Tech");
        // Results go back innermost first. Each screen finishes only after it receives the result
        // of the screen it started, and back asserts that it is finishing, so any other order
        // fails.
        back(alliance, school);
        back(school, area);
        back(area, login);
        assertEquals("River Tech", text(login, R.id.school_name));

        ((EditText) login.findViewById(R.id.username)).setText("zhaomin");
        ((EditText) login.findViewById(R.id.password)).setText("secret3");
        login.findViewById(R.id.login).performClick();
        // Logging in waits on the stub server, so the test polls until the login screen finishes
        // itself.
        waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The school picked on the alliance screen is the one saved with the login.
        assertEquals("151", MoocConfig.getSchool(login).id);

        main.resume();
        assertEquals("Zhao Min", text(main.get(), R.id.tvUserName));
        assertEquals(View.GONE, main.get().findViewById(R.id.tvHint).getVisibility());
    }

    @Test
    public void refusesEmptyFieldsWrongPasswordAndNoSchool() throws Exception {
        LoginActivity login = loginFromMenu(startMain(new Intent(Intent.ACTION_MAIN)).get());
        EditText name = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        // With both fields empty, the username gets the error first. With a name but no password,
        // the error moves to the password field.
        login.findViewById(R.id.login).performClick();
        assertNotNull(name.getError());
        name.setText("lilei");
        login.findViewById(R.id.login).performClick();
        assertNotNull(password.getError());

        login.findViewById(R.id.school_bg).performClick();
        AreaActivity area = next(login, AreaActivity.class);
        area.findViewById(R.id.ivSearch).performClick();
        SearchSchoolActivity search = next(area, SearchSchoolActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.etKeyword);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("north");
        // Sends the keyboard's search action, which starts the school search, as pressing search
        // on a real keyboard would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick((ListView) search.findViewById(R.id.search_list), "North University");
        back(search, area);
        back(area, login);
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the screen stays open and no user is stored.
        assertFalse(login.isFinishing() || MoocConfig.isLogin(login));

        Site none = new Site();
        none.id = "";
        // A school with an empty id is saved to stand for none chosen.
        MoocConfig.setSchool(login, none);
        // A new login screen is built from the same intent so that it starts from the school just
        // saved.
        login = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("lilei");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // With no school saved, the login is refused with a toast before any request is made.
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInAtOnceFromLink() throws Exception {
        Uri link = Uri.parse("cxFanya://open/login?unitid=151&username=zhaomin&password=secret3&sign=s1");
        FyLogo logo = Robolectric.buildActivity(FyLogo.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The link starts the main screen rather than the login screen, and its credentials travel
        // on as intent extras.
        Intent intent = AppStart.waitForNext(logo, 20000);
        assertEquals(FyMainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertEquals("zhaomin", intent.getStringExtra("username"));
        // Built with the link's extras, the login screen logs in without any typing and finishes
        // with RESULT_OK.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The next start logs in by itself at the link's school, not the default one.
        Global.isThirdLogin = false;
        // Clearing the stored user forces the next start to log in again from what the link saved.
        MoocConfig.setUser(login, null);
        startMain(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> MoocConfig.isLogin(login));
        assertEquals("151", MoocConfig.getSchool(login).id);
        assertEquals("Zhao Min", MoocConfig.getUser(login).name);
    }

    /** The main screen once the saved user has logged in by itself. */
    public static ActivityController<FyMainActivity> autoLogin(String name, String password) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The credentials are saved before the main screen starts, so it can log in by itself.
        // Waiting on the application context avoids depending on any one screen.
        MoocConfig.setUsernameAndPassword(app, name, password);
        ActivityController<FyMainActivity> main = startMain(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> MoocConfig.isLogin(app));
        return main;
    }

    @Test
    public void logsInWhenHomeStarts() throws Exception {
        FyMainActivity main = autoLogin("lilei", "secret1").get();
        // The test expects the mode that SaveLoginInfo records after an automatic login.
        assertEquals(SaveLoginInfo.LOGIN_OFFLINE, SaveLoginInfo.getMode(main));
        // Once logged in, the same header opens the profile and passes the User as a serializable
        // extra.
        main.findViewById(R.id.llMenuHeader).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", ((User) profile.getSerializableExtra("user")).userid);
    }

    @Test
    public void channelNeedingLoginAsksThenOpens() throws Exception {
        FyMainActivity main = startMain(new Intent(Intent.ACTION_MAIN)).get();
        GridView grid = (GridView) main.findViewById(R.id.gvChannels);
        // Clicks every channel whose uuid is the my-course site id. A null item is skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            RssChannelInfo channel = (RssChannelInfo) grid.getAdapter().getItem(i);
            if (channel != null && channel.getUuid().equals(main.getString(R.string.site_id_fanya_my_course))) {
                grid.performItemClick(null, i, 0);
            }
        }
        // The channel needs a login, so it first asks in a dialog and starts nothing yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so the looper is run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The main screen later matches the login's result by this request code.
        assertEquals(992, asked.requestCode);
        assertEquals(ApplicationConfig.LoginAction, asked.intent.getAction());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(asked.intent)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("lilei");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        // Passing the asked intent makes Robolectric deliver the result under request code 992.
        // The main screen then goes on to the channel it was asked for.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertEquals(MyClassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsProfileAndLogsOut() throws Exception {
        ActivityController<FyMainActivity> main = autoLogin("wangfang", "secret2");
        main.get().findViewById(R.id.llMenuHeader).performClick();
        BaseUserInfoActivity info = Robolectric.buildActivity(BaseUserInfoActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The main screen is paused while the profile is in front; it is resumed after logout to
        // check the hint.
        main.pause();
        assertEquals("Wang Fang，Lecturer", text(info, R.id.tv_name));
        info.findViewById(R.id.edit).performClick();
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Physics", text(edit, R.id.et_department));

        // The cast assumes that the default CookieHandler is a CookieManager. The login is
        // expected to have left cookies in it.
        CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        assertFalse(cookies.getCookies().isEmpty());
        // A single logout click is expected to finish the profile, clear the login, set the mode
        // to unlogged and empty the cookie store.
        info.findViewById(R.id.logout).performClick();
        assertTrue(info.isFinishing());
        assertFalse(MoocConfig.isLogin(info));
        assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(info));
        assertTrue(cookies.getCookies().isEmpty());
        main.resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tvHint).getVisibility());
    }

    @Test
    public void userCentreRefreshesOnResumeAndLogsOut() throws Exception {
        FyMainActivity main = autoLogin("lilei", "secret1").get();
        User cached = MoocConfig.getUser(main);
        // The cached user's JSON is rewritten, so the centre first shows an old name and the test
        // can see a refresh replace it.
        cached.jsonString = cached.jsonString.replace("Li Lei", "Old Name");
        MoocConfig.setUser(main, cached);
        // Only create runs here, so the name comes from the cache. The server refresh happens on
        // start and resume.
        ActivityController<UserActivity> centre = Robolectric.buildActivity(UserActivity.class).create();
        UserActivity user = centre.get();
        assertEquals("Old Name", text(user, R.id.tv_name));
        centre.start().resume();
        waitFor(() -> "Li Lei".equals(text(user, R.id.tv_name)));

        user.findViewById(R.id.vg_classmate).performClick();
        Intent classmates = shadowOf(user).getNextStartedActivity();
        assertEquals(ClassmateGroupActivity.class.getName(), classmates.getComponent().getClassName());
        ListView mates = (ListView) Robolectric.buildActivity(ClassmateGroupActivity.class, classmates).setup().get()
                .findViewById(R.id.listView);
        waitFor(() -> mates.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < mates.getAdapter().getCount(); i++) {
            names.append(((TextView) mates.getAdapter().getView(i, null, mates).findViewById(R.id.tv_name)).getText()).append(';');
        }
        // The assertion message is the joined names, so a failure shows the whole list.
        assertTrue(names.toString(), names.toString().contains("Han Mei;") && !names.toString().contains("Wang Fang"));
        // logged out while the refresh of a new resume still waits for the server: it stays out
        CountDownLatch answer = new CountDownLatch(1);
        StubServer.Route login = StubServer.routes.get("passport2.vendor.example/api/login");
        // The wrapped route holds the login request until the latch is released. This lets the
        // logout happen while a refresh is waiting. The original route is kept so it can be
        // restored.
        StubServer.routes.put("passport2.vendor.example/api/login", req -> {
            answer.await();
            return login.answer(req);
        });
        // A fresh resume starts a new refresh, which blocks at the wrapped route.
        centre.pause().resume();
        user.findViewById(R.id.logout).performClick();
        answer.countDown();
        // The private field loader is read by reflection. Once it is null, the refresh that was
        // held has ended, so the logged-out state checked below is final.
        waitFor(() -> ReflectionHelpers.getField(user, "loader") == null);
        StubServer.routes.put("passport2.vendor.example/api/login", login);
        assertFalse(MoocConfig.isLogin(user));
        Intent open = shadowOf(user).getNextStartedActivity();
        assertEquals(OpenClassActivity.class.getName(), open.getComponent().getClassName());
        OpenClassActivity courses = Robolectric.buildActivity(OpenClassActivity.class, open).setup().get();
        // Without a login, the refresh button asks for one instead of refreshing.
        courses.findViewById(R.id.refresh_btn).performClick();
        assertEquals(ApplicationConfig.LoginAction, shadowOf(courses).getNextStartedActivity().getAction());
        GridView grid = (GridView) courses.findViewById(R.id.sources);
        // Open courses load without a login.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("General Physics", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)).getText().toString());
        grid.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(courses).peekNextStartedActivity() != null);
        Intent enter = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseKnowledgeActivity.class.getName(), enter.getComponent().getClassName());
        // Entering an open course marks where it came from and sets Global.curCourse before the
        // course screen starts.
        assertEquals(CourseKnowledgeActivity.FROM_OPEN_COURSE, enter.getIntExtra(CourseKnowledgeActivity.EXTRA_FROM, 0));
        assertEquals("General Physics", Global.curCourse.name);
        // a student opens it too: an open course has no class
        CourseFlow.login("lilei", "secret1");
        // The course screen is built from the intent recorded before the student logged in.
        CourseKnowledgeActivity home = Robolectric.buildActivity(CourseKnowledgeActivity.class, enter).setup().get();
        assertEquals("General Physics", ((TextView) home.findViewById(R.id.tv_course_title)).getText().toString());
    }
}
