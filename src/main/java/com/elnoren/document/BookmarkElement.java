/*
 * A plain value holder: the constructor sets all eight fields. Afterwards only the title has a
 * setter, but pageType and pageNo are public and can be written directly.
 */
package com.elnoren.document;

/**
 * One bookmark of a book, as listed by the reader.
 */
public class BookmarkElement {

    private String ssId;
    private String title;
    /**
     * Public as well as readable through getPageType, so callers can change the page fields
     * without any setter.
     */
    public int pageType;
    public int pageNo;
    private String record;
    private String remark;
    private long insertTime;
    private long updateTime;

    public BookmarkElement(String ssId, String title, int pageType, int pageNo, String record, String remark,
            long insertTime, long updateTime) {
        this.ssId = ssId;
        this.title = title;
        this.pageType = pageType;
        this.pageNo = pageNo;
        this.record = record;
        this.remark = remark;
        this.insertTime = insertTime;
        this.updateTime = updateTime;
    }

    /**
     * The getters keep their casing as spelled (getssId, getbookmarkTitle), and callers must use
     * those exact names.
     */
    public String getssId() {
        return ssId;
    }

    public String getbookmarkTitle() {
        return title;
    }

    /**
     * The only setter, so a bookmark can be renamed in place while its ssId and record stay as
     * constructed.
     */
    public void setbookmarkTitle(String title) {
        this.title = title;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getRecord() {
        return record;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
