/*
 * Hosts the annotation popup for one selected note layer: a NoteMenuLayer when the selection is a
 * NoteLayer, otherwise a TagEditor, both shown in a single reused PopupViewWithTriangle anchored
 * to that layer. It implements NoteMenuAction so those menus can dismiss or reposition the popup.
 * Selecting a layer resets the previous one's background and hides its popup, and a touch down
 * while the note view's style is 0 clears the selection. It also positions a magnifier image near
 * a touch point. setmNoteView must be called before touch events arrive.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.reader.PopupViewWithTriangle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

//批注入口，用于处理批注逻辑
public class NotePopViewContainer extends RelativeLayout implements NoteMenuAction {
/**
 * At most one layer is selected at a time; null means nothing is selected.
 */
private INoteLayer mSelectedNote;
/**
 * Cleared each time showNoteMenuPopup runs.
 */
public List<INoteLayer> mTouchedLayerList;

/**
 * Created lazily, reused by swapping its content, and set to null on hide.
 */
private PopupViewWithTriangle noteMenuPopupView;
private Context mContext;
/**
 * Kept across tag selections until hide, which calls tagEditorAction before dropping it.
 */
private TagEditor tagEditor;
private DynamicImageView zoomedImg; // 放大镜图片
private NoteMenuLayer mNoteMenuLayerShow;
private NoteView mNoteView;
/**
 * Declared in dp and converted to pixels in the constructor, so after construction these hold
 * pixel values.
 */
private int imgOffsetY = 20; // 放大镜距离原点距离
private int toolBarHeight = 30;
private int toolBarTopHeight = 65;

private HashMap<Integer, Integer> mPageInfo;
private int mStartPage;

public NotePopViewContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    imgOffsetY = DisplayUtil.dp2px(context, imgOffsetY);
    toolBarHeight = DisplayUtil.dp2px(context, toolBarHeight);
    toolBarTopHeight = DisplayUtil.dp2px(context, toolBarTopHeight);

    // The magnifier is created once at 140 by 64 dp, and setPosition places it.
    zoomedImg = new DynamicImageView(mContext);
    zoomedImg.setViewSize(DisplayUtil.dp2px(context, 140), DisplayUtil.dp2px(context, 64));
    LayoutParams lp = new LayoutParams(1, 1);
    zoomedImg.setLayoutParams(lp);
    zoomedImg.setBackgroundResource(Res.getResourceId(context, "drawable", "note_zone_bitmap_bg"));
    zoomedImg.setPadding(2, 2, 2, 2);
    addView(zoomedImg);
    mTouchedLayerList = new LinkedList<INoteLayer>();
}

/**
 * Passing null only deselects. Any previous selection has its background reset and the popup
 * hidden before the new layer is marked.
 */
public void setSelectedNote(INoteLayer selectedNote) {
    if (mSelectedNote != null) {
        mSelectedNote.setNormalBg();
        mSelectedNote.setSelected(false);
        hideNoteMenuPopup();
    }
    mSelectedNote = selectedNote;
    if (mSelectedNote != null) {
        mSelectedNote = selectedNote;
        mSelectedNote.setSelectedBg();
        mSelectedNote.setSelected(true);
    }
}

/**
 * When isShow is false the popup is hidden. Any selection that is not a NoteLayer is treated as a
 * TagLayer.
 */
public void showNoteMenuPopup(int x, int y, boolean isShow) {
    if( mTouchedLayerList != null) mTouchedLayerList.clear();
    if (mSelectedNote != null) {
        if (isShow) {
            if (mSelectedNote instanceof NoteLayer) {
                showNoteLayerMenu((NoteLayer) mSelectedNote);
            } else {
                showNoteTagEditView((TagLayer) mSelectedNote);
            }
        } else {
            hideNoteMenuPopup();
        }
    }

}

public void hideNoteMenuPopup() {
    if (noteMenuPopupView != null) {
        noteMenuPopupView.dismiss();
    }
    if (tagEditor != null) {
        tagEditor.tagEditorAction();
        tagEditor = null;
    }
    noteMenuPopupView = null;
}

/**
 * A new menu is built on each call, with its layout chosen by the layer's style; setLayer runs
 * first so the radios reflect the layer.
 */
public void showNoteLayerMenu(NoteLayer noteLayer) {
    // 根据不同的批注类型使用不同的弹出View
    if (noteLayer.mStyle == 4 || noteLayer.mStyle == 1) {
        mNoteMenuLayerShow = new NoteMenuLayer(mContext, Res.getResourceId(mContext, "layout",
                "book_note_menu_popup_high_light"));
    } else if (noteLayer.mStyle == 3 || noteLayer.mStyle == 5) {
        mNoteMenuLayerShow = new NoteMenuLayer(mContext, Res.getResourceId(mContext, "layout",
                "book_note_menu_popup_b"));
    } else {
        mNoteMenuLayerShow = new NoteMenuLayer(mContext, Res.getResourceId(mContext, "layout",
                "book_note_menu_popup_a"));
    }
    mNoteMenuLayerShow.setLayer(noteLayer);
    mNoteMenuLayerShow.setNoteMenuAction(this);
    mNoteMenuLayerShow.setPageInfo(mPageInfo, mStartPage);

    // Consumes every touch on the menu so that none fall through to the views beneath it.
    mNoteMenuLayerShow.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    });
    if (noteMenuPopupView == null) {
        noteMenuPopupView = new PopupViewWithTriangle(this, mNoteMenuLayerShow);
    } else {
        noteMenuPopupView.setContentView(mNoteMenuLayerShow);
    }
    noteMenuPopupView.setBackgroundResource(Res.getResourceId(mContext, "drawable", "read_popup_content_bg_white"));
    noteMenuPopupView.setArrowResource(Res.getResourceId(mContext, "drawable", "read_popup_arrow_down_white"));
    noteMenuPopupView.show(noteLayer);
}

public void showNoteTagEditView(TagLayer tagLayer) {
    if (tagEditor == null) {
        tagEditor = new TagEditor(mContext);
        tagEditor.setNoteMenuAction(this);
    }
    tagEditor.setTarget(tagLayer);
    if (noteMenuPopupView == null) {
        noteMenuPopupView = new PopupViewWithTriangle(this, tagEditor);
    } else {
        noteMenuPopupView.setContentView(tagEditor);
    }
    noteMenuPopupView.setBackgroundResource(Res.getResourceId(mContext, "drawable", "read_popup_content_bg_white"));
    noteMenuPopupView.setArrowResource(Res.getResourceId(mContext, "drawable", "read_popup_arrow_down_white"));
    noteMenuPopupView.show(tagLayer);
}

public boolean isNoteMenuPopupShowing() {
    return noteMenuPopupView != null && noteMenuPopupView.isShowing();
}

/**
 * OK deletes the layer and clears the selection, while cancel has no listener and only closes the
 * dialog.
 */
public Dialog createAlertDlg(String message, final INoteLayer layer) {

    return new AlertDialog.Builder(mContext).setTitle(Res.getResourceId(mContext, "string", "note_alert"))
            .setMessage(message)
            .setPositiveButton(Res.getResourceId(mContext, "string", "note_ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    layer.delete();
                    setSelectedNote(null);
                }
            }).setNegativeButton(Res.getResourceId(mContext, "string", "note_cancle"), null).create();
}

/**
 * The magnifier is centered on x and clamped to the edges: with width 300, x=100 gives -50, so
 * lx=0. It sits imgOffsetY above y unless that would put its top under toolBarHeight; for example
 * height 160, offset 50, toolbar 75 and y=200 give -10, so it goes below at y+50=250.
 */
public void showZoomedImg(Bitmap bm, int x, int y) {
    zoomedImg.setVisibility(View.VISIBLE);
    zoomedImg.setImageBitmap(bm);
    int lx = (x - zoomedImg.getmWidth() / 2) < 0 ? 0 : ((zoomedImg.getmWidth() / 2 + x > getRight()) ? getRight()
            - zoomedImg.getmWidth() : x - zoomedImg.getmWidth() / 2);

    int ly = y - zoomedImg.getmHeight() - imgOffsetY < toolBarHeight ? y + imgOffsetY : y
            - (imgOffsetY + zoomedImg.getmHeight());
    zoomedImg.setPosition(lx, ly);
}

public void hideZoomedImg() {
    zoomedImg.setVisibility(View.GONE);
}

public NoteView getmNoteView() {
    return mNoteView;
}

public void setmNoteView(NoteView mNoteView) {
    this.mNoteView = mNoteView;
}

public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
    this.mPageInfo = pageInfo;
    this.mStartPage = startPage;
}

@Override
public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
        // 如果不是批注的时候,清空选择状态
        if (mNoteView.mNoteStyle == 0) {
            if (mSelectedNote != null) {
                setSelectedNote(null);
                return true;
            }
        }
        break;
    }
    return super.onTouchEvent(event);
}

/**
 * Acts only while a popup exists.
 */
@Override
public void onDelete() {
    if (noteMenuPopupView != null) {
        noteMenuPopupView.dismiss();
        setSelectedNote(null);
    }
}

@Override
public void onNoteColorChanged(int color) {

}

@Override
public void onNoteLineSizeChanged(int size) {

}

/**
 * Re-anchors the popup to the selected layer's view after the menu content changes size.
 */
@Override
public void onMenuSizeChanged() {
    if (noteMenuPopupView != null && mSelectedNote != null) {
        noteMenuPopupView.update((View) mSelectedNote);
    }
}

}
