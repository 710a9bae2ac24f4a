package com.elnoren.bookshelf;

import android.os.Bundle;
import android.widget.TextView;

import roboguice.activity.RoboActivity;

/**
 * The bookshelf screen, opened with the extra "title".
 */
public class BookShelf extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        setContentView(tvTitle);
    }
}
