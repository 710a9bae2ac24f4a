package com.elnoren.document;

/**
 * 云同步开关：1 同步，0 不同步
 */
public class CloudSets {
	public int cloudNote;
	public int cloudBookMark;
	public int autoCloud;
}
