/*
 * Serializable state of one transfer shown in a progress row: the book's ssid and title, total
 * size, bytes done, and a direction flag. ProgressItemView treats a direction of 0 as sending and
 * any other value as receiving. Equality and hashing use only ssid, so two snapshots of the same
 * book are equal whatever their progress.
 */
package com.elnoren.booktransfer;

import java.io.Serializable;

public class ProgressInfo implements Serializable{
	
	private static final long serialVersionUID = -813275091684617276L;

	private String ssid;
	
	private String bookTitle;
	
	private int bookSize;
	
	private int curProgress;
	
	private int transfer_direction;
	
	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public int getBookSize() {
		return bookSize;
	}

	public void setBookSize(int bookSize) {
		this.bookSize = bookSize;
	}

	public int getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}
	
	public int getTransfer_direction() {
		return transfer_direction;
	}

	public void setTransfer_direction(int transfer_direction) {
		this.transfer_direction = transfer_direction;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// ssid is dereferenced directly here and in equals, so it must be set before the object is
		// hashed or compared.
		result = prime * result + ssid.hashCode();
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
		ProgressInfo other = (ProgressInfo) obj;
		if (!ssid.equals(other.ssid))
			return false;
		return true;
	}
	
}
