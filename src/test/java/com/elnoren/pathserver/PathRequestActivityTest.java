/*
 * Tests the screen that a PathRequestActivityAction intent resolves to, against a stub server
 * started before each test, with the bound HttpAsyncService supplied by hand. The open helper
 * builds that screen from a protocol string plus reader, user and device extras. It then pumps the
 * main looper until the screen finishes. The usestyle value decides the outcome: 1 stores the book
 * and starts the reader with the server's response, and 2 returns the response to the caller as a
 * result. Failures come back as a result code and a toast.
 */
package com.elnoren.pathserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.R;
import com.elnoren.http.HttpAsyncService;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.ConstantModule;
import com.elnoren.widget.Books;
import com.elnoren.widget.ReaderEx4Phone;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import roboguice.RoboGuice;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PathRequestActivityTest {
    private Application app;

    @Before
    public void host() throws Exception {
        // The server must be listening before any screen sends its request.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // the host's part: Android creates HttpAsyncService for the screens that bind to it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HttpAsyncService.class),
                Robolectric.setupService(HttpAsyncService.class).onBind(null));
    }

    @Test
    public void usestyle1AddsTheBookAndOpensTheReader() throws Exception {
        Activity screen = open("ssreader://book?ssid=10000001&usestyle=1");
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConstantModule.ReaderExAction, reader.getAction());
        assertEquals("10000001", ((Book) reader.getSerializableExtra("bookInfo")).ssid);
        // Entry 6 of pageInfo holds 117, the same number the reader later reports as its total
        // page count.
        assertEquals(117, ((PathResponse) reader.getSerializableExtra("resdata")).pageInfo.get(6).intValue());
        Book stored = RoboGuice.getInjector(app).getInstance(IBookDao.class).get("10000001", SqliteBookDao.BOOK_INFO_MAPPER);
        assertEquals("光学原理", stored.title);
        // A book added through this path is stored with book_source 2.
        assertEquals(2, stored.book_source);
        // Besides starting the reader, the screen also reports RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void usestyle1ReaderReadsTheBookOnline() throws Exception {
        Intent intent = shadowOf(open("ssreader://book?ssid=10000001&usestyle=1")).getNextStartedActivity();
        // The reader action is implicit, so the concrete reader class is found through the
        // manifest and built by reflection.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ReaderEx4Phone reader = (ReaderEx4Phone) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        BookReaderInfo info = reader.getBookReaderInfo();
        // The text starts at the response's first text page, fetched from its Url into the book's folder and shown.
        AppStart.waitFor(() -> Books.loaded(reader));
        // The reader opens at page 3 of entry 6. The page's file is named after that number,
        // 000003.pdg, and sits in a folder named by the ssid under homeFolder.
        assertEquals(new PageInfo(6, 3), info.mCurPage);
        assertEquals(117, info.mTotalPage);
        File folder = new File(info.homeFolder, "10000001");
        assertTrue(FileUtils.readFileToString(new File(folder, "000003.pdg"), "UTF-8").startsWith("Chapter 1 Light and its nature"));

        int w = reader.mBookView.getWidth(), h = reader.mBookView.getHeight();
        // A tap 10 pixels inside the right edge at mid-height turns to the next page, which
        // fetches and writes 000004.pdg.
        Books.tap(reader.mBookView, w - 10, h / 2);
        // The test waits again because the next page loads asynchronously, just as the first one
        // did.
        AppStart.waitFor(() -> Books.loaded(reader));
        assertEquals(new PageInfo(6, 4), info.mCurPage);
        assertTrue(FileUtils.readFileToString(new File(folder, "000004.pdg"), "UTF-8").startsWith("1.1 The speed of light"));
    }

    @Test
    public void usestyle2ReturnsTheResponseAndErrorsAreShown() throws Exception {
        Activity screen = open("ssreader://book?ssid=10000002&usestyle=2");
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, result.getIntExtra("usestyle", 0));
        PathResponse response = (PathResponse) result.getSerializableExtra("response");
        assertEquals("Linear Algebra", response.getBookName());
        assertEquals(240, response.getPages());
        assertEquals(2, response.getStartPage());
        // The PDZ address ends in the ssid, so callers can fetch the whole book from it.
        assertTrue(response.getPdzUrl().endsWith("/10000002.pdz"));

        // no ssid in the protocol: nothing is asked of the server
        screen = open("ssreader://book?usestyle=2");
        // With no ssid, the result carries usestyle -1 and no response. Callers can tell from this
        // that no request was made.
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("usestyle", 0));
        assertNull(shadowOf(screen).getResultIntent().getSerializableExtra("response"));

        // a book the server does not hold
        screen = open("ssreader://book?ssid=99&usestyle=2");
        // The server's HTTP 400 becomes the screen's result code, and the matching string resource
        // is shown as a toast.
        assertEquals(400, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.pathserver_http_error_400), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the screen the protocol action resolves to, as a caller does, and waits until it finishes. */
    private Activity open(String protocol) throws Exception {
        // readerAction tells the screen which action to start the reader with. The first test
        // expects ReaderExAction back on the started intent.
        Intent intent = new Intent(ConstantModule.PathRequestActivityAction).putExtra("bookProtocal", protocol)
                .putExtra("readerAction", ConstantModule.ReaderExAction).putExtra("userName", "lilei").putExtra("uniqueId", "device-1");
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // The loop pumps the main looper every 50 ms for at most 200 rounds, about 10 seconds. The
        // request runs off the main thread, and its callbacks post back to it.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted just as the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        // This fails if the screen was still open when the roughly 10 second wait ran out.
        assertTrue(screen.isFinishing());
        return screen;
    }
}
