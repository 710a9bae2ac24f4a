/*
 * Serializable record of one file download: id, source URL, file type, target file and document
 * name.
 */
package com.elnoren.fanya.common.model;

import java.io.File;
import java.io.Serializable;

/**
 * 文件下载相关信息Bean对象.
 */
public class DownloadBean implements Serializable {

	private static final long serialVersionUID = -3641786438543912102L;

	// 文件下载标识，唯一
	public long downloadId;
	// 文件下载地址
	public String downloadUrl;
	// 文件类型
	public String fileType;
	// 文件存放地址
	public File filePath;
	// 文档名称
	public String docName;

	/**
	 * 同一个downloadId下载地址和存放地址是唯一的,所以通过比较url和存放地址，判断对象是否相等.
	 */
	@Override
	public boolean equals(Object o) {
		// Subclasses never match, because the class must be exactly DownloadBean; a bean whose own
		// URL or file is null is equal to nothing.
		if (o == null || !o.getClass().equals(DownloadBean.class)) {
			return false;
		}
		DownloadBean item = (DownloadBean) o;
		return downloadUrl != null && filePath != null
				&& downloadUrl.equals(item.downloadUrl)
				&& filePath.equals(item.filePath);
	}

}
