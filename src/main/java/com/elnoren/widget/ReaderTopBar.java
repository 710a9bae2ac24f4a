/*
 * Top toolbar of the reader screen whose buttons depend on the book type: EPUB books get catalog
 * and settings buttons, other books get a back button and the title, and both use the bookmark
 * button. initData sets the title and visibility, then changeReadMode loads the drawables for read
 * modes 0 and 1. For non-EPUB books it also picks the bookmark icon by whether the current page
 * has a bookmark. Clicks go to mActionListener, either as back() or as an EnumReaderButton event.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class ReaderTopBar extends BaseReaderLayout implements View.OnClickListener {

    /**
     * Nothing in this class assigns these views; onFinishInflate registers listeners on all of
     * them except book_name, so they must be set by then.
     */
    public Button ibtn_read_back;
    public ImageButton go_bookmarks_button;
    public TextView book_name;
    public ImageButton epub_go_category_button;
    public ImageButton btn_read_settings;

    /**
     * 阅读页面BookReader的顶部工具栏。
     * 
     * @param context
     * @param attrs
     */
    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 阅读页面BookReader的顶部工具栏。
     * 
     * @param context
     */
    public ReaderTopBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ibtn_read_back.setOnClickListener(this);
        go_bookmarks_button.setOnClickListener(this);
        epub_go_category_button.setOnClickListener(this);
        btn_read_settings.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        String title = mBookReaderInfo.mBookTitle;
        // A null title keeps whatever text book_name already holds; for EPUB books changeReadMode
        // hides book_name anyway.
        if (title != null) {
            book_name.setText(title);
        }
        if (mBookReaderInfo.isEpubBook()) {
            ibtn_read_back.setVisibility(View.GONE);
            epub_go_category_button.setVisibility(View.VISIBLE);
            btn_read_settings.setVisibility(View.VISIBLE);
            changeReadMode();
        } else {
            ibtn_read_back.setVisibility(View.VISIBLE);
            epub_go_category_button.setVisibility(View.GONE);
            btn_read_settings.setVisibility(View.GONE);
            // Picks the same bookmark icon that changeReadMode sets again right after, in read
            // mode 0 or 1.
            setBookmarkBtnImage();
            changeReadMode();
        }
    }

    @Override
    public void changeReadMode() {
        // Any Throwable from a resource lookup or view call is printed and swallowed, so a failed
        // step leaves the bar partly restyled instead of crashing the reader.
        try {
            super.changeReadMode();
            if (mBookReaderInfo.isEpubBook()) {//如果是Epub模式
                // EPUB styling covers read modes 0 and 1 only, while book_name is hidden in every
                // EPUB case.
                if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
                    this.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background"));
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_normal"));
                    btn_read_settings.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
                    epub_go_category_button.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
                } else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
                    this.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background_night"));
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_night"));
                    btn_read_settings.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
                    epub_go_category_button.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
                }

                book_name.setVisibility(View.GONE);//不显示书名
            } else {//如果不是Epub模式
                if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
                    this.setBackgroundResource(Res.getDrawableId(mContext, "reader_toolbar_top_bg"));
                    ibtn_read_back.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(Res.getDrawableId(mContext, "read_back")), null, null, null);
                    // The icon reflects hasBookmark for mCurPage at the moment this runs.
                    boolean hasBookmark = mBookReaderInfo.hasBookmark(mBookReaderInfo.mCurPage);
                    if (hasBookmark) {
                        go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added"));
                    } else {
                        go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add"));
                    }
                } else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
                    this.setBackgroundResource(Res.getDrawableId(mContext, "reader_toolbar_top_bg_night"));
                    ibtn_read_back.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(Res.getDrawableId(mContext, "read_back_night")), null, null, null);
                    boolean hasBookmark = mBookReaderInfo.hasBookmark(mBookReaderInfo.mCurPage);

                    if (hasBookmark) {
                        go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added_night"));
                    } else {
                        go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add_night"));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One bookmark view serves both layouts, reporting EpubBookMark or BookMark by book type;
        // clicks from unmatched views do nothing.
        if (v == ibtn_read_back) {
           mActionListener.back();
        } else if (v == go_bookmarks_button) {
            if (mBookReaderInfo.isEpubBook()) {
                mActionListener.onClickButton(EnumReaderButton.EpubBookMark,v,0);
            } else {
                mActionListener.onClickButton(EnumReaderButton.BookMark,v,0);
            }
        } else if (v == epub_go_category_button) {
            mActionListener.onClickButton(EnumReaderButton.EpubCatalog,v,0);
        } else if (v == btn_read_settings) {
            mActionListener.onClickButton(EnumReaderButton.EpubSetting,v,0);
        }
    }

    @Override
    public void show() {
        super.show();
        // Uses third argument -1 where the bottom bar passes 1.
        showView(this, true, -1);
    }

    @Override
    public void hidden() {
        super.hidden();
        showView(this, false, -1);
    }

    /****
     * 当书签页面有变化时，更新书签按钮的图标。
     */
    public void setBookmarkBtnImage() {
        if (!mBookReaderInfo.isEpubBook()) {
            boolean hasBookmark = mBookReaderInfo.hasBookmark(mBookReaderInfo.mCurPage);
            if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
                if (hasBookmark) {
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added"));
                } else {
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add"));
                }
            } else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
                if (hasBookmark) {
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added_night"));
                } else {
                    go_bookmarks_button.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add_night"));
                }
            }

        }
    }

    /**
     * These toggle only the EPUB catalog button; initData also sets its visibility by book type.
     */
    public void hiddenEpubCategory(){
        epub_go_category_button.setVisibility(View.GONE);
    }
    public void showEpubCategory(){
        epub_go_category_button.setVisibility(View.VISIBLE);
    }

}
