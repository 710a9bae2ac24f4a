/*
 * Builds the list of channels the user can still add by merging the fixed app channels with the
 * school's web apps, keeping only entries whose UUID is neither already subscribed nor already
 * offered. The names shown and the candidates list are filled in lockstep, so a clicked position
 * indexes both. A click stores that channel through the DAO created in onCreate and closes the
 * screen, so the home grid sees it when it reloads on resume.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels that can be added to the home grid: the app channels and the school's web apps
 * that are not on it yet. Choosing one adds it and closes the screen.
 */
public class SubscriptionContentCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CollectionsDao dao = new CollectionsDao(this);
        List<RssChannelInfo> subscribed = dao.getChannels();
        List<RssChannelInfo> all = CollectionsDao.getFixedChannels(this);
        // Appends to the list that getFixedChannels returned, so web apps follow the fixed
        // channels in the shown order.
        all.addAll(LoginHelper.getWebApps(this));
        final List<RssChannelInfo> candidates = new ArrayList<RssChannelInfo>();
        List<String> names = new ArrayList<String>();
        for (RssChannelInfo channel : all) {
            // The second check drops a later entry that repeats a UUID already offered, so the
            // first occurrence wins and each UUID appears once.
            if (CollectionsDao.indexOf(subscribed, channel.getUuid()) < 0
                    && CollectionsDao.indexOf(candidates, channel.getUuid()) < 0) {
                candidates.add(channel);
                names.add(channel.getChannel());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dao.add(candidates.get(position));
                finish();
            }
        });
        setContentView(listView);
    }
}
