package com.elnoren.bookshelf;

import android.content.Context;

import com.gartetor.BookShelfActionCallBackInstance;

/**
 * The bookshelf's app-wide state: the app's scan and ISBN actions, and the seeding of the shelf.
 */
public class BookShelfManager {

    private static BookShelfManager instance;

    private BookShelfActionCallBackInstance callBack;

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    public void setCallBack(BookShelfActionCallBackInstance callBack) {
        this.callBack = callBack;
    }

    /**
     * Puts the default books of the raw resource on the shelf. This needs the book and shelf
     * DAOs, which come with the bookshelf screen; until then the shelf starts empty.
     */
    public void initializeBookShelf(Context context, int rawResId) {
    }
}
