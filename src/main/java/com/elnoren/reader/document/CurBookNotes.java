/*
 * Holds every note of the current book as an array; toString reports only its length.
 */
package com.elnoren.reader.document;

/**
 * 说明: 本书所有笔记数据结构
 */
public class CurBookNotes {
	public NoteInfo[] Notes;
	
	@Override
	public String toString() {
		return "NoteInfo[]:"+(Notes==null?"null":Notes.length);
	}
}
