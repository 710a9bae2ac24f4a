/*
 * Covers the reader's note tools in three cases. On a PDZ image page it draws marks, a tag and a
 * link through the note bar, edits and moves a selected note, and saves the notes to the user's
 * .ann file on close; reopening the book reads them back. On the text PDF it uses the long-press
 * bar to highlight, copy, write note text and search the selection. The last case swaps the
 * manager's XML parser for one whose target path is a folder and counts the save retries. The
 * field helper reaches private members through reflection.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NoteLinkEditDialog;
import com.elnoren.reader.note.TagLayer;
import com.elnoren.reader.util.UsersUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.elnoren.reader.document.HighLightInfo;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadNoteManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A finger drawn over the note view through the given points. */
    public static void draw(View v, float... xy) {
        // the screen's part: a frame is drawn between gestures (notes place themselves when drawn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Books.draw(v.getRootView());
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View id(ReaderEx4Phone reader, String name) {
        return reader.findViewById(Res.getId(reader, name));
    }

    @Test
    public void imagePagesAreAnnotatedAndTheNotesComeBackOnReopening() throws Exception {
        android.content.Intent intent = Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz);
        ActivityController<ReaderEx4Phone> c = Books.start(intent);
        ReaderEx4Phone reader = c.get();
        waitFor(() -> Books.loaded(reader));
        reader.mReaderBottomBar.go_note_button.performClick();
        // Idles 100 ms after the note button is clicked, so the bar and panel are showing before
        // the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, reader.mNoteView.getVisibility());
        assertEquals(View.VISIBLE, reader.bottomNotePanel.getContent().getVisibility());

        // The first stroke with the default tool makes one mark. Each tool button is then picked
        // and the same four-point stroke drawn, giving four marks whose styles are checked in
        // order.
        draw(reader.mNoteView, 60, 150, 160, 152, 260, 155);
        assertEquals(1, reader.mNoteContainer.mMarkInUseList.size());
        assertEquals(3, reader.mNoteContainer.mMarkInUseList.get(0).mStyle);
        for (String tool : new String[] { "mNoteHighLt", "mNoteRect", "mNoteLiberalLine" }) {
            id(reader, tool).performClick();
            draw(reader.mNoteView, 60, 250, 120, 300, 200, 330, 250, 360);
        }
        int[] styles = new int[4];
        for (int i = 0; i < 4; i++) {
            styles[i] = reader.mNoteContainer.mMarkInUseList.get(i).mStyle;
        }
        assertEquals("[3, 1, 4, 5]", java.util.Arrays.toString(styles));

        // Colour and width for the next notes.
        id(reader, "mNoteColor").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(Res.getId(reader, "mNoteColorDlgToRed")).performClick();
        assertEquals(0x80FF0000, reader.mNoteView.mColorStyle);
        id(reader, "mNoteLineSize").performClick();
        android.widget.ListView sizes = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(Res.getId(reader, "note_line_size_list"));
        // The third row of the size list sets the pen width to 10.
        sizes.performItemClick(null, 2, 2);
        assertEquals(10, (int) reader.mNoteView.getmPenWidth());

        // A text tag.
        id(reader, "mNoteTag").performClick();
        // A single point places a tag; its text is typed in, and clearing the selection is
        // followed by mStr holding that text.
        draw(reader.mNoteView, 80, 420);
        TagLayer tag = reader.mNoteContainer.mTagInUseList.get(0);
        ((EditText) tag.getRootView().findViewById(Res.getId(reader, "mTagText"))).setText("Remember this");
        reader.mNotePopViewContainer.setSelectedNote(null);
        assertEquals("Remember this", tag.mStr);

        // A tap selects a note; its menu changes its width and colour, a drag moves it, and it can be deleted.
        NoteLayer first = reader.mNoteContainer.mMarkInUseList.get(0);
        // A tap on a point of the first stroke selects it, and the radio buttons in its menu then
        // change that note's width and colour.
        draw(reader.mNoteView, 160, 150);
        assertTrue(first.isSelected());
        id(reader, "ibtn_line_size").performClick();
        ((android.widget.RadioButton) id(reader, "rb_note_line_size3")).setChecked(true);
        assertEquals(10, first.getPenWidth());
        ((android.widget.RadioButton) id(reader, "rb_note_color_grn")).setChecked(true);
        assertEquals(-2143944893, first.getColor());
        int left = first.getLeft();
        // Dragging from (160, 150) to (200, 230) moves the note 40 to the right. Its left edge and
        // its sx attribute in the XML both grow by 40, and drawing the window again lets the note
        // place itself before the check.
        draw(first, 160, 150, 180, 190, 200, 230);
        Books.draw(first.getRootView());
        assertEquals(left + 40, first.getLeft());
        assertEquals(String.valueOf(first.mSx + 40), first.mXmlSelf.getAttribute("sx"));
        assertTrue(first.isSelected());
        id(reader, "ibtn_del_note").performClick();
        // Deleting the selected note leaves three marks, and the first note is no longer among
        // them.
        assertEquals(3, reader.mNoteContainer.mMarkInUseList.size());
        assertEquals(-1, reader.mNoteContainer.mMarkInUseList.indexOf(first));

        // A link to page 3, followed in reading mode.
        id(reader, "mNoteLink").performClick();
        // Drawing with the link tool opens the link dialog, and entering 3 adds a fourth mark
        // whose style is 6.
        draw(reader.mNoteView, 200, 450, 300, 500);
        NoteLinkEditDialog dialog = (NoteLinkEditDialog) ShadowDialog.getLatestDialog();
        dialog.mEdit.setText("3");
        dialog.mOk.performClick();
        NoteLayer link = reader.mNoteContainer.mMarkInUseList.get(3);
        assertEquals(6, link.mStyle);

        // Done: the notes are saved as XML in the user's note folder.
        id(reader, "mNoteCloseBtn").performClick();
        File notes = new File(UsersUtil.getCurUserRootDir(), "note/" + Books.PDZ + ".ann");
        // Closing the bar writes the note file in the background. The test waits for the file to
        // be non-empty, then idles 500 ms until mNoteStyle is back to 0, so that a tap on the link
        // jumps to page 3.
        waitFor(() -> notes.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, reader.mNoteView.mNoteStyle);
        Books.tap(link, link.getWidth() / 2, link.getHeight() / 2);
        assertEquals(new PageInfo(6, 3), reader.getBookReaderInfo().mCurPage);

        // The activity is destroyed and the book opened again from its stored row. The wait covers
        // both the page load and the four marks coming back from the saved file.
        c.pause().stop().destroy();
        ReaderEx4Phone again = Books.open(Books.openIntent(Books.PDZ));
        again.goToPage(new PageInfo(6, 1));
        waitFor(() -> Books.loaded(again) && again.mNoteContainer.mMarkInUseList.size() == 4);
        assertEquals(1, again.mNoteContainer.mTagInUseList.size());
        assertEquals("Remember this", again.mNoteContainer.mTagInUseList.get(0).mStr);
    }

    /** A long press at (x, y) on the page, let go there; the text-note bar comes up. */
    private static android.widget.PopupWindow longPress(ReaderEx4Phone reader, float x, float y) {
        Books.draw(reader.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        reader.mBookView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 700 ms while the finger is down lets the long-press timeout fire before the up
        // arrives; the latest popup is then the text bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        reader.mBookView.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(android.widget.PopupWindow bar, ReaderEx4Phone reader, String id) {
        // Idling after the click lets the button's action finish before the caller looks at its
        // result.
        bar.getContentView().findViewById(Res.getId(reader, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textPagesGetHighlightsNoteTextsCopiesAndSearches() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDF, Books.pdf(dir.getRoot()), Book.Book_Type_Pdf));
        BookReaderInfo info = reader.getBookReaderInfo();
        assertTrue(info.isTextPdf());
        // Takes the first word of the second block's first line from a 360 by 640 word layout of
        // the current page; pressing its centre selects "Reading".
        com.artifex.mupdf.WordInfo reading = info.bmManager.getPageWordInfo(0, 360, 640, info.mCurPage).blocks[1].lines[0].spans[0].words[0];
        float x = (reading.x0 + reading.x1) / 2, y = (reading.y0 + reading.y1) / 2;

        // The highlight creates the _txt.ann file, and the view's own parser then reads the saved
        // entries back.
        click(longPress(reader, x, y), reader, "btn_highlight");
        File notes = new File(UsersUtil.getCurUserRootDir(), "note/" + Books.PDF + "_txt.ann");
        assertTrue(notes.isFile());
        ArrayList<HighLightInfo> saved = new ArrayList<>();
        ((com.elnoren.reader.util.NoteXmlParserPdf) field(reader.mPdfNoteView, "mNoteXmlParser")).parse(saved, "1", "6");
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).noteType);
        assertTrue(saved.get(0).boxes.length > 0);

        click(longPress(reader, x, y), reader, "btn_copy");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) reader.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString(), clip.getText().toString().startsWith("Reading"));

        // A note text: an empty one is refused, a written one is kept.
        click(longPress(reader, x, y), reader, "btn_note_text");
        assertEquals(View.VISIBLE, reader.mTagEditorPdf.getVisibility());
        // A tap on the editor with no text shows the tagedit_empty toast; with text typed, the tap
        // saves it, and the last parsed entry carries that text.
        Books.tap(reader.mTagEditorPdf, 10, 10);
        assertEquals(reader.getString(Res.getStringId(reader, "tagedit_empty")), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(longPress(reader, x, y), reader, "btn_note_text");
        reader.mTagEditorPdf.mTagText.setText("Who said this?");
        Books.tap(reader.mTagEditorPdf, 10, 10);
        saved.clear();
        ((com.elnoren.reader.util.NoteXmlParserPdf) field(reader.mPdfNoteView, "mNoteXmlParser")).parse(saved, "1", "6");
        assertEquals("Who said this?", saved.get(saved.size() - 1).noteText);

        // A web search on the selection opens the browser.
        click(longPress(reader, x, y), reader, "btn_search");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        android.content.Intent browse = shadowOf(reader).getNextStartedActivity();
        while (browse != null && !android.content.Intent.ACTION_VIEW.equals(browse.getAction())) {
            browse = shadowOf(reader).getNextStartedActivity();
        }
        assertTrue(browse.getDataString(), browse.getDataString().contains("Reading"));
    }

    @Test
    public void aFailedSaveIsTriedAgainFiveTimesAndThenLeft() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        // Reads the manager through reflection and gives it a parser subclass that counts every
        // asychronousSave call, including the retries the parser makes itself.
        ReadNoteManager manager = (ReadNoteManager) field(reader, "mReadNoteManager");
        java.util.concurrent.atomic.AtomicInteger tries = new java.util.concurrent.atomic.AtomicInteger();
        com.elnoren.reader.util.NoteXmlParser failing = new com.elnoren.reader.util.NoteXmlParser(reader, reader.mNoteView,
                reader.mNoteContainer, reader.mNotePopViewContainer, Books.PDZ) {
            @Override
            public void asychronousSave(int reTryTimes) {
                tries.incrementAndGet();
                super.asychronousSave(reTryTimes);
            }
        };
        // The note file's place is taken by a folder, so no save can write it.
        failing.loadDom(dir.newFolder("taken.ann").getAbsolutePath());
        failing.setNoteListener(manager);
        manager.mNoteXmlParser = failing;
        // Clearing started services first means any service seen afterwards was started by this
        // save.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // One call starting at 0 retries should end after six calls in all. The 300 ms sleep then
        // checks that no seventh call follows and that no service was started.
        failing.asychronousSave(0);
        waitFor(() -> tries.get() == 6);
        Thread.sleep(300);
        assertEquals(6, tries.get());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found here.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
