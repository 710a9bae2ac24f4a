/*
 * Parses the video list at the given URL with VideoJsonParser, records whether it allows
 * downloads, and always reports one page.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.parser.VideoJsonParser;

import java.util.List;

/**
 * The video list of an open course, at the URL given to loadPlayListAsync(String).
 */
public class OpenCourseJsonVideoPlayListLoader extends PlayListLoader {

    @Override
    protected int loadPlayList(String url, int page, List<SSVideoPlayListBean> list) {
        // url is null when the load is started by page number.
        canDownload = VideoJsonParser.getVideoItemInfo(url, list);
        return 1;
    }
}
