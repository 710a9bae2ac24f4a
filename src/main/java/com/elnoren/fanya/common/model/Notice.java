/*
 * Plain message record with sender, title, content, course, time fields and isLook held as an int.
 */
package com.elnoren.fanya.common.model;

/**
 * 消息.
 * 
 */
public class Notice extends BaseGearBean{

	private static final long serialVersionUID = -4829851619311564507L;
	// 发布时间 相对发布时间（如一年前）
	public String formatetime;
	// inserttime 长整型的发布时间
	public long insertime;
	public String cxid;
	public String sender;
	public String content;
	public String senderName;
	public String id;
	public String title;
	public String courseId;
	public String courseName;
	public int isLook;
}
