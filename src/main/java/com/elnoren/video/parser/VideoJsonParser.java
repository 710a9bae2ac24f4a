/*
 * Reads the video server's JSON video list and appends one SSVideoPlayListBean per "result" entry
 * to the caller's list, returning the list's canDownload flag. getVideoItemInfo fetches the text
 * through NetUtil and hands it to parse. Missing keys become empty strings, and any malformed
 * input ends parsing with false.
 */
package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.util.L;
import com.elnoren.video.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON video list of the video server: {"canDownload":..,"result":[{id, title, series,
 * seriesid, owner, cateid, mp4, m3u8, coverurl, score, scorecount, playtimes}]}.
 */
public class VideoJsonParser {

    /** Adds the videos of the list at url to out; true when the list may be downloaded. */
    public static boolean getVideoItemInfo(String url, List<SSVideoPlayListBean> out) {
        String json = NetUtil.getString(url);
        // A null reply returns false and leaves out unchanged.
        return json != null && parse(json, out);
    }

    /** Adds the videos of a list to out; true when the list may be downloaded. */
    public static boolean parse(String json, List<SSVideoPlayListBean> out) {
        try {
            JSONObject list = new JSONObject(json);
            // Missing or non-array "result" gives null, so no items are added but canDownload is
            // still read.
            JSONArray result = list.optJSONArray("result");
            for (int i = 0; result != null && i < result.length(); i++) {
                // A non-object entry throws JSONException, so entries before it stay in out while
                // the result is false.
                JSONObject jo = result.getJSONObject(i);
                SSVideoPlayListBean item = new SSVideoPlayListBean();
                item.setnCurrentPlay(1);
                item.setnCurrentPlayTime(0);
                item.setnVideoType(1);
                // optString gives "" for a missing key, so fields are never null, only empty.
                item.setStrVideoId(jo.optString("id"));
                item.setStrVideoFileName(jo.optString("title"));
                item.setStrVideoName(jo.optString("series"));
                item.setStrSeriesId(jo.optString("seriesid"));
                item.setStrSpeaker(jo.optString("owner"));
                item.setStrCateId(jo.optString("cateid"));
                item.setStrVideoRemoteUrl(jo.optString("mp4"));
                item.setStrM3u8Url(jo.optString("m3u8"));
                item.setStrRemoteCoverUrl(jo.optString("coverurl"));
                item.setStrScore(jo.optString("score"));
                item.setStrScoreCount(jo.optString("scorecount"));
                item.setStrPlayTimes(jo.optString("playtimes"));
                out.add(item);
            }
            // false when the key is missing or not a boolean.
            return list.optBoolean("canDownload");
        } catch (JSONException e) {
            L.e("VideoJsonParser", e.toString());
            return false;
        }
    }
}
