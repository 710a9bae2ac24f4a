/*
 * Holds a user's account fields; list_course and list_clazz start null and, not being simple
 * types, are not set by Gear's field copy.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

/**
 *个人用户
 */
public class Person extends BaseGearBean {
	private static final long serialVersionUID = 2557425437434594516L;
	public String avatarURL;
	public long createtime;
	public long lastModifyTime;
	public String loginname;
    public String userid;
	public String username;

	public String	email;

	public ArrayList<Course> list_course;

    public ArrayList<Clazz> list_clazz;

}
