/*
 * Holds a discussion topic whose simple fields Gear fills, plus a praise list read from its own
 * data array and chapters attached through addKnowledge in listPosition order.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Discuss extends BaseGearBean {
	private static final long serialVersionUID = 3958422247339008316L;
	
	public int									ask;
	public String								creatorid;
	public String								title;
	public long									createtime;
	public String								creatorname;
	public int									replycount;
	public String								lastmodifiername;
	public boolean								isdelicate;
	public boolean								isnew;
	public ArrayList<Knowledge>					chapterList		= new ArrayList<Knowledge>();
	public ArrayList<DiscussPraisePerson>		praisePersonList;
    /**
     * Private, so parsing leaves it at -1 until setCurUserPraise is called.
     */
    private int curUserPraise   = -1;
	public int role;
	public String content;
	public long									lastmodifytime;

	public long									lastreplytime;
	public int									praisecount;
	public String								data;
	public String								chaoxingid;
	public String 								clazzid;
	public String								knowledgeid;
	public String								creatorphoto;
	public String								lastmodifierid;
	public int									top;
	public ArrayList<DiscussReply> replyList = new ArrayList<DiscussReply>();

	/**
	 * Re-sorts the whole list after each add so chapterList stays ordered by the listPosition that
	 * Course.sortKnowledge assigned. Chapters with equal positions keep their insertion order,
	 * since Collections.sort is stable.
	 */
	public void addKnowledge(Knowledge chapter) {
		chapterList.add(chapter);
		Collections.sort(chapterList, new Comparator<Knowledge>() {
			@Override
			public int compare(Knowledge lhs, Knowledge rhs) {
				return lhs.listPosition-rhs.listPosition;
			}
		});
	}

	@Override
	public void parseJsonData() {
		Gear<DiscussPraisePerson> gearPraise = new Gear<DiscussPraisePerson>(DiscussPraisePerson.class);
		JSONObject jo = getJsonData();
		// getJSONArray throws when "data" is missing or not an array; the exception is printed and
		// praisePersonList stays null.
		try {
			JSONArray joArray = jo.getJSONArray("data");
			praisePersonList = gearPraise.getBeanListFromJsonArray(joArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public int getCurUserPraise() {
        return curUserPraise;
    }

    public void setCurUserPraise(int curUserPraise) {
        this.curUserPraise = curUserPraise;
    }
}
