/*
 * A serializable bean for one play-list entry, filled by VideoJsonParser and
 * SsOnlineContentHandler from the video server's lists and by SqlitePlayListDao from the playlist
 * table. The parsers put the episode title in strVideoFileName and the series name in
 * strVideoName. The only fields that SqlitePlayListDao keeps are strSeriesId, nCurrentPlay,
 * nCurrentPlayTime and nVideoType, so anything else is lost between sessions.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * One entry of a video or audio play list: where the media is (remote URL or local path), what it
 * is, and where playback of it stands (nCurrentPlay is the episode, nCurrentPlayTime the position
 * in ms).
 */
public class SSVideoPlayListBean implements Serializable {
    /**
     * Stays at 1 so objects serialized earlier still read back; Java rejects a stream whose id
     * differs.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both parsers set 1; SqlitePlayListDao stores it per series.
     */
    private int nVideoType;
    /**
     * Both parsers start it at 1 for a new entry.
     */
    private int nCurrentPlay;
    /**
     * Milliseconds in an int, enough for about 24.8 days of position; the JSON parser starts it at
     * 0.
     */
    private int nCurrentPlayTime;
    /**
     * The id element of the XML list or "id" of the JSON list.
     */
    private String strVideoId;
    private String strVideoName;
    /**
     * Holds the episode title ("title" in both lists), not a local file name.
     */
    private String strVideoFileName;
    /**
     * Where a downloaded copy is kept.
     */
    private String strVideoLocalPath;
    /**
     * From the XML "url" element or the JSON "mp4" key.
     */
    private String strVideoRemoteUrl;
    private String strM3u8Url;
    private String strRemoteCoverUrl;
    private String strCoverName;
    /**
     * The key of a row in SqlitePlayListDao, so entries of one series share one saved position.
     */
    private String strSeriesId;
    private String strSpeaker;
    private String strCateId;
    private String strCateName;
    private String strAbstract;
    /**
     * Score, score count and play count are kept as the server's text; the JSON parser stores ""
     * when a key is missing.
     */
    private String strScore;
    private String strScoreCount;
    private String strPlayTimes;

    public int getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(int nVideoType) {
        this.nVideoType = nVideoType;
    }

    public int getnCurrentPlay() {
        return nCurrentPlay;
    }

    public void setnCurrentPlay(int nCurrentPlay) {
        this.nCurrentPlay = nCurrentPlay;
    }

    public int getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(int nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public void setStrVideoName(String strVideoName) {
        this.strVideoName = strVideoName;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }

    public void setStrM3u8Url(String strM3u8Url) {
        this.strM3u8Url = strM3u8Url;
    }

    public String getStrRemoteCoverUrl() {
        return strRemoteCoverUrl;
    }

    public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
        this.strRemoteCoverUrl = strRemoteCoverUrl;
    }

    public String getStrCoverName() {
        return strCoverName;
    }

    public String getStrSeriesId() {
        return strSeriesId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public String getStrSpeaker() {
        return strSpeaker;
    }

    public void setStrSpeaker(String strSpeaker) {
        this.strSpeaker = strSpeaker;
    }

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public String getStrAbstract() {
        return strAbstract;
    }

    public String getStrScore() {
        return strScore;
    }

    public void setStrScore(String strScore) {
        this.strScore = strScore;
    }

    public String getStrScoreCount() {
        return strScoreCount;
    }

    public void setStrScoreCount(String strScoreCount) {
        this.strScoreCount = strScoreCount;
    }

    public void setStrPlayTimes(String strPlayTimes) {
        this.strPlayTimes = strPlayTimes;
    }
}
