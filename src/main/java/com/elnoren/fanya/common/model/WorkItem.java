/*
 * Serializable record of one submission; user starts as a new User, so it is not null by default.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * 工作项
 */
public class WorkItem implements Serializable {

	public User user = new User();
	public String content;
    public String score;
    public String comment;
	public boolean isDelicate;
    public boolean isScored;
    public String lastTurnedInTime;
    public String totalReply;
    public boolean isSubmit;

}
