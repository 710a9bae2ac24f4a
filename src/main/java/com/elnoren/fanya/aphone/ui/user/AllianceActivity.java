/*
 * Reads the alliance and city from the intent, and load() leads to doInBackground, which fetches
 * the schools by city id and alliance id. loadSuccess fills a SchoolAdapter. A tap returns the
 * Site at that position and closes the screen.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Site;

import java.util.ArrayList;

/**
 * Lists the member schools of a school alliance (extra "alliance") in a city (extra "city") and
 * returns the picked one as "school" with RESULT_OK.
 */
public class AllianceActivity extends BaseHttpLoadActivity<Void, ArrayList<Site>>
        implements AdapterView.OnItemClickListener {
    private Site alliance;
    private Area area;
    private ListView listView;
    private ArrayList<Site> sites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alliance = (Site) getIntent().getSerializableExtra(SchoolActivity.EXTRA_Alliance);
        area = (Area) getIntent().getSerializableExtra(SchoolActivity.EXTRA_CITY);
        setTitle(alliance.allianceName);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        load();
    }

    @Override
    protected ArrayList<Site> doInBackground(int pos) {
        return Api.getSchools(area.id, alliance.id);
    }

    @Override
    protected void loadSuccess(int pos, ArrayList<Site> data) {
        // The list is kept so onItemClick can map a tapped position back to its Site.
        sites = data;
        for (Site site : sites) {
            // A school with an empty or null label gets "#", so no entry reaches SchoolAdapter
            // without a label; the change is made in place on the Site objects.
            if (TextUtils.isEmpty(site.label)) {
                site.label = "#";
            }
        }
        listView.setAdapter(new SchoolAdapter(this, sites));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes sites directly, which holds because the ListView has no header rows
        // added.
        setResult(Activity.RESULT_OK, new Intent().putExtra(SchoolActivity.EXTRA_SCHOOL, sites.get(position)));
        finish();
    }
}
