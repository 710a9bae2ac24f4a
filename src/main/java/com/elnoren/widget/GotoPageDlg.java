/*
 * Builds a numeric-input dialog over the reader activity and hints the valid range from the book
 * info. On confirm it parses the text and shows a toast with the range when the number falls
 * outside startPage..mTotalPage; otherwise it asks the reader to go to that page. showDialog
 * creates a fresh dialog and edit field on every call.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.PageInfo;

/**
 * Asks for a text page number and goes there; a number outside the book's pages is refused.
 */
public class GotoPageDlg {

    private ReaderEx4Phone mReader;
    public AlertDialog mDialog;
    public EditText mEdit;

    public GotoPageDlg(ReaderEx4Phone reader) {
        mReader = reader;
    }

    public void showDialog() {
        // Captured once, so the range checked on confirm is the same one shown in the hint.
        final BookReaderInfo info = mReader.getBookReaderInfo();
        mEdit = new EditText(mReader);
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEdit.setHint(info.startPage + "-" + info.mTotalPage);
        mDialog = new AlertDialog.Builder(mReader)
                .setTitle(Res.getResourceId(mReader, "string", "goto_page"))
                .setView(mEdit)
                .setPositiveButton(Res.getResourceId(mReader, "string", "yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int pageNo;
                        try {
                            pageNo = Integer.parseInt(mEdit.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // Empty or non-numeric text becomes -1, which a startPage of 0 or more
                            // refuses.
                            pageNo = -1;
                        }
                        // Both ends are inclusive: with 1-300, pages 1 and 300 pass, while 301
                        // shows the toast and the dialog still closes.
                        if (pageNo < info.startPage || pageNo > info.mTotalPage) {
                            Toast.makeText(mReader, mReader.getString(Res.getResourceId(mReader, "string",
                                    "goto_page_out_of_range"), info.startPage, info.mTotalPage), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mReader.goToPage(new PageInfo(6, pageNo));
                    }
                })
                .setNegativeButton(Res.getResourceId(mReader, "string", "no"), null)
                .show();
    }
}
