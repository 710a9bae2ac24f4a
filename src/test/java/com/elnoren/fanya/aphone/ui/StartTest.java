/*
 * Checks the app wiring and the launch path. Under Robolectric the application must be
 * FanyaRoboApplication, and the login action and bookshelf action constants must be set. The logo
 * screen must start the main screen within the wait limit and finish itself. The main screen built
 * from that intent must show a non-empty app title.
 */
package com.elnoren.fanya.aphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.FanyaRoboApplication;
import com.elnoren.fanya.aphone.R;
import com.elnoren.util.ConstantModule;
import com.gartetor.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromLogoToTheMainScreen() throws Exception {
        StubServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FanyaRoboApplication);
        assertEquals("com.elnoren.fanya.aphone.Login", ApplicationConfig.LoginAction);
        assertNotNull(ConstantModule.BookShelfAction);

        FyLogo logo = Robolectric.buildActivity(FyLogo.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The logo is expected to start the main screen and then finish.
        Intent next = AppStart.waitForNext(logo, 20000);
        assertEquals(FyMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        FyMainActivity main = Robolectric.buildActivity(FyMainActivity.class, next).setup().get();
        // The returned intent is not used; the call only serves as a bounded wait before the title
        // is read.
        AppStart.waitForNext(main, 500);
        TextView title = (TextView) main.findViewById(R.id.tvAppTitle);
        assertTrue(title.getText().length() > 0);
    }
}
