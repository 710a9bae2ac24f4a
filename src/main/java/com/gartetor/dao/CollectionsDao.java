/*
 * Stores the user's channel list as one JSON array string under a single preference key.
 * getChannels seeds the store with the fixed app channels on first use, then parses every entry.
 * add and delete read the whole list, change it and write it back. All three are synchronized on
 * the instance, so concurrent edits through the same object do not lose updates, but separate
 * instances do not share that lock.
 */
package com.gartetor.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gartetor.R;
import com.gartetor.document.RssChannelInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's subscribed channels, in grid order, kept as a JSON list in the preferences. The
 * first read fills it with the app channels the code knows (see getFixedChannels).
 */
public class CollectionsDao {

    private static final String PREFS = "collections";
    private static final String KEY = "channels";

    private final Context context;

    public CollectionsDao(Context context) {
        // The application context is kept so the DAO does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
    }

    /** The app channels (resourceType 0), identified by the R.string.site_id_* values. */
    public static List<RssChannelInfo> getFixedChannels(Context context) {
        // ids and names are parallel arrays: entry i pairs ids[i] with names[i], so both must
        // change together.
        int[] ids = {R.string.site_id_my_bookshelf, R.string.site_id_fanya_my_course, R.string.site_id_open_course,
                R.string.site_id_tittle_video, R.string.site_id_best_library, R.string.site_id_local_library_search,
                R.string.site_id_scholarship, R.string.site_id_my_newspaper, R.string.site_id_my_video,
                R.string.site_id_my_audio};
        String[] names = {"My bookshelf", "My courses", "Open courses", "Short videos", "Best library",
                "Library search", "Literature search", "My newspapers", "My videos", "My audios"};
        List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
        for (int i = 0; i < ids.length; i++) {
            // Only the courses channel is marked as needing login; each uuid is the string value
            // of its id resource.
            list.add(new RssChannelInfo(context.getString(ids[i]), names[i], 0,
                    ids[i] == R.string.site_id_fanya_my_course ? 1 : 0));
        }
        return list;
    }

    public synchronized List<RssChannelInfo> getChannels() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Seeding happens once: after the first save the key exists, so deleting every channel
        // leaves an empty list rather than refilling it.
        if (!sp.contains(KEY)) {
            save(getFixedChannels(context));
        }
        List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
        // A corrupt string stops parsing at the bad entry and returns the channels read so far,
        // possibly none.
        try {
            JSONArray ja = new JSONArray(sp.getString(KEY, "[]"));
            for (int i = 0; i < ja.length(); i++) {
                list.add(RssChannelInfo.fromJson(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.w("CollectionsDao", "bad channel list", e);
        }
        return list;
    }

    /** Adds the channel at the end, or replaces the one with the same uuid. */
    public synchronized void add(RssChannelInfo channel) {
        List<RssChannelInfo> list = getChannels();
        // Matching is by uuid only, so a replaced channel keeps its grid position.
        int i = indexOf(list, channel.getUuid());
        if (i < 0) {
            list.add(channel);
        } else {
            list.set(i, channel);
        }
        save(list);
    }

    public synchronized void delete(String uuid) {
        List<RssChannelInfo> list = getChannels();
        int i = indexOf(list, uuid);
        // An unknown uuid changes nothing and writes nothing.
        if (i >= 0) {
            list.remove(i);
            save(list);
        }
    }

    public static int indexOf(List<RssChannelInfo> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void save(List<RssChannelInfo> list) {
        JSONArray ja = new JSONArray();
        try {
            for (RssChannelInfo info : list) {
                ja.put(info.toJson());
            }
        } catch (JSONException e) {
            // A toJson failure becomes an unchecked error instead of saving a partial list.
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the next read sees the change.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, ja.toString()).commit();
    }
}
