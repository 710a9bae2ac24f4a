/*
 * Every request goes through call, which sends a GET, or a POST when there is a body, and parses
 * the answer as JSON. result then copies the answer's fields into a CloudResult. Nothing throws on
 * network trouble: an HTTP error, bad JSON or an I/O failure yields null, and so a CloudResult
 * left at its defaults. The upload checks compare a locally made code with the server's md5 field.
 * getBookMarkContent builds the text that uploadBookMark sends.
 */
package com.elnoren.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.CloudResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the cloud notes server's scripts. query.php answers {"result":0,"revision":n,"md5":...}
 * (or {"result":0,"users":[{"user_name":...}]} for query_type=1, {"result":0,"share":s} for
 * query_type=2); upload.php takes a file as the request body and answers the new revision;
 * download.php answers {"result":0,"update":1,"revision":n,"content":...} when the server holds
 * something newer than the local revision (or a shared note), else "update":0; update.php sets the
 * share state and answers "update":1 when it changed.
 */
public class CloudUtil {

    /** The JSON answer of a call (POST body when body is not null), or null when it failed. */
    protected JSONObject call(String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = c.getOutputStream();
                    out.write(body);
                    out.close();
                }
                // Any status but 200 counts as failure, as does a body that isn't a JSON object.
                if (c.getResponseCode() != 200) {
                    return null;
                }
                return new JSONObject(IOUtils.toString(c.getInputStream(), "UTF-8"));
            } finally {
                // disconnect runs on every path, including the early return and a parse failure.
                c.disconnect();
            }
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Missing fields fall back to result -1, update 0, revision 0, share 0 and content null.
     * sendBroadcast mirrors the update flag. A null json returns the CloudResult exactly as its
     * constructor made it.
     */
    private CloudResult result(JSONObject json) {
        CloudResult r = new CloudResult();
        if (json != null) {
            r.result = json.optInt("result", -1);
            r.resultCode = json.optInt("update", 0);
            r.sendBroadcast = r.resultCode;
            r.newRevision = json.optInt("revision", 0);
            r.share_status = json.optInt("share", 0);
            r.content = json.optString("content", null);
        }
        return r;
    }

    public String getMd5(String content) {
        // Security's MakeAuthCodeV1 makes the code, and every md5 comparison here uses it on the
        // local side.
        return new Security().MakeAuthCodeV1(content);
    }

    /** The code of a file's text ("" text when it can't be read). */
    public String getFileMd5(String path) {
        try {
            // ISO-8859-1 maps each byte to one character, so the file's bytes reach the code
            // unchanged whatever its encoding.
            return getMd5(FileUtils.readFileToString(new File(path), "ISO-8859-1"));
        } catch (IOException e) {
            // An unreadable file gets the code of "" so the comparison still runs.
            return getMd5("");
        }
    }

    /** 1 when the server's copy differs from the file, 0 when it holds the same, -1 on failure. */
    public int isNeedUploadFile(String url, String path) {
        JSONObject json = call(url, null);
        // A missing md5 field compares as "", so the answer is 1 unless the local code is also
        // empty.
        return json == null ? -1 : getFileMd5(path).equals(json.optString("md5")) ? 0 : 1;
    }

    public int isNeedUploadBookMark(String url, String content) {
        JSONObject json = call(url, null);
        return json == null ? -1 : getMd5(content).equals(json.optString("md5")) ? 0 : 1;
    }

    public CloudResult uploadFile(String url, String path) {
        try {
            // The whole file is read into memory and sent as the body. A file that can't be read
            // gives a default CloudResult without contacting the server.
            return result(call(url, FileUtils.readFileToByteArray(new File(path))));
        } catch (IOException e) {
            return new CloudResult();
        }
    }

    public CloudResult uploadBookMark(String url, String content, String tempFileName) {
        try {
            // The content is sent as UTF-8 bytes. The catch only sees failures before the request,
            // since call handles its own.
            return result(call(url, content.getBytes("UTF-8")));
        } catch (IOException e) {
            return new CloudResult();
        }
    }

    /** Writes the server's newer note into path (resultCode 1), or leaves it (0). */
    public CloudResult updateLocalNote(String url, String path) {
        CloudResult r = result(call(url, null));
        // The file is written only for a successful answer that says update 1 and carries content.
        // A write failure sets result to -1, so the caller sees a failure while resultCode still
        // says 1.
        if (r.result == 0 && r.resultCode == 1 && r.content != null) {
            try {
                FileUtils.writeStringToFile(new File(path), r.content, "UTF-8");
            } catch (IOException e) {
                r.result = -1;
            }
        }
        return r;
    }

    public CloudResult downloadSharedNote(String url, String path) {
        // A shared note comes back in the same answer shape, so the same write applies.
        return updateLocalNote(url, path);
    }

    public CloudResult updateLocalBookmark(String url) {
        return result(call(url, null));
    }

    public CloudResult queryShareList(String url) {
        JSONObject json = call(url, null);
        CloudResult r = result(json);
        // A users array marks a good answer: resultCode and sendBroadcast become 1, and content
        // holds the array as JSON text.
        if (json != null && json.optJSONArray("users") != null) {
            r.resultCode = 1;
            r.sendBroadcast = 1;
            r.content = json.optJSONArray("users").toString();
        }
        return r;
    }

    public CloudResult queryUserShareStatus(String url) {
        CloudResult r = result(call(url, null));
        // Any answer with result 0 is marked as changed, with resultCode and sendBroadcast 1,
        // whether or not update was set.
        if (r.result == 0) {
            r.resultCode = 1;
            r.sendBroadcast = 1;
        }
        return r;
    }

    public CloudResult share(String url) {
        return result(call(url, null));
    }

    /** The book's bookmarks as the server keeps them: a JSON array. */
    public String getBookMarkContent(SQLiteDatabase db, String ssid) {
        JSONArray array = new JSONArray();
        // Rows are ordered by bmtype and then insertTime, so the same bookmarks always give the
        // same text and thus the same md5 comparison.
        Cursor c = db.query("bookmarks", new String[] { "bmtype", "title", "pageType", "pageNo", "remark", "fontType",
                "fontNo" }, "ssid=?", new String[] { ssid }, null, null, "bmtype, insertTime");
        try {
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("bmtype", c.getInt(0));
                o.put("title", c.getString(1));
                o.put("page_type", c.getInt(2));
                o.put("page_no", c.getInt(3));
                // Null remark and font type become "" so every object carries the same keys.
                o.put("remark", c.getString(4) == null ? "" : c.getString(4));
                o.put("font_type", c.getString(5) == null ? "" : c.getString(5));
                o.put("font_no", c.getInt(6));
                array.put(o);
            }
        } catch (JSONException e) {
            // With fixed keys and int or String values, put has nothing to reject, so a
            // JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed on every path, including the rethrow.
            c.close();
        }
        return array.toString();
    }
}
