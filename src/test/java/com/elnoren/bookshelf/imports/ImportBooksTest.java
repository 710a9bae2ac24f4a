/*
 * Drives the local import path end to end: from the shelf's add-book cell to the file browser,
 * then an import of selected files, then a folder scan whose results are imported too. The helpers
 * read the browser's ListView by file name and look books up on the shelf by absolute path. Both
 * DAOs come from the application's RoboGuice injector, so the test checks the same storage the
 * screens write. The files are created under external storage before the screens open, and one is
 * put on the shelf beforehand so the browser can show it as imported.
 */
package com.elnoren.bookshelf.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.R;
import com.elnoren.bookshelf.Shelves;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ImportBooksTest {

    private final IBookDao bookDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IBookDao.class);
    private final IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are taken as File; an item of another type throws ClassCastException.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                // Every item with that name is clicked, with its position also passed as the row
                // id and no row view.
                list.performItemClick(null, i, i);
            }
        }
    }

    private Book onShelfAt(File file) {
        for (Book book : shelfDao.getBooks(null)) {
            // Matches on the absolute path only, so a book whose bookPath is relative or null is
            // never found; the result is null when nothing matches.
            if (file.getAbsolutePath().equals(book.bookPath)) {
                return book;
            }
        }
        return null;
    }

    /**
     * The shelf's "add book" cell opens the file browser: a folder lists its subfolders and book
     * files, an imported one marked; the selected books go on the shelf; a scan of the folder finds
     * the books of its subfolders, and the chosen ones go on the shelf too.
     */
    @Test
    public void browseSelectImportAndScan() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "mybooks");
        new File(dir, "sub").mkdirs();
        for (String name : new String[] {"x.epub", "y.txt", "readme.md", "sub/z.pdf"}) {
            new File(dir, name).createNewFile();
        }
        Book imported = new Book("y", "y.txt");
        imported.bookPath = new File(dir, "y.txt").getAbsolutePath();
        // This book shares the absolute path of the listed y.txt; list item 2 is later expected to
        // be marked imported.
        shelfDao.insertIfNotExist(imported);

        BookShelf shelf = Shelves.open().get();
        Shelves.cell(shelf, BookShelf.SSId).performClick();
        // Item 0 of the add-book dialog starts the browser, and the test builds that activity
        // itself from the captured intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent browse = shadowOf(shelf).getNextStartedActivity();
        ImportLocalBooksActivity importer = Robolectric.buildActivity(ImportLocalBooksActivity.class, browse).setup().get();
        final ListView files = (ListView) importer.findViewById(R.id.lvFiles);
        AppStart.waitFor(() -> names(files).contains("mybooks"));
        click(files, "mybooks");
        // Three entries, not four: readme.md is left out of the listing, and the order is sub,
        // x.epub, y.txt.
        AppStart.waitFor(() -> files.getAdapter().getCount() == 3);
        assertEquals(List.of("sub", "x.epub", "y.txt"), names(files));
        assertTrue(((ImportFileInfo) files.getAdapter().getItem(2)).isImported());
        // back while a subfolder is still being listed shows its parent's listing again
        click(files, "sub");
        importer.onBackPressed();
        assertEquals(List.of("sub", "x.epub", "y.txt"), names(files));

        // Selecting the already-imported y.txt counts for nothing, so the import button stays gone
        // until x.epub is selected and the label shows one book.
        click(files, "y.txt");
        Button btnImport = (Button) importer.findViewById(R.id.btnImport);
        assertEquals(View.GONE, btnImport.getVisibility());
        click(files, "x.epub");
        assertEquals(importer.getString(R.string.import_to_bookshelf, 1), btnImport.getText().toString());
        btnImport.performClick();
        // waitFor idles the looper and checks again until the success toast for one book appears.
        AppStart.waitFor(() -> importer.getString(R.string.import_success_import_books, 1).equals(ShadowToast.getTextOfLatestToast()));
        Book x = onShelfAt(new File(dir, "x.epub"));
        assertEquals(Book.Book_Type_Epub, x.bookType);
        assertEquals(Book.BOOK_FINISHED, x.completed);
        // The import writes to both the shelf and the book table.
        assertTrue(bookDao.existPath(x.bookPath));

        importer.findViewById(R.id.btnScan).performClick();
        AppStart.waitFor(() -> shadowOf(importer).peekNextStartedActivity() != null);
        Intent found = shadowOf(importer).getNextStartedActivity();
        assertEquals(ScanBookResultActivity.class.getName(), found.getComponent().getClassName());
        ScanBookResultActivity result = Robolectric.buildActivity(ScanBookResultActivity.class, found).setup().get();
        ViewGroup groups = (ViewGroup) result.findViewById(R.id.viewContainer);
        // The scan result shows two groups and the second holds one entry; z.pdf is checked to be
        // off the shelf before that entry is selected.
        assertEquals(2, groups.getChildCount());
        ViewGroup sub = (ViewGroup) groups.getChildAt(1).findViewById(R.id.groupContianer);
        assertEquals(1, sub.getChildCount());
        assertNull(onShelfAt(new File(dir, "sub/z.pdf")));
        sub.getChildAt(0).performClick();
        result.findViewById(R.id.btnImport).performClick();
        AppStart.waitFor(() -> onShelfAt(new File(dir, "sub/z.pdf")) != null);
        assertNotNull(onShelfAt(new File(dir, "y.txt")));
        // The earlier import and the scan leave y.txt on the shelf, and readme.md never enters the
        // browser's listing.
        assertFalse(names(files).contains("readme.md"));
    }
}
