/*
 * A serialisable channel record with a JSON round trip. fromJson and toJson cover every field
 * except addState, which lives only in memory and reads as 0 after a store round trip. Apart from
 * addState the fields have only getters, so a channel is filled through the constructor or
 * fromJson.
 */
package com.gartetor.document;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One channel of the home grid: an app channel (resourceType 0, 10 or 15) or a subscribed
 * resource channel. available 0 means the service is off (msg says why); needLogin 1 means
 * it opens only for a logged-in user.
 */
public class RssChannelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String channel;
    private int resourceType;
    private int useClientTool;
    private String url;
    private int needLogin;
    /**
     * Defaults to 1, so a channel built with the four-argument constructor counts as available.
     */
    private int available = 1;
    private String msg;
    private int addState;

    public RssChannelInfo() {
    }

    public RssChannelInfo(String uuid, String channel, int resourceType, int needLogin) {
        this.uuid = uuid;
        this.channel = channel;
        this.resourceType = resourceType;
        this.needLogin = needLogin;
    }

    public static RssChannelInfo fromJson(JSONObject jo) {
        RssChannelInfo info = new RssChannelInfo(jo.optString("uuid"), jo.optString("channel"),
                jo.optInt("resourceType"), jo.optInt("needLogin"));
        info.useClientTool = jo.optInt("useClientTool");
        info.url = jo.optString("url");
        // available is the only field that defaults to 1 when absent, matching its field default.
        info.available = jo.optInt("available", 1);
        info.msg = jo.optString("msg");
        return info;
    }

    /**
     * JSONObject.put drops the key when a string field is null; optString later reads the missing
     * key back with its default.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("uuid", uuid).put("channel", channel).put("resourceType", resourceType)
                .put("useClientTool", useClientTool).put("url", url).put("needLogin", needLogin)
                .put("available", available).put("msg", msg);
    }

    public String getUuid() {
        return uuid;
    }

    public String getChannel() {
        return channel;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public String getUrl() {
        return url;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getAvailable() {
        return available;
    }

    public String getMsg() {
        return msg;
    }

    /** 2: opened from the user's own channel list. */
    public void setAddState(int addState) {
        this.addState = addState;
    }

    public int getAddState() {
        return addState;
    }
}
