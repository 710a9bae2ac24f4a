/*
 * Reads the Note from the intent, titles the screen with its chapter's name, and adds the fragment
 * as the whole content view.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;

import com.android.common.BaseActivity;
import com.elnoren.fanya.common.model.Note;

/**
 * The user's note on one chapter: hosts KnowlegeNoteFragment for the extra "note" (its knowledge,
 * clazzid and courseid), which loads the note and saves it when left.
 */
public class KnowledgeNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Note note = (Note) getIntent().getSerializableExtra("note");
        setTitle(note.knowledge.name);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    KnowlegeNoteFragment.newInstance(note.knowledge, note.clazzid, note.courseid)).commit();
        }
    }
}
