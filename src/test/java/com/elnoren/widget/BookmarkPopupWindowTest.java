/*
 * Exercises bookmarks in the reader for both kinds of book. For a PDZ, the top bar's bookmark
 * button toggles a mark on the current page and swaps its icon. The marks are then listed on the
 * third page of the bottom bar's catalogue, where a row jumps to its page and edit mode deletes a
 * mark after a confirming dialog. For an EPUB, the same button opens a bookmark popup whose add,
 * edit and clear actions are driven one after another against a single adapter. Each assertion
 * therefore depends on the effects of the steps before it.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.PageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookmarkPopupWindowTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Resolves the id by resource name through Res, which is how every view in these tests is
     * found.
     */
    private static View find(View root, String id) {
        return root.findViewById(Res.getId(RuntimeEnvironment.getApplication(), id));
    }

    /**
     * Confirms the latest alert dialog with its positive button, then idles the main looper so the
     * confirmed action has finished before the next assertion.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders each bookmark as "title@page", so one string checks both name and page; for example,
     * a mark titled Start on page 1 gives "[Start@1]".
     */
    private static List<String> titles(BookmarkAdapterEx adapter) {
        List<String> titles = new ArrayList<>();
        for (BookmarkElement e : adapter.mBookmarkList) {
            titles.add(e.getbookmarkTitle() + "@" + e.getPageNo());
        }
        return titles;
    }

    @Test
    public void pdzPagesAreMarkedFromTheTopBarAndListedDeletedAndJumpedToInTheCatalogue() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        BookReaderInfo info = reader.getBookReaderInfo();
        reader.mReaderTopBar.go_bookmarks_button.performClick();
        // The first click marks page 1, where the book opened, and turns the icon to
        // bookmark_added; the second click on the same page removes the mark again.
        assertTrue(info.hasBookmark(new PageInfo(6, 1)));
        assertEquals(Res.getDrawableId(reader, "bookmark_added"),
                shadowOf(reader.mReaderTopBar.go_bookmarks_button.getDrawable()).getCreatedFromResId());
        reader.mReaderTopBar.go_bookmarks_button.performClick();
        assertFalse(info.hasBookmark(new PageInfo(6, 1)));
        // Marks pages 2 and 4. Each jump waits for its page to load, so the click marks the new
        // page and not the one being left.
        for (int page : new int[] { 2, 4 }) {
            reader.goToPage(new PageInfo(6, page));
            waitFor(() -> Books.loaded(reader));
            reader.mReaderTopBar.go_bookmarks_button.performClick();
        }

        reader.mReaderBottomBar.go_category_button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View marks = ((GestureViewFlipper) find(popup.getContentView(), "gvf_read_catalog_lists")).getChildAt(2);
        ListView list = (ListView) find(marks, "bookmarkslist");
        PdgBookmarkAdapterEx adapter = (PdgBookmarkAdapterEx) list.getAdapter();
        // Only the two marks from the loop are listed, because the page 1 mark was removed; row 0
        // is the page 2 mark, as the jump shows.
        assertEquals(2, adapter.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(new PageInfo(6, 2), info.mCurPage);
        // Jumping to a marked page also sets the top bar icon to bookmark_added.
        assertEquals(Res.getDrawableId(reader, "bookmark_added"),
                shadowOf(reader.mReaderTopBar.go_bookmarks_button.getDrawable()).getCreatedFromResId());

        // Edit mode is switched on first, and a fresh getView for row 0 then gives the row whose
        // delete control is clicked.
        find(marks, "editbookmark").performClick();
        View row = adapter.getView(0, null, list);
        find(row, "imageDelete").performClick();
        yes();
        assertEquals(1, adapter.getCount());
        assertFalse(info.hasBookmark(new PageInfo(6, 2)));
        // After the page 2 mark is deleted, the one left is the page 4 mark.
        assertEquals(4, adapter.mBookmarkList.get(0).getPageNo());
    }

    @Test
    public void epubBookmarksAreAddedRenamedDeletedClearedAndJumpedTo() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub));
        BookReaderInfo info = reader.getBookReaderInfo();
        reader.mReaderTopBar.go_bookmarks_button.performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) find(window, "bookmarkslist");
        // This list and adapter are kept for the whole test; every later step changes this same
        // adapter.
        BookmarkAdapterEx adapter = (BookmarkAdapterEx) list.getAdapter();

        // Add shows the title form, and OK saves a mark on page 1 with the typed title.
        find(window, "addbookmark").performClick();
        assertEquals(View.VISIBLE, find(window, "addbookmarksview").getVisibility());
        ((EditText) find(window, "edtBookmarktitle")).setText("Start");
        find(window, "btnOk").performClick();
        assertEquals("[Start@1]", titles(adapter).toString());

        // A second mark of the same page is refused.
        find(window, "addbookmark").performClick();
        find(window, "btnOk").performClick();
        // Compared against the string resource, so the check holds whatever text the resources
        // give.
        assertEquals(RuntimeEnvironment.getApplication().getString(Res.getStringId(reader, "bookmark_exist")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.getCount());

        // Without a title the mark is named by the page's first words.
        reader.goToPage(new PageInfo(6, 3));
        waitFor(() -> Books.loaded(reader));
        find(window, "addbookmark").performClick();
        find(window, "btnOk").performClick();
        assertEquals(2, adapter.getCount());
        // Builds the expected default title from the page's own word info with subString(30), so
        // it follows the text as it was laid out.
        String words = info.mCurPage.mBookPageInfo.mPageOutData.pageWordsInfo.subString(30);
        assertEquals(words + "@3", titles(adapter).get(1));

        // Jumping goes to the marked text.
        list.performItemClick(null, 0, 0);
        assertEquals(new PageInfo(6, 1), info.mCurPage);

        // Edit mode: rename in place, delete one, then clear all.
        find(window, "editbookmark").performClick();
        View row = adapter.getView(0, null, list);
        EditText title = (EditText) find(row, "editTitle");
        assertEquals(View.VISIBLE, title.getVisibility());
        title.setText("Opening");
        // The rename is committed by calling the title's focus-change listener with focus lost,
        // and refresh reloads the list so the new title can be read.
        title.getOnFocusChangeListener().onFocusChange(title, false);
        adapter.refresh();
        assertEquals("Opening@1", titles(adapter).get(0));
        // Deletes row 1, the page 3 mark, once the dialog is confirmed.
        find(adapter.getView(1, null, list), "imageDelete").performClick();
        yes();
        assertEquals("[Opening@1]", titles(adapter).toString());
        // In edit mode the add button carries the clear-all label; clicking it and confirming
        // empties the list.
        assertEquals(((Button) find(window, "addbookmark")).getText().toString(),
                reader.getString(Res.getStringId(reader, "bookmark_btn_clearall")));
        find(window, "addbookmark").performClick();
        yes();
        assertEquals(0, adapter.getCount());
    }
}
