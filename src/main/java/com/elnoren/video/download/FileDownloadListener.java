/*
 * Callbacks for one video download, each naming the video by id; they run on the download's
 * thread, so UI work must be posted to the main thread.
 */
package com.elnoren.video.download;

/**
 * Told how a video download goes; called on the download's own thread.
 */
public interface FileDownloadListener {

    void onFileLength(String videoId, int length);

    /**
     * Byte counts: downloadSize includes bytes saved in earlier sessions, and fileLength is the
     * whole file's length.
     */
    void onProgress(String videoId, int downloadSize, int fileLength);

    void onComplete(String videoId);

    void onException(String videoId, Exception e);

    void onSdcardLow(String videoId);

    void onCancel(String videoId);

    void onTaskNumLimit(String videoId);
}
