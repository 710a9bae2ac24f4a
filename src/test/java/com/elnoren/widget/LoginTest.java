/*
 * Checks the reader login screen against StubServer. A refused login shows the failure toast,
 * keeps the unregistered user and starts nothing. A correct login saves the user, shows the
 * success toast and starts the reader again with the book's ssid. A password containing the
 * characters &, +, # and % is accepted. The user name comes in through an intent extra and only
 * the password is typed. A latch holds the first answer to show that the tap returns before the
 * server replies.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.core.Res;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.ConstantModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {


    /**
     * Builds the login screen with the user name, book ssid and type as extras, types the password
     * and taps OK. It returns at once, without waiting for the server.
     */
    private static Login login(String userName, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("loginType", 1)
                .putExtra("userName", userName).putExtra("ssid", Books.PDZ).putExtra("fromType", 0);
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((EditText) login.findViewById(Res.getId(login, "password_edit"))).setText(password);
        login.findViewById(Res.getId(login, "btn_login_ok")).performClick();
        return login;
    }

    @Test
    public void aRefusedLoginKeepsTheUserOutAndARightOneLetsHimInAndGoesBackToTheBook() throws Exception {
        StubServer.start();
        // Saves the unregistered user with empty info, so the test starts logged out.
        UsersUtil.saveJson(UsersUtil.UNREGISTER, "{}");
        // the tap returns at once: the server's answer reaches the screen later
        CountDownLatch answer = new CountDownLatch(1);
        StubServer.Route account = StubServer.routes.get("account.reader.example/login.asp");
        // Holds the first login request for up to 2 seconds, or until the latch is released. The
        // original route is kept so it can be restored.
        StubServer.routes.put("account.reader.example/login.asp", req -> {
            answer.await(2, TimeUnit.SECONDS);
            return account.answer(req);
        });
        Login refused = login("reader1", "wrong");
        // No toast yet, so the tap did not wait for the server.
        assertEquals(0, ShadowToast.shownToastCount());
        answer.countDown();
        StubServer.routes.put("account.reader.example/login.asp", account);
        // Toast counts add up across the test: 1 after the refusal, 2 after the success and 3
        // after the last login.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(refused.getString(Res.getStringId(refused, "login_failed")), ShadowToast.getTextOfLatestToast());
        assertEquals(UsersUtil.UNREGISTER, UsersUtil.getCurUserName());
        assertNull(shadowOf(refused).getNextStartedActivity());

        Login ok = login("reader1", "secret1");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(ok.getString(Res.getStringId(ok, "login_succ")), ShadowToast.getTextOfLatestToast());
        assertEquals("reader1", UsersUtil.getCurUserName());
        assertEquals("reader1", new JSONObject(UsersUtil.getCurUserInfo()).getString("username"));
        // A successful login starts the reader action again, with the ssid it was given.
        Intent back = shadowOf(ok).getNextStartedActivity();
        assertEquals(ConstantModule.ReaderExAction, back.getAction());
        assertEquals(Books.PDZ, back.getStringExtra("ssid"));

        // a password with the query's own signs in it reaches the server whole
        login("reader3", "p&ss+w#1%");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The current user becomes reader3 only if the stub server accepted the full password.
        assertEquals("reader3", UsersUtil.getCurUserName());
    }
}
