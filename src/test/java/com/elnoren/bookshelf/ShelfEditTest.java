/*
 * Robolectric tests for editing the shelf: managing categories, deleting books in edit mode and
 * reordering books by dragging. Before each test, books a and b are inserted as finished text
 * books, only b is backed by a real empty file, and b is added to the recent list. Tests read
 * state back through DAOs from the RoboGuice injector and through shown, which lists the ssids of
 * the grid's cells in order, ending with BookShelf.SSId for the add cell.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.util.ConstantModule;
import com.google.inject.Injector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

    private final Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    private final IShelfDao shelfDao = injector.getInstance(IShelfDao.class);
    private final IClassifyDao classifyDao = injector.getInstance(IClassifyDao.class);
    /**
     * Set anew for each test in books; the delete test checks that it is removed.
     */
    private File file;

    @Before
    public void books() throws Exception {
        file = new File(ConstantModule.homeFolder, "books/b.txt");
        file.getParentFile().mkdirs();
        // A real file, so deleting b must remove something on disk.
        file.createNewFile();
        for (String ssid : new String[] {"a", "b"}) {
            Book book = new Book(ssid, ssid + ".txt");
            book.bookType = Book.Book_Type_Txt;
            book.completed = Book.BOOK_FINISHED;
            // a points at a path the test never creates.
            book.bookPath = ssid.equals("b") ? file.getAbsolutePath() : "/sdcard/a.txt";
            shelfDao.insertIfNotExist(book);
            // Spaces the two inserts apart in time; dragReorders expects b, inserted later, to
            // show before a.
            Thread.sleep(2);
        }
        // Only b is in the recent list, which the delete test expects to end up empty.
        injector.getInstance(IRecentBookDao.class).insertOrUpdate(new Book("b"));
    }

    private static List<String> shown(BookShelf shelf) {
        List<String> ssids = new java.util.ArrayList<String>();
        for (BookView cell : Shelves.cells(shelf)) {
            ssids.add(cell.getBook().ssid);
        }
        return ssids;
    }

    private static ClassifyEditor editor(BookShelf shelf, int i) {
        // Offsets by one: category i is child i + 1 of llClassify.
        return (ClassifyEditor) ((LinearLayout) shelf.findViewById(R.id.llClassify)).getChildAt(i + 1);
    }

    private static void name(ClassifyEditor editor, String name) {
        editor.setText(name);
        // Submits the text the way the keyboard's Done action would.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Adds, renames and deletes a category; an empty name is refused; books move into it and show by it. */
    @Test
    public void categories() throws Exception {
        BookShelf shelf = Shelves.open().get();
        shelf.findViewById(R.id.btnAddClassify).performClick();
        // A whitespace-only name is refused with a toast and nothing is saved.
        name(editor(shelf, 0), "  ");
        assertEquals(shelf.getString(R.string.classify_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(classifyDao.getAll().isEmpty());
        shelf.findViewById(R.id.btnAddClassify).performClick();
        // After the refusal, the next added editor is again category 0.
        name(editor(shelf, 0), "Novels");
        Classify novels = classifyDao.getAll().get(0);
        assertEquals("Novels", novels.name);

        shelf.findViewById(R.id.btnEdit).performClick();
        // In edit mode an empty rename is ignored and the old name stays.
        name(editor(shelf, 0), "");
        assertEquals("Novels", classifyDao.getAll().get(0).name);
        name(editor(shelf, 0), "Fiction");
        assertEquals("Fiction", classifyDao.getAll().get(0).name);

        Shelves.cell(shelf, "a").performClick();
        shelf.findViewById(R.id.btnMoveTo).performClick();
        // Picking item 1 moves the selected book a into the category; b was not selected and keeps
        // a null classify.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Shelves.idle();
        assertEquals(novels.uuid, shelfDao.getBook("a").classify);
        assertNull(shelfDao.getBook("b").classify);

        // Clicking the category filters the grid to its books plus the add cell.
        editor(shelf, 0).performClick();
        assertEquals(List.of("a", BookShelf.SSId), shown(shelf));
        shelf.findViewById(R.id.btnEdit).performClick();
        // Deleting the category clears a's classify, and the grid shows all three cells again.
        shelf.findViewById(R.id.btnDeleteClassify).performClick();
        assertTrue(classifyDao.getAll().isEmpty());
        assertNull(shelfDao.getBook("a").classify);
        assertEquals(3, shown(shelf).size());
    }

    /** A long press edits the shelf: selected books go with their records and the files the app keeps. */
    @Test
    public void longPressEditsAndDeletes() throws Exception {
        BookShelf shelf = Shelves.open().get();
        BookView b = Shelves.cell(shelf, "b");
        // A long press enters edit mode, and performLongClick returns true when the press was
        // handled.
        assertTrue(b.performLongClick());
        Shelves.idle();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.llEditBar).getVisibility());
        // In edit mode a click selects the book instead of opening it.
        Shelves.cell(shelf, "b").performClick();
        assertTrue(Shelves.cell(shelf, "b").isSelected());
        // Deleting removes b from the shelf, book and recent stores, deletes its file and then
        // hides the edit bar.
        shelf.findViewById(R.id.btnDeleteBooks).performClick();
        assertEquals(List.of("a", BookShelf.SSId), shown(shelf));
        assertFalse(shelfDao.isExist("b"));
        assertFalse(injector.getInstance(IBookDao.class).exist("b"));
        assertTrue(injector.getInstance(IRecentBookDao.class).getRecentBooks(5).isEmpty());
        assertFalse(file.exists());
        assertEquals(View.GONE, shelf.findViewById(R.id.llEditBar).getVisibility());
    }

    /** Dragging a book onto another cell reorders the shelf. */
    @Test
    public void dragReorders() throws Exception {
        BookShelf shelf = Shelves.open().get();
        // The starting order is b before a, as seeded.
        assertEquals(List.of("b", "a", BookShelf.SSId), shown(shelf));
        GridView grid = (GridView) shelf.findViewById(R.id.gvBooks);
        BookView b = Shelves.cell(shelf, "b");
        BookView a = Shelves.cell(shelf, "a");
        long t = SystemClock.uptimeMillis();
        // Touches 20 px inside the top-left corner of each cell.
        float x = b.getLeft() + 20, y = b.getTop() + 20;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 700 ms without moving turns the press into a drag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(grid.isDragging());
        float x2 = a.getLeft() + 20, y2 = a.getTop() + 20;
        // A first 30 px move, then a move onto a, then release over a.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x2, y2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x2, y2, 0));
        Shelves.idle();
        // getBooks(null) now returns a before b in stored order, and the grid matches, with the
        // add cell last.
        assertEquals(List.of("a", "b"), List.of(shelfDao.getBooks(null).get(0).ssid, shelfDao.getBooks(null).get(1).ssid));
        assertEquals(List.of("a", "b", BookShelf.SSId), shown(shelf));
    }
}
