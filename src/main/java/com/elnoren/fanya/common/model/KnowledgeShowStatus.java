package com.elnoren.fanya.common.model;

/**
 * 课程中章节的显示状态枚举。
 */
public enum KnowledgeShowStatus {
	/**
	 * 打开状态.
	 */
	OPEN,
	/**
	 * 上锁状态.
	 */
	LOCK,
	/**
	 * 有作业未完成状态.
	 */
	JOB_NOT_OVER,
	/**
	 * 已读状态.
	 */
	ALREADY_READ,

}
