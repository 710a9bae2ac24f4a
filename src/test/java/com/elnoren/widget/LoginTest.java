/*
 * Drives the Login activity against the stub server for the user reader1, first with a wrong
 * password and then with the right one. Each time it checks the toast, the stored current user,
 * and whether the screen sends the reader back to the book named in the intent it started with.
 */
package com.elnoren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {


    /**
     * Starts Login with the extras it reads, types the password and clicks OK. It then idles the
     * main looper so the login reply is handled before any assertion.
     */
    private static Login login(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("loginType", 1)
                .putExtra("userName", "reader1").putExtra("ssid", Books.PDZ).putExtra("fromType", 0);
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((EditText) login.findViewById(Res.getId(login, "password_edit"))).setText(password);
        login.findViewById(Res.getId(login, "btn_login_ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void aRefusedLoginKeepsTheUserOutAndARightOneLetsHimInAndGoesBackToTheBook() throws Exception {
        StubServer.start();
        // Starts as the unregistered user, so the test can see that a refused login leaves that
        // user unchanged.
        UsersUtil.saveJson(UsersUtil.UNREGISTER, "{}");
        Login refused = login("wrong");
        assertEquals(refused.getString(Res.getStringId(refused, "login_failed")), ShadowToast.getTextOfLatestToast());
        assertEquals(UsersUtil.UNREGISTER, UsersUtil.getCurUserName());
        // A refused login starts no activity.
        assertNull(shadowOf(refused).getNextStartedActivity());

        // The accepted login stores reader1 and its user info as JSON, then starts the reader
        // action carrying the ssid it was given.
        Login ok = login("secret1");
        assertEquals(ok.getString(Res.getStringId(ok, "login_succ")), ShadowToast.getTextOfLatestToast());
        assertEquals("reader1", UsersUtil.getCurUserName());
        assertEquals("reader1", new JSONObject(UsersUtil.getCurUserInfo()).getString("username"));
        Intent back = shadowOf(ok).getNextStartedActivity();
        assertEquals(ConstantModule.ReaderExAction, back.getAction());
        assertEquals(Books.PDZ, back.getStringExtra("ssid"));
    }
}
