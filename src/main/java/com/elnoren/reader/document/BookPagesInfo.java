/*
 * Position of a page in a book as a file id, content id and offset, plus a page index. getRecord
 * serializes the three position values as "file|content|offset", and setRecord parses that form
 * back.
 */
package com.elnoren.reader.document;

import android.text.TextUtils;

import com.elnoren.core.util.StringUtil;

public class BookPagesInfo {
	private int index = 0;//页面索引
	private int vfileID = 0;
	private int contentID = 0;//目录下的索引
	private int offset = 0;
	
	public BookPagesInfo() {
		
	}
	
	public BookPagesInfo(String sRecord) {
		setRecord(sRecord);
	}
	
	public String toString() {
		return "index:"+index+", fileID:"+vfileID+", contentID:"+contentID+", offset:"+offset;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int idx) {
		index = idx;
	}
	
	public int getFileID() {
		return vfileID;
	}
	
	public void setFileID(int id) {
		vfileID = id;
	}
	
	public int getContentID() {
		return contentID;
	}
	
	public void setContentID(int id ) {
		contentID = id;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int size) {
		offset = size;
	}
	
	/**
	 * The index is not part of the record, so a round trip through setRecord keeps only the three
	 * position values; for example, file 2, content 5, offset 130 gives "2|5|130".
	 */
	public String getRecord() {
		StringBuilder sb = new StringBuilder();
		sb.append(vfileID).append("|").append(contentID ).append("|").append(offset);
		return sb.toString();
	}
	
	/**
	 * Parts map by position: the first three set the file id, content id and offset, and extra
	 * parts are ignored. Empty parts leave the current value, and a non-numeric part throws
	 * NumberFormatException. The method always returns 0.
	 */
	public int setRecord(String record) {
		if (record != "") {
			String[] rec = StringUtil.split(record, "|");
			for (int i=0; i<rec.length; i++) {
				String rc = rec[i];
				if (rc.equals("")) {
					continue;
				}
				if (i == 0) {
					vfileID = Integer.valueOf(rc);
				} 
				if (i == 1) {
					contentID = Integer.valueOf(rc);
				}
				if (i == 2) {
					offset = Integer.valueOf(rc);
				}
			}
		}
		return 0;
	}
	
	private BookPagesInfo getBookPageInfo(String record) {
		BookPagesInfo bpi = null;
		if ( record.equals("") ) {
			return bpi;
		}
		String[] rec = record.split("|");
		for (int i=0; i<rec.length; i++) {
			if (TextUtils.isEmpty(rec[i])) {
				if (i == 0) {
					vfileID = Integer.valueOf(rec[0]);
					continue;
				} else {
					return bpi;
				}
			}
		}
		return bpi;
	}
}
