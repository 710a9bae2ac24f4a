/*
 * Loads through BaseHttpLoadActivity: load() leads to doInBackground, which asks the server for
 * each chapter's note in turn. loadSuccess then shows the kept notes in a CourseNoteAdapter.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Note;

import java.util.ArrayList;

/**
 * The user's notes in the current course (Global.curCourse): each chapter's note that has text,
 * listed with its chapter.
 */
public class CourseNoteActivity extends BaseHttpLoadActivity<Void, ArrayList<Note>> {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.note);
        listView = new ListView(this);
        setContentView(listView);
        load();
    }

    @Override
    protected ArrayList<Note> doInBackground(int pos) {
        Course course = Global.curCourse;
        ArrayList<Note> notes = new ArrayList<Note>();
        for (Knowledge chapter : course.chapterList) {
            // One request per chapter, one after another, so loading takes longer as the chapter
            // count grows.
            Note note = Api.knowledgeNote(this, chapter.id, course.id);
            // Missing notes and notes that are only whitespace are dropped; content "  " trims to
            // length 0 and is skipped.
            if (note != null && note.content != null && note.content.trim().length() > 0) {
                // Attaches the chapter so each listed note carries the chapter it belongs to.
                note.knowledge = chapter;
                notes.add(note);
            }
        }
        return notes;
    }

    @Override
    protected void loadSuccess(int pos, final ArrayList<Note> data) {
        listView.setAdapter(new CourseNoteAdapter(this) {
            {
                // The adapter's list is set in the instance initializer of an anonymous subclass,
                // which runs after CourseNoteAdapter's constructor.
                list = data;
            }
        });
    }
}
