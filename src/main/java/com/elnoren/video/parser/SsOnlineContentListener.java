/*
 * Callback of SsOnlineContentHandler: one call for each parsed video, then onEndDocument once at
 * the end.
 */
package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

/**
 * Told of each video of an online series list as it is parsed, then of the end of the list.
 */
public interface SsOnlineContentListener {

    void onEndElement(SSVideoPlayListBean videoItem);

    void onEndDocument();
}
