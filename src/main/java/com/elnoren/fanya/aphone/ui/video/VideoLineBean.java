/*
 * Holds one playback line of a video. getLineName supplies the text of VideoLineAdapter's rows,
 * and the URL can be read back. Network type and resolution have setters only.
 */
package com.elnoren.fanya.aphone.ui.video;

/**
 * One CDN line of a video, as the card page lists it under "cdn".
 */
public class VideoLineBean {
    private int networkType;
    private int resolution;
    private String lineName;
    private String lineUrl;

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public void setLineUrl(String lineUrl) {
        this.lineUrl = lineUrl;
    }
}
