package com.gartetor.school;

import android.content.Context;
import android.util.Log;

import com.gartetor.WebInterfaces;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the stored school directory (its areas, with each area's server) from the server,
 * in the background.
 */
public class UpdateSchoolManager {

    private static UpdateSchoolManager instance;

    private final Context context;
    private boolean updating;

    private UpdateSchoolManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateSchoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateSchoolManager(context);
        }
        return instance;
    }

    public synchronized void update() {
        if (updating) {
            return;
        }
        updating = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONArray data = new JSONObject(NetUtil.httpGet(WebInterfaces.AREAS)).getJSONArray("data");
                    List<AreaInfo> areas = new ArrayList<AreaInfo>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jo = data.getJSONObject(i);
                        areas.add(new AreaInfo(jo.optInt("id"), jo.optString("name"), jo.optString("domain")));
                    }
                    SqliteAreaDao.getInstance(context).replaceAll(areas);
                } catch (Exception e) {
                    Log.w("UpdateSchoolManager", "school list not updated: " + e);
                } finally {
                    synchronized (UpdateSchoolManager.this) {
                        updating = false;
                    }
                }
            }
        }).start();
    }
}
