/*
 * Robolectric tests that drive the phone reader and check how notes, bookmarks and note sharing
 * move between the device and the store in stubs.Cloud. Each test starts StubServer, clears
 * stubs.Cloud, shelves a PDZ book in a temporary folder and saves a login for reader1 before it
 * opens the reader. The reader only starts service intents. runServices plays the host's part and
 * runs each queued CloudServiceEx intent synchronously, so any assertion about uploaded or
 * downloaded data must follow a runServices call.
 */
package com.elnoren;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.widget.Books;
import com.elnoren.widget.GestureViewFlipper;
import com.elnoren.widget.ReaderEx4Phone;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.StubServer;

/** The reader's notes and bookmarks kept in step with the cloud, and the note list's sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CloudServiceTest {


    /**
     * Gives Books.pdz a separate directory for each test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The host's part: Android runs the CloudService intents the reader started, one after another. */
    static void runServices() {
        // Idles first, so intents posted by pending main-thread work are queued before the loop
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            // Only CloudServiceEx intents are run; other started services are taken off the queue
            // and dropped.
            if (i.getComponent() != null && CloudServiceEx.class.getName().equals(i.getComponent().getClassName())) {
                // Calls onHandleIntent directly on the test thread, so the intent's work finishes
                // before the next intent is read.
                Robolectric.buildService(CloudServiceEx.class, i).create().get().onHandleIntent(i);
            }
            // Idles after each intent so that results posted back to the UI, and any intents they
            // start, are handled too. The loop ends once the queue is empty.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int revision(String key) {
        // optInt yields 0 when the stored entry has no revision field.
        return stubs.Cloud.files.get(key).optInt("revision");
    }

    @Test
    public void notesAndBookmarksComeDownOnOpeningAndGoUpWhenChanged() throws Exception {
        StubServer.start();
        stubs.Cloud.reset();
        Intent open = Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz);
        // Registers reader1 before opening, because the notes path and the reader1|pdzbook1 cloud
        // keys used below belong to the current user.
        UsersUtil.saveJson("reader1", "{\"result\":0}");
        File notes = new File(UsersUtil.getCurUserRootDir(), "note/" + Books.PDZ + ".ann");
        ActivityController<ReaderEx4Phone> c = Books.start(open);
        ReaderEx4Phone reader = c.get();
        waitFor(() -> Books.loaded(reader));
        // Runs the cloud work queued on opening; the notes file and bookmark checked next are
        // expected only after it.
        runServices();
        assertTrue(FileUtils.readFileToString(notes, "UTF-8").contains("no=\"2\""));
        assertTrue(reader.getBookReaderInfo().hasBookmark(new PageInfo(6, 4)));
        reader.goToPage(new PageInfo(6, 2));
        // Waits until the page has rendered and its one downloaded mark is in use, so the new
        // drawing below is a second note.
        waitFor(() -> Books.loaded(reader) && reader.mNoteContainer.mMarkInUseList.size() == 1);

        // A new note goes up when the note tools close; the bookmarks when the book closes.
        reader.mReaderBottomBar.go_note_button.performClick();
        // Advances the clock 100 ms so the note tools finish opening before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        com.elnoren.widget.ReadNoteManagerTest.draw(reader.mNoteView, 60, 400, 250, 402);
        reader.findViewById(Res.getId(reader, "mNoteCloseBtn")).performClick();
        // Polls and runs the queue on each pass until the upload raises note0's stored revision to
        // 3.
        waitFor(() -> {
            runServices();
            return revision("reader1|pdzbook1|note0") == 3;
        });
        // Closing the book queues the bookmark upload, which runServices then performs; page 2
        // must appear in the stored bookmark content.
        c.pause().stop().destroy();
        runServices();
        assertTrue(stubs.Cloud.files.get("reader1|pdzbook1|bookmark").getString("content").contains("\"page_no\":2"));

        // Opening and closing again changes nothing, so nothing goes up.
        ActivityController<ReaderEx4Phone> again = Books.start(Books.openIntent(Books.PDZ));
        waitFor(() -> Books.loaded(again.get()));
        runServices();
        again.pause().stop().destroy();
        runServices();
        // A revision still at 3 shows that reopening an unchanged book uploaded no notes.
        assertEquals(3, revision("reader1|pdzbook1|note0"));

        // Another phone sent a newer revision: it wins on the next opening.
        stubs.Cloud.put("reader1|pdzbook1|note0", "<notes><page no=\"5\" type=\"6\" w=\"360\" h=\"640\" time=\"1\">"
                + "<mark style=\"3\" color=\"-16776961\" width=\"5.0\" sx=\"10.0\" sy=\"10.0\" ex=\"90.0\" ey=\"10.0\"/></page></notes>", 7);
        // The stored revision is now 7, above the local 3, so the cloud copy replaces the local
        // notes on this opening, as the page-5 check shows.
        ActivityController<ReaderEx4Phone> third = Books.start(Books.openIntent(Books.PDZ));
        waitFor(() -> Books.loaded(third.get()));
        runServices();
        assertTrue(FileUtils.readFileToString(notes, "UTF-8").contains("no=\"5\""));
    }

    @Test
    public void theNoteListJumpsHidesSharesAndShowsAFriendsNotes() throws Exception {
        StubServer.start();
        stubs.Cloud.reset();
        Intent open = Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz);
        UsersUtil.saveJson("reader1", "{\"result\":0}");
        ReaderEx4Phone reader = Books.open(open);
        runServices();

        reader.mReaderBottomBar.go_category_button.performClick();
        // The catalog popup holds a GestureViewFlipper, and child 1 is the page with the note list
        // and its buttons.
        View list = ((GestureViewFlipper) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(Res.getId(reader, "gvf_read_catalog_lists"))).getChildAt(1);
        runServices();
        ListView notes = (ListView) list.findViewById(Res.getId(reader, "note_list_lv_list"));
        assertEquals(1, notes.getAdapter().getCount());
        // Clicking the only entry moves the reader to page (6, 2), where that note lies.
        notes.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new PageInfo(6, 2), reader.getBookReaderInfo().mCurPage);

        // The same button toggles the note layer off and on again.
        list.findViewById(Res.getId(reader, "btn_view_hide_note")).performClick();
        assertEquals(View.GONE, reader.mNoteContainer.getVisibility());
        list.findViewById(Res.getId(reader, "btn_view_hide_note")).performClick();
        assertEquals(View.VISIBLE, reader.mNoteContainer.getVisibility());

        ((CheckBox) list.findViewById(Res.getId(reader, "cbShareMyNote"))).setChecked(true);
        // Checking the box queues a share request; once it runs, the store records 1 under
        // reader1|pdzbook1.
        runServices();
        assertEquals(1, (int) stubs.Cloud.shares.get("reader1|pdzbook1"));

        // Friends' notes: the users who share the book, then one user's notes shown on the page.
        list.findViewById(Res.getId(reader, "btnOthersNote")).performClick();
        // Loads the users who share this book; the list must hold exactly one entry, friend.
        runServices();
        ListView users = (ListView) list.findViewById(Res.getId(reader, "note_list_lv_users"));
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("friend", users.getAdapter().getItem(0));
        users.performItemClick(null, 0, 0);
        // Fetches the chosen user's notes; the single style-4 mark expected on page (6, 1) is what
        // shows they were applied.
        runServices();
        reader.goToPage(new PageInfo(6, 1));
        waitFor(() -> Books.loaded(reader) && reader.mNoteContainer.mMarkInUseList.size() == 1
                && reader.mNoteContainer.mMarkInUseList.get(0).mStyle == 4);

        // Deleting a page's notes from the list.
        list.findViewById(Res.getId(reader, "btnMyNote")).performClick();
        // Switches the list back to the reader's own notes before deleting one.
        runServices();
        // Builds the first row's view and clicks its delete icon, which asks for confirmation in a
        // dialog.
        notes.getAdapter().getView(0, null, notes).findViewById(Res.getId(reader, "imageDelete")).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button, the list is empty and the reader is still open.
        assertEquals(0, notes.getAdapter().getCount());
        assertFalse(reader.isFinishing());
    }
}
