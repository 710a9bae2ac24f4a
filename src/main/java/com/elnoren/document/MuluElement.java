/*
 * One node of a catalogue tree kept as a flat entry: it links upward only through parentId, and
 * level and the two flags describe its place in the tree. Level, child flag, expanded state, page
 * number and catalogue index can change after construction. The id, title, parent and page type
 * cannot.
 */
package com.elnoren.document;

/**
 * One entry of a book's catalogue tree: a title at a level under its parent entry, with the page
 * it starts at. For EPUB the engine's catalogue index is kept too (-1 for other books).
 */
public class MuluElement {

    private String id;
    private String outlineTitle;
    private boolean mhasParent;
    private boolean mhasChild;
    /**
     * Only the upward link is stored and no child list is kept, so finding an entry's children
     * means matching other entries' parentId against this id.
     */
    private String parentId;
    private int level;
    private int pageNo;
    private int pageType;
    /**
     * A display flag set by the constructor and changed through setExpanded; nothing in this class
     * reads it.
     */
    private boolean expanded;
    /**
     * The constructor leaves this at -1, so an EPUB entry gets its engine index only through a
     * later setCatelogIndex call.
     */
    private int catelogIndex = -1;

    public MuluElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, String parentId, int level,
            int pageNo, int pageType, boolean expanded) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mhasParent = mhasParent;
        this.mhasChild = mhasChild;
        this.parentId = parentId;
        this.level = level;
        this.pageNo = pageNo;
        this.pageType = pageType;
        this.expanded = expanded;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public void setMhasChild(boolean mhasChild) {
        this.mhasChild = mhasChild;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getCatelogIndex() {
        return catelogIndex;
    }

    public void setCatelogIndex(int catelogIndex) {
        this.catelogIndex = catelogIndex;
    }
}
