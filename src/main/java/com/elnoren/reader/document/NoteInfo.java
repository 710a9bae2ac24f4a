/*
 * Represents a highlight or note on a page as a start and an end position, each a content id plus
 * offset, along with the character code and line index of both end words. setStartWord and
 * setEndWord fill these from WordInfo objects. A value of -1 in a position field means unset, and
 * init() returns every field to the same defaults as the field initializers. hasWord,
 * selectedLines and isContainWordInfo read these positions to decide whether a range exists, how
 * many lines it spans and whether a word falls inside it.
 */
package com.elnoren.reader.document;

public class NoteInfo {

	public int index = -1;
	public int curPageID = -1;
	public int curBookId = -1;
	public int curFileId = -1;
	public int type = 0;
	public int s_contentID = -1;
	public int s_offset = -1;
	public int e_contentID = -1;
	public int e_offset = -1;
	public int status = 1;
	public int colorIndex = 0;
	/**
	 * These fields are reachable only through their accessors and setStartWord/setEndWord; -1
	 * means no word has been set.
	 */
	private int s_unicodID = -1;
	private int e_unicodID = -1;
	private int s_lineIndex = -1;
	private int e_lineIndex = -1;
	private String noteTag = "";

	public String toString() {
		String rtVal = "index:" + index + ", curPageID:" + curPageID + ", curBookId:" + curBookId + ", curFileId:" + curFileId + ", type:" + type + ", s_contentID:";
		rtVal += s_contentID + ", s_offset:" + s_offset + ", e_contentID:" + e_contentID + ", e_offset:" + e_offset + ", status:";
		rtVal += status + ", colorIndex:" + colorIndex + ", s_unicodID:" + s_unicodID + "=" + unicodeToString(s_unicodID) + ", e_unicodID:";
		rtVal += e_unicodID + "=" + unicodeToString(e_unicodID) + ", s_lineIndex:" + s_lineIndex + ", e_lineIndex:" + e_lineIndex;
		return rtVal;
	}

	private String unicodeToString(int unicode) {
		return String.valueOf((char) unicode);
	}

	/***
	 * 获得笔记划线的首字和尾字内容信息
	 * 
	 * @return 返回格式为：首字Unicode值=首字<<==>>尾字unicode值=尾字
	 */
	public String getWordBeginAndEnd() {
		String rtVal = s_unicodID + "=" + unicodeToString(s_unicodID) + "<<==>>";
		return rtVal + e_unicodID + "=" + unicodeToString(e_unicodID);
	}

	/***
	 * 获得笔记划线的开始及尾字的特定详细信息
	 * 
	 * @return 返回格式为：s_contentID:10000, s_offset:10000, e_contentID:10000, e_offset:10000
	 */
	public String getNoteBeginAndEndInfo() {
		return "s_contentID:" + s_contentID + ", s_offset:" + s_offset + ", e_contentID:" + e_contentID + ", e_offset:" + e_offset;
	}

	/**
	 * True when the start is set and the range is not empty. That holds when the start id is below
	 * the end id, or the ids match and the end offset is past the start, or the start offset is
	 * set while the end offset is unset. For example, ids 5/5 with offsets 3/3 give false.
	 */
	public boolean hasWord() {
		boolean rtVal = false;
		if (s_contentID != -1) {
			if (s_contentID < e_contentID) {
				rtVal = true;
			} else if (s_contentID == e_contentID) {
				if (s_offset > -1 && e_offset - s_offset > 0) {
					rtVal = true;
				} else if (s_offset > -1 && e_offset < 0) {
					rtVal = true;
				}
			}
		}
		return rtVal;
	}

	/***
	 * 获得这个笔记对象在页面上的划线行数
	 * 
	 * @return 划线的行数，0表示没有划线
	 */
	public int selectedLines() {
		int lines = 0;
		// With no line indexes, a start word without an end word still counts as one line; one
		// index set and the other -1 gives 0.
		if (s_lineIndex == -1 && e_lineIndex == -1) {
			if (e_contentID < 0 && e_offset < 0) {
				if (s_contentID >= 0 && s_offset >= 0) {
					lines = 1;
				}
			}
		} else if (s_lineIndex > -1 && e_lineIndex > -1) {
			lines = e_lineIndex - s_lineIndex + 1;
		}
		return lines;
	}

	public void init() {
		index = -1;
		curPageID = -1;
		curBookId = -1;
		curFileId = -1;
		type = 0;
		s_contentID = -1;
		s_offset = -1;
		e_contentID = -1;
		e_offset = -1;
		status = 1;
		colorIndex = 0;
		s_unicodID = -1;
		e_unicodID = -1;
		s_lineIndex = -1;
		e_lineIndex = -1;
		noteTag = "";
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public int getIndex() {
		return this.index;
	}

	public void setPageID(int pid) {
		this.curPageID = pid;
	}

	public int getPageID() {
		return this.curPageID;
	}

	public void setBookID(int bid) {
		this.curBookId = bid;
	}

	public int getBookID() {
		return this.curBookId;
	}

	/**
	 * Writes the same field as setBookID, so the note id and the book id cannot be held apart.
	 */
	public void setNoteID(int nid) {
		this.setBookID(nid);
	}

	public int getNoteID() {
		return this.getBookID();
	}

	public void setFileID(int fid) {
		this.curFileId = fid;
	}

	public int getFileID() {
		return this.curFileId;
	}

	public void setType(int tp) {
		this.type = tp;
	}

	public int getType() {
		return this.type;
	}

	public void setContentID_S(int scd) {
		this.s_contentID = scd;
	}

	public int getContentID_S() {
		return this.s_contentID;
	}

	public void setOffset_S(int os) {
		this.s_offset = os;
	}

	public int getOffset_S() {
		return this.s_offset;
	}

	public void setContentID_E(int ecd) {
		this.e_contentID = ecd;
	}

	public int getContentID_E() {
		return this.e_contentID;
	}

	public void setOffset_E(int os) {
		this.e_offset = os;
	}

	public int getOffset_E() {
		return this.e_offset;
	}

	public void setStatus(int stu) {
		this.status = stu;
	}

	public int getStatus() {
		return this.status;
	}

	public void setColorIndex(int idx) {
		this.colorIndex = idx;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	public void setUnicodID_S(int sud) {
		this.s_unicodID = sud;
	}

	public int getUnicodID_S() {
		return this.s_unicodID;
	}

	public void setUnicodID_E(int eud) {
		this.e_unicodID = eud;
	}

	public int getUnicodID_E() {
		return this.e_unicodID;
	}

	public void setLineIndex_S(int si) {
		this.s_lineIndex = si;
	}

	public int getLineIndex_S() {
		return this.s_lineIndex;
	}

	public void setLineIndex_E(int ei) {
		this.e_lineIndex = ei;
	}

	public int getLineIndex_E() {
		return this.e_lineIndex;
	}

	public void setNoteTag(String tag) {
		this.noteTag = tag;
	}

	public String getNoteTag() {
		return this.noteTag;
	}

	public void setStartWord(WordInfo wi) {
		this.s_contentID = wi.contentID;
		this.s_offset = wi.offset;
		this.s_unicodID = wi.WordUnicod;
		this.s_lineIndex = wi.getLineIndex();
		// When no end word is set yet, the start word also becomes the end, giving a one-word
		// range until setEndWord is called.
		if (!existEndWord()) {
			setEndWord(wi);
		}
	}

	public void setEndWord(WordInfo wi) {
		this.e_contentID = wi.contentID;
		this.e_offset = wi.offset;
		this.e_unicodID = wi.WordUnicod;
		this.e_lineIndex = wi.getLineIndex();
	}

	public boolean existBeginWord() {
		boolean rtVal = true;
		// Only the content id decides whether a word is present; offsets are not checked.
		if (s_contentID < 0) {
			rtVal = false;
		}
		return rtVal;
	}

	public boolean existEndWord() {
		boolean rtVal = true;
		if (e_contentID < 0) {
			rtVal = false;
		}
		return rtVal;
	}

	public boolean isContainWordInfo(WordInfo wordInfo) {
		int contentID = wordInfo.contentID;
		int offset = wordInfo.offset;
		// A word is inside when its content id lies strictly between the ends, or when it shares
		// an end's content id and its offset is on the inner side of that end, inclusive. For
		// range (5,10)-(7,2): word (6,99) is in, (7,3) is out and (5,10) is in.
		if (s_contentID < contentID && e_contentID > contentID) {
			return true;
		} else if (s_contentID == contentID && contentID == e_contentID) {
			return (s_offset <= offset && e_offset >= offset);
		} else if (s_contentID == contentID) {
			return s_offset <= offset;
		} else if (e_contentID == contentID) {
			return e_offset >= offset;
		}
		return false;
	}
}
