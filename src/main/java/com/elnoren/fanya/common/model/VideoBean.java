/*
 * A holder of private fields with getters and setters, filled one by one from a video's
 * description: URL, title, duration, job data, report URL and interval, CDN lines and the source
 * JSON. screenshot and knowledgeId can only be set. equals and hashCode look only at objectid and
 * knowledgeId, so separately built beans for the same video in the same chapter count as one in
 * sets and as map keys, whatever their other fields hold.
 */
package com.elnoren.fanya.common.model;

import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A video job of a chapter card, as the card page describes it. Two beans are the same video when
 * objectid and knowledgeId match.
 */
public class VideoBean {
    private String title;
    private String url;
    private int duration;
    private String objectid;
    private String jobid;
    private boolean fastforward;
    private int vbegin;
    private int vend;
    private String screenshot;
    private int headOffset;
    private int playTime;
    private int reportTimeInterval;
    private String reportUrl;
    /**
     * Read only by equals and hashCode, so it must be set before the bean goes into a set or
     * serves as a map key.
     */
    private String knowledgeId;
    /**
     * getVideoLines returns this same list, not a copy, so changes made through it change the
     * bean.
     */
    private ArrayList<VideoLineBean> videoLines;
    private String jsonStr;
    /**
     * The WebView set here stays referenced for as long as the bean is.
     */
    private WebView webView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }

    public int getVbegin() {
        return vbegin;
    }

    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }

    public int getVend() {
        return vend;
    }

    public void setVend(int vend) {
        this.vend = vend;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public ArrayList<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(ArrayList<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two beans without an objectid and a
        // knowledgeId compare equal.
        return o instanceof VideoBean && TextUtils.equals(objectid, ((VideoBean) o).objectid)
                && TextUtils.equals(knowledgeId, ((VideoBean) o).knowledgeId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans always get equal hashes.
        // Arrays.hashCode counts a null element as 0.
        return Arrays.hashCode(new Object[] {objectid, knowledgeId});
    }
}
