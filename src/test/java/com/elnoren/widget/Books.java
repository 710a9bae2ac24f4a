/*
 * Test helper shared by the reader tests. It builds small EPUB, PDZ and text PDF files in a given
 * folder, and clears the state earlier tests left before it puts a book on the shelf. It also
 * builds the intent the shelf sends and starts the reader activity on it. The usual order is a
 * builder, then shelve (which calls reset), then open, which starts the activity and polls loaded
 * until the current page shows. The tap and swipe helpers send synthetic touch sequences and idle
 * the main looper, and draw renders a view into a bitmap.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpAsyncService;
import com.elnoren.util.ConstantModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;

/** Books the reader tests make and put on the shelf, and the reader opened on them as the shelf opens it. */
public class Books {

    /**
     * The ssids under which each test book is shelved; tests also use them to name per-book files
     * such as the catalogue and note files.
     */
    public static final String EPUB = "epubbook1", PDZ = "pdzbook1";

    /**
     * Takes the book DAO from the application's RoboGuice injector, so tests read the same rows
     * the app wrote.
     */
    public static IBookDao bookDao() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IBookDao.class);
    }

    /**
     * Writes a zip from name and content pairs: each even index is an entry name, and the next
     * index holds that entry's UTF-8 text, so the arguments must come in pairs. For example,
     * ("a.pdg", "X") gives one entry, a.pdg, holding "X".
     */
    private static void zip(File file, String... namesAndContents) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
    }

    /**
     * Wraps a chapter as XHTML whose h1 carries the id "top", the anchor that the ncx and the
     * inner link point at with "#top".
     */
    private static String chapter(String title, String body) {
        return "<?xml version=\"1.0\"?><html><head><title>" + title + "</title></head><body><h1 id=\"top\">" + title
                + "</h1>" + body + "</body></html>";
    }

    /**
     * Builds n paragraphs numbered from 0 to n-1. For example, para(2, "Beta") gives one paragraph
     * starting "Beta 0" and one starting "Beta 1", so each chapter gets several paragraphs of
     * text.
     */
    private static String para(int n, String word) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("<p>").append(word).append(' ').append(i).append(" of the story goes on and on here.</p>");
        }
        return sb.toString();
    }

    /** A three-chapter EPUB (the third nested under the second in its ncx), with an image and an inner link given from the
     * chapter's folder ("../"), text and images in sibling folders. */
    public static File epub(File dir) throws Exception {
        File file = new File(dir, "story.epub");
        // A 40 by 30 PNG filled red is encoded in memory and stored as OEBPS/img/red.png, which
        // chapter one reaches as "../img/red.png".
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            String[] entries = {
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"text/c1.xhtml\"/><item id=\"c2\" href=\"text/c2.xhtml\"/>"
                        + "<item id=\"c3\" href=\"text/c3.xhtml\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>",
                "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                        + "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/c2.xhtml\"/>"
                        + "<navPoint><navLabel><text>Three</text></navLabel><content src=\"text/c3.xhtml#top\"/></navPoint></navPoint></navMap></ncx>",
                "OEBPS/text/c1.xhtml", chapter("One", "<p><a href=\"../text/c3.xhtml#top\">Go to three</a></p><img src=\"../img/red.png\"/>" + para(12, "Alpha")),
                "OEBPS/text/c2.xhtml", chapter("Two", para(14, "Beta")),
                "OEBPS/text/c3.xhtml", chapter("Three", para(10, "Gamma")),
            };
            // The text entries use the same name and content pairing as zip; the image is written
            // last, as raw PNG bytes.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
            out.putNextEntry(new ZipEntry("OEBPS/img/red.png"));
            out.write(png.toByteArray());
        }
        return file;
    }

    /** A PDZ: cover, preface, five text pages, one appendix page. */
    public static File pdz(File dir) throws Exception {
        File file = new File(dir, "album.pdz");
        // Each entry name is a PDZ page file, and each page holds only a short text marker.
        zip(file, "cov001.pdg", "COVER", "fow001.pdg", "PREFACE", "000001.pdg", "TEXT 1", "000002.pdg", "TEXT 2",
                "000003.pdg", "TEXT 3", "000004.pdg", "TEXT 4", "000005.pdg", "TEXT 5", "att001.pdg", "APPENDIX");
        return file;
    }

    public static final String PDF = "pdfbook1";

    /** A "PDF-like" text book for the MuPDF stand-in: pages split by form feeds, "#" headings. */
    public static File pdf(File dir) throws Exception {
        File file = new File(dir, "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The first page's second line begins with "Reading", the word the note test presses
            // and then expects in the clipboard and in the search URL.
            out.write(("# Introduction\nReading is the quiet art of listening to the dead\nwith open eyes and a patient mind.\n"
                    + "\fSecond page words are here\nand some more words follow\f# Methods\nThe third page").getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Forgets the reading places, bookmarks, notes and sync records earlier tests left, and logs their reader account
     * out (the app's home folder outlives a test).
     */
    public static void reset() {
        // Deleting with a null where clause removes every row of each listed table in the user
        // database.
        for (String table : new String[] { "bookmarks", "note_cloud_log", "book_mark_cloud_log", "share_records" }) {
            com.elnoren.util.UsersDbHelper.getUserDBInstance().delete(table, null, null);
        }
        // Removes the current user's note folder and the "current" file under the users root.
        // deleteQuietly passes over a missing folder, and File.delete only returns false when the
        // file is absent.
        org.apache.commons.io.FileUtils.deleteQuietly(new File(com.elnoren.reader.util.UsersUtil.getCurUserRootDir(), "note"));
        new File(com.elnoren.reader.util.UsersUtil.getUsersRootDir(), "current").delete();
    }

    /** Puts the book on the shelf (as import does) and returns the intent the shelf's "open book" sends. */
    public static Intent shelve(String ssid, File file, int type) {
        // reset runs first, so the book opens with no marks or notes carried over from an earlier
        // test.
        reset();
        Book book = new Book(ssid, file.getName());
        book.bookPath = file.getAbsolutePath();
        book.bookType = type;
        book.completed = Book.BOOK_FINISHED;
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class).insertIfNotExist(book);
        return openIntent(ssid);
    }

    public static Intent openIntent(String ssid) {
        // Reads the stored row back, so the intent carries the book as the database holds it, with
        // the Book itself and its title as extras.
        Book book = bookDao().get(ssid, com.elnoren.dao.SqliteBookDao.BOOK_INFO_MAPPER);
        Intent intent = new Intent(ConstantModule.ReaderExAction);
        intent.putExtra("ssid", ssid);
        intent.putExtra("title", book.title);
        intent.putExtra("fromType", Book.FROM_TYPE_SHELF);
        intent.putExtra("bookInfo", book);
        return intent;
    }

    /** Starts the reader for the intent, as the system resolves its action. */
    public static ActivityController<ReaderEx4Phone> start(Intent intent) {
        // the host's part: Android creates HttpAsyncService for the screens that bind to it
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Binding to HttpAsyncService returns the binder of a real service built by Robolectric.
        // setup then takes the activity through create, start and resume.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, HttpAsyncService.class),
                Robolectric.setupService(HttpAsyncService.class).onBind(null));
        return Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup();
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a down and an up 50 ms apart at the same point, then idles so the handlers the tap
        // posted have run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Sends five evenly spaced moves 20 ms apart and then the up at 150 ms. For example, from
        // x0 0 to x1 100 the moves land at 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5,
                    y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the book as the shelf does and waits until its current page shows. */
    public static ReaderEx4Phone open(Intent intent) throws Exception {
        ReaderEx4Phone reader = start(intent).get();
        waitFor(() -> loaded(reader));
        return reader;
    }

    public static boolean loaded(ReaderEx4Phone reader) {
        com.elnoren.reader.bookreader.BookReaderInfo info = reader.getBookReaderInfo();
        // True only when an EPUB has mEpubPageStatus 1, the page mode exists and is not loading,
        // and the loaded page info matches the current page. The last check keeps a jump from
        // counting as loaded while the previous page is still shown.
        return (!info.isEpubBook() || info.mEpubPageStatus == 1) && reader.mBookView.getPageMode() != null
                && !reader.mBookView.getPageMode().isLoading && info.mCurPage.mBookPageInfo != null
                && info.mCurPage.equals(info.mCurPage.mBookPageInfo.mPageInfo);
    }

    /** The view as drawn. */
    public static Bitmap draw(View v) {
        // The bitmap takes the view's laid-out size, so the view must already have a non-zero
        // width and height, or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
