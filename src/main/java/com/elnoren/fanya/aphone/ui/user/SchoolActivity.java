/*
 * Shows the schools of the area passed in under EXTRA_CITY as a list with a letter index bar, and
 * returns the chosen school to the caller. The base class's load() runs doInBackground to fetch
 * the list and hands it to loadSuccess, which normalises labels, adds index letters and builds the
 * adapter. Tapping a letter scrolls to the first school whose label starts with it. Picking an
 * alliance parent opens AllianceActivity for a result, which is then passed straight back; any
 * other pick ends this screen with that school as its result.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Site;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.SchoolLettersLinearLayout;

import java.util.ArrayList;

public class SchoolActivity extends BaseHttpLoadActivity<Void, ArrayList<Site>> implements OnItemClickListener {

    private SchoolLettersLinearLayout llLetters;
    /**
     * The same list object the adapter holds, so positions from onItemClick index straight into
     * the rows shown.
     */
    private ArrayList<Site> list_site;

    private ListView listView;

    private SchoolAdapter adapter;

    public static final String EXTRA_SCHOOL = "school";
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_Alliance = "alliance";
    private Area area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity);
        // May be null, in which case doInBackground produces no list.
        area = (Area) getIntent().getSerializableExtra(EXTRA_CITY);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        llLetters = (SchoolLettersLinearLayout) findViewById(R.id.llLetters);

        setGestrueListener();

        llLetters.setScrollListener(new SchoolLettersLinearLayout.ScrollListener() {

            @Override
            public void scroll2Char(char c) {
                scrollSchoolList2Char(c);
            }
        });

        load();
    }

    /**
     * Linear scan for the first school whose label's upper-cased first character equals c; a
     * letter with no match leaves the list where it is. Because loadSuccess rewrote non-letter
     * labels to "#", tapping '#' jumps to the first of those.
     */
    private void scrollSchoolList2Char(char c) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Site site = adapter.getItem(i);
            String label = site.label;
            if (!StringUtil.isEmpty(label)) {
                if (c == (label.toUpperCase().charAt(0))) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    }

    protected GestureDetector gestureDetector;

    private void setGestrueListener() {
        gestureDetector = new GestureDetector(SchoolActivity.this, new MyGestureListener(this) {

            @Override
            public void onFling2RightDetected() {

            }
        });
    }

    /**
     * Every touch goes to the gesture detector first, but its return value is ignored, so normal
     * dispatch to the views always still happens.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A site with an allianceName whose id equals its pid is an alliance parent: it opens
        // AllianceActivity with request code 0, carrying the site and the area, instead of
        // returning at once. SchoolAdapter marks the same rows with an arrow.
        if (!TextUtils.isEmpty(list_site.get(position).allianceName)
                && list_site.get(position).id.equals(list_site.get(position).pid)) {
            Intent intent = new Intent(this, AllianceActivity.class);
            intent.putExtra(EXTRA_Alliance, list_site.get(position));
            intent.putExtra(EXTRA_CITY, area);
            startActivityForResult(intent, 0);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCHOOL, list_site.get(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void loadSuccess(int id, ArrayList<Site> data) {
        this.list_site = data;
        // An empty label becomes "A", and a label whose upper-cased form is not exactly one letter
        // A–Z becomes "#". For example, "b" stays "b" and adds 'B', while "3" or "ab" become "#"
        // and add '#'. One index letter is added per site, in list order.
        for (Site list_city : list_site) {
            if (TextUtils.isEmpty(list_city.label))
                list_city.label = "A";
            String label = list_city.label.toUpperCase();
            if (!label.matches("[A-Z]")) {
                label = "#";
                list_city.label = label;
            }
            llLetters.addLetterBtn(label.charAt(0));
        }

        adapter = new SchoolAdapter(this, list_site);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ArrayList<Site> doInBackground(int pos) {
        // Without an area there is nothing to query, so no list is produced.
        if (area == null) {
            return null;
        }
        return Api.getSchools(((Area) area).id, "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the AllianceActivity request (code 0) is forwarded, and its data carries the chosen
        // school on to this screen's caller. A cancelled result leaves this screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }
}
