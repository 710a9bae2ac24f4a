/*
 * action reads the type and its matching fields, then either starts a view intent or posts a
 * message; with the type unset, no address or no handler, it does nothing.
 */
package com.elnoren.reader.note;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * Where a link note leads: type 1 a web address (opened in the browser), type 2 a page of the
 * book (asked of the reader through its note handler, message 1 with the page type and number),
 * type 3 not set yet.
 */
public class NoteLink {

    public static final int TYPE_URL = 1, TYPE_PAGE = 2, TYPE_NEW = 3;

    private Context mContext;
    private Handler mNoteHandler;
    private int mType;
    public String mUrl;
    public int mPageType, mPageNo;

    public NoteLink(Context context) {
        mContext = context;
    }

    public void setmNoteHandler(Handler handler) {
        mNoteHandler = handler;
    }

    public void setmType(int type) {
        mType = type;
    }

    public int getmType() {
        return mType;
    }

    public void action() {
        if (mType == TYPE_URL && mUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // Needed to start an activity from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app handles this address
            }
        } else if (mType == TYPE_PAGE && mNoteHandler != null) {
            // The message has what 1, arg1 the page type and arg2 the page number, and is
            // delivered on the handler's thread.
            mNoteHandler.obtainMessage(1, mPageType, mPageNo).sendToTarget();
        }
    }
}
