package com.gartetor.messagecenter;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A message of the message center.
 */
public class MessageProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String time;
    private boolean read;

    public static MessageProfile fromJson(JSONObject jo) {
        MessageProfile msg = new MessageProfile();
        msg.id = jo.optString("id");
        msg.title = jo.optString("title");
        msg.content = jo.optString("content");
        msg.time = jo.optString("time");
        msg.read = jo.optBoolean("read");
        return msg;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }
}
