/*
 * Opens a PDZ and an EPUB book in the reader under Robolectric and checks two things: the
 * catalogue popup each book shows, and the page a catalogue row jumps to. The PDZ case starts the
 * stub server and waits for the catalogue XML to appear in the book's home folder before it opens
 * the popup. The EPUB case reads its catalogue from the book itself and expands a nested entry
 * before it jumps. Both cases write their books to the temporary folder and compare whole
 * catalogues through the titles helper.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.document.Book;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.document.PageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookCatalogManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Flattens the adapter's current element list into outline titles, in order, so that a whole
     * catalogue can be compared as one string.
     */
    private static List<String> titles(MuluAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (MuluElement e : adapter.mfilelist) {
            titles.add(e.getOutlineTitle());
        }
        return titles;
    }

    /**
     * Robolectric's shadow application keeps the popup window shown most recently, so this returns
     * the window the last click opened.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pdzCatalogueComesFromTheServerAndJumpsToAChapter() throws Exception {
        StubServer.start();
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        File cat = new File(reader.getBookReaderInfo().homeFolder, Books.PDZ + "/" + Books.PDZ + "_cat.xml");
        // The catalogue file is written asynchronously, and polling until it is non-empty keeps
        // the button click from opening an empty catalogue.
        waitFor(() -> cat.length() > 0);

        reader.mReaderBottomBar.go_category_button.performClick();
        // Runs the main looper until it is idle, so the popup posted by the click is showing
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = latestPopup();
        GestureViewFlipper pages = (GestureViewFlipper) popup.getContentView().findViewById(
                com.elnoren.core.Res.getId(reader, "gvf_read_catalog_lists"));
        // The flipper holds three pages: the first is the catalogue list, and the third holds the
        // bookmark list that the bookmark test reads.
        assertEquals(3, pages.getChildCount());
        ListView list = (ListView) pages.getChildAt(0);
        MuluAdapter adapter = (MuluAdapter) list.getAdapter();
        assertEquals("[Cover, Preface, Chapter 1 Beginnings, 1.1 The first steps, Chapter 2 Middles, Chapter 3 Endings]",
                titles(adapter).toString());
        // Row 5, "Chapter 3 Endings", must land on page 5, and row 1, "Preface", on page 1. The
        // expected PageInfo also differs in its first field, 6 for the chapter row and 4 for the
        // preface.
        list.performItemClick(null, 5, 5);
        assertEquals(new PageInfo(6, 5), reader.getBookReaderInfo().mCurPage);
        list.performItemClick(null, 1, 1);
        assertEquals(new PageInfo(4, 1), reader.getBookReaderInfo().mCurPage);
    }

    @Test
    public void epubCatalogueComesFromTheBookAndJumpsToAChapter() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        // The EPUB's category button becomes visible only after the book is ready, so the test
        // waits for it instead of clicking too early.
        waitFor(() -> reader.mReaderTopBar.epub_go_category_button.getVisibility() == View.VISIBLE);
        reader.mReaderTopBar.epub_go_category_button.performClick();
        CategoryPopupWindow popup = (CategoryPopupWindow) latestPopup();
        MuluAdapter adapter = (MuluAdapter) popup.mListView.getAdapter();
        assertEquals("[One, Two]", titles(adapter).toString());
        // Clicking the image view in the row for "Two" expands that row, and its nested child
        // "Three" is inserted after it in the same adapter list.
        popup.mListView.getAdapter().getView(1, null, popup.mListView)
                .findViewById(com.elnoren.core.Res.getId(reader, "image")).performClick();
        assertEquals("[One, Two, Three]", titles(adapter).toString());
        // The expected page is read from the expanded element itself, and the last assertion
        // checks that it equals the start page the catalog holds for that entry.
        int three = adapter.mfilelist.get(2).getPageNo();
        popup.mListView.performItemClick(null, 2, 2);
        assertEquals(new PageInfo(6, three), reader.getBookReaderInfo().mCurPage);
        assertEquals(reader.getBookReaderInfo().bmManager.getCatalog()[2].startPage, three);
    }
}
