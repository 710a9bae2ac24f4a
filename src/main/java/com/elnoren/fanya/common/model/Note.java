/*
 * Holds a note's simple fields for copying by name; person and knowledge are not simple types, so
 * Gear's reflective copy leaves them null.
 */
package com.elnoren.fanya.common.model;

/**
 * 项目课程笔记
 */
public class Note extends BaseGearBean {

	private static final long serialVersionUID = -2736713614453393963L;
	public String clazzid;
	public Person person;
	public String content;
	public long createtime;
	public int favorcount;
	public int ispublic;
	public String courseid;
	public String creatorid;
	public String nodeid;
	public String creatorname;
	public long lastmodifytime;

	public String lastmodifiername;
	public Knowledge knowledge;

}
