/*
 * Holds one text line laid out on a page: the line's box (x, y, Width, Height) and an array of
 * WordInfo, one per character. Each word carries a code point, a content id/offset position and
 * its own box. The string methods turn the words' WordUnicod values into chars. The *WordInfo and
 * *ToRecord methods hand back the edge words so PageWordInfo can record where a page begins and
 * ends. A null words array gives empty text or a null word in the string and lookup methods.
 */
package com.elnoren.reader.document;

import android.util.Log;

public class LineInfo {
	public int index=0;
	public int x=0;
	public int y=0;
	public int Width=0;
	public int Height=0;
	public int RealwordNum=0;
	public WordInfo[] words;
	
	public String toString(){
		String rtVal = "";
		String sTemp="index:"+ index+", x:"+x+", y:"+y+", Width:"+Width+", Height:"+Height+", RealwordNum:"+RealwordNum+", ";
		if(words!=null){
			for(int i=0; i<words.length; i++ ){
				if(i==words.length-1){
					rtVal+="["+sTemp+words[i].toString()+"]";
				}else{
					rtVal+="["+sTemp+words[i].toString()+"],";
				}
			}
			
		}else{
			rtVal+=sTemp;
		}
		return rtVal;
	}
	
	public String toLineWord() {
		String sRtVal="";
		if(words!=null){
			for(int i=0; i<words.length; i++){
				sRtVal+=String.valueOf((char)(words[i].WordUnicod));
			}
		}else{
			sRtVal = "";
		}
		return sRtVal;
		
	}
	
	public String getLineSubString(int sOffset,int eOffset) {
		String sRtVal="";
		if(words!=null){
			for(int i=0; i<words.length; i++){
				WordInfo wi = words[i];
				// Selection is by offset alone and inclusive at both ends; contentID is not
				// compared. For example, words at offsets 3, 4 and 5 with sOffset=4 and eOffset=5
				// give the last two chars.
				if(wi.offset >= sOffset && wi.offset <=eOffset ){
					sRtVal+=String.valueOf((char)(words[i].WordUnicod));
				}
			}
		}else{
			sRtVal = "";
		}
		return sRtVal;
		
	}
	
	public String firstWord() {
		String sRtVal="";
		if(words!=null){
			for(int i=0; i<words.length; i++){
				// The loop stops once it passes index 0, so the result is at most the first
				// character.
				if(i==1){
					break; 
				}
				sRtVal+=String.valueOf((char)(words[i].WordUnicod));
			}
		}else{
			sRtVal = "";
		}
		return sRtVal;
		
	}
	
	public String lastWord() {
		String sRtVal="";
		if(words!=null){
			for(int i=words.length-1; i>=0; i--){
				// Walking backwards, the loop stops on reaching the second-last index, so only the
				// last character is taken.
				if(i==words.length-2){
					break; 
				}
				sRtVal+=String.valueOf((char)(words[i].WordUnicod));
			}
		}else{
			sRtVal = "";
		}
		return sRtVal;
		
	}
	
	public WordInfo firstWordInfo() {
		WordInfo sRtVal=null;
		if(words!=null){
			for(int i=0; i<words.length; i++){
				if(i==1){
					break; 
				}
				sRtVal=words[i];
			}
		}
		return sRtVal;
		
	}
	
	public String firstWordToRecord() {
		WordInfo wi=firstWordInfo();
		return wi.toRecord();
	}
	
	public String lastWordToRecord() {
		WordInfo wi=lastWordInfo();
		return wi.toRecord();
	}
	
	public WordInfo lastWordInfo() {
		WordInfo sRtVal=null;
		if(words!=null){
			for(int i=words.length-1; i>=0; i--){
				if(i==words.length-2){
					break; 
				}
				sRtVal = words[i];
			}
		}
		return sRtVal;
		
	}
	
	public int allWordsWidth() {
		int sRtVal=0;
		if(words==null){
			sRtVal=Width;
		}else {
			// Measured from the first word's left edge to the last word's right edge: first x=10,
			// last x=90 with width=12 gives 92. With null words, the line's stored Width is used
			// instead.
			int firstX= words[0].x;
			WordInfo wi =words[words.length-1];
			int lastXwidth = wi.x +wi.width;
			sRtVal = lastXwidth-firstX;
		}
		return sRtVal;
	}
	
	public String toWord() {
		String sRtVal="";
		if(words!=null){
			for(int i=0; i<words.length; i++){
				sRtVal+=words[i].toWord();
			}
		}
		return sRtVal;
		
	}
	
	public void printLog(String tag) {
		// toString joins word entries with "],", so splitting on it logs each word entry on its
		// own line.
		String[] wi = this.toString().split("],");
		printArray(tag, wi);
	}
	
	private void printArray(String tag, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (tag != null && tag.length() > 0) {
				Log.d(tag, array[i]);
			} else {
				Log.d("PageWordInfo", array[i]);
			}
		}
	}
}
