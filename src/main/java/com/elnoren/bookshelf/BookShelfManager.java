/*
 * Holds a lazily created process-wide instance whose methods the shelf screen and download code
 * call without holding a reference. Scan and ISBN actions go straight to the callback from
 * setCallBack, which must be set first. Download results update the shelf through the IShelfDao
 * last given to setShelfDao. initializeBookShelf reads a raw JSON resource into shelf records
 * marked to be downloaded.
 */
package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.gartetor.BookShelfActionCallBackInstance;
import com.gartetor.util.ToastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import roboguice.RoboGuice;

/**
 * The bookshelf's app-wide state: the app's scan and ISBN actions, the seeding of the shelf and
 * the shelf records of book downloads.
 */
public class BookShelfManager {

    private static BookShelfManager instance;

    private BookShelfActionCallBackInstance callBack;

    private IShelfDao shelfDao;

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    public void setCallBack(BookShelfActionCallBackInstance callBack) {
        this.callBack = callBack;
    }

    /** The shelf whose download records this manager keeps (the open shelf screen's). */
    public void setShelfDao(IShelfDao shelfDao) {
        this.shelfDao = shelfDao;
    }

    public void onScannerAction(Context context) {
        callBack.onScannerAction(context);
    }

    public void onCaptureISBNLoading(Context context, String captureIsbn) {
        callBack.onCaptureISBNLoading(context, captureIsbn);
    }

    /**
     * Puts the default books of the raw resource on the shelf, to be downloaded: a JSON array of
     * {ssid, title, author, bookType, cover, url}. Each book's file goes to homeFolder/books.
     */
    public void initializeBookShelf(Context context, int rawResId) {
        IShelfDao dao = RoboGuice.getInjector(context).getInstance(IShelfDao.class);
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            // The \A delimiter makes next() return the whole resource as one token; an empty
            // resource makes next() throw NoSuchElementException, which is not caught here.
            JSONArray books = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < books.length(); i++) {
                JSONObject o = books.getJSONObject(i);
                // ssid, title and url are required, and a missing one throws JSONException,
                // rethrown below as IllegalStateException; author, bookType and cover are
                // optional, bookType defaulting to the Pdz type.
                Book book = new Book(o.getString("ssid"), o.getString("title"));
                book.author = o.optString("author");
                book.bookType = o.optInt("bookType", Book.Book_Type_Pdz);
                book.cover = o.optString("cover");
                book.pdzUrl = o.getString("url");
                book.bookPath = new File(new File(ConstantModule.homeFolder, "books"),
                        book.ssid + book.getBookExt()).getAbsolutePath();
                book.book_source = Book.Book_Source_Elnoren;
                // AUTO_STOPPED makes BookShelf.startDownloads pick the book up once the download
                // service is bound; insertIfNotExist leaves books already on the shelf as they
                // are.
                book.completed = Book.BOOK_AUTO_STOPPED;
                dao.insertIfNotExist(book);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("raw default books", e);
        } finally {
            // Close failures are ignored; the parsed books are already stored.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** A book's download finished: the shelf no longer keeps it as a download. */
    public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
        // FINISHED stops BookAdapter from listening to the book and startDownloads from restarting
        // it.
        shelfDao.updateCompleted(ssid, Book.BOOK_FINISHED);
    }

    /** A book's download failed: it stays paused on the shelf, and the user is told. */
    public void onDownloadBookError(Context context, Book book, Throwable error) {
        // USER_PAUSED rather than AUTO_STOPPED keeps startDownloads from retrying the failed
        // download on the next reload.
        shelfDao.updateCompleted(book.ssid, Book.BOOK_USER_PAUSED);
        ToastManager.showTextToast(context, context.getString(
                com.elnoren.core.Res.getStringId(context, "book_download_fail"), book.getTitleWithoutExt()));
    }
}
