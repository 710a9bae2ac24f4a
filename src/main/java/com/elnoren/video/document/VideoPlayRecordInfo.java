/*
 * Carries one playback record: series id, names, episode number, played length, total length and
 * cover. It is serializable so it can be passed or stored as a whole. The setters store values as
 * given, and toString prints every field in declaration order.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class VideoPlayRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 视频播放记录
	 */
	private String seriesId;
	private String name;
	private String videoName;
	private int videoEpisode;
	/**
	 * playLength and totlaLength are plain ints, so a record never given them reports 0 for both
	 * rather than null.
	 */
	private int playLength;
	private int totlaLength;
	private String videoCover;
	
	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getSeriesId() {
		return seriesId;
	}
	
	/**
	 * The parameter is named videoId, but the value is stored as seriesId and read back through
	 * getSeriesId.
	 */
	public void setSeriesId(String videoId) {
		this.seriesId = videoId;
	}
	
	public int getVideoEpisode() {
		return videoEpisode;
	}
	
	public void setVideoEpisode(int videoEpisode) {
		this.videoEpisode = videoEpisode;
	}
	
	public int getPlayLength() {
		return playLength;
	}
	
	public void setPlayLength(int playLength) {
		this.playLength = playLength;
	}
	
	public int getTotlaLength() {
		return totlaLength;
	}

	public void setTotlaLength(int totlaLength) {
		this.totlaLength = totlaLength;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	@Override
	public String toString() {
		return "VideoPlayRecordInfo [seriesId=" + seriesId + ", name=" + name
				+ ", videoName=" + videoName + ", videoEpisode=" + videoEpisode
				+ ", playLength=" + playLength + ", totlaLength=" + totlaLength
				+ ", videoCover=" + videoCover + "]";
	}

	
}
