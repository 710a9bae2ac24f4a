/*
 * Holds all text lines of one page together with their file id. The record methods join fileID
 * with the first or last word's contentID|offset, giving strings such as "3|12|40" that mark where
 * the page's text starts and ends. The other methods render the characters for display or logging.
 */
package com.elnoren.reader.document;

public class PageWordInfo {
	public int fileID = 0;
	public LineInfo[] lines;

	public String toString() {
		String sTemp = "fileID:" + fileID + ", ";
		String rtVal = "";
		if (lines != null && lines.length > 0) {
			rtVal = "{";
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1) {
					rtVal += "{" + sTemp + lines[i].toString() + "}";
				} else {
					rtVal += "{" + sTemp + lines[i].toString() + "},";
				}
			}
			rtVal += "}";
		} else {
			rtVal = "{" + sTemp + "}";
		}

		return rtVal;
	}

	public String getFirstWordRecord() {
		String sRet = "";
		if (lines != null && lines.length > 0) {
			sRet = fileID + "|" + lines[0].firstWordToRecord();
		}
		return sRet;
	}

	public String getLastWordRecord() {
		String sRet = "";
		if (lines != null && lines.length > 0) {
			sRet = fileID + "|" + lines[lines.length - 1].lastWordToRecord();
		}
		return sRet;
	}

	public String subString(int length) {
		String sRet = "";
		if (lines != null && lines.length > 0) {
			int idx = 0;
			boolean isBreak = false;
			for(int i=0; i<lines.length; i++){
				LineInfo li = lines[i];
				for (int j = 0; j < li.words.length; j++) {
					// length counts characters only; the two spaces added between lines are not
					// counted. For example, length 3 over lines "ab" and "cde" gives "ab  c".
					if(idx>=length){
						isBreak=true;
						break;
					}
					sRet += li.words[j].toWord();
					idx++;
				}
				if(isBreak){
					break;
				}
				if (i != lines.length - 1) {
					sRet += "  ";//换行后增加两个空格
				}
			}

		}
		return sRet;
	}

	public String toWord() {
		String sRtVal = "";
		if (lines != null && lines.length > 0) {
			sRtVal = "{";
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1) {
					sRtVal += "[" + lines[i].toWord() + "]";
				} else {
					sRtVal += "[" + lines[i].toWord() + "],";
				}
			}
			sRtVal += "}";
		}

		return sRtVal;
	}

	public int lineCount() {
		int sRtVal = 0;
		if (lines != null) {
			sRtVal = lines.length;
		}
		return sRtVal;
	}

	/**
	 * Logs each line's words through LineInfo.printLog; nothing is logged when there are no lines.
	 */
	public void printLog(final String tag) {
		if (this.lines != null && this.lines.length > 0) {
			for (int i = 0; i < lines.length; i++) {
				lines[i].printLog(tag);
			}
			return;
		} else {
			return;
		}
	}
}
