/*
 * Fetches one page of an audio series through NetUtil and turns each JSON entry into an online
 * SSVideoPlayListBean with a number that continues across pages. The "totalPages" value of the
 * reply goes back to PlayListLoader, which passes it to the listener.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.util.NetUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The episodes of an audio series, a page of AudioPlayerService.NUM_PER_PAGE at a time:
 * {"totalPages":n,"result":[{id, name (the episode number), url}]}.
 */
public class JsonAudioPlayListLoader extends PlayListLoader {
    /**
     * Filled with the series id, the page and the page size.
     */
    private static final String AUDIO_LIST_URL = "http://www.video-host.example/iphone/getdata.aspx?action=audio&dxid=%s&page=%d&count=%d";
    private final String dxid;

    public JsonAudioPlayListLoader(String dxid) {
        this.dxid = dxid;
    }

    @Override
    protected int loadPlayList(String url, int page, List<SSVideoPlayListBean> list) throws Exception {
        String json = NetUtil.getString(String.format(AUDIO_LIST_URL, dxid, page, AudioPlayerService.NUM_PER_PAGE));
        // A failed fetch becomes an exception, which PlayListLoader turns into a null list.
        if (json == null) {
            throw new IOException("no audio list " + dxid);
        }
        JSONObject jo = new JSONObject(json);
        JSONArray result = jo.getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            JSONObject audio = result.getJSONObject(i);
            SSVideoPlayListBean item = new SSVideoPlayListBean();
            item.setnVideoType(AudioPlayerService.TYPE_ONLINE);
            // If NUM_PER_PAGE were 20, entry 0 of page 3 would get (3 - 1) * 20 + 0 + 1 = 41.
            item.setnCurrentPlay((page - 1) * AudioPlayerService.NUM_PER_PAGE + i + 1);
            item.setStrSeriesId(dxid);
            item.setStrVideoId(audio.getString("id"));
            item.setStrVideoName(audio.getString("name"));
            // The name also serves as the file name, which players show as the title.
            item.setStrVideoFileName(audio.getString("name"));
            item.setStrVideoRemoteUrl(audio.getString("url"));
            list.add(item);
        }
        // A missing key throws JSONException, which also ends in a null list.
        return jo.getInt("totalPages");
    }
}
