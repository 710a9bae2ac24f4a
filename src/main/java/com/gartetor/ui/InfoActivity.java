package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * A plain screen: a title and a text, by default the data it was started with.
 */
public class InfoActivity extends Activity {

    protected LinearLayout root;
    protected TextView tvTitle;
    protected TextView tvBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        tvTitle = new TextView(this);
        tvTitle.setTextSize(20);
        tvTitle.setText(getScreenTitle());
        tvBody = new TextView(this);
        tvBody.setText(getBody());
        root.addView(tvTitle);
        root.addView(tvBody);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    protected CharSequence getScreenTitle() {
        String title = getIntent().getStringExtra("title");
        return title != null ? title : getClass().getSimpleName();
    }

    /** One "name: value" line per extra. */
    protected CharSequence getBody() {
        StringBuilder sb = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new TreeSet<String>(extras.keySet())) {
                sb.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        return sb;
    }
}
