/*
 * Builds its view in code in onCreate, filling the field from the link as it stands. Callers must
 * set the link and both listeners before the dialog is first shown, since onCreate reads them
 * once. setPageInfo supplies the range of pages a link may name.
 */
package com.elnoren.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.core.Res;

import java.util.HashMap;

/**
 * Sets where a link note leads: a text page number of the book, or a web address.
 */
public class NoteLinkEditDialog extends Dialog {

    private NoteLink mNoteLink;
    /**
     * Page counts by key; only key 6 is read, as the highest page a link may name.
     */
    private HashMap<Integer, Integer> mPageInfo;
    /**
     * Lowest page a link may name.
     */
    private int mStartPage;
    public EditText mEdit;
    public Button mOk, mCancel;
    private View.OnClickListener okListener, cancelListener;

    public NoteLinkEditDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        setTitle(Res.getResourceId(c, "string", "note_link_title"));
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        mEdit = new EditText(c);
        // URI text input suits addresses; digits typed here are still read as a page.
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mEdit.setHint(Res.getResourceId(c, "string", "note_link_hint"));
        // A page link shows its number and an address link its address; other links leave the
        // field empty.
        if (mNoteLink != null && mNoteLink.getmType() == NoteLink.TYPE_URL) {
            mEdit.setText(mNoteLink.mUrl);
        } else if (mNoteLink != null && mNoteLink.getmType() == NoteLink.TYPE_PAGE) {
            mEdit.setText(String.valueOf(mNoteLink.mPageNo));
        }
        mOk = new Button(c);
        mOk.setText(Res.getResourceId(c, "string", "note_ok"));
        // Listeners set after onCreate has run do not reach these buttons.
        mOk.setOnClickListener(okListener);
        mCancel = new Button(c);
        mCancel.setText(Res.getResourceId(c, "string", "note_cancle"));
        mCancel.setOnClickListener(cancelListener);
        layout.addView(mEdit);
        layout.addView(mOk);
        layout.addView(mCancel);
        setContentView(layout);
    }

    public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
        mPageInfo = pageInfo;
        mStartPage = startPage;
    }

    public void setNoteLink(NoteLink noteLink) {
        mNoteLink = noteLink;
    }

    public void setNoteLinkEditOkOnClickListener(View.OnClickListener listener) {
        okListener = listener;
    }

    public void setNoteLinkEditCancelOnClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Puts what was typed into the link: a number is a text page (refused outside the book's
     * pages), anything else a web address. False, with a message, when nothing fits.
     */
    public boolean setNoteLinkAttribute() {
        // Needs onCreate to have run, so that mEdit exists, and a link to be set.
        String text = mEdit.getText().toString().trim();
        // Only ASCII digits count as a page, so "12a" or "-3" become addresses.
        if (text.matches("\\d+")) {
            int pageNo = Integer.parseInt(text);
            Integer pages = mPageInfo == null ? null : mPageInfo.get(6);
            // With startPage 1 and 120 under key 6, 45 is taken while 0 and 130 are refused; with
            // no page info every number is refused.
            if (pages == null || pageNo < mStartPage || pageNo > pages) {
                Toast.makeText(getContext(), Res.getResourceId(getContext(), "string", "note_link_bad_page"),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            mNoteLink.setmType(NoteLink.TYPE_PAGE);
            // The page type stored is that same key, 6.
            mNoteLink.mPageType = 6;
            mNoteLink.mPageNo = pageNo;
            return true;
        }
        // Reached only for non-digit text, so blank input lands here after trimming.
        if (text.length() == 0) {
            Toast.makeText(getContext(), Res.getResourceId(getContext(), "string", "note_link_hint"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        mNoteLink.setmType(NoteLink.TYPE_URL);
        mNoteLink.mUrl = text.contains("://") ? text : "http://" + text;
        return true;
    }
}
