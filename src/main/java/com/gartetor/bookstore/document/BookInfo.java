/*
 * Parses a book from a JSON object string, keeping the raw text alongside the id, title and author
 * read from it.
 */
package com.gartetor.bookstore.document;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A catalogue book, as shared in a link's "json" parameter.
 */
public class BookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String author;
    private String json;

    /** null when the text is not a JSON object. */
    public static BookInfo getObjectByJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            BookInfo info = new BookInfo();
            // Missing keys do not fail the parse, because optString fills in a default.
            info.id = jo.optString("id");
            info.title = jo.optString("title");
            info.author = jo.optString("author");
            // The raw text is stored as given rather than rebuilt from jo.
            info.json = json;
            return info;
        } catch (JSONException e) {
            Log.w("BookInfo", "not a book: " + json);
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        return title + " / " + author;
    }
}
