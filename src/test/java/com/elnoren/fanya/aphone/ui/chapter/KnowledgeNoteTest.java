/*
 * Checks that the note screen opened from a chapter page loads that chapter's note, saves an edit
 * when it is paused, and shows the saved edit when it is opened again and after it is recreated.
 * Loading and saving finish asynchronously, so the test polls with waitFor instead of reading the
 * field at once. It detects the save by waiting for a broadcast with the action
 * com.mooc.savenotesuccess.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.shows;
import static com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerTest.study;
import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static com.elnoren.fanya.aphone.ui.courselist.CourseFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elnoren.fanya.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeNoteTest {

    @Test
    public void loadsTheChapterNoteAndSavesEditsWhenLeft() throws Exception {
        KnowledgePagerActivity chapter = study(3);
        shows(chapter, "1.2 Force");
        chapter.findViewById(R.id.btn_note).performClick();
        // The click only records the intent for the note screen, and next builds the note screen
        // from it, so the controller's lifecycle is driven by hand.
        ActivityController<KnowledgeNoteActivity> note = next(chapter, KnowledgeNoteActivity.class);
        final EditText et = (EditText) note.get().findViewById(R.id.et_note);
        // The note arrives after the screen is created, so the test polls the field. Comparing
        // trimmed text ignores surrounding whitespace in the stored note.
        waitFor(() -> et.getText().toString().trim().equals("F = m a, remember the units."));
        assertShows(note.get().getWindow().getDecorView(), note.get().getString(R.string.chapter_label, "1.2"));

        et.setText("Force is measured in newtons.");
        // Pausing is what triggers the save, and the test expects the broadcast before it tears
        // the screen down. Destroying the screen first could lose an edit that is still being
        // saved.
        note.pause();
        waitFor(() -> shadowOf(chapter.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.mooc.savenotesuccess".equals(i.getAction())));
        // The first note screen is fully finished before the second one is opened, so the reopened
        // screen has to load the note from storage.
        note.stop().destroy();

        chapter.findViewById(R.id.btn_note).performClick();
        ActivityController<KnowledgeNoteActivity> reopened = next(chapter, KnowledgeNoteActivity.class);
        final EditText again = (EditText) reopened.get().findViewById(R.id.et_note);
        waitFor(() -> again.getText().toString().trim().equals("Force is measured in newtons."));
        // the screen turns: the recreated note loads the same chapter's note
        reopened.recreate();
        // After recreate, get() returns the new instance, so the field is looked up again. The old
        // reference would still hold the earlier view.
        final EditText turned = (EditText) reopened.get().findViewById(R.id.et_note);
        waitFor(() -> turned.getText().toString().trim().equals("Force is measured in newtons."));
    }
}
