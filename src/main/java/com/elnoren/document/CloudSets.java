/*
 * Holds three sync switches as public ints, each starting at 1, which means on.
 */
package com.elnoren.document;

/**
 * 云同步开关：1 同步，0 不同步 (sync is on until turned off)
 */
public class CloudSets {
	public int cloudNote = 1;
	public int cloudBookMark = 1;
	public int autoCloud = 1;
}
