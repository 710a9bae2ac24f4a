/*
 * Parses the JSON string given to the constructor with VideoJsonParser on the loader's worker
 * thread, records whether downloads are allowed, and reports one page; url and page are ignored.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.parser.VideoJsonParser;

import java.util.List;

/**
 * A video list handed over as a JSON string (by a web app); loadPlayListAsync needs no URL.
 */
public class VideoPlayListFromStringLoader extends PlayListLoader {
    private final String json;

    public VideoPlayListFromStringLoader(String json) {
        this.json = json;
    }

    @Override
    protected int loadPlayList(String url, int page, List<SSVideoPlayListBean> list) {
        canDownload = VideoJsonParser.parse(json, list);
        return 1;
    }
}
