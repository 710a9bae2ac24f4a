/*
 * Inflates the given layout into itself and wires up whichever note-menu controls that layout
 * contains: a first-level row (color, line size, delete, edit link) and a second-level panel with
 * color and line-size radio groups. Tapping color or size slides the first row out to the left
 * while the panel slides in from the right, and the back button reverses this. Radio choices push
 * a fixed color or pen width into the bound NoteLayer and keep the radio check state in step with
 * it. setLayer must be called before any control is used, because the handlers dereference mLayer
 * directly. Delete and resize events go out through the NoteMenuAction callback.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.Res;
import com.elnoren.util.StatWrapper;

import java.util.HashMap;

//批注弹出菜单
public class NoteMenuLayer extends LinearLayout {
public static final int LAYER_TYPE_NOTE = 1;
public static final int LAYER_TYPE_TAG = 2;

// 划词菜单 一级按钮
private View vMenuBtns;
/**
 * Any of these may be missing from the inflated layout, so they are null-checked before use.
 */
private Button ibtnNoteColor, ibtnNoteSize, ibtnNoteDel, ibtnEditLink;

// 划词菜单 2级按钮
private View vSelectColorSize, vSelectColor, vSelectSize;
/**
 * Returns from the color/size panel to the first-level row.
 */
private Button btnBack;
/**
 * Note being edited; set by setLayer and read by every click handler and by setColor and
 * setLineSize.
 */
private NoteLayer mLayer;

// 颜色选择按钮
private RadioGroup rgColors;
private RadioButton rbtnRed, rbtnGrn, rbtnYel, rbtnBlue, rbtnPurple;
// 粗细选择按钮
private RadioGroup rgLineSize;
private RadioButton rbtnLineSize1, rbtnLineSize2, rbtnLineSize3;

/**
 * Receives delete and size-change events; when null, those notifications are simply skipped.
 */
private NoteMenuAction noteMenuAction;

/**
 * Page info and start page are only stored here and forwarded to each link edit dialog when it
 * opens.
 */
private HashMap<Integer, Integer> mPageInfo;
private int mStartPage;

/**
 * Each animation shifts horizontally by one full width of the animated view, for example from 1 to
 * 0 slides in from the right. The instances are reused, so every show call replaces their listener
 * and duration.
 */
private Animation slideRightInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
private Animation slideLeftOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
        -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
private Animation slideLeftInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
private Animation slideRightOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
        1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

/**
 * Kept so that tapping edit link while the dialog is already showing does not open a second one.
 */
private NoteLinkEditDialog noteLinkEditDlg;

/**
 * Which controls exist depends on layoutId; every lookup is by resource name through Res, so a
 * name absent from the layout yields null.
 */
public NoteMenuLayer(final Context context, int layoutId) {
    super(context);
    // ViewGroups skip onDraw by default, and clearing this flag lets the layer draw.
    setWillNotDraw(false);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as the root attaches the layout's views as children of this layer, so
    // the lookups below search that tree.
    View view = inflater.inflate(layoutId, this);
    vMenuBtns = view.findViewById(Res.getResourceId(context, "id", "note_menu_btns"));
    ibtnNoteColor = (Button) view.findViewById(Res.getResourceId(context, "id", "ibtn_note_color"));
    ibtnNoteSize = (Button) view.findViewById(Res.getResourceId(context, "id", "ibtn_line_size"));
    ibtnNoteDel = (Button) view.findViewById(Res.getResourceId(context, "id", "ibtn_del_note"));
    ibtnEditLink = (Button) view.findViewById(Res.getResourceId(context, "id", "ibtn_edit_link"));

    vSelectColorSize = view.findViewById(Res.getResourceId(context, "id", "note_select_line_color_size"));
    vSelectColor = view.findViewById(Res.getResourceId(context, "id", "book_note_menu_color"));
    vSelectSize = view.findViewById(Res.getResourceId(context, "id", "book_note_menu_line"));
    btnBack = (Button) view.findViewById(Res.getResourceId(context, "id", "btn_note_menu_back"));

    rgColors = (RadioGroup) view.findViewById(Res.getResourceId(context, "id", "rg_note_color"));
    rbtnRed = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_color_red"));
    rbtnGrn = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_color_grn"));
    rbtnYel = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_color_yel"));
    rbtnBlue = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_color_blue"));
    rbtnPurple = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_color_purple"));

    rgLineSize = (RadioGroup) view.findViewById(Res.getResourceId(context, "id", "rg_note_line_size"));
    rbtnLineSize1 = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_line_size1"));
    rbtnLineSize2 = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_line_size2"));
    rbtnLineSize3 = (RadioButton) view.findViewById(Res.getResourceId(context, "id", "rb_note_line_size3"));

    setBtnListener();
}

/**
 * Only controls present in the inflated layout get listeners.
 */
private void setBtnListener() {
    if (ibtnNoteColor != null) {
        ibtnNoteColor.setOnClickListener(onMenuClickListener);
    }
    if (ibtnNoteSize != null) {
        ibtnNoteSize.setOnClickListener(onMenuClickListener);
    }
    if (ibtnNoteDel != null) {
        ibtnNoteDel.setOnClickListener(onMenuClickListener);
    }
    if (ibtnEditLink != null) {
        ibtnEditLink.setOnClickListener(onMenuClickListener);
    }
    if (btnBack != null) {
        btnBack.setOnClickListener(onMenuClickListener);
    }
    if (rgColors != null) {
        rgColors.setOnCheckedChangeListener(onColorCheckedChangeListener);
    }
    if (rgLineSize != null) {
        rgLineSize.setOnCheckedChangeListener(onSizeCheckedChangeListener);
    }

}

/**
 * One listener serves all first-level buttons and back; it matches the clicked view's id against
 * ids looked up by name on each click.
 */
private OnClickListener onMenuClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (Res.getResourceId(v.getContext(), "id", "ibtn_note_color") == id) {
            // The popup methods do nothing when mLayer is null.
            showNoteColorPopup(mLayer, v);
        } else if (Res.getResourceId(v.getContext(), "id", "ibtn_line_size") == id) {
            showNoteLineSizePopup(mLayer, v);
        } else if (Res.getResourceId(v.getContext(), "id", "ibtn_del_note") == id) {
            deleteNote(mLayer);
        } else if (Res.getResourceId(v.getContext(), "id", "ibtn_edit_link") == id) {
            showEditLinkDialog(mLayer);
        } else if (Res.getResourceId(v.getContext(), "id", "btn_note_menu_back") == id) {
            showNoteMenu();
        }
    }

};

// 颜色选择监听
private RadioGroup.OnCheckedChangeListener onColorCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each color radio maps to a fixed color int. setRadioCheckByColor switches on the same
        // five values, so changing one here requires changing it there too.
        if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_color_red")) {
            setColor(-2130771968);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_color_grn")) {
            setColor(-2143944893);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_color_yel")) {
            setColor(-2130706688);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_color_blue")) {
            setColor(-2147483393);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_color_purple")) {
            setColor(-2132763137);
        }
    }
};

// 粗细设置监听
private RadioGroup.OnCheckedChangeListener onSizeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Size radios map to pen widths 2, 5 and 10, mirrored in setRadioCheckByLineSize.
        if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_line_size1")) {
            setLineSize(2);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_line_size2")) {
            setLineSize(5);
        } else if (checkedId == Res.getResourceId(group.getContext(), "id", "rb_note_line_size3")) {
            setLineSize(10);
        }
    }
};

/**
 * Applies the color to the layer, then checks the matching radio. Checking a radio that is already
 * checked does not fire the group listener again, so this does not loop.
 */
public void setColor(int color) {
    mLayer.setColor(color);
    if (rgColors != null) {
        setRadioCheckByColor(color);
    }
}

public void setLineSize(int size) {
    mLayer.setPenWidth(size);
    setRadioCheckByLineSize(size);
}

/**
 * A color other than the five constants leaves the current radio check unchanged.
 */
public void setRadioCheckByColor(int color) {
    switch (color) {
    case -2130771968:
        if (rbtnRed != null) {
            rbtnRed.setChecked(true);
        }
        break;
    case -2143944893:
        if (rbtnGrn != null) {
            rbtnGrn.setChecked(true);
        }
        break;
    case -2130706688:
        if (rbtnYel != null) {
            rbtnYel.setChecked(true);
        }
        break;
    case -2147483393:
        if (rbtnBlue != null) {
            rbtnBlue.setChecked(true);
        }
        break;
    case -2132763137:
        if (rbtnPurple != null) {
            rbtnPurple.setChecked(true);
        }
        break;
    }
}

/**
 * For example, size 5 checks the second radio, while size 3 matches no case and changes nothing.
 */
public void setRadioCheckByLineSize(int size) {
    switch (size) {
    case 2:
        if (rbtnLineSize1 != null) {
            rbtnLineSize1.setChecked(true);
        }
        break;
    case 5:
        if (rbtnLineSize2 != null) {
            rbtnLineSize2.setChecked(true);
        }
        break;
    case 10:
        if (rbtnLineSize3 != null) {
            rbtnLineSize3.setChecked(true);
        }
        break;
    }
}

/**
 * Opens only if no dialog is showing; otherwise it builds a fresh dialog each time, carrying the
 * page info and the layer's current link.
 */
private void showEditLinkDialog(NoteLayer noteLayer) {
    if (noteLinkEditDlg == null || !noteLinkEditDlg.isShowing()) {
        NoteLink noteLink = noteLayer.getmNoteLink();
        noteLinkEditDlg = new NoteLinkEditDialog(getContext(), Res.getResourceId(getContext(), "style", "MyDialog"));
        noteLinkEditDlg.setPageInfo(mPageInfo, mStartPage);
        noteLinkEditDlg.setNoteLink(noteLink);
        noteLinkEditDlg.setNoteLinkEditOkOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer is redrawn only when the dialog reports that the link attributes were
                // set, but the dialog closes either way.
                if (noteLinkEditDlg.setNoteLinkAttribute()) {
                    noteLayer.updateNoteLayer();
                }
                noteLinkEditDlg.dismiss();
            }
        });
        noteLinkEditDlg.setNoteLinkEditCancelOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noteLinkEditDlg.dismiss();
            }
        });
        // Tapping outside the dialog closes it like cancel, without applying changes.
        noteLinkEditDlg.setCanceledOnTouchOutside(true);
        noteLinkEditDlg.show();
    }
}

/**
 * Deletes the layer first, then notifies the callback so the container can dismiss the popup and
 * clear its selection.
 */
private void deleteNote(INoteLayer layer) {
    layer.delete();
    if (noteMenuAction != null) {
        noteMenuAction.onDelete();
    }
}

/**
 * Slides the first-level row back in from the left while the panel slides out to the right.
 */
private void showNoteMenu() {
    vMenuBtns.setVisibility(View.VISIBLE);

    slideRightOutAnim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The panel is hidden only after its slide-out ends so it stays visible while it
            // animates; the popup is then told to resize to the smaller row.
            vSelectColorSize.setVisibility(View.GONE);
            if (noteMenuAction != null) {
                noteMenuAction.onMenuSizeChanged();
            }
        }
    });
    // Equal durations keep the two views moving together.
    slideLeftInAnim.setDuration(400);
    slideRightOutAnim.setDuration(400);
    vMenuBtns.startAnimation(slideLeftInAnim);
    vSelectColorSize.startAnimation(slideRightOutAnim);
}

/**
 * Shows the panel with only the color group, records a statistics event, and asks the popup to
 * resize before the slide starts so the panel fits. Nothing happens when layer is null.
 */
private void showNoteColorPopup(INoteLayer layer, View v) {
    if (layer != null) {
        vSelectColorSize.setVisibility(View.VISIBLE);
        vSelectColor.setVisibility(View.VISIBLE);
        vSelectSize.setVisibility(View.GONE);
        StatWrapper.onAnnoChangeColor(getContext());
        if (noteMenuAction != null) {
            noteMenuAction.onMenuSizeChanged();
        }

        slideLeftOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first-level row is removed only after it has slid fully out.
                vMenuBtns.setVisibility(View.GONE);
            }
        });
        slideLeftOutAnim.setDuration(400);
        slideRightInAnim.setDuration(400);
        vSelectColorSize.startAnimation(slideRightInAnim);
        vMenuBtns.startAnimation(slideLeftOutAnim);
    }
}

/**
 * Same sequence as the color popup, but showing only the line-size group.
 */
private void showNoteLineSizePopup(INoteLayer layer, View v) {
    if (layer != null) {
        vSelectColorSize.setVisibility(View.VISIBLE);
        vSelectColor.setVisibility(View.GONE);
        vSelectSize.setVisibility(View.VISIBLE);
        if (noteMenuAction != null) {
            noteMenuAction.onMenuSizeChanged();
        }
        StatWrapper.onAnnoChangeLine(getContext());
        slideLeftOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vMenuBtns.setVisibility(View.GONE);
            }
        });
        slideLeftOutAnim.setDuration(400);
        slideRightInAnim.setDuration(400);
        vSelectColorSize.startAnimation(slideRightInAnim);
        vMenuBtns.startAnimation(slideLeftOutAnim);

    }
}

public NoteLayer getLayer() {
    return mLayer;
}

/**
 * Syncs both radio groups to the layer's current color and pen width, then shows either the
 * edit-link button or the line-size button depending on the style.
 */
public void setLayer(NoteLayer layer) {
    this.mLayer = layer;
    setRadioCheckByColor(mLayer.getColor());
    setRadioCheckByLineSize(mLayer.getPenWidth());
    // 6: 链接批注
    if (mLayer.mStyle == 6) {
        ibtnEditLink.setVisibility(View.VISIBLE);
        if (ibtnNoteSize != null) {
            ibtnNoteSize.setVisibility(View.GONE);
        }
    } else {
        if (ibtnEditLink != null) {
            ibtnEditLink.setVisibility(View.GONE);
        }
        if (ibtnNoteSize != null) {
            ibtnNoteSize.setVisibility(View.VISIBLE);
        }
    }

}

/**
 * Must be called before the edit-link button is used, since the dialog reads these values only
 * when it opens.
 */
public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
    this.mPageInfo = pageInfo;
    this.mStartPage = startPage;

}

public void setNoteMenuAction(NoteMenuAction noteMenuAction) {
    this.noteMenuAction = noteMenuAction;
}

}
