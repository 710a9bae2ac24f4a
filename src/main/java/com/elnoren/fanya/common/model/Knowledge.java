/*
 * Holds one chapter node. Gear fills its simple fields and parseJsonData adds its card list.
 * Course links it into a tree through parentKnowledge and childList, then writes its listPosition,
 * jobUnfinishedCount and showStatus.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
   *  课程的章节信息.
 */
public class Knowledge extends BaseGearBean {
	private static final long serialVersionUID = 4040005071813716923L;
	
	public String name;
	public String description;
	/**
	 * 是否启用，是否显示小锁，completed表示已学完，time表示时间没到，close表示未启用， jump表示跳过章节，
	 * open表示新开的，in progress表示进行中，task表示任务启用
	 */
	public String status;
	public int indexorder;
	public int workjobcount;
	public String parentnodeid;
	public int totalduration;
	// 将消息,作业,文档,公告 分类了
	public String label;
	// 节点开放时间,查看是否有开放提示
	public int begintime;
	public int jobcount;
	// 章节所在层级
	public int layer;
	public List<Card> cardList;
	public int videojobfinishcount;
	public int jobfinishcount;
	public int totalviewtime;
	public int videojobcount;
	public int workjobfinishcount;
	/**
	 * Filled by Course.sortKnowledge and starts empty for each new instance.
	 */
	public ArrayList<Knowledge> childList = new ArrayList<Knowledge>();
	public Knowledge parentKnowledge;
	/**
	 * Private, so Gear does not set it; it stays LOCK until setShowStatus is called, as
	 * Course.calShowStatus does.
	 */
	private KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;
	
	public ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
	public Note note;
	/**
	 * Gear sets it from the key of the same name, 0 if absent; Course.countJobs then replaces it
	 * with the subtree total.
	 */
	public int jobUnfinishedCount = 0;
	public int clickcount = 0;
	public int listPosition;
	
	/**
	 * A null list or one with fewer than two cards is left alone; otherwise the sort uses Card's
	 * natural ordering.
	 */
	public void sortCards() {
		if (cardList == null || cardList.size() < 2) {
			return;
		}
		Collections.sort(cardList);
	}

	public KnowledgeShowStatus getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(KnowledgeShowStatus showStatus) {
		this.showStatus = showStatus;
	}

	@Override
	public void parseJsonData() {
		Gear<Card> gearCard = new Gear<Card>(Card.class);
		JSONObject jo = getJsonData();
		if (null != jo) {
			// Reads {"card":{"data":[...]}}; cardList becomes null when the wrapper or its data
			// array is missing.
			cardList = gearCard.getBeanListFromJson(jo, "card");
		}
	}

	@Override
	public String appendUrlParms() {
		Gear<Card> gearCard = new Gear<Card>(Card.class);
		// The selector lists card's simple fields and then adds .contentcard(all).
		return ",card.fields(" + gearCard.getBaseUrlParms() + ").contentcard(all)";
	}
}
