/*
 * Runs IBookDao through insert, path and MD5 lookups, update and delete for one book, using the
 * implementation the application's RoboGuice injector supplies.
 */
package com.elnoren.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.document.Book;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The book database through the app's provider, with the DAOs BookShelfModule binds. */
@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {

    private final Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    private final IBookDao bookDao = injector.getInstance(IBookDao.class);

    @Test
    public void booksByIdPathAndMd5() {
        Book book = new Book("b1", "My Book.epub");
        book.bookType = Book.Book_Type_Epub;
        book.bookPath = "/sdcard/my books/My Book.epub";
        assertTrue(bookDao.insertIfNotExist(book));
        // A second insert of the same book is refused and returns false.
        assertFalse(bookDao.insertIfNotExist(book));
        assertTrue(bookDao.existPath("/sdcard/my books/My Book.epub"));
        assertFalse(bookDao.existPath("/sdcard/my books/Other.epub"));
        // No book has that MD5 until updateMd5 sets it on b1; getByMd5 then returns a list headed
        // by b1.
        assertFalse(bookDao.existMd5("abc"));
        assertTrue(bookDao.updateMd5("b1", "abc"));
        assertEquals("b1", bookDao.getByMd5("abc").get(0).ssid);
        book.startPage = 7;
        assertTrue(bookDao.update(book));
        // Read back with SqliteBookDao's BOOK_INFO_MAPPER to confirm that the updated startPage
        // was stored; after delete, getBook gives null.
        assertEquals(7, bookDao.get("b1", SqliteBookDao.BOOK_INFO_MAPPER).startPage);
        assertTrue(bookDao.delete("b1"));
        assertNull(bookDao.getBook("b1"));
    }
}
