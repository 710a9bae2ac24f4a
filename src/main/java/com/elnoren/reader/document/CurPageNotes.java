/*
 * Holds the notes on the current page together with a maxID value; toString prints both.
 */
package com.elnoren.reader.document;

/**
 * 说明: 当前页笔记表结构
 */
public class CurPageNotes {
	public int maxID;
	public NoteInfo[] Notes;
	
	@Override
	public String toString() {
		return "maxID:"+maxID+", NoteInfo[]:"+(Notes==null?"null":Notes.length);
	}
}
