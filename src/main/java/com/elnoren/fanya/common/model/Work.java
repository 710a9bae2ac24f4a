/*
 * Serializable record of one assignment; nearly every value, scores and counts included, is kept
 * as a String, with isEnd, isScore and isTurnedIn as booleans.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * 工作
 */
public class Work implements Serializable{

	public String maxScore;
	public String index;
	public String id;
	public String turnedInStudent;
	public String unScoredStudent;
	public String createTime;
	public String publicTurnedIn;
	public String newTurnedIn;
	public String totalStudent;
	public String content;
	public boolean isEnd;
	public String totalTurnedIn;
	public String avgScore;
	public String studentScore;
	public String scoredStudent;
	public boolean isScore;
	public boolean isTurnedIn;
	public String title;
	public String delicateTurnedIn;
	public String deadLine;

}
