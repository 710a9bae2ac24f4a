package com.gartetor.school;

import android.content.Context;
import android.util.Log;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * After a login (or logout) fetches the web apps the user's school offers, keeps the list, and
 * puts them on the home grid.
 */
public class LoginHelper {

    private static final String PREFS = "webapps";
    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public void getWebAppString(final int areaId, final int schoolId, final String username, Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String reply = NetUtil.httpGet(String.format(WebInterfaces.WEB_APPS, areaId, schoolId,
                            NetUtil.encode(username)));
                    appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString("webAppString", reply).commit();
                    CollectionsDao dao = new CollectionsDao(appContext);
                    for (RssChannelInfo app : getWebApps(appContext)) {
                        dao.add(app);
                    }
                } catch (Exception e) {
                    Log.w("LoginHelper", "web apps not loaded: " + e);
                }
            }
        }).start();
    }

    /** The web apps of the last list fetched. */
    public static List<RssChannelInfo> getWebApps(Context context) {
        List<RssChannelInfo> apps = new ArrayList<RssChannelInfo>();
        String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("webAppString", null);
        if (s != null) {
            try {
                JSONArray data = new JSONObject(s).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    apps.add(RssChannelInfo.fromJson(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.w("LoginHelper", "bad web app list", e);
            }
        }
        return apps;
    }
}
