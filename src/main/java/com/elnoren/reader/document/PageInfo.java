/*
 * Identifies a page by its number and page type, and carries the page's file path and two attached
 * page-info objects for the caller.
 */
package com.elnoren.reader.document;

import com.elnoren.reader.bookreader.BookPageInfo;

public class PageInfo {

	/**页数的类型*/
	public int pageType;
	/**页码*/
	public int pageNo;
	/**某一页文件的地址*/
	public String filePath;
	public BookPageInfo mBookPageInfo;
	public BookPagesInfo bookPagesInfo;
	
	public PageInfo(){
		
	}

	public PageInfo(int type,int page){
		pageType=type;
		pageNo=page;
	}
	/**
	 * Equality and hashing use only pageNo and pageType, so two PageInfo objects with different
	 * file paths or attachments are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + pageNo;
		result = prime * result + pageType;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageInfo other = (PageInfo) obj;
		if (pageNo != other.pageNo)
			return false;
		if (pageType != other.pageType)
			return false;
		return true;
	}
	

	@Override
	public String toString() {
		return "PageInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", filePath=" + filePath + ", bookPagesInfo=" + bookPagesInfo + "]";
	}
}
