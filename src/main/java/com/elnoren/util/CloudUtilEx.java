/*
 * Adds overloads taking isGyCloud; each passes its other arguments to the CloudUtil method of the
 * same name. Only isNeedUpload has its own logic: it compares against values carried in the URL
 * rather than a local file.
 */
package com.elnoren.util;

import android.net.Uri;

import com.elnoren.document.CloudResult;

import org.json.JSONObject;

/**
 * CloudUtil for the cloud servers CloudSetsEx names; a Gy cloud's scripts answer as the app's own
 * cloud does, so each call is the same (isGyCloud only says which set of scripts the URL names).
 */
public class CloudUtilEx extends CloudUtil {

    /** 1 when the server's copy differs from the MD5 the URL carries, 0 when it is the same, -1 on failure. */
    public int isNeedUpload(String url, boolean isGyCloud) {
        JSONObject json = call(url, null);
        if (json == null) {
            return -1;
        }
        Uri uri = Uri.parse(url);
        // Every query parameter is tried, so the local MD5 may appear under any name. For example,
        // ?id=7&md5=ab12 with a server md5 of ab12 gives 0. An empty server md5 never matches, so
        // it gives 1 even when some parameter is empty.
        for (String name : uri.getQueryParameterNames()) {
            if (json.optString("md5").length() > 0 && json.optString("md5").equals(uri.getQueryParameter(name))) {
                return 0;
            }
        }
        return 1;
    }

    public CloudResult downloadSharedNote(String url, String path, boolean isGyCloud) {
        return downloadSharedNote(url, path);
    }

    public CloudResult uploadFile(String url, String path, boolean isGyCloud) {
        return uploadFile(url, path);
    }

    public CloudResult uploadBookMark(String url, String content, String tempFileName, boolean isGyCloud) {
        return uploadBookMark(url, content, tempFileName);
    }

    public CloudResult queryShareList(String url, boolean isGyCloud) {
        return queryShareList(url);
    }

    public CloudResult queryUserShareStatus(String url, boolean isGyCloud) {
        return queryUserShareStatus(url);
    }

    public CloudResult share(String url, boolean isGyCloud) {
        return share(url);
    }

    public CloudResult updateLocalNote(String url, String path, boolean isGyCloud) {
        return updateLocalNote(url, path);
    }

    public CloudResult updateLocalBookmark(String url, boolean isGyCloud) {
        return updateLocalBookmark(url);
    }
}
