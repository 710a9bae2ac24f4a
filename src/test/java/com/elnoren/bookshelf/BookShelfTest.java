/*
 * Robolectric tests for the bookshelf screen: reaching it from the app's start screens, and
 * launching a barcode scan from it. The first test seeds IShelfDao and IRecentBookDao through the
 * RoboGuice injector and walks from FyLogo to FyMainActivity. It clicks the channel whose uuid
 * matches the my-bookshelf site id, then builds BookShelf from the intent that click started and
 * checks the title, the grid and the recent strip. The second test opens the shelf directly
 * through Shelves and follows the scan result to the ISBN loading screen.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.app.Activity;

import com.elnoren.bookshelf.view.RecentViewGroup;
import com.elnoren.dao.IBookDao;
import com.elnoren.util.ConstantModule;
import com.gartetor.ui.CaptureISBNLoading;
import com.google.zxing.client.android.CaptureActivity2;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.fanya.aphone.ui.FyLogo;
import com.elnoren.fanya.aphone.ui.FyMainActivity;
import com.elnoren.fanya.aphone.ui.FySubscriptionFragment;
import com.gartetor.document.RssChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import roboguice.RoboGuice;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    private final IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);

    private static Book book(String ssid, String title) {
        // Every test book is a finished text book, so no download is needed before it shows.
        Book book = new Book(ssid, title);
        book.bookType = Book.Book_Type_Txt;
        book.completed = Book.BOOK_FINISHED;
        return book;
    }

    /** FyLogo → "my bookshelf" channel → the shelf shows the database's books, the recent strip and the add cell. */
    @Test
    public void myBookshelfChannelShowsTheShelf() throws Exception {
        StubServer.start();
        File alpha = new File(ConstantModule.homeFolder, "Alpha.txt");
        alpha.getParentFile().mkdirs();
        Files.write(alpha.toPath(), "alpha".getBytes("UTF-8"));
        Book a = book("a", "Alpha.txt");
        // Only a points at a real file, and the md5 check below depends on it; b has no bookPath.
        a.bookPath = alpha.getAbsolutePath();
        shelfDao.insertIfNotExist(a);
        shelfDao.insertIfNotExist(book("b", "Beta.txt"));
        // A separate Book for b with pageNo 2 goes into the recent list and becomes the recent
        // strip's only child.
        Book read = book("b", "Beta.txt");
        read.pageNo = 2;
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IRecentBookDao.class).insertOrUpdate(read);

        FyLogo logo = Robolectric.buildActivity(FyLogo.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits up to 20000 ms for FyLogo's next activity and builds the main screen from that
        // intent.
        FyMainActivity main = Robolectric.buildActivity(FyMainActivity.class, AppStart.waitForNext(logo, 20000)).setup().get();
        AppStart.waitForNext(main, 500);
        android.widget.GridView channels = (android.widget.GridView) main.findViewById(com.elnoren.fanya.aphone.R.id.gvChannels);
        // Checks every channel and clicks the one whose uuid equals the my-bookshelf site id; null
        // items are skipped.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            RssChannelInfo channel = (RssChannelInfo) channels.getAdapter().getItem(i);
            if (channel != null && channel.getUuid().equals(main.getString(com.elnoren.fanya.aphone.R.string.site_id_my_bookshelf))) {
                channels.performItemClick(null, i, i);
            }
        }
        // at start UpdateBookMD5Task filled in the md5 the book lacked
        final IBookDao bookDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IBookDao.class);
        // The md5 is filled in after start-up rather than at insert time, so the test polls until
        // it is set.
        AppStart.waitFor(() -> bookDao.getBook("a").md5 != null);
        // The expected digest is fixed by a's file content, and existMd5 must then find it as
        // well.
        assertEquals("2c1743a391305fbf367df8e4f069f9f9", bookDao.getBook("a").md5);
        assertTrue(bookDao.existMd5("2c1743a391305fbf367df8e4f069f9f9"));

        // The channel click started BookShelf, and that intent, including its title extra, opens
        // the shelf below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookShelf.class.getName(), open.getComponent().getClassName());

        Shelves.bindDownloadService();
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class, open).setup().get();
        // Lets the shelf's pending loading finish before its views are read.
        Shelves.idle();
        assertEquals(open.getStringExtra("title"), ((TextView) shelf.findViewById(R.id.tvTitle)).getText().toString());
        List<BookView> cells = Shelves.cells(shelf);
        // Three cells: a, b and the trailing add cell.
        assertEquals(3, cells.size());
        // Shown names drop the extension, so Alpha.txt appears as Alpha.
        assertEquals("Alpha", ((TextView) Shelves.cell(shelf, "a").findViewById(R.id.book_name)).getText().toString());
        assertEquals("Beta", ((TextView) Shelves.cell(shelf, "b").findViewById(R.id.book_name)).getText().toString());
        assertTrue(cells.get(2).isAddBook());
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.booK_add).getVisibility());
        RecentViewGroup recent = (RecentViewGroup) shelf.findViewById(R.id.rvRecent);
        // Only b is in the recent list, so the strip has one child.
        assertEquals(1, recent.getChildCount());
        assertEquals("b", ((BookView) recent.getChildAt(0)).getBook().ssid);
    }

    /** The shelf's scan button opens the barcode screen; its code goes to the app's ISBN handling. */
    @Test
    public void scanFromTheShelf() throws Exception {
        BookShelf shelf = Shelves.open().get();
        shelf.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(CaptureActivity2.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(991, scan.requestCode);
        // An OK result carrying CaptureIsbn makes the shelf start CaptureISBNLoading for a result,
        // passing the same string on unchanged.
        shadowOf(shelf).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "GEDE:9787111"));
        ShadowActivity.IntentForResult loading = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(CaptureISBNLoading.class.getName(), loading.intent.getComponent().getClassName());
        assertEquals("GEDE:9787111", loading.intent.getStringExtra("CaptureIsbn"));
    }
}
