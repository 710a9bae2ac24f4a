package com.elnoren.fanya.aphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.FanyaRoboApplication;
import com.elnoren.fanya.aphone.R;
import com.elnoren.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.RssChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromLogoAndShowsMenuAndChannels() throws Exception {
        StubServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FanyaRoboApplication);
        assertEquals("com.elnoren.fanya.aphone.Login", ApplicationConfig.LoginAction);
        assertNotNull(ConstantModule.BookShelfAction);

        FyLogo logo = Robolectric.buildActivity(FyLogo.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = AppStart.waitForNext(logo, 20000);
        assertEquals(FyMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        FyMainActivity main = Robolectric.buildActivity(FyMainActivity.class, next).setup().get();
        AppStart.waitForNext(main, 500);

        ListView menu = (ListView) main.findViewById(R.id.lvMenu);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        for (int id : new int[] {R.string.setting_my_favorites, R.string.setting_scan_history, R.string.setting_study_process,
                R.string.setting_borrow_info, R.string.setting_message_center, R.string.setting_feedback}) {
            assertTrue(items + "", items.contains(main.getString(id)));
        }

        GridView grid = (GridView) main.findViewById(R.id.gvChannels);
        List<String> uuids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            RssChannelInfo channel = (RssChannelInfo) grid.getAdapter().getItem(i);
            if (channel != null) {
                uuids.add(channel.getUuid());
            }
        }
        assertTrue(uuids.contains(main.getString(R.string.site_id_fanya_my_course)));
        assertTrue(uuids.contains(main.getString(R.string.site_id_my_bookshelf)));
        assertEquals(null, grid.getAdapter().getItem(grid.getAdapter().getCount() - 1));
        TextView title = (TextView) main.findViewById(R.id.tvAppTitle);
        assertTrue(title.getText().length() > 0);
    }
}
