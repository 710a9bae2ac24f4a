/*
 * A mutable, serialisable holder of a web screen's viewer choice, URL and title; every field
 * starts as 0 or null until it is set.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * What a web-app screen shows: its title and URL, and which viewer (useClientTool) opens it.
 */
public class WebViewerParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int useClientTool;
    private String url;
    private String title;

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
