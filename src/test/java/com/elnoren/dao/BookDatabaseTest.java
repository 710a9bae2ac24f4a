package com.elnoren.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import roboguice.RoboGuice;

/** The book database through the app's provider, with the DAOs BookShelfModule binds. */
@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {

    private final Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    private final IBookDao bookDao = injector.getInstance(IBookDao.class);
    private final IShelfDao shelfDao = injector.getInstance(IShelfDao.class);

    @Test
    public void booksByIdPathAndMd5() {
        Book book = new Book("b1", "My Book.epub");
        book.bookType = Book.Book_Type_Epub;
        book.bookPath = "/sdcard/my books/My Book.epub";
        assertTrue(bookDao.insertIfNotExist(book));
        assertFalse(bookDao.insertIfNotExist(book));
        assertTrue(bookDao.existPath("/sdcard/my books/My Book.epub"));
        assertFalse(bookDao.existPath("/sdcard/my books/Other.epub"));
        assertFalse(bookDao.existMd5("abc"));
        assertTrue(bookDao.updateMd5("b1", "abc"));
        assertEquals("b1", bookDao.getByMd5("abc").get(0).ssid);
        book.startPage = 7;
        assertTrue(bookDao.update(book));
        assertEquals(7, bookDao.get("b1", SqliteBookDao.BOOK_INFO_MAPPER).startPage);
        assertTrue(bookDao.delete("b1"));
        assertNull(bookDao.getBook("b1"));
    }

    @Test
    public void shelfCategoriesAndRecent() {
        IClassifyDao classifyDao = injector.getInstance(IClassifyDao.class);
        IRecentBookDao recentDao = injector.getInstance(IRecentBookDao.class);
        assertTrue(classifyDao.insertIfNotExist(new Classify("c1", "Novels")));
        assertFalse(classifyDao.insertIfNotExist(new Classify("c1", "Novels")));
        Book book = new Book("s1", "Shelf book.txt");
        book.classify = "c1";
        book.completed = Book.BOOK_FINISHED;
        assertTrue(shelfDao.insertIfNotExist(book));
        assertTrue(bookDao.exist("s1"));
        assertEquals("Shelf book.txt", shelfDao.getBooks("c1").get(0).title);

        book.pageNo = 3;
        assertTrue(recentDao.insertOrUpdate(book));
        assertTrue(recentDao.insertOrUpdate(book));
        assertTrue(recentDao.updatePageNum("s1", 40));
        List<Book> recent = recentDao.getRecentBooks(5);
        assertEquals(1, recent.size());
        assertEquals(40, recent.get(0).pageNum);

        // deleting a category leaves its books on the shelf without one
        assertTrue(classifyDao.delete("c1"));
        assertTrue(classifyDao.getAll().isEmpty());
        assertTrue(shelfDao.getBooks("c1").isEmpty());
        assertNull(shelfDao.getBook("s1").classify);
    }
}
