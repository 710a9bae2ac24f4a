/*
 * Robolectric tests for ReaderEx4Phone, the phone book reader. Each test has Books write an EPUB
 * or PDZ book into the temporary folder, shelve it and start the reader, then drives it as a user
 * would, with taps, swipes, dialogs, popups and seek bars, and checks the current page, the bars,
 * the toasts and the saved records. Page loading runs off the main thread, so after each page
 * change a test waits with waitFor until Books.loaded is true before the next gesture or check.
 * The helpers goTo, drag and cell hold steps used more than once.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.dao.IRecentBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.CurlPage;
import com.elnoren.reader.bookreader.HorSlidePage;
import com.elnoren.reader.bookreader.VerSlidePage;
import com.elnoren.reader.Constant;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.view.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import roboguice.RoboGuice;
import stubs.StubServer;

/**
 * The fixed screen size sets the book view's width and height, from which the taps and swipes
 * below take their coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderEx4PhoneTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Resolves a string resource by its name through Res, so toasts are compared with the app's
     * own text rather than a copy of it.
     */
    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(com.elnoren.core.Res.getStringId(RuntimeEnvironment.getApplication(), name));
    }

    @Test
    public void opensEpubAndPdzBooksAndShowsTheirPages() throws Exception {
        StubServer.start();
        ReaderEx4Phone epub = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        BookReaderInfo info = epub.getBookReaderInfo();
        assertTrue(info.mTotalPage > 3);
        assertEquals(new PageInfo(6, 1), info.mCurPage);
        assertEquals(View.GONE, epub.mWaittingBar.getVisibility());
        // The bar counts from 0, so a book of n pages has progress 0 to n - 1.
        assertEquals(info.mTotalPage - 1, epub.mReaderBottomBar.read_progressepub.getMax());
        // The page shown is the first one the engine made, with the book's first words.
        assertEquals(epub.mBookView.getWidth(), info.mCurPage.mBookPageInfo.mBitmap.getWidth());
        assertTrue(info.mCurPage.mBookPageInfo.mPageOutData.pageWordsInfo.subString(20).startsWith("One  Go to three"));

        ReaderEx4Phone pdz = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        info = pdz.getBookReaderInfo();
        assertEquals(5, info.mTotalPage);
        assertEquals(1, (int) info.pageInfo.get(1));
        assertEquals(new PageInfo(6, 1), info.mCurPage);
        assertEquals("1/5", pdz.mReaderBottomBar.read_page_tip.getText().toString());
        assertEquals("album.pdz", pdz.mReaderTopBar.book_name.getText().toString());
    }

    @Test
    public void aMissingOrUnreadableBookClosesWithItsMessage() throws Exception {
        // The file is moved to its new name before shelving and deleted after, so the shelf holds
        // a record whose file no longer exists.
        File gone = new File(dir.getRoot(), "gone.epub");
        Books.epub(dir.getRoot()).renameTo(gone);
        android.content.Intent intent = Books.shelve("gone", gone, Book.Book_Type_Epub);
        gone.delete();
        // The activity is taken from the controller at once; opening is expected to fail, so there
        // are no pages to wait for.
        ReaderEx4Phone reader = Books.start(intent).get();
        assertTrue(reader.isFinishing());
        assertEquals(string("book_not_found"), ShadowToast.getTextOfLatestToast());

        // A file with the right extension but plain text inside covers the case where the file
        // exists but cannot be read as a book.
        File broken = dir.newFile("broken.pdz");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a book".getBytes());
        }
        reader = Books.start(Books.shelve("broken", broken, Book.Book_Type_Pdz)).get();
        assertTrue(reader.isFinishing());
        assertEquals(string("book_open_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsAndSwipesTurnPagesInTheChosenModeAndStopAtTheEnds() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        BookReaderInfo info = reader.getBookReaderInfo();
        com.elnoren.reader.view.BookView view = reader.mBookView;
        int w = view.getWidth(), h = view.getHeight();
        // In portrait a PDZ turns by horizontal slides: a tap within 10 px of the right edge or a
        // right-to-left swipe goes forward, a tap near the left edge goes back.
        assertTrue(view.getPageMode() instanceof HorSlidePage);
        Books.tap(view, w - 10, h / 2);
        // mCurPage changes as soon as the gesture is handled, so the assert needs no wait; the
        // wait after it lets loading finish before the next gesture.
        assertEquals(new PageInfo(6, 2), info.mCurPage);
        waitFor(() -> Books.loaded(reader));
        Books.swipe(view, w - 20, h / 2, 20, h / 2);
        assertEquals(new PageInfo(6, 3), info.mCurPage);
        waitFor(() -> Books.loaded(reader));
        assertEquals("3/5", reader.mReaderBottomBar.read_page_tip.getText().toString());
        Books.tap(view, 10, h / 2);
        assertEquals(new PageInfo(6, 2), info.mCurPage);
        waitFor(() -> Books.loaded(reader));

        // From the first text page back past the preface to the cover, where it stops.
        reader.goToPage(new PageInfo(6, 1));
        // Each pass waits for the previous page to load, taps near the left edge and expects the
        // next earlier page in the list, (4, 1) and then (1, 1).
        for (PageInfo expected : new PageInfo[] { new PageInfo(4, 1), new PageInfo(1, 1) }) {
            waitFor(() -> Books.loaded(reader));
            Books.tap(view, 10, h / 2);
            assertEquals(expected, info.mCurPage);
        }
        waitFor(() -> Books.loaded(reader));
        Books.tap(view, 10, h / 2);
        // A further backward tap at (1, 1) leaves the page unchanged and shows the first-page
        // toast instead.
        assertEquals(new PageInfo(1, 1), info.mCurPage);
        assertEquals(string("reader_first_page"), ShadowToast.getTextOfLatestToast());
        // The engine is held while the page is asked for, so the spinner shows whatever the thread timing.
        BookPageLoader loader = ReflectionHelpers.getField(reader, "mBookPageLoader");
        loader.pauseLoad();
        reader.goToPage(new PageInfo(8, 1));
        assertEquals(View.VISIBLE, reader.mWaittingBar.getVisibility());
        loader.resumeLoad();
        waitFor(() -> Books.loaded(reader));
        // At (8, 1) a forward tap stays put and shows the last-page toast, so the asserts treat it
        // as the book's last page.
        Books.tap(view, w - 10, h / 2);
        assertEquals(new PageInfo(8, 1), info.mCurPage);
        assertEquals(string("reader_last_page"), ShadowToast.getTextOfLatestToast());

        // Landscape pages slide down: a swipe up turns to the next page.
        reader.mReaderBottomBar.ibtn_read_pdf_orientation.performClick();
        assertEquals(0, reader.getRequestedOrientation());
        // The test calls onConfigurationChanged itself, after which the reader must have switched
        // to VerSlidePage.
        reader.onConfigurationChanged(reader.getResources().getConfiguration());
        assertTrue(view.getPageMode() instanceof VerSlidePage);
        reader.goToPage(new PageInfo(6, 4));
        waitFor(() -> Books.loaded(reader));
        // From h - 20 up to 20 at mid-width is an upward swipe, which goes forward in vertical
        // mode.
        Books.swipe(view, w / 2, h - 20, w / 2, 20);
        assertEquals(new PageInfo(6, 5), info.mCurPage);

        // An EPUB read in curl mode turns like a leaf.
        info.mBookReaderConfig.savePageMode(1);
        ReaderEx4Phone epub = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        assertTrue(epub.mBookView.getPageMode() instanceof CurlPage);
        // The drag runs from near the right edge to a third of the width and 40 px down, a
        // diagonal pull like lifting a page corner.
        Books.swipe(epub.mBookView, w - 20, h / 2, w / 3, h / 2 + 40);
        assertEquals(2, epub.getBookReaderInfo().mCurPage.pageNo);
        waitFor(() -> Books.loaded(epub));
        // Progress is pageNo - 1, so page 2 shows as 1.
        assertEquals(1, epub.mReaderBottomBar.read_progressepub.getProgress());
    }

    @Test
    public void toolbarsShowAndHideAndPagesAreGoneToFromTheirControls() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        BookReaderInfo info = reader.getBookReaderInfo();
        com.elnoren.reader.view.BookView view = reader.mBookView;
        Books.tap(view, view.getWidth() / 2, view.getHeight() / 2);
        // idleFor moves the main looper's clock on by 600 ms so that delayed work started by the
        // tap has run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The bars start shown, so the first centre tap hides them and the second shows them
        // again.
        assertNotEquals(View.VISIBLE, reader.mReaderTopBar.getVisibility());
        assertNotEquals(View.VISIBLE, reader.mReaderBottomBar.getVisibility());
        Books.tap(view, view.getWidth() / 2, view.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, reader.mReaderTopBar.getVisibility());

        // The page tip opens the go-to dialog, which refuses a page past the end.
        goTo(reader, "9");
        assertEquals(new PageInfo(6, 1), info.mCurPage);
        // The message's %1$d and %2$d are filled with 1 and 5, the allowed range for this
        // five-page book.
        assertEquals(string("goto_page_out_of_range").replace("%1$d", "1").replace("%2$d", "5"), ShadowToast.getTextOfLatestToast());
        goTo(reader, "4");
        assertEquals(new PageInfo(6, 4), info.mCurPage);

        // The progress bar: dragging to 1 and letting go opens page 2 (counted from the first page).
        reader.mReaderBottomBar.ibtn_read_goto_page.performClick();
        // The popup's first child is the seek bar and its second the page text.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar bar = (SeekBar) popup.getChildAt(0);
        // Five pages give a maximum of 4; progress p opens page p + 1, so dragging to 1 shows
        // "2/5".
        assertEquals(4, bar.getMax());
        drag(bar, 1);
        assertEquals("2/5", ((TextView) popup.getChildAt(1)).getText().toString());
        assertEquals(new PageInfo(6, 2), info.mCurPage);

        // The EPUB bar shows the chapter and page while dragged, and opens the page when let go.
        ReaderEx4Phone epub = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        int last = epub.getBookReaderInfo().mTotalPage;
        waitFor(() -> epub.mReaderTopBar.epub_go_category_button.getVisibility() == View.VISIBLE);
        SeekBar epubBar = epub.mReaderBottomBar.read_progressepub;
        // Only onProgressChanged is called, with no onStopTrackingTouch, so the tip is shown but
        // no page is opened yet.
        shadowOf(epubBar).getOnSeekBarChangeListener().onProgressChanged(epubBar, last - 1, true);
        // The scan keeps the last TrianglePopWindow among the layout's children; if none was
        // added, tip stays null and the next loop throws.
        TrianglePopWindow tip = null;
        for (int i = 0; i < epub.readExLayout.getChildCount(); i++) {
            if (epub.readExLayout.getChildAt(i) instanceof TrianglePopWindow) {
                tip = (TrianglePopWindow) epub.readExLayout.getChildAt(i);
            }
        }
        // The tip's TextViews are read in child order, so the list holds the chapter name and then
        // the page text.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < tip.getChildCount(); i++) {
            if (tip.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) tip.getChildAt(i)).getText().toString());
            }
        }
        // The tip names the top-level chapter ("Three" is a part of "Two") and the page.
        assertEquals("[Two, Page " + last + "]", texts.toString());
        // Letting go at last - 1 opens page last, progress + 1, and takes the tip off the layout,
        // so its parent becomes null.
        drag(epubBar, last - 1);
        assertEquals(last, epub.getBookReaderInfo().mCurPage.pageNo);
        assertEquals(null, tip.getParent());
    }

    /**
     * Opens the go-to dialog from the page tip, types the page into the EditText that is the first
     * child of the dialog's custom view and presses the positive button; idling lets work queued
     * by the button run before the caller checks the page or toast.
     */
    private static void goTo(ReaderEx4Phone reader, String page) {
        reader.mReaderBottomBar.read_page_tip.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(page);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's drag of the bar to progress, and letting go. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // SeekBar.setProgress reports the change with fromUser false, so the listener is called
        // again with true as a finger would, and onStopTrackingTouch then stands for letting go.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingSavesTheReadingPlaceAndReopeningStartsThere() throws Exception {
        // start gives the ActivityController, so the test can step the reader through pause, stop
        // and destroy, the path a user leaving the book takes.
        ActivityController<ReaderEx4Phone> c = Books.start(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        waitFor(() -> Books.loaded(c.get()));
        c.get().goToPage(new PageInfo(6, 3));
        waitFor(() -> Books.loaded(c.get()));
        // The place must be stored by the time destroy returns; the checks then read it back from
        // the recent list, the book table and a fresh reader.
        c.pause().stop().destroy();
        IRecentBookDao recent = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IRecentBookDao.class);
        // The single record from getRecentBooks(1) must be this PDZ, with the page the reader was
        // left on.
        Book last = recent.getRecentBooks(1).get(0);
        assertEquals(Books.PDZ, last.ssid);
        assertEquals(3, last.pageNo);
        assertEquals(3, Books.bookDao().get(Books.PDZ, com.elnoren.dao.SqliteBookDao.BOOK_INFO_MAPPER).startPage);
        assertEquals(new PageInfo(6, 3), Books.open(Books.openIntent(Books.PDZ)).getBookReaderInfo().mCurPage);

        // An EPUB goes back to the same text, found by its record.
        ActivityController<ReaderEx4Phone> e = Books.start(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        waitFor(() -> Books.loaded(e.get()));
        e.get().goToPage(new PageInfo(6, 4));
        waitFor(() -> Books.loaded(e.get()));
        e.pause().stop().destroy();
        assertEquals(4, recent.getRecentBooks(1).get(0).pageNo);
        assertEquals(new PageInfo(6, 4), Books.open(Books.openIntent(Books.EPUB)).getBookReaderInfo().mCurPage);
    }

    @Test
    public void epubLinksGoToTheirPageAndImagesOpenFullScreen() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        BookReaderInfo info = reader.getBookReaderInfo();
        MultimediaPage link = null, image = null;
        // The current page's media list is scanned for one link and one image; of several with one
        // type the last is kept, and a page lacking either leaves null, so the taps below throw.
        for (MultimediaPage m : info.mCurPage.mBookPageInfo.mPageOutData.mediaPages) {
            if (m.getType() == MultimediaPage.TYPE_LINK) {
                link = m;
            } else if (m.getType() == MultimediaPage.TYPE_IMAGE) {
                image = m;
            }
        }
        // Tapping the centre of the image's rectangle must start ReaderImageActivity and leave the
        // image in TEMP_READER_IMAGE_FILE for it.
        Books.tap(reader.mBookView, image.rect().centerX(), image.rect().centerY());
        android.content.Intent shown = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderImageActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(Constant.TEMP_READER_IMAGE_FILE.isFile());
        // setup runs the viewer through create, start and resume with the started intent;
        // afterwards it shows the 40 px wide image and the temp file is gone, so the viewer
        // removes the file once it has read it.
        ReaderImageActivity viewer = org.robolectric.Robolectric.buildActivity(ReaderImageActivity.class, shown).setup().get();
        TouchImageView picture = (TouchImageView) viewer.findViewById(com.elnoren.core.Res.getId(viewer, "iv_reader"));
        assertEquals(40, picture.getDrawable().getIntrinsicWidth());
        assertFalse(Constant.TEMP_READER_IMAGE_FILE.exists());

        Books.tap(reader.mBookView, link.rect().centerX(), link.rect().centerY());
        // Catalog entry 2 is the third, chapter "Three", which the link points to, so the reader
        // must have opened its startPage.
        int three = info.bmManager.getCatalog()[2].startPage;
        assertEquals(new PageInfo(6, three), info.mCurPage);
    }

    @Test
    public void theShelfOpensTheBookInTheReader() throws Exception {
        StubServer.start();
        Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz);
        // The shelf lists the shelved book only after it has loaded, so waitFor polls until cell
        // finds the book's cell.
        android.content.Intent channel = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.elnoren.bookshelf.BookShelf.class).putExtra("title", "My bookshelf");
        com.elnoren.bookshelf.BookShelf shelf = org.robolectric.Robolectric.buildActivity(
                com.elnoren.bookshelf.BookShelf.class, channel).setup().get();
        waitFor(() -> cell(shelf.getWindow().getDecorView()) != null);
        cell(shelf.getWindow().getDecorView()).performClick();
        android.content.Intent open = shadowOf(shelf).getNextStartedActivity();
        // Resolving the intent through the package manager checks that it reaches ReaderEx4Phone
        // as the app declares it, not only by class name.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(ReaderEx4Phone.class.getName(), target.activityInfo.name);
        ReaderEx4Phone reader = Books.open(open);
        assertEquals(Books.PDZ, reader.getBookReaderInfo().ssId);
        assertEquals("1/5", reader.mReaderBottomBar.read_page_tip.getText().toString());
    }

    /** The shelf's cell of a book (not the "add book" one). */
    private static com.elnoren.bookshelf.BookView cell(View v) {
        if (v instanceof com.elnoren.bookshelf.BookView && ((com.elnoren.bookshelf.BookView) v).getBook() != null
                && Books.PDZ.equals(((com.elnoren.bookshelf.BookView) v).getBook().ssid)) {
            return (com.elnoren.bookshelf.BookView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                com.elnoren.bookshelf.BookView found = cell(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
