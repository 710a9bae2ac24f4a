/*
 * Follows a shared link through WXEntryActivity and then WxDataGetActivity, and checks which
 * screen the query string in its extInfo lands on. The open helper builds each activity in turn,
 * takes the intent that activity starts next and passes it on, so every assertion sees only the
 * final intent. shareMediaType picks the target: 1 opens a feed screen found through the manifest,
 * 0 a book loader, 2 a journal, and 3 a catalog detail built from a JSON payload.
 */
package com.elnoren.fanya.aphone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxTest {

    /** What a WeChat message with this ext info opens, through WXEntryActivity and WxDataGetActivity. */
    static Intent open(String query) {
        // setup runs create, start and resume, so the entry screen has already read the extra and
        // started its next screen by the time get returns.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("extInfo", "http://vendor.example/share?" + query)).setup().get();
        // The entry screen only passes the message on, so it must finish itself once it has done
        // that.
        assertTrue(entry.isFinishing());
        Intent data = shadowOf(entry).getNextStartedActivity();
        assertEquals(WxDataGetActivity.class.getName(), data.getComponent().getClassName());
        WxDataGetActivity wx = Robolectric.buildActivity(WxDataGetActivity.class, data).setup().get();
        return shadowOf(wx).getNextStartedActivity();
    }

    @Test
    public void wechatMessageOpensWhatItNames() throws Exception {
        Intent rss = open("shareMediaType=1&id=r1");
        assertEquals("r1", rss.getStringExtra("id"));
        // The feed intent names no component, so its class is checked by resolving the intent
        // against the manifest.
        assertEquals(ShareCallBackRssActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(rss, 0).activityInfo.name);
        Intent book = open("shareMediaType=0&d=d1&dxNumber=x1&languageType=0");
        assertEquals(WeiXinLoadingActivity.class.getName(), book.getComponent().getClassName());
        // The three extras are joined into one string so a single comparison checks them all.
        // languageType 0 must arrive as LANGUAGE true.
        assertEquals("d1 x1 true", book.getCharSequenceExtra(BookDetailActivity.D) + " "
                + book.getCharSequenceExtra(BookDetailActivity.DX_NUMBER) + " " + book.getBooleanExtra(BookDetailActivity.LANGUAGE, false));
        Intent journal = open("shareMediaType=2&d=d2&dxNumber=x2&languageType=1");
        assertEquals(JournalDetailActivity.class.getName(), journal.getComponent().getClassName());
        // For a journal, the test expects a KEY_FROM_WHERE of 3. The default of 0 would mean the
        // extra was never set.
        assertEquals(3, journal.getIntExtra(JournalDetailActivity.KEY_FROM_WHERE, 0));
        // The JSON is URI-encoded so its quotes and braces stay inside one query value.
        Intent detail = open("shareMediaType=3&json=" + Uri.encode("{\"title\":\"Dream\"}"));
        assertEquals(OpdsBookDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
