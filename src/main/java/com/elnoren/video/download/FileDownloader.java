/*
 * Downloads one file over a single HTTP connection and resumes when possible. getFileSize opens
 * the connection, first deciding how many bytes are already saved and asking only for the rest.
 * download then uses that same connection, writes from that offset and records the count in
 * SqliteDownloadDataDao after each chunk. stopDownload may be called from another thread and ends
 * the loop at the next chunk. isFinished tells a completed download from a stopped one.
 */
package com.elnoren.video.download;

import com.elnoren.video.database.SqliteDownloadDataDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into savePath over one connection, going on from the bytes saved before (the
 * larger of downloadedSize and the saved data, as far as the file on disk holds them) and saving
 * the count in SqliteDownloadDataDao as it goes.
 */
public class FileDownloader {
    private static final int BUFFER_SIZE = 8192;
    private final SqliteDownloadDataDao dao;
    private final String videoId;
    private final String url;
    private final String savePath;
    /**
     * Bytes already in the file, and so the offset writing starts from.
     */
    private int downloadedSize;
    /**
     * The whole file's length, 0 or less when unknown.
     */
    private int fileSize;
    /**
     * Opened by getFileSize and used by download; while it is set, getFileSize returns the cached
     * size.
     */
    private HttpURLConnection conn;
    private FileDownloadListener listener;
    /**
     * volatile so a stop set on another thread is seen by the download loop.
     */
    private volatile boolean stopped;

    public FileDownloader(SqliteDownloadDataDao dao, String videoId, String url, String savePath, int threads, int downloadedSize) {
        this.dao = dao;
        this.videoId = videoId;
        this.url = url;
        this.savePath = savePath;
        this.downloadedSize = downloadedSize;
    }

    public void setDownloadListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    /** The length of the whole file, 0 or less when it can't be had; opens the download. */
    public int getFileSize() {
        if (conn != null) {
            return fileSize;
        }
        File file = new File(savePath);
        // The larger of the given and saved counts, capped by what the file holds: given 0, saved
        // 5000 and a 4096-byte file give 4096. A missing file has length 0 and starts the download
        // over.
        downloadedSize = (int) Math.min(Math.max(downloadedSize, dao.getDownloaded(videoId)), file.length());
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (downloadedSize > 0) {
                // Asks for the file from this byte on; without it the server sends the whole file.
                conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // 206 means the range was honoured and the length is what remains: 4096 saved plus
                // 10000 left gives 14096.
                fileSize = downloadedSize + conn.getContentLength();
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 200 means the whole file is coming, so writing restarts at byte 0.
                downloadedSize = 0;
                fileSize = conn.getContentLength();
            } else {
                // Any other status, or an IO error below, gives -1, which makes download throw.
                fileSize = -1;
            }
        } catch (IOException e) {
            fileSize = -1;
        }
        return fileSize;
    }

    /** Downloads until the file is whole or stopDownload is called. */
    public void download() throws Exception {
        // Also opens the connection when no one called getFileSize first; an unknown length of -1
        // from a 200 fails here too.
        if (getFileSize() <= 0) {
            throw new IOException("no file at " + url);
        }
        File file = new File(savePath);
        // The folder must exist before RandomAccessFile can create the file.
        file.getParentFile().mkdirs();
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            in = conn.getInputStream();
            // Mode "rw" keeps the existing bytes, so earlier parts of a resumed file are not lost.
            out = new RandomAccessFile(file, "rw");
            out.seek(downloadedSize);
            byte[] buffer = new byte[BUFFER_SIZE];
            // read returns -1 at the end of the stream, and the stop flag is checked before each
            // read, so at most one chunk is written after a stop.
            for (int n; !stopped && (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                downloadedSize += n;
                if (!stopped) {
                    // Saved after every chunk, so after a crash the next session resumes from the
                    // last write.
                    dao.save(videoId, downloadedSize);
                }
                if (listener != null) {
                    listener.onProgress(videoId, downloadedSize, fileSize);
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    public boolean isFinished() {
        // Stays false after a stop or when the length is unknown: 4096 of 14096 bytes gives false.
        return fileSize > 0 && downloadedSize >= fileSize;
    }

    public void stopDownload() {
        stopped = true;
    }
}
