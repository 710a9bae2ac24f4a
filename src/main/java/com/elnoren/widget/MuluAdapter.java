/*
 * Feeds a ListView with a table of contents that can be expanded and collapsed. mfilelist holds
 * the rows currently shown and is changed in place, while mPdfOutlines is the full outline from
 * which children are found by parent id. getView colours each row by read mode, picks the expand
 * or collapse icon, and indents leaf rows either with left padding or, when expandable is off,
 * with leading spaces. setCurPage finds the row for a page through calCurMenuIndex, expanding
 * parent rows on the way, and getView then highlights it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;

import java.util.ArrayList;
import java.util.List;

public class MuluAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Public and shared with the caller; IconClick, expandAll, calCurMenuIndex and clear all
     * change this list directly.
     */
    public List<MuluElement> mfilelist; // 目录
    private int layoutResId;
    private LayoutInflater mInflater;
    /**
     * True when the full outline and the visible rows differed in size at construction; it only
     * decides whether leaf rows get left padding.
     */
    private Boolean isMultiLev = false;
    private List<MuluElement> mPdfOutlines;

    private int mReadMode = 0; // 0: day mode, 1: night mode
    private int normalTextColor;
    private int selectedTextColor;
    private int normalTextColorNight;
    private int selectedTextColorNight;

    /**
     * Stays -1 until calCurMenuIndex matches a row, and no position equals -1, so nothing is
     * highlighted before that.
     */
    private int curMenuItem = -1;
    private int curPage;
    private int curPageType;

    /**
     * -1 means leave the page-number colour as the layout sets it.
     */
    private int normalPageNoColor = -1;
    private int nightPageNoColor = -1;

    /**
     * When false, icons are hidden and each level is shown as two leading spaces instead.
     */
    private boolean expandable = true;

    private Bitmap mIconCollapse;

    private Bitmap mIconExpand;
    private Bitmap mIconCollapseNight;
    private Bitmap mIconExpandNight;

    /**
     * The four bitmaps are decoded once here, so getView only swaps references. objects is the
     * visible list and list is the full outline.
     */
    public MuluAdapter(Context context, int textViewResourceId,
            List<MuluElement> objects, List<MuluElement> list) {

        mContext = context;
        layoutResId = textViewResourceId;
        mInflater = LayoutInflater.from(context);
        mfilelist = objects;

        mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
                Res.getResourceId(mContext, "drawable", "outline_list_collapse2"));
        mIconExpand = BitmapFactory.decodeResource(context.getResources(),
                Res.getResourceId(mContext, "drawable", "outline_list_expand2"));
        mIconCollapseNight = BitmapFactory.decodeResource(context.getResources(),
                Res.getResourceId(mContext, "drawable", "outline_list_collapse2_night"));
        mIconExpandNight = BitmapFactory.decodeResource(context.getResources(),
                Res.getResourceId(mContext, "drawable", "outline_list_expand2_night"));

        mPdfOutlines = list;

        if (mPdfOutlines.size() != mfilelist.size()) { // 多级目录
            isMultiLev = true;
        }

    }

    @Override
    public int getCount() {

        return mfilelist.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the element, so callers must index mfilelist.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int pageType, int curPage) {
        this.curPageType = pageType;
        this.curPage = curPage;

        // May expand rows as a side effect; the rows are redrawn only if that expansion called
        // notifyDataSetChanged.
        calCurMenuIndex();
    }

    public int getCurMenuItem() {
        return curMenuItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Recycled rows keep their ViewHolder in the tag, so the three lookups happen once per
        // inflated view.
        if (convertView == null) {

            convertView = mInflater.inflate(layoutResId, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(Res.getResourceId(mContext, "id", "text"));

            holder.icon = (ImageView) convertView
                    .findViewById(Res.getResourceId(mContext, "id", "image"));

            holder.pageno = (TextView) convertView
                    .findViewById(Res.getResourceId(mContext, "id", "tv_pageno"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colours are reset on every bind because a recycled row may still carry the highlight of
        // the row it showed before.
        if (mReadMode == 1) {
            holder.text.setTextColor(normalTextColorNight);

            if (nightPageNoColor != -1) {
                holder.pageno.setTextColor(nightPageNoColor);
            }
        } else {
            holder.text.setTextColor(normalTextColor);

            if (normalPageNoColor != -1) {
                holder.pageno.setTextColor(normalPageNoColor);
            }
        }

        // A new listener on each bind makes a recycled icon act on its current position.
        IconClick ic = new IconClick(position);
        holder.icon.setOnClickListener(ic);

        if (curMenuItem == position) {
            // Runs after the normal colour is set, so the selected colour wins.
            selCurMenu(convertView, holder);
        }

        MuluElement mulu = mfilelist.get(position);
        int level = mulu.getLevel();

        String title;

        if (expandable) {
            title = mulu.getOutlineTitle();
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // Example: level 2 adds four spaces before the title.
            title = getHeadSpaces(level) + mulu.getOutlineTitle();
            holder.icon.setVisibility(View.GONE);
        }

        holder.text.setText(title);

        // Cleared first because a recycled row may still have a leaf row's indent.
        holder.text.setPadding(0, 0, 0, 0);// 首先设置子目录的左边距为0

        if (mulu.isMhasChild() && !mulu.isExpanded()) {

            if (mReadMode == 1) {
                holder.icon.setImageBitmap(mIconCollapseNight);
            } else {
                holder.icon.setImageBitmap(mIconCollapse);
            }
        } else if (mulu.isMhasChild() && mulu.isExpanded()) {

            if (mReadMode == 1) {
                holder.icon.setImageBitmap(mIconExpandNight);
            } else {
                holder.icon.setImageBitmap(mIconExpand);
            }
        } else if (!mulu.isMhasChild()) {

            // Leaf rows get the collapse bitmap but the icon is hidden right after it is set.
            if (mReadMode == 1) {
                holder.icon.setImageBitmap(mIconCollapseNight);
            } else {
                holder.icon.setImageBitmap(mIconCollapse);
            }

            holder.icon.setVisibility(View.GONE);// 无子目录时隐藏图标，改用左边距表示缩进
            if (isMultiLev) {
                if (expandable) {
                    // Example: a leaf at level 1 gets 80 pixels of left padding.
                    holder.text.setPadding((level + 1) * 40, holder.icon.getPaddingTop(), 0,
                            holder.icon.getPaddingBottom());
                }
            }
        }

        // Only rows with page type 6 show their page number.
        if (mulu.getPageType() == 6) {
            holder.pageno.setVisibility(View.VISIBLE);
            holder.pageno.setText("" + mulu.getPageNo());
        } else {
            holder.pageno.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Toggles the row at index between expanded and collapsed, then redraws the list.
     */
    private class IconClick implements View.OnClickListener {

        private int index;

        public IconClick(int index) {

            this.index = index;
        }

        @Override
        public void onClick(View v) {

            // Collapsing removes the following rows of deeper level up to the first row at the
            // same or a shallower level. Example: with rows A(0), B(1), C(2), D(0), collapsing A
            // removes B and C.
            if (mfilelist.get(index).isExpanded()) {

                mfilelist.get(index).setExpanded(false);
                MuluElement pdfOutlineElement = mfilelist.get(index);
                ArrayList<MuluElement> temp = new ArrayList<MuluElement>();
                for (int i = index + 1; i < mfilelist.size(); i++) {
                    if (pdfOutlineElement.getLevel() < mfilelist.get(i).getLevel()) {

                        temp.add(mfilelist.get(i));
                    } else {

                        break;
                    }
                }
                mfilelist.removeAll(temp);
                notifyDataSetChanged();
            } else {

                // Expanding scans the full outline backwards and inserts each child whose parent
                // id matches right after the row. The backward scan with front insertion keeps the
                // children in outline order. The loop stops at the row's visible index, not at its
                // index in mPdfOutlines.
                mfilelist.get(index).setExpanded(true);

                int level = mfilelist.get(index).getLevel();
                int nextLevel = level + 1;
                for (int i = mPdfOutlines.size() - 1; i > index; i--) {
                    if (mPdfOutlines.get(i).getParentId()
                            .equals(mfilelist.get(index).getId())) {
                        // O(n2),效率低
                        mPdfOutlines.get(i).setLevel(nextLevel);
                        // Inserted children start collapsed and one level below their parent.
                        mPdfOutlines.get(i).setExpanded(false);
                        mfilelist.add(index + 1, mPdfOutlines.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder {

        TextView text; // 标题
        ImageView icon; // 图标
        TextView pageno;// 页码

    }

    /**
     * 展开所有子目录
     */
    public void expandAll() {

        for (int index = 0; index < mfilelist.size(); index++) {
            if (!mfilelist.get(index).isExpanded()) {
                mfilelist.get(index).setExpanded(true);

                int level = mfilelist.get(index).getLevel();
                int nextLevel = level + 1;
                for (int i = mPdfOutlines.size() - 1; i > index; i--) {
                    if (mPdfOutlines.get(i).getParentId()
                            .equals(mfilelist.get(index).getId())) {
                        // O(n2),效率低
                        mPdfOutlines.get(i).setLevel(nextLevel);
                        mPdfOutlines.get(i).setExpanded(false);
                        mfilelist.add(index + 1, mPdfOutlines.get(i));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setReadMode(int readMode) {
        this.mReadMode = readMode;
    }

    /**
     * Two spaces per level, so level 0 gives an empty string.
     */
    private String getHeadSpaces(int level) {
        String str = "";
        for (int i = 0; i < level; i++) {
            str += "  ";
        }
        return str;
    }

    private void selCurMenu(View view, ViewHolder holder) {
        if (mReadMode == 1) {
            holder.text.setTextColor(selectedTextColorNight);
        } else {
            holder.text.setTextColor(selectedTextColor);
        }
    }

    /**
     * For page type 6, a row matches when curPage equals its page, or lies strictly between it and
     * the next row's page, with the same type. For other types, the first row of the same type
     * matches. The last row always matches. A matched parent is expanded, then taken only if
     * curPage equals its page or is below the page of its first child. Example: parent at page 10,
     * next row at 30, children at 10 and 15, curPage 16: the parent matches and is expanded but
     * rejected, and the child at 15 becomes curMenuItem.
     */
    private void calCurMenuIndex() {
        for (int i = 0; i < mfilelist.size(); i++) {
            int curMenuPageType = getPageType(i);
            int curMenuPage = getPageNo(i);

            boolean flag = false;
            if (i == mfilelist.size() - 1) {
                flag = true;
            } else {
                if (curPageType == 6) {
                    int nextMenuPage = getPageNo(i + 1);

                    if (curPage == curMenuPage || (curPage > curMenuPage && curPage < nextMenuPage)) {
                        if (curPageType == curMenuPageType) {
                            flag = true;
                        }
                    }
                } else {
                    if (curPageType == curMenuPageType) {
                        flag = true;
                    }
                }
            }

            if (flag) {
                if (!mfilelist.get(i).isMhasChild()) {
                    curMenuItem = i;
                    break;
                } else {
                    if (!mfilelist.get(i).isExpanded()) {
                        // The listener never reads its view argument, so null is passed.
                        new IconClick(i).onClick(null);
                    }

                    int nextMenuPage = getPageNo(i + 1);

                    if (curPage == curMenuPage || curPage < nextMenuPage) {
                        curMenuItem = i;
                        break;
                    }
                }
            }
        }
    }

    public void setColors(int normalTextColor, int selectedTextColor,
            int normalTextColorNight, int selectedTextColorNight) {
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.normalTextColorNight = normalTextColorNight;
        this.selectedTextColorNight = selectedTextColorNight;
        // Unlike setPageNoColors and setReadMode, this one redraws at once; the others take effect
        // on the next bind.
        notifyDataSetChanged();
    }

    public void setPageNoColors(int normalPageNoColor, int nightPageNoColor) {
        this.normalPageNoColor = normalPageNoColor;
        this.nightPageNoColor = nightPageNoColor;
    }

    /**
     * The catelog index is preferred, and the page number is used only when that index is -1.
     */
    private int getPageNo(int i) {
        MuluElement me = mfilelist.get(i);
        int pageNo = me.getCatelogIndex();
        if (pageNo == -1) {
            pageNo = me.getPageNo();
        }
        return pageNo;
    }

    private int getPageType(int i) {
        MuluElement me = mfilelist.get(i);
        return me.getPageType();
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Empties only the visible rows; mPdfOutlines keeps the full outline, and no redraw is
     * triggered.
     */
    public void clear() {
        this.mfilelist.clear();
    }
}
