/*
 * A serializable bean for a video series: its id (serid), title, abstract, and score with score
 * count. The score fields are kept as text, as received, with no number checks.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * A video series: its id, title, abstract and score.
 */
public class VideoSeriesInfo implements Serializable {
    /**
     * Stays at 1 so serialized copies keep reading back.
     */
    private static final long serialVersionUID = 1L;
    private String serid;
    private String title;
    private String abstracts;
    private String score;
    private String scoreCount;

    public String getSerid() {
        return serid;
    }

    public void setSerid(String serid) {
        this.serid = serid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreCount(String scoreCount) {
        this.scoreCount = scoreCount;
    }
}
