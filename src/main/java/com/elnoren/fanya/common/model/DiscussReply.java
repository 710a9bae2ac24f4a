/*
 * Holds a reply and converts its nested second-level replies with Gear from the secondresults
 * array.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussReply extends BaseGearBean {
	private static final long	serialVersionUID	= -2474316784844668444L;
	public String				creatorid;
	public int					essence;
	public String				content;
	public long					createtime;
	public String				creatorname;
	public String				chaoxingid;
	public int					role;
	public String 				secondresults;
	public ArrayList<SecondDiscussReply> list_secondresults;

	@Override
	public void parseJsonData() {
		JSONObject jo = getJsonData();
		// optJSONArray gives null for a missing key, and Gear then returns an empty list, so
		// list_secondresults is non-null after parsing.
		JSONArray ja = jo.optJSONArray("secondresults");
		Gear<SecondDiscussReply> gear_sec = new Gear<SecondDiscussReply>(SecondDiscussReply.class);
		list_secondresults = gear_sec.getBeanListFromJsonArray(ja);
	}
}
