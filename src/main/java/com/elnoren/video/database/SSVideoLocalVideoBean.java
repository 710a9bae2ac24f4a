/*
 * Holds one video's metadata, remote URLs, local path and download state as a serializable bean
 * whose identity comes from videoId alone. It can be filled field by field through its setters or
 * seeded from an SSVideoPlayListBean. Seeding copies the descriptive fields but leaves the
 * download status at DOWNLOAD_STATUS_NULL, progress and length null, and moduleId at 0. Because
 * equals and hashCode read only videoId, two beans for the same video match in sets and maps even
 * when their status or progress differ.
 */
package com.elnoren.video.database;

import java.io.Serializable;

public class SSVideoLocalVideoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String videoId;               //视频id
	private String videoName;             //视频名称
	private String speaker;             //演讲者
	private String cateId;              //节id
	private String cateName;            //节名
	private String coverName;           //封面名称
	private String fileName;            //视频文件名
	private String abstracts;           //视频简介
	private String seriesId;            //专辑id
	private String remoteCoverUrl;      //封面下载地址
	private String remoteFileUrl;       //视频下载地址
	// 视频本地路径
	private String videoLocalPath;
	public static final int DOWNLOAD_STATUS_NULL = -1;//未设置
	public static final int DOWNLOAD_STATUS_COMPLETE = 0;//下载完成
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;//下载中
	public static final int DOWNLOAD_STATUS_PAUSED = 2;//暂停下载
	public static final int DOWNLOAD_STATUS_WAITING = 3;//等待下载
	/**
	 * Starts at -1, the same value as DOWNLOAD_STATUS_NULL, so a new bean reads as not set until
	 * setDownloadStatus gives it one of the other constants.
	 */
	private Integer downloadStatus      = -1;      //下载状态标志
	/**
	 * Stays null until setDownloadProgress is called. The getter returns the Integer itself, so
	 * unboxing it into an int before a value is set throws NullPointerException.
	 */
	private Integer downloadProgress;      //下载进度,已下载文件大小
	private Integer videoFileLength;      //下载的文件大小
	private int moduleId;

	public SSVideoLocalVideoBean(){}

	/**
	 * A null source field leaves the matching field null, while seriesId is copied with no check.
	 * Status, progress, file length and moduleId are not read from the source, so they keep their
	 * defaults.
	 */
	public SSVideoLocalVideoBean(SSVideoPlayListBean ssVideoPlayListBean) {
		if(ssVideoPlayListBean.getStrVideoId() != null)
			this.videoId            = ssVideoPlayListBean.getStrVideoId();
		if(ssVideoPlayListBean.getStrVideoName() != null)
			this.videoName          = ssVideoPlayListBean.getStrVideoName();
		if(ssVideoPlayListBean.getStrSpeaker() != null)
			this.speaker            = ssVideoPlayListBean.getStrSpeaker();
		if(ssVideoPlayListBean.getStrCateId() != null)
			this.cateId             = ssVideoPlayListBean.getStrCateId();
		if(ssVideoPlayListBean.getStrCateName() != null)
			this.cateName           = ssVideoPlayListBean.getStrCateName();
		if(ssVideoPlayListBean.getStrCoverName() != null)
			this.coverName          = ssVideoPlayListBean.getStrCoverName();
		if(ssVideoPlayListBean.getStrVideoFileName() != null)
			this.fileName           = ssVideoPlayListBean.getStrVideoFileName();
		if(ssVideoPlayListBean.getStrVideoLocalPath() != null)
			this.videoLocalPath     = ssVideoPlayListBean.getStrVideoLocalPath();
		if(ssVideoPlayListBean.getStrRemoteCoverUrl() != null)
			this.remoteCoverUrl     = ssVideoPlayListBean.getStrRemoteCoverUrl();
		if(ssVideoPlayListBean.getStrVideoRemoteUrl() != null)
			this.remoteFileUrl      = ssVideoPlayListBean.getStrVideoRemoteUrl();
		if(ssVideoPlayListBean.getStrAbstract() != null)
			this.abstracts          = ssVideoPlayListBean.getStrAbstract();
		this.seriesId        = ssVideoPlayListBean.getStrSeriesId();	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	/**
	 * Reads videoLocalPath; this accessor pair uses the shorter name LocalPath.
	 */
	public String getLocalPath() {
		return videoLocalPath;
	}

	public void setLocalPath(String localPath) {
		this.videoLocalPath = localPath;
	}
	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	
	public Integer getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	/**
	 * Reads videoFileLength, which is null until setFileLength is called; unboxing it before then
	 * throws NullPointerException.
	 */
	public Integer getFileLength() {
		return videoFileLength;
	}

	public void setFileLength(int fileLength) {
		this.videoFileLength = fileLength;
	}

	public String getRemoteFileUrl() {
		return remoteFileUrl;
	}

	public void setRemoteFileUrl(String remoteFileUrl) {
		this.remoteFileUrl = remoteFileUrl;
	}

	public String getRemoteCoverUrl() {
		return remoteCoverUrl;
	}

	public void setRemoteCoverUrl(String remoteCoverUrl) {
		this.remoteCoverUrl = remoteCoverUrl;
	}
	
	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Only videoId is compared, so a bean with a null videoId throws NullPointerException here
	 * instead of returning false. Set the id before comparing beans or putting them in
	 * collections.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof SSVideoLocalVideoBean) {
			return videoId.equals(((SSVideoLocalVideoBean) o).getVideoId());
		}
		return false;
	}

	/**
	 * Hashes videoId alone to match equals, so beans that are equal always land in the same hash
	 * bucket.
	 */
	@Override
	public int hashCode(){
		return videoId.hashCode();
	}
}
