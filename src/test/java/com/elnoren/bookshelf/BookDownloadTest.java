/*
 * Robolectric tests for book downloads: the download of the seeded default book started from the
 * shelf, and DownloadService's handling of start intents. Both tests start StubServer, which
 * serves the bytes in Books.files. Setting Books.hold to a CountDownLatch keeps a download in
 * progress until the test counts it down, which lets the test act on a task that is still running.
 * Book state is checked both on the shelf cell and in the completed field that IShelfDao stores.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.service.DownloadService;
import com.elnoren.download.util.MyIntents;
import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.util.ConstantModule;
import com.gartetor.ui.Logo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import roboguice.RoboGuice;
import stubs.Books;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    /**
     * Taken from the app's RoboGuice injector, so it reads the same shelf records the app writes.
     */
    private final IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);

    private int stored(String ssid) {
        // The stored state, independent of what the cell view currently shows.
        return shelfDao.getBook(ssid).completed;
    }

    /**
     * Logo's start seeds the shelf from raw/defaultbook; the shelf downloads the book from the server,
     * showing its progress; a click pauses it, a click resumes it, a failed download stays paused with
     * a message, and the finished book opens in the reader.
     */
    @Test
    public void defaultBookDownloadsPausesResumesAndOpens() throws Exception {
        StubServer.start();
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        // Waits up to 20000 ms for Logo to start its next screen; by then fanya_guide must be on
        // the shelf.
        assertNotNull(AppStart.waitForNext(logo, 20000));
        final Book seeded = shelfDao.getBook("fanya_guide");
        // Seeded but not downloaded yet, so it is stored as BOOK_AUTO_STOPPED.
        assertEquals(Book.BOOK_AUTO_STOPPED, seeded.completed);

        // Holding the server response keeps the download running, so the click below arrives
        // mid-download.
        Books.hold = new CountDownLatch(1);
        final BookShelf shelf = Shelves.open().get();
        final BookView cell = Shelves.cell(shelf, "fanya_guide");
        // The progress layout becomes visible once the download has begun.
        AppStart.waitFor(() -> cell.findViewById(R.id.loading_info_layout).getVisibility() == View.VISIBLE);
        cell.performClick();
        // A click during a download stores BOOK_USER_PAUSED at once, before the held response is
        // released.
        assertEquals(Book.BOOK_USER_PAUSED, stored("fanya_guide"));
        Books.hold.countDown();
        Books.hold = null;
        // After release, the paused task winds down; the wait ends when the cell shows paused and
        // DownloadManager no longer has the task.
        AppStart.waitFor(() -> cell.getBook().completed == Book.BOOK_USER_PAUSED && !DownloadManager.hasTask("fanya_guide"));
        File file = new File(seeded.bookPath);
        // A paused download leaves no file at bookPath.
        assertFalse(file.exists());

        // the server lost the file: the download fails and stays paused
        byte[] content = Books.files.remove("/books/fanya_guide.txt");
        // The server now lacks the file, so resuming fails.
        cell.performClick();
        AppStart.waitFor(() -> "下载出错".equals(((TextView) cell.findViewById(R.id.load_size)).getText().toString()));
        // A failure keeps the stored state paused rather than finished, and a toast names the
        // book's title.
        assertEquals(Book.BOOK_USER_PAUSED, stored("fanya_guide"));
        assertEquals(shelf.getString(R.string.book_download_fail, "Fanya user guide"), ShadowToast.getTextOfLatestToast());

        // With the bytes restored, the next click resumes the download to BOOK_FINISHED, and the
        // saved file must match those bytes exactly.
        Books.files.put("/books/fanya_guide.txt", content);
        cell.performClick();
        AppStart.waitFor(() -> cell.getBook().completed == Book.BOOK_FINISHED);
        assertEquals(Book.BOOK_FINISHED, stored("fanya_guide"));
        assertEquals(new String(content, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(View.GONE, cell.findViewById(R.id.loading_info_layout).getVisibility());

        // Clicking a finished book starts the reader through ReaderExAction, carrying the ssid and
        // a Book whose bookPath is the downloaded file.
        cell.performClick();
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ConstantModule.ReaderExAction, read.getAction());
        assertEquals("fanya_guide", read.getStringExtra("ssid"));
        assertEquals(file.getAbsolutePath(), ((Book) read.getSerializableExtra("bookInfo")).bookPath);
    }

    /** A start intent (MyIntents.ACTION_DOWNLOAD, type 6) downloads a file; type 4 deletes a task and its partial file. */
    @Test
    public void startIntentsAddAndDelete() throws Exception {
        StubServer.start();
        File file = new File(ConstantModule.homeFolder, "books/intent.txt");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Type 6 adds a download task under the given id, url and target path.
        Intent add = new Intent(MyIntents.ACTION_DOWNLOAD).putExtra("type", 6).putExtra("id", "i1")
                .putExtra("url", "http://mooc1.vendor.example/books/fanya_guide.txt").putExtra("path", file.getAbsolutePath());
        // Held, so the task still exists when the delete intent arrives.
        Books.hold = new CountDownLatch(1);
        service.withIntent(add).startCommand(0, 1);
        assertTrue(DownloadManager.hasTask("i1"));
        // Type 4 with the same id removes the task while it is still held.
        service.withIntent(new Intent(MyIntents.ACTION_DOWNLOAD).putExtra("type", 4).putExtra("id", "i1")).startCommand(0, 2);
        assertFalse(DownloadManager.hasTask("i1"));
        Books.hold.countDown();
        Books.hold = null;
        // After the release, the same add intent runs again and completes.
        service.withIntent(add).startCommand(0, 3);
        AppStart.waitFor(() -> file.exists());
        // The partial .tmp file beside the target must be gone once the target exists.
        assertFalse(new File(file.getPath() + ".tmp").exists());
    }
}
