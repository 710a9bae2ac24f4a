/*
 * Holds one course and turns its flat chapter list into an ordered tree. parseJsonData fills
 * chapterList from nested JSON. sortKnowledge then links each chapter to its parent, orders
 * siblings by indexorder and rewrites chapterList as a depth-first flattening whose indices become
 * listPosition. countJobs folds each subtree's unfinished job counts upward, and calShowStatus
 * walks the flattened list to decide which chapters are locked. appendUrlParms supplies the field
 * selector that requests the nested knowledge, article and clazz data this parsing reads.
 */
package com.elnoren.fanya.common.model;

import android.util.Log;

import com.android.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 课程.
 */
public class Course extends BaseGearBean {
	private static final long serialVersionUID = -7256814249329496276L;

	public int					origincourseid;
	public String				description;
	public String				major;
	public long					recomtime;
	public String				imageurl;
	public int				viewtimes;
	public long					createtime;
	// 提供该课程的组织机构的id
	public String				provideschool;
	public String				department;
	public String				belongschoolid;
	public int				studycount;
	/**
	 * Private, so Gear's public-field copy never sets it; it starts false.
	 */
	private boolean				selected		= false;
	// 最后一项教案修改的时间
	public long					lastmodifytime;
	public String				teacherfactor;
	public String				creator;
	// 课程的学习模式
	public String				studymoudle;
	public String				app;
	public String				state;
	public String				name;
	public String				appinfo;

	/**
	 * Sum over chapters marked JOB_NOT_OVER, reset to zero on each calShowStatus call.
	 */
	public int unfinishedJobcount = 0;
	public int chapterCount;
	public long					lastedittime;
	public int					jobcount;
	public ArrayList<Teacher>	teacherList		= new ArrayList<Teacher>();
	public ArrayList<Article>	articleList		= new ArrayList<Article>();

	/**
	 * All chapters; after sortKnowledge they are in depth-first order, each parent before its
	 * children and siblings ordered by indexorder.
	 */
	public ArrayList<Knowledge>				chapterList	= new ArrayList<Knowledge>();
	/**
	 * Chapters whose parentnodeid is "0", filled by sortKnowledge; countJobs starts from here.
	 */
	public ArrayList<Knowledge>				chapterRootList	= new ArrayList<Knowledge>();

	
	public ArrayList<Attachment> attachmentOtherList = new ArrayList<Attachment>();
	/**
	 * key knowledge id
	 */
	public HashMap<String,Knowledge> chapterMap = new HashMap<String,Knowledge>();
	public ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
	/**
	 * 按照章节排序.
	 */
	public void sortKnowledge() {
		// All chapters are indexed by id first so a child can find a parent that appears later in
		// the list.
		chapterMap.clear();
		for (Knowledge chapter : chapterList) {
			chapterMap.put(chapter.id, chapter);
		}
		// Children are appended to childList without clearing it, so this linking expects freshly
		// parsed chapters. A chapter whose parent id matches nothing is logged and left out of the
		// tree, and so also drops out of the rebuilt chapterList.
		for (Knowledge chapter : chapterList) {
			if ("0".equals(chapter.parentnodeid)) {
				continue;
			}
			Knowledge parent = chapterMap.get(chapter.parentnodeid);
			if (parent == null) {
				Log.e("Course","sortKnowledge error!parentnode not exist!parentnodeid="+chapter.parentnodeid);
				continue;
			}
			chapter.parentKnowledge = parent;
			parent.childList.add(chapter);
		}
		chapterRootList.clear();
		for (Knowledge chapter : chapterList) {
			if ("0".equals(chapter.parentnodeid)) {
				chapterRootList.add(chapter);
			}
		}
		sortKnowledge(chapterRootList);
		
		// Clearing and refilling from the roots keeps the same chapter objects but puts them in
		// tree order. For example, roots A (indexorder 2) and B (indexorder 1), with C a child of
		// A, give B, A, C.
		chapterList.clear();
		listKnowledge(chapterRootList, chapterList);
		
		int count = 0;
		for (Knowledge item : chapterList) {
			Knowledge parent = item.parentKnowledge;
			while (parent != null) {
				parent = parent.parentKnowledge;
			}
			// listPosition is the chapter's index in the flattened list, so B, A, C get 0, 1, 2;
			// Discuss.addKnowledge sorts by it.
			item.listPosition = count;
			count++;
		}
	}
	
	/**
	 * Appends each item and then, recursively, its children, giving pre-order: a parent comes
	 * right before its whole subtree.
	 */
	public static void listKnowledge(ArrayList<Knowledge> sortedList,ArrayList<Knowledge> list) {
		for (Knowledge item : sortedList) {
			list.add(item);
			if (!item.childList.isEmpty()) {
				listKnowledge(item.childList,list);
			}
		}
	}

	/**
	 * Sorts one sibling list ascending by indexorder and recurses into every child list, so the
	 * whole tree is ordered in place.
	 */
	private static  void  sortKnowledge(ArrayList<Knowledge> list){
		Comparator<Knowledge> comparator = new Comparator<Knowledge>() {
			
			@Override
			public int compare(Knowledge lhs, Knowledge rhs) {
				return lhs.indexorder-rhs.indexorder;
			}
		};
		Collections.sort(list, comparator);
		for (Knowledge item : list) {
			sortKnowledge(item.childList);
		}
	}
	/**
	 * 统计作业.
	 */
	private int totalCountJobs = -1;
	
	/**
	 * Computes the total once and caches it, with -1 meaning not yet computed. Later calls return
	 * the cached number even if the chapters change. The recursive pass must run only once because
	 * it overwrites each chapter's count with a subtree total.
	 */
	public synchronized int countJobs() {
		if (totalCountJobs == -1) {
			totalCountJobs = countJobs(chapterRootList);
		}
		return totalCountJobs;
	}
	
	/**
	 * Replaces each chapter's jobUnfinishedCount with its own count plus its subtree's totals and
	 * returns the sum over the list. A root holding 1 whose children hold 2 and 0 ends with 3, and
	 * the call returns 3.
	 */
	private int countJobs(ArrayList<Knowledge> list) {
		if (list == null) {
			return 0;
		}
		int count = 0;
		int tmp = 0;
		for (Knowledge item : list) {
			tmp = item.jobUnfinishedCount;
			if (item.childList != null) {
				tmp += countJobs(item.childList);
			}
			item.jobUnfinishedCount = tmp;
			count += tmp;
		}
		return count;
	}

	/**
	 * 计算章节的显示状态.
	 */
	public void calShowStatus() {
		// Once a "task" chapter is still unfinished or unread, every later chapter in list order
		// is locked.
		boolean taskNotOver = false;
		unfinishedJobcount = 0;
		for (Knowledge item : chapterList) {
			// Chapters at layer 0 or 1 are skipped and keep their current status.
			if (item.layer <= 1) {
				continue;
			}
			if (taskNotOver) {
				item.setShowStatus(KnowledgeShowStatus.LOCK);
				continue;
			}
			if ("close".equals(item.status) || "time".equals(item.status)) {
				item.setShowStatus(KnowledgeShowStatus.LOCK);
				continue;
			}
			// Statuses other than close, time, open and task leave the show status unchanged.
			// jobUnfinishedCount is the subtree total if countJobs ran first. For example, a task
			// chapter with 2 unfinished jobs becomes JOB_NOT_OVER, adds 2 and locks all later
			// chapters, while an open chapter with none and clickcount 3 becomes ALREADY_READ.
			if ("open".equals(item.status) || "task".equals(item.status)) {
				if (item.jobUnfinishedCount > 0) {
					item.setShowStatus(KnowledgeShowStatus.JOB_NOT_OVER);
					unfinishedJobcount += item.jobUnfinishedCount;
					if ("task".equals(item.status)) {
						taskNotOver = true;
					}
					continue;
				}
				if (item.clickcount == 0) {
					item.setShowStatus(KnowledgeShowStatus.OPEN);
					if ("task".equals(item.status)) {
						taskNotOver = true;
					}
				}else{
					item.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
				}
			}
		}
	}
	
	/**
	 * Linear search over chapterList; returns null for a null or empty id, or when no chapter
	 * matches.
	 */
	public Knowledge getKnowledgeById(String id) {
		if (StringUtils.isEmpty(id)) {
			return null;
		}
		for(Knowledge item : chapterList) {
			if (id.equals(item.id)) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public void parseJsonData() {
		Gear<Knowledge> gearKnowledge = new Gear<Knowledge>(Knowledge.class);
		Gear<Article> gearArticle = new Gear<Article>(Article.class);
		Gear<Clazz> gearClazz = new Gear<Clazz>(Clazz.class);
		Gear<Teacher> gearTeacher = new Gear<Teacher>(Teacher.class);

		JSONObject jsonData = getJsonData();
		// This replaces the list, with an empty one when "knowledge" is absent. The tree is built
		// only for a non-empty list.
		chapterList = gearKnowledge.getBeanListFromJson(jsonData,"knowledge");
		if (null == chapterList) {
			chapterList = new ArrayList<Knowledge>();
		}
		if (null != chapterList && !chapterList.isEmpty()) {
			sortKnowledge();
		}
		// Unlike chapterList, these lists are null when their key or its data array is absent.
		articleList = gearArticle.getBeanListFromJson(jsonData,"staticarticle");
		teacherList = gearTeacher.getBeanListFromJson(jsonData,"teamteacher");

		// The creator text is the first team teacher's name, with 等 appended when there are two or
		// more.
		if (teacherList != null && !teacherList.isEmpty()) {
			creator = teacherList.get(0).personname;
			if (teacherList.size() > 1) {
				creator += "等";
			}
		}
		clazzList = gearClazz.getBeanListFromJson(jsonData,"clazz");
	}

	@Override
	public String appendUrlParms() {
		Gear<Knowledge> gearKnowledge = new Gear<Knowledge>(Knowledge.class);
		Gear<Article> gearArticle = new Gear<Article>(Article.class);
		Gear<Clazz> gearClazz = new Gear<Clazz>(Clazz.class);
		// Builds a selector such as
		// ",person.fields(username),knowledge.fields(name,...),staticarticle.fields(...),clazz.fields(...)"
		// from each bean's simple public fields; teacher fields are not listed.
		StringBuilder stb = new StringBuilder(
				",person.fields(username),knowledge.fields(");
		stb.append(gearKnowledge.getBaseUrlParms())
				.append("),staticarticle.fields(")
				.append(gearArticle.getBaseUrlParms()).append("),clazz.fields(")
				.append(gearClazz.getBaseUrlParms()).append(")");
		return stb.toString();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
