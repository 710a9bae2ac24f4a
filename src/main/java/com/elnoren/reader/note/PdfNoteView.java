/*
 * An overlay view drawn above a rendered PDF page image that handles word selection, saved
 * highlights and note tags, and the popup menus acting on them. The host supplies the page's
 * offset and displayed size through setImgInfo and the current page through
 * setCurrentPageTypeInfo. update then reloads the page's notes into hlLists on a background thread
 * and converts their stored coordinates to boxes through BitmapManager. A selection starts in
 * startPos or in the traced path (getbmp, onTouchmove, touchUp); in mode 1, touch_start,
 * touch_move and touch_up drag its handles and recompute mBoxes. onDraw paints according to
 * drawState, and popup buttons write HighLightInfo entries to both hlLists and the XML parser,
 * with hlLists locked wherever the update thread may touch it.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.ExternWenParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class PdfNoteView extends View {
	/**
	 * Log tag, used when onDraw logs the magnifier crop rectangle.
	 */
	private static final String TAG = PdfNoteView.class.getSimpleName();
	private Context mContext;
	
	/** touch mode: 0-touch,1-long press */
	private int mode = 0;
	

	private float offsetY = 0;
	private float offsetX = 0;
	/**
	 * View coordinates of a note tag being dragged; set by moveNoteTag, drawn by drawHighLightY
	 * and turned back into stored coordinates by onTouchUp.
	 */
	private float dragX;
	private float dragY;
	/**
	 * View-space bottom-right corner of the current selection, paired with startX/startY; callers
	 * subtract left/top to get image coordinates.
	 */
	private float moveX = 0;
	private float moveY = 0;
	/**
	 * Anchor for popup types 1 and 2: the topmost box of a hit highlight (set in
	 * pointInHighLight(RectF[],...)) or the touch point when startPos selects the whole page.
	 */
	private float popupX = 0;
	private float popupY = 0;
	/**
	 * Touch point saved by startPos when a word was found; a type 0 popup is placed from it while
	 * isStartPos is true.
	 */
	private float exacpopX;
	private float exacpopY;
	
	 /**
	  * Search hit rectangles in page units; drawSearch multiplies them by mSourceScale before
	  * adding left/top.
	  */
	 private RectF[]		mSearchBoxes;
	
	/** 重绘的状态，0:清屏;1:画开始坐标;2:画移动后的坐标;3:画高亮;4:画搜索;5:画文字阅读;6:画AllInfo*/
	private int drawState = 0;
	
	/**
	 * Displayed page image size in pixels; every stored note coordinate is scaled against
	 * imgWidth, and update(PageInfo) does no parsing while either value is zero or less.
	 */
	private int imgWidth = 0;
	private int imgHeight = 0;
	
	/***当前高亮显示的内容坐标信息**/
	private float startX;
	/**
	 * Together with startX, the view-space top-left corner of the selection; touch_move rewrites
	 * it when the start handle is dragged.
	 */
	private float startY;
	/***当前高亮显示的内容箭头坐标信息**/
	private float endX;
	/**
	 * Right/bottom corner of the start word in view coordinates, written by drawEndSlide.
	 */
	private float endY;
	/**
	 * Hit area of the end handle bitmap in view coordinates; rebuilt whenever the handle is drawn,
	 * so touch_start tests what is actually on screen.
	 */
	private RectF rectEnd;
	
	/**弹出 框 */
	private PopupWindow noteBar;
	/**
	 * Popup menu buttons; they are looked up again and rebound every time showNotePopupBar
	 * inflates a new bar.
	 */
	private Button btnCopy;
	private Button btnHighlight;
	private Button btnNoteText;
	private Button btnViewNoteText;
	private Button btnDelete;	
	private Button btnColor;
	private Button btnSearch;
	private Button btnSelectAll;
	
	
	
	/** 笔记操作类型：1-高亮,2-文字 */
	private int mNoteType;
	
	/** 当前页面高亮显示坐标集合 */
	private ArrayList<HighLightInfo> hlLists;
	
	/** 笔记文字内容是否修改过 */
	private boolean noteTextModify;
	
	/**
	 * The note the user last hit; selectedObj is the note's XML element and is matched by
	 * reference (==) to find its HighLightInfo in hlLists.
	 */
	private int selectedNoteType;
	private String selectedNoteText;
	private Element selectedObj;
	private Element selectedObjParent;
	
	/**
	 * mPaint draws the handle bitmaps; splitPaint draws the thin bar under each handle.
	 */
	private Paint mPaint;
	private Paint splitPaint;
	/**
	 * Hit area of the start handle bitmap in view coordinates, rebuilt with the handle drawing.
	 */
	private RectF rectStart;
	/**
	 * Handle bitmaps decoded once in initMember; their sizes are cached in the fields below for
	 * the layout arithmetic.
	 */
	private Bitmap bmStart;
	private Bitmap bmEnd;
	private int startSlidWidth;
	private int startSlidHeight;
	private int endSlidWidth;
	private int endSlidHeight;
	
	/** 高亮颜色 */
	private int mColor;
	
	private Object object;
	
	public Handler delayHandler;
	
	/** 笔记文字 */
	private String noteText;
	
	/** 弹出栏状态：-1-无,0-选中文字,1-点击高亮,2-点击空白区域 */
	public int noteStatus;
	
	/**
	 * Color choice buttons; reassigned each time showNoteColorPopup builds its view, and reset by
	 * setColorDefaultBg.
	 */
	private ImageButton ibtnBlk; //黑色
	private ImageButton ibtnRed; //红色
	private ImageButton ibtnYel; //黄色
	private ImageButton ibtnGrn; //绿色
	private ImageButton ibtnBlu; //蓝色
	private PopupWindow mNoteColorPopupWindow;	
	private LinearLayout mLayoutNoteColorWinBack;
	
	/** 书籍类型 */
	private int bookType;
	
	/** 已解析笔记的页面信息 */
	private PageInfo curPageInfo;
	
	/** 拖动游标时的焦点坐标X、Y */
	private float mPrevFocusX;
	/**
	 * touch_move snaps the dragged y back to this value while the finger stays within one line
	 * height of it.
	 */
	private float mPrevFocusY;
	
	/** Pdf笔记解析器 */
	private NoteXmlParserPdf mNoteXmlParser;
	
	/** 触摸坐标 */
	public float mStartY;
	/**
	 * Latest touch point in view coordinates; the magnifier is centred on mStartX/mStartY, and
	 * mEndX/mEndY always mirror them.
	 */
	public float mStartX;
	public float mEndY;
	public float mEndX;
	
	/** Pdf图片缩放大小 */
	private float mSourceScale;
	
	/** 图片x,y坐标，相对parent */
	public int left = 0;
	/**
	 * Offset of the page image inside this view; boxes are kept in image coordinates and shifted
	 * by left/top only when drawn.
	 */
	public int top = 0;
	
	
	
	/** Pdf当前页，页面信息 */
	private PageInfo mCurrentPageInfo;
	/**
	 * splitWidth is the width of the end handle's bar; SLIDE_SPACE is the padding between text and
	 * handle.
	 */
	private final int splitWidth = 2;
	private final int SLIDE_SPACE = 1;
	/**
	 * Which handle the current gesture grabbed, decided in touch_start; touch_move moves only that
	 * end.
	 */
	private boolean inStart = false;
	private boolean inEnd = false;
	private boolean action_down = false;
	private boolean action_move = false;
	private boolean action_up = false;
	/**
	 * Set by touchUp so that the next type 0 popup is placed at exacpopX/Y; showNotePopupBar
	 * clears it.
	 */
	private boolean isStartPos = false;
	/**
	 * True once a move event arrives; touch_up clears it again when the total movement is under 5
	 * pixels on both axes.
	 */
	private boolean drag = false;
	
	
	/**
	 * Source of all text geometry, selection boxes and text; it must be set through
	 * setBitmapManager before any touch or update handling.
	 */
	private BitmapManager bmManager = null;
	/**
	 * Page requested by the latest update(int,int); the update thread reads it, and calPdfNoteSize
	 * passes it to CalcSelRect.
	 */
	private PageInfo pageInfo = null;

	/** 高亮要依赖的坐标 */
	RectF firstRect = null;
	/**
	 * firstRect and lastRect are the top-left and bottom-right boxes of the selection as picked by
	 * computeFirstRect/computeLastRect; handles are drawn at them and touch_move uses them as
	 * limits.
	 */
	RectF lastRect = null;
	RectF	lastLineRect = null;
	
	/**
	 * The single background note-loading thread; update joins the previous one before starting
	 * another.
	 */
	private Thread updateThread = null;
	/**
	 * Note tag icon, decoded at a quarter of its resource size (inSampleSize 4).
	 */
	private Bitmap noteTagBitmap;	//笔记提示标签
	/**
	 * Current selection boxes in image coordinates; null when nothing is being selected.
	 */
	private RectF[] mBoxes; 
	/**
	 * Rectangle of the word (or short word group) under the initial press, in image coordinates.
	 */
	private RectF rectFStartWord;
	private float startCenterX = 0;
	private float startCenterY = 0;
	
	private float endCenterX = 0;
	private float endCenterY = 0;
	
	private float radius     = 10.0f;
	private final int TIME = 50;
	
	/**
	 * One-based page index; every BitmapManager call passes numberInFile-1.
	 */
	private int numberInFile;	
	/**
	 * Distance from the finger to the handle's anchor on the text, so the selection edge follows
	 * the text rather than the fingertip.
	 */
	private float pointOffsetX = 0.0f;
	private float pointOffsetY = 0.0f;
	
	

	/**
	 * Supplies named search sections for the search button; stays null when its constructor
	 * throws.
	 */
	private ExternWenParser exWenParsr;
	
	private int mPreLeft = -1;
	private int mPreTop = -1;
	/**
	 * Shows and hides the magnifier image; it must be set before tracing or handle dragging.
	 */
	private NotePopViewContainer notePopViewContainer;
	
	/**
	 * Page whose notes were last made current; -1 while none is.
	 */
	private int hlPageType = -1;
	private int hlPageNo = -1;
	
	
	private float touchStartX;
	private float touchStartY;
	
	/**
	 * Set by the select-all button; drawHighLight clears it and shows the type 0 popup after the
	 * new boxes have been drawn.
	 */
	private boolean selectAll = false;
	
	/**
	 * True while a tag-only note's icon is dragged; drawHighLightY then draws it at dragX/dragY.
	 */
	private boolean moveNoteTag = false;
	/**
	 * True during the long-press trace that shows the magnifier; handles are not drawn while it is
	 * set.
	 */
	public boolean isExactTraceModel = false;
	/**
	 * Makes pointInRect return only the single word under the point (pointpos) instead of a group
	 * of up to four words (pointInWords).
	 */
	private boolean isExactPos = false;
	
	/**
	 * Size in pixels of the screen area copied into the magnifier.
	 */
	private final int zoneBmW = 100;
	private final int zoneBmH = 45;
	
	/**
	 * Size of the word found while tracing, captured in touchUp; onTouchEvent offsets the touch
	 * point by it while a handle is dragged.
	 */
	private float wordWidth = 0;
	private float wordHight = 0;
	/**
	 * Block, line, span and word layout of the current page, loaded in getbmp.
	 */
	private PageWordInfo pageWordInfo;
	/**
	 * Screen snapshot that getZoneBitmap crops the magnifier image from.
	 */
	private Bitmap pdfBitmap = null;
	/**
	 * Subtracted from y when cropping the snapshot.
	 */
	private int statusBarHeight = 0;
	
	/**
	 * True while a handle is held; onDraw then refreshes the magnifier.
	 */
	private boolean zoomMoving = false;
	
	private int mReadMode = 0; // 当前界面模式：1-夜间模式

	/**
	 * Receives taps in mode 0 and may provide the screen snapshot for the magnifier.
	 */
	private ScreenProvider mScreenProvider = null;
	
	
	public NotePopViewContainer getNotePopViewContainer() {
		return notePopViewContainer;
	}

	public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
		this.notePopViewContainer = notePopViewContainer;
	}
	
	/**
	 * Each constructor stores the context and runs initMember.
	 */
	public PdfNoteView(Context context) {
		super(context);
		mContext = context;
		initMember();
	}

	public PdfNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initMember();
	}
	public PdfNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initMember();
	}
	
	/**
	 * Loads the handle and tag bitmaps by resource name through Res and resets selection and note
	 * state.
	 */
	private void initMember() {
		
		bmStart = BitmapFactory.decodeResource(mContext.getResources(), Res.getResourceId(mContext, "drawable", "pstart"));
		startSlidWidth = bmStart.getWidth();
		startSlidHeight = bmStart.getHeight();
		
		bmEnd = BitmapFactory.decodeResource(mContext.getResources(), Res.getResourceId(mContext, "drawable", "pend"));
		endSlidWidth = bmEnd.getWidth();
		endSlidHeight = bmEnd.getHeight();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		noteTagBitmap = BitmapFactory.decodeResource(mContext.getResources(), Res.getResourceId(mContext, 
				"drawable", "note_tag_icon_yel"), opts);
		
		mPaint = new Paint();
		splitPaint = new Paint();
		splitPaint.setColor(0xFF157DD7);
		rectStart = new RectF();
		rectEnd = new RectF();
		
		mNoteType = 0;
		hlLists = new ArrayList<HighLightInfo>();
		noteTextModify = false;
		selectedNoteType = 0;
		selectedNoteText = "";
		selectedObj = null;
		selectedObjParent = null;
		// Default highlight color; it is the same value the yellow button sets in
		// NoteColorBtnListener.
		mColor = 0x80FFFF00;
		
		object = new Object();
		noteStatus = -1;
		curPageInfo = new PageInfo();
		
		mPreLeft = -1;
		mPreTop = -1;
		
		
		// 0 means the selection covers part of the text; startPos sets 1 when the whole page is
		// selected.
		notePostilType = 0;
		
		// A FileNotFoundException is swallowed and leaves exWenParsr null, which the search button
		// checks before using it.
		try {
			exWenParsr = new ExternWenParser(mContext);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void setScreenProvider(ScreenProvider provider) {
		mScreenProvider = provider;
	}
	/**
	 * Paints according to drawState: 1 draws saved notes and the start word with its handles, 3
	 * saved notes and the live selection, 4 search hits, 5 every text line box, 6 saved notes plus
	 * any selection; 0 and 2 paint nothing here. The magnifier is refreshed afterwards in any
	 * state.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(drawState == 1){
			drawHighLightY(canvas);
			drawStartPos(canvas);
		}
		
		
		if(drawState == 3){
			drawHighLightY(canvas);
			drawHighLight(canvas);
		}
		
		if(drawState == 4){
			drawSearch(canvas);
		}
		
		if(drawState == 5){
			drawPageInfo(canvas);
		}
		
		if(drawState == 6){
			drawHighLightY(canvas);
			
			if(mBoxes != null)
				drawHighLight(canvas);
		}
		
		// The crop is centred on the touch: at (300, 400) it starts at x = 300-50 = 250 and y =
		// 400-22 = 378 (45/2 is 22 in integer division).
		if(isExactTraceModel||zoomMoving){
			int x = (int) (mStartX - zoneBmW/2);
        	int y = (int)mStartY - zoneBmH/2;
			Log.i(TAG, x+", "+y+", "+zoneBmW+", "+zoneBmH);
			Bitmap zoomedBm = getZoneBitmap(x, y, zoneBmW, zoneBmH);			
			if(zoomedBm!=null){
				notePopViewContainer.showZoomedImg(zoomedBm, (int)mStartX, (int)mStartY);				
			}
		}
	}
	
	/**
	 * Keeps the box that ends the selection: a box lower by more than 5 pixels replaces it, a box
	 * within 5 pixels vertically counts as the same line and replaces it only if it reaches
	 * further right, and a box higher by more than 5 pixels is ignored. Example: lastRect bottom
	 * 100, right 200; a box with bottom 103 and right 250 gives ry1 = 3, the same line, and
	 * replaces it.
	 */
	private void computeLastRect(RectF rf) {
		if(lastRect == null) {
			 lastRect = rf;
			  return;
		}
		  
		  float ry1 = rf.bottom-lastRect.bottom;
		  if(ry1 > 0) {
			  if(ry1 > 5) {
				  lastRect = rf;
			  }
			  else {
				  if(lastRect.right<rf.right)
					  lastRect = rf;
			  }
		  }
		  else if(ry1<0 ) {
			  float ry = Math.abs(ry1);
			  if(ry <= 5) {				  
				  if(lastRect.right<rf.right)
					  lastRect = rf;
			  }
		  }
		  else {			
			  if(lastRect.right<rf.right)
				  lastRect = rf;
		  }
		  
	}
	
	/**
	 * Mirror of computeLastRect for the start: a box more than 5 pixels higher replaces firstRect,
	 * and within the 5 pixel band the box further left wins.
	 */
	private void computeFirstRect(RectF rf) {
	   if(firstRect == null) {
		   firstRect = rf;
		   return;
	   }
	   
	   float ry1 = firstRect.top - rf.top;
	   if(ry1>0) {
		   if(ry1>5) {
			   firstRect = rf;
		   }
		   else {
			   if(firstRect.left>rf.left)
				   firstRect = rf;
		   }
	   }
	   else if(ry1<0) {
		   float ry = Math.abs(ry1);
		   if(ry<=5) {
			   if(firstRect.left>rf.left)
				   firstRect = rf;
		   }
	   }
	   else {
		   if(firstRect.left>rf.left)
			   firstRect = rf;
	   }
	}
	
	/**
	 * Draws the live selection in image coordinates shifted by left/top, recomputing firstRect and
	 * lastRect from scratch on every frame; without boxes it falls back to the single start word.
	 * Handles go at the top-left of firstRect and the bottom-right of lastRect, and
	 * rectStart/rectEnd are updated here so the next touch_start hits what was drawn.
	 */
	private void drawHighLight(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0x8000CCFF);
		
		if (mBoxes != null) {
			
			firstRect = null;
			lastRect = null;
			for (RectF rf : mBoxes) {
				if(rf==null){
					continue;
				}
				
				
				computeLastRect(rf);
				computeFirstRect(rf);
				
				canvas.drawRect(rf.left + left, rf.top + top, rf.right + left, rf.bottom + top, paint);
			}
		} else			
			if (rectFStartWord != null) {
			
				canvas.drawRect(rectFStartWord.left + left, rectFStartWord.top + top, 
						rectFStartWord.right + left, rectFStartWord.bottom + top, 
						paint);
			}
		// Example: firstRect left 20, top 50 with left 10 and top 30 gives a bar from x 29 to 31
		// starting at y 79, 3/4 of the line height tall, and the start bitmap drawn ending just
		// above y 80.
		if(firstRect != null) {
			float fi_f_left = firstRect.left + left;
			float fi_f_top = firstRect.top + top;
			float fi_f_right = firstRect.right + left;
			float fi_f_bottom = firstRect.bottom + top;
			
			float height = firstRect.height();
			float spHeight = 3*height/4;
			//splite
			RectF rf = new RectF(fi_f_left-SLIDE_SPACE, 
					fi_f_top-SLIDE_SPACE, 
					fi_f_left + SLIDE_SPACE, 
					fi_f_top -SLIDE_SPACE + spHeight);
			canvas.drawRect(rf,splitPaint);
			//画图片
			canvas.drawBitmap(bmStart, fi_f_left-SLIDE_SPACE, fi_f_top-startSlidHeight-SLIDE_SPACE, mPaint);
			rectStart.left = fi_f_left-SLIDE_SPACE;
			rectStart.right = rectStart.left + startSlidWidth;
			rectStart.top = fi_f_top-startSlidHeight-SLIDE_SPACE;
			rectStart.bottom = rectStart.top + startSlidHeight;
		}
		
		// The end bar hangs from the bottom-right corner and the end bitmap sits below the line,
		// right-aligned to its right edge.
		if(lastRect != null) {
			 float la_f_left = lastRect.left + left;
			 float la_f_top = lastRect.top + top;
			 float la_f_right = lastRect.right + left;
			 float la_f_bottom = lastRect.bottom + top;
			 float height = lastRect.height();
				float spHeight = 3*height/4;
				//splite
				RectF rf = new RectF(la_f_right - splitWidth + SLIDE_SPACE, 
						la_f_bottom - spHeight,
						la_f_right + SLIDE_SPACE, 
						la_f_bottom + SLIDE_SPACE);
				canvas.drawRect(rf,splitPaint);
				
				//画图片
				canvas.drawBitmap(bmEnd, la_f_right-endSlidWidth+SLIDE_SPACE, la_f_bottom+SLIDE_SPACE, mPaint);
				rectEnd.left = la_f_right-endSlidWidth+SLIDE_SPACE;
				rectEnd.right = rectEnd.left + endSlidWidth;
				rectEnd.top = la_f_bottom+SLIDE_SPACE;
				rectEnd.bottom = rectEnd.top + endSlidHeight;
			
		}
		
		// The select-all popup is shown only after this draw, so it is placed from the freshly
		// computed rectStart.
		if (selectAll) {
			selectAll = false;
			showNotePopupBar(0);
		}
	}
	
	/**
	 * 对文字高亮显示，高亮点之间没有间隔
	 * **/
	private void drawHighLightY(Canvas canvas) {
		if (hlLists != null) {
			synchronized ( hlLists ) {
				if (hlLists.size() > 0) {
					Paint paint = new Paint();

					int pageType;
					int pageNo;
					int noteType;
					String noteText;

					for (HighLightInfo hlInfo : hlLists) {
						if (hlInfo != null) {
							pageType = hlInfo.pageType;
							pageNo = hlInfo.pageNo;

							// A note whose page type and page number both differ from the current
							// page clears the overlay and ends drawing.
							if(mCurrentPageInfo.pageType != pageType && mCurrentPageInfo.pageNo != pageNo){
								clearScreen();
								return;
							}

							noteType = hlInfo.noteType;
							noteText = hlInfo.noteText;
							RectF[] boxes = hlInfo.boxes;
							//color
							paint.setColor(hlInfo.color);
							if (boxes != null) {
								
								if ( selectedObj != null && selectedObj == hlInfo.mXmlSelf ) {
									//阴影  
						            paint.setShadowLayer(5.0f, 3.0f, 3.0f, 0xA01F1F1F);  
								}
								else {
									paint.setShadowLayer(0, 0, 0, 0); 
								}
								
								RectF firstBox = null;
								float firstBoxTop = 0;
								float firstBoxRight = 0;
								for (RectF rf : boxes) {

									// A zero top is the "not found yet" marker, so the loop
									// settles on the highest box as the icon's row.
									if(firstBoxTop==0 || rf.top<firstBoxTop) {
										firstBoxTop = rf.top;
										firstBox = rf;
									}								
									if(firstBoxRight==0 || rf.right>firstBoxRight) {
										firstBoxRight = rf.right;
									}
									canvas.drawRect(rf.left + left, rf.top + top, rf.right + left,
											rf.bottom + top, paint);								
								}
								
								if (noteText != null && noteText.length() > 0 && firstBox!=null && noteTagBitmap != null) {
									//画上笔记提示图标
									int bmW = noteTagBitmap.getWidth();
									int bmH = noteTagBitmap.getHeight();
									// The icon sits 10 pixels in from the right edge of the page
									// image: imgWidth 600, left 20 and a 24 pixel icon give x =
									// 586.
									float l = imgWidth+left-bmW-10;
									float t = firstBox.top+top;
									canvas.drawBitmap(noteTagBitmap, l, t, null);
									
									//计算笔记提示图标坐标区域
									RectF rectNoteTag = new RectF(l-left, t-top, l+bmW-left, t+bmH-top);
									hlInfo.noteTagRect = rectNoteTag;
								}							
							
							} else if (noteText != null && noteText.length() > 0 && noteTagBitmap != null) {
								int rImgWidth = hlInfo.imgWidth;
								// Tag-only notes store coordinates for the width they were saved
								// at: saved width 800 and current width 400 give scale 0.5, so a
								// stored startX of 200 is drawn at 100 + left.
								float scale = (float)imgWidth / (float)rImgWidth;
								
								int bmW = noteTagBitmap.getWidth();
								int bmH = noteTagBitmap.getHeight();
								float l = hlInfo.startX*scale + left;
								float t = hlInfo.startY*scale + top;
								
								// The selected tag being dragged follows the finger instead of its
								// stored position.
								if ( moveNoteTag && (selectedObj != null) && selectedObj == hlInfo.mXmlSelf ) {
									l = dragX;
									t = dragY;								
								}
								
								canvas.drawBitmap(noteTagBitmap, l, t, null);
								
								//计算笔记提示图标坐标区域
								RectF rectNoteTag = new RectF(l-left, t-top, l+bmW-left, t+bmH-top);
								hlInfo.noteTagRect = rectNoteTag;								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * In mode 0 taps go to the screen provider and to View's default handling; in mode 1 every
	 * event is consumed for handle dragging.
	 */
	public boolean onTouchEvent(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		if (mode == 0) {
			// 处理屏幕翻页
			if (mScreenProvider != null) {
				mScreenProvider.onScreenTapUp(e);
			}
			
			return super.onTouchEvent(e);
		}
		else{
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				//开始坐标
				mStartX = x;
				mStartY = y;
				mEndX = mStartX;
				mEndY = mStartY;				
				break;
			case MotionEvent.ACTION_MOVE:
				// Built before the point is updated, so the union below covers both the old and
				// the new 50 pixel square around the finger.
				Rect rect = new Rect((int)mStartX-50, (int)mStartY-50, (int)mEndX+50, (int)mEndY+50);
				
				
				if(inEnd){
					//拖动结尾
					mStartX = x + wordWidth;
					mStartY = y - wordHight/2;
				}else if(inStart){
					//拖动开始
					mStartX = x - wordWidth;
					mStartY = y;
				}
				mEndX = mStartX;
				mEndY = mStartY;
				//绘制区域
		        rect.union((int)mStartX-50, (int)mStartY-50, (int)mEndX+50, (int)mEndY+50);
		        //重绘
				invalidate(rect);
				
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touch_up(x, y);
				break;
			default:
				break;
			}
			return true;
		}
	}
	 
	/**
	 * Opens the native core for the page (touch_up closes it), hides the popup and decides which
	 * handle, if any, the finger grabbed.
	 */
	private void touch_start(float x, float y) {
		bmManager.creatmuPDzCore(mCurrentPageInfo);
		
		touchStartX = x;
		touchStartY = y;
		
		hideNotePoputBar();		

		action_down = true;
		drag = false;
		action_move = false;
		action_up = false;
		
		inStart = rectStart.contains(x, y);
		inEnd = rectEnd.contains(x, y);
		
		pointOffsetX = 0.0f;
		pointOffsetY = 0.0f;
		
		// End handle example: rectEnd.left 100, width 40, touch x 110 gives outW 9 and
		// pointOffsetX 31, so x + offset = 141 = rectEnd.right + 1, the text's right edge; y -
		// pointOffsetY likewise lands on the line's bottom.
		if(inEnd) {	
			float w = rectEnd.width();
			float outW = x-rectEnd.left - 1;
			pointOffsetX = w - outW;
			pointOffsetY = y - rectEnd.top - 1;
			
			float xx = x+pointOffsetX;
			mPrevFocusX = xx;
			mPrevFocusY = y-pointOffsetY;
			zoomMoving = true;
		}
		else 
		if(inStart) {
			float w = rectStart.width()/2;
			float outW = x - rectStart.left + 1;
			pointOffsetX = outW;
			pointOffsetY = rectStart.bottom - y + 1;
			mPrevFocusX = x+pointOffsetX;
			mPrevFocusY = y+pointOffsetY;
			zoomMoving = true;
		}
	}

	/**
	 * Moves the grabbed end of the selection and asks BitmapManager for new boxes. The end may not
	 * pass before firstRect and the start may not pass after lastRect; a move outside those limits
	 * keeps the current boxes. When no handle was grabbed nothing changes.
	 */
	private void touch_move(float x, float y) {
		action_move = true;
		drag = true;
		
		if(inEnd){
			drawState = 2;
			
			float xx = x+pointOffsetX;//校正X坐标
			float yy = y-pointOffsetY;//校正Y坐标
			
			float yo = yy - mPrevFocusY;
			// Vertical movement within one line height snaps back, so finger jitter does not jump
			// to a neighbouring line; lastRect must be non-null here, which startPos or
			// drawHighLight ensure.
			if(Math.abs(yo)<=lastRect.height()) {
			   yy = mPrevFocusY;
			}
			
			if(firstRect
					== null
					|| ((yy-top>=firstRect.bottom-5) && (xx-left>=firstRect.left) )
					|| ((yy-top>firstRect.bottom)))
			{		
				moveX = xx;
				moveY = yy;
				// Coordinates go to image space with the corners nudged one pixel inward; the
				// start stays fixed at startX/startY.
				float x0 = startX-left+1;
				float y0 = startY-top+1;
				float x1 = xx-left-1;
				float y1 = yy-top-1;
				// A null result leaves drawState at 2, which paints nothing until the next
				// successful move.
				mBoxes = bmManager.CalcSelNoteRect(numberInFile-1, x0, y0, x1, y1, imgWidth, imgHeight, mCurrentPageInfo);
				if(mBoxes != null){
					drawState = 3;
				}
				invalidate();
			}
			else {
				drawState = 3;
				invalidate();
			}
			
		}else if(inStart){
			drawState = 2;
			
			float xx = x-pointOffsetX;//校正X坐标
			float yy = y+pointOffsetY;//校正Y坐标
			float yo = yy - mPrevFocusY;
			if(Math.abs(yo)<=firstRect.height()) {
			   yy = mPrevFocusY;
			}
			if( (lastRect
					==null)
				|| ((yy-top<=lastRect.top+5)&&xx-left<=lastRect.right)
				|| ((yy-top<lastRect.top))	)
			{
				startX = xx;
				startY = yy;
				float x0 = xx-left+1;
				float y0 = yy-top+1;
				float x1 = moveX-left-1;
				float y1 = moveY-top-1;
				// The end stays fixed at moveX/moveY while the start moves.
				mBoxes = bmManager.CalcSelNoteRect(numberInFile-1, x0, y0, x1, y1, imgWidth, imgHeight, mCurrentPageInfo);
				if(mBoxes != null){
					drawState = 3;
				}
				invalidate();
			}
			else
			{
				drawState = 3;
				invalidate();			    
			}
		}

	}
	
	/**
	 * Closes the native core and hides the magnifier. A gesture that moved under 5 pixels on both
	 * axes counts as a tap: the view returns to mode 0 and shows saved notes only; otherwise the
	 * type 0 popup is shown for the new selection.
	 */
	private void touch_up(float x, float y) {
		bmManager.destroymuPDzCore();
		moveNoteTag = false;
		zoomMoving = false;
		
		notePopViewContainer.hideZoomedImg();
		
		float ox = Math.abs(x-touchStartX);
		float oy = Math.abs(y-touchStartY);
		// 移动距离过小，视为未拖动
		if(ox<5 && oy<5 && drag) {
			drag = false;
		}
		action_up = true;
		if(!drag)
		{
			mode=0;
			updateScreen();
		}
		else
		{
		   showNotePopupBar(0);
		}
		inStart = false;
		inEnd = false;
		mNoteType = 0;
		touchStartX = 0;
		touchStartY = 0;	
	}
	
	/**
	 * Expects image coordinates. Clears the current selection, then hit-tests highlights first
	 * (which also sets popupX/Y) and tags second. When the notes are not the user's own, a
	 * highlight without note text is ignored and the tap is still reported as handled.
	 */
	private boolean touch_up_mode0(float x, float y) {
		if (mode == 0){
			selectedNoteType = 0;
			selectedNoteText = "";
			selectedObj = null;
			selectedObjParent = null;
			
			hideNotePoputBar();
			
			boolean pointIn = pointInHighLight(x, y);
			if(pointIn){
				if(!isMyNote && selectedNoteText.length()<=0){
					selectedNoteType = 0;
					selectedNoteText = "";
					selectedObj = null;
					selectedObjParent = null;
					return true;
				}
				showNotePopupBar(1);
				postInvalidate();
				return true;
			}				
			
			boolean pointInTag = pointInNoteTag(x, y);
			if(pointInTag){
				noteStatus = 1;
				viewNoteTextEditor();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Works only in mode 1 with a selected note; the new position is saved later by onTouchUp.
	 */
	public boolean moveNoteTag(float x, float y) {
		boolean isMove = false;
		if(( mode == 1 ) && selectedObj != null) {
			moveNoteTag = true;
			dragX = x;
			dragY = y;
			postInvalidate();
			isMove = true;
		}
				
		return isMove;
	}
	
	/**
	 * 点击笔记标记或者笔记文字区域
	 * @return
	 */
	public boolean isTouchTag(float x, float y){
		// Converts to image coordinates; unlike pointInNoteTag it leaves the selection unchanged.
		return pointInNoteTag2(x-left, y-top);
	}
	/**
	 * Returns true if any tag area contains the point, otherwise falls back to the padded
	 * highlight boxes.
	 */
	private boolean pointInNoteTag2(float x, float y) {
		boolean isTouch = false;
		if( hlLists!=null && hlLists.size() > 0 ) synchronized (hlLists)
		{
			Iterator<HighLightInfo> iter = hlLists.iterator();
			HighLightInfo hlInfo;
			RectF rectNoteTag;

			while (iter.hasNext()) {
				hlInfo = iter.next();
				rectNoteTag = hlInfo.noteTagRect;
				if(rectNoteTag != null){
					boolean bool = rectNoteTag.contains(x , y );
					if ( bool )
					  isTouch = true;
				}
			}
		}
		
		if(!isTouch){
			isTouch = pointInHighLight2(x , y );
		}
		return isTouch;
	}

	/**
	 * Tests each note's boxes padded by 8dp and stops at the first hit; the helper it calls also
	 * overwrites popupX/popupY.
	 */
	private boolean pointInHighLight2(float x , float y) {		
		boolean isIn = false;		
		HighLightInfo hlInfo;

		RectF[] boximSpace;		
		int space =DisplayUtil.dp2px(mContext, 8); 
		boolean bool;
		if (hlLists!=null && hlLists.size() > 0) synchronized (hlLists) {
				Iterator<HighLightInfo> iter = hlLists.iterator();
				while (iter.hasNext()) {
					hlInfo = iter.next();
				    boximSpace = hlInfo.dealBoxesSpace(space);
					if(boximSpace != null){
						bool = pointInHighLight(boximSpace, x , y );						
						if (bool ) {							
							return true;
						}
					}
				}
	 }
		return isIn;
	}
	
	/**
	 * The first tag containing the point becomes the selected note.
	 */
	private boolean pointInNoteTag(float x, float y) {
		boolean isTouch = false;
		if( hlLists!=null && hlLists.size() > 0 ) synchronized (hlLists)
		{
			Iterator<HighLightInfo> iter = hlLists.iterator();
			HighLightInfo hlInfo;
			RectF rectNoteTag;

			while (iter.hasNext()) {
				hlInfo = iter.next();
				rectNoteTag = hlInfo.noteTagRect;
				if(rectNoteTag != null){
					boolean bool = rectNoteTag.contains(x, y);
					if ( bool ) {
						isTouch = true;
						selectedNoteType = hlInfo.noteType;
						selectedNoteText = hlInfo.noteText;
						selectedObj = hlInfo.mXmlSelf;
						selectedObjParent = hlInfo.mXmlParent;
						break;
					}
				}
			}
		}
		
		return isTouch;
	}

	/**
	 * Resets selection state the way startPos does and only reports whether the point is on a
	 * tag-only note; it does not look for a word.
	 */
	public boolean pointInStartNoteTag(float x, float y) {
		drawState = 1;
		noteStatus = -1;
		noteTextModify = false;
		notePostilType = 0;
		numberInFile = mCurrentPageInfo.pageNo;
		rectFStartWord = null;
		startX = 0;
		startY = 0;
		moveX = 0;
		moveY = 0;
		noteText = "";
		selectAll = false;
		
		boolean pointIn = pointInSpaceNoteTag(x - left, y - top);
		return pointIn;
	}

	/**
	 * Only tag-only notes are considered, i.e. those saved with both end coordinates negative
	 * (getEndPos returns -1,-1 for whole-page notes).
	 */
	private boolean pointInSpaceNoteTag(float x, float y) {
		boolean isTouch = false;
		if( hlLists!=null && hlLists.size() > 0 ) synchronized (hlLists)
		{
			Iterator<HighLightInfo> iter = hlLists.iterator();
			HighLightInfo hlInfo;
			RectF rectNoteTag;

			while (iter.hasNext()) {
				hlInfo = iter.next();				
				
				//只针对没有选中文字的笔记标签
				if(hlInfo.endX>=0 || hlInfo.endY>=0) continue;  
					
				rectNoteTag = hlInfo.noteTagRect;
				if(rectNoteTag != null){
					boolean bool = rectNoteTag.contains(x, y);
					if ( bool ) {
						isTouch = true;
						selectedNoteType = hlInfo.noteType;
						selectedNoteText = hlInfo.noteText;
						selectedObj = hlInfo.mXmlSelf;
						selectedObjParent = hlInfo.mXmlParent;
						break;
					}
				}
			}
		}
		
		return isTouch;
	}
	
	/**
	 * Like pointInHighLight2, but the first note whose padded boxes contain the point becomes the
	 * selected note.
	 */
	private boolean pointInHighLight(float x, float y) {
		boolean isIn = false;
		
		HighLightInfo hlInfo;

		RectF[] boximSpace;
		int space = DisplayUtil.dp2px(mContext, 8);
		boolean bool;
		if (hlLists!=null && hlLists.size() > 0) synchronized (hlLists) {
				Iterator<HighLightInfo> iter = hlLists.iterator();

				while (iter.hasNext()) {
					hlInfo = iter.next();
				    boximSpace = hlInfo.dealBoxesSpace(space);

					if(boximSpace != null){
						bool = pointInHighLight(boximSpace, x, y);
						if (bool ) {							
							isIn = true;
							selectedNoteType = hlInfo.noteType;
							selectedNoteText = hlInfo.noteText;
							selectedObj = hlInfo.mXmlSelf;
							selectedObjParent = hlInfo.mXmlParent;
							break;
						}
					}
				}
		}
		
		return isIn;
	}

	/**
	 * Scans every box even after a hit, so popupX/popupY end at the topmost box's top-left corner
	 * in view coordinates; 0 is the "not set yet" marker.
	 */
	private boolean pointInHighLight(RectF[] boxes, float x, float y) {
		boolean isIn = false;
		float isDraw = 0;
		if (boxes != null && boxes.length != 0) {
			for (RectF rf : boxes) {
				boolean bool;
				// 弹出框定位在最上方的高亮块
				if(isDraw == 0 || (rf.top<isDraw)) {
					isDraw = rf.top;
					popupX = rf.left + left;
					popupY = rf.top + top;
				}
				bool = rf.contains(x, y);
				if (bool) {
					isIn = true;
				}
			}
		}

		return isIn;
	}
	
	
	
	/**
	 * 绘制在线搜索到的高亮区域
	 * @param canvas
	 */
	private void drawSearch(Canvas canvas) {
		Paint paint = new Paint();
		
		
		// mSourceScale comes from computeScale: a page 600 units wide shown 1200 pixels wide gives
		// 2.
		float scale = mSourceScale;	
		
		if (mSearchBoxes != null) {
			paint.setColor(0x8000CCFF);
			for (RectF rf : mSearchBoxes) {						
				canvas.drawRect(rf.left * scale + left, rf.top * scale + top, rf.right * scale + left, 
						rf.bottom * scale + top, paint);
			}
		}
	}
	
	/**
	 * Outlines every text line of pageWordInfo, shifting x by left.
	 */
	private void drawPageInfo(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0x8000CCFF);
		
		
		if(pageWordInfo != null){
			BlockInfo[] bis = pageWordInfo.blocks;
			
			if(bis != null){
				int size = bis.length;
				
				for(BlockInfo bi : bis){
					LineInfo[] lis = bi.lines;
					if(lis != null){
						for(LineInfo li : lis){
							canvas.drawRect(li.x0+left, li.y0, li.x1+left, li.y1, paint);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Highlights the start word and, outside trace mode, draws both handles around it.
	 */
	private void drawStartPos(Canvas canvas){
		
		if(rectFStartWord != null){
			
			Paint paint = new Paint();
			paint.setColor(0x8000CCFF);
			canvas.drawRect(rectFStartWord.left + left, rectFStartWord.top + top, rectFStartWord.right + left, 
					rectFStartWord.bottom + top, paint);
			
			if (!isExactTraceModel) {
				drawStartSlide(canvas);
				drawEndSlide(canvas);
			}
		}
	}
	
	private void drawMove(Canvas canvas){
		if(rectFStartWord == null){
			
		}
	}
	
	/**
	 * Same start handle geometry as drawHighLight, taken from the single start word.
	 */
	private void drawStartSlide(Canvas canvas){
		//高亮的第一行
		float fi_f_left = rectFStartWord.left + left;
		float fi_f_top = rectFStartWord.top + top;
		float fi_f_right = rectFStartWord.right + left;
		float fi_f_bottom = rectFStartWord.bottom + top;
		
		float height = rectFStartWord.height();
		float spHeight = 3*height/4;
		//splite
		RectF rf = new RectF(fi_f_left-SLIDE_SPACE, 
				fi_f_top-SLIDE_SPACE, 
				fi_f_left + SLIDE_SPACE, 
				fi_f_top -SLIDE_SPACE + spHeight);
		canvas.drawRect(rf,splitPaint);
		//画图片
		canvas.drawBitmap(bmStart, fi_f_left-SLIDE_SPACE, fi_f_top-startSlidHeight-SLIDE_SPACE, mPaint);
		rectStart.left = fi_f_left-SLIDE_SPACE;
		rectStart.right = rectStart.left + startSlidWidth;
		rectStart.top = fi_f_top-startSlidHeight-SLIDE_SPACE;
		rectStart.bottom = rectStart.top + startSlidHeight;
	}
	
	/**
	 * Places the end handle at the start word's bottom-right corner and records that corner in
	 * endX/endY.
	 */
	private void drawEndSlide(Canvas canvas){
		//高亮的最后一行
		 float fi_f_left = rectFStartWord.left + left;
		 float fi_f_top = rectFStartWord.top + top;
		 float fi_f_right = rectFStartWord.right + left;
		 float fi_f_bottom = rectFStartWord.bottom + top;
		 
		 
		 
		 float height = rectFStartWord.height();
		 float spHeight = 3*height/4;
		//splite
		RectF rf = new RectF(fi_f_right - splitWidth + SLIDE_SPACE, 
				fi_f_bottom - spHeight,
				fi_f_right + SLIDE_SPACE, 
				fi_f_bottom + SLIDE_SPACE);
		canvas.drawRect(rf,splitPaint);
		
		//画图片
		canvas.drawBitmap(bmEnd, fi_f_right-endSlidWidth+SLIDE_SPACE, fi_f_bottom+SLIDE_SPACE, mPaint);
		rectEnd.left = fi_f_right-endSlidWidth+SLIDE_SPACE;
		rectEnd.right = rectEnd.left + endSlidWidth;
		rectEnd.top = fi_f_bottom+SLIDE_SPACE;
		rectEnd.bottom = rectEnd.top + endSlidHeight;

	   endX = fi_f_right;
	   endY = fi_f_bottom;
	}
	
	/**
	 * Called during tracing: like startPos but without resetting the selection corners or showing
	 * a popup; it redraws only when a word was found.
	 */
	private void exactPos(float x, float y){
		drawState = 1;
		noteStatus = -1;
		noteTextModify = false;
		notePostilType = 0;
		numberInFile = mCurrentPageInfo.pageNo;
		rectFStartWord = null;
		selectAll = false;
		
		boolean pointIn = pointInSpaceNoteTag(x-left, y-top);
		if(!pointIn){
			if(pageWordInfo != null){
				rectFStartWord = pointInRects(x-left, y-top);
			}
			
			
			if (rectFStartWord != null){
				postInvalidate();
			}
		}
	}
	
	/**
	 * Begins a selection at a view point. A press on a tag-only note is left to the tag handling.
	 * Otherwise the word under the point is looked up; without one the whole page becomes the
	 * target (notePostilType 1) with the type 2 popup, and with one the selection corners and
	 * handles are seeded from that word.
	 */
	public void startPos(float x, float y) {
		drawState = 1;
		noteStatus = -1;
		noteTextModify = false;
		notePostilType = 0;
		numberInFile = mCurrentPageInfo.pageNo;
		rectFStartWord = null;
		startX = 0;
		startY = 0;
		moveX = 0;
		moveY = 0;
		noteText = "";
		selectAll = false;
		
		boolean pointIn = pointInSpaceNoteTag(x-left, y-top);
		if(!pointIn){
			rectStart.setEmpty();
			rectEnd.setEmpty();
			
			if(pageWordInfo != null){
				rectFStartWord = pointInRects(x-left, y-top);
			}
			
			
			// Whole-page case: the corners span the entire image, e.g. left 10, imgWidth 600 gives
			// moveX 610.
			if (rectFStartWord == null) {
				// 点击区域没有文字,选中整个页面
				startX = left;
				startY = top;
				moveX = left + imgWidth;
				moveY = top + imgHeight;
				firstRect = null;
				lastRect = null;
				updateScreen();
				popupX = x;
				popupY = y;
				notePostilType = 1;
				if(!isExactTraceModel)
				     showNotePopupBar(2);
			} else {
				// 点击区域有文字,选中开始、结束位置
				exacpopX = x;
				exacpopY = y;
				startX = rectFStartWord.left + left;
				startY = rectFStartWord.top + top;
				moveX = rectFStartWord.right + left;
				moveY = rectFStartWord.bottom + top;
				firstRect = rectFStartWord;
				lastRect = rectFStartWord;
				float fi_f_left = rectFStartWord.left;
				float fi_f_top = rectFStartWord.top;
				rectStart.left = fi_f_left-SLIDE_SPACE;
				rectStart.right = rectStart.left + startSlidWidth;
				rectStart.top = fi_f_top-startSlidHeight-SLIDE_SPACE;
				// drawStartSlide recomputes rectStart in view coordinates on the next draw.
				rectStart.bottom = rectStart.top + startSlidHeight;
			}
		}
		
		
		postInvalidate();
	}
	
	/**
	 * Tries the point, then 10 pixels below and 10 above, so a touch between lines still finds a
	 * word.
	 */
	private RectF pointInRects(float x, float y){
		RectF pos = null;
	
		
		for(int i=0;i<3;i++){
			float xx = x;
			float yy = 0;
			if(i == 0){
				yy = y;
			}else if(i == 1){
				yy = y + 10;
			}else if(i == 2){
				yy = y - 10;
			}
			
			pos = pointInRect(xx, yy);
			if(pos != null){
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * Walks block, line and span rectangles containing the point, and returns from the first
	 * containing span that has words, even if no word there matches.
	 */
	private RectF pointInRect(float x, float y){
		RectF pos = null;
		
		if(pageWordInfo != null){
			BlockInfo[] bis = pageWordInfo.blocks;
			if(bis != null){
				int size = bis.length;
				
				for(BlockInfo bi : bis){
					RectF bRF = new RectF(bi.x0, bi.y0, bi.x1, bi.y1);
					
					boolean b = bRF.contains(x, y);
					if(b){
						LineInfo[] lis = bi.lines;
						if(lis != null){
							for(LineInfo li : lis){
								RectF lRF = new RectF(li.x0, li.y0, li.x1, li.y1);
								b = lRF.contains(x, y);
								if(b){
									SpanInfo[] sis = li.spans;
									if(sis != null){
										for(SpanInfo si : sis){
											RectF sRF = new RectF(si.x0, si.y0, si.x1, si.y1);
											
											b = sRF.contains(x, y);
											if(b){
												WordInfo[] wis = si.words;
												if(wis != null){
													if(!isExactPos){
													   pos = pointInWords(wis, x, y);
													}
													else {
													   pos = pointpos(wis, x, y);
													}
													return pos;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * Tries the point, then 2 pixels right and left, to tolerate touches in the gap between words.
	 */
	private RectF pointInWords(WordInfo[] wis, float x, float y) {
		RectF pos = null;

		for (int i = 0; i < 3; i++) {
			float xx = 0;
			float yy = y;
			if (i == 0) {
				xx = x;
			} else if (i == 1) {
				xx = x + 2;
			} else if (i == 2) {
				xx = x - 2;
			}

			pos = pointInWord(wis, xx, yy);
			if (pos != null) {
				break;
			}
		}

		return pos;
	}
	
	/**
	 * Returns the word containing the point joined with up to three following words. When fewer
	 * than three follow, words before it are added so the group still has four words, or the whole
	 * span if it has fewer than four. Example: 5 words, hit on the 4th: the 5th is joined, then
	 * the 2nd and 3rd, giving words 2 to 5.
	 */
	private RectF pointInWord(WordInfo[] wis, float x, float y){
		RectF pos = null;
		
		if(wis != null){
			int size = wis.length;
			int j = 0;
			int unionCount = 0;
			int index = 0;
			for(WordInfo wi : wis){
				j++;
				RectF wRF = new RectF(wi.x0, wi.y0, wi.x1, wi.y1);
				
				//把游标下的句子划出来，但是以3个单词为界限
				if(pos != null && unionCount < 3){
					unionCount++;
					pos.union(wRF);
				} else {
					boolean b = wRF.contains(x, y);
					if(pos == null && b){
						index = j;
						pos = new RectF(wRF);
					}
				}
			}
			

			//把游标前面的句子确定在3个单词的位置上下
			if(index > 0 && size >= index){
				if((size-index+1) < 4){
					if(size >= 4){
						int ix = 4-(size-index+1);
						for(int n=(index-ix-1);n<(index-1);n++){
							WordInfo wi = wis[n];
							RectF wRF = new RectF(wi.x0, wi.y0, wi.x1, wi.y1);
							
							if(pos != null){
								pos.union(wRF);
							}
						}
					} else {
						for(WordInfo wi : wis){
							RectF wRF = new RectF(wi.x0, wi.y0, wi.x1, wi.y1);
							
							if(pos != null){
								pos.union(wRF);
							}
						}
					}
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * Returns the view-space rectangle of the text line containing a view point, or null.
	 */
	private RectF pointInLine(float x, float y){
		RectF pos = null;
		
		RectF bRF = null;
		if( pageWordInfo!=null ){		
			BlockInfo[] bis = pageWordInfo.blocks;
			if(bis != null){
				int size = bis.length;
		
				for(BlockInfo bi : bis){
					bRF = new RectF(bi.x0+left, bi.y0+top, bi.x1+left, bi.y1+top);
					
					boolean b = bRF.contains(x, y);
					if(b){
						LineInfo[] lis = bi.lines;
						if(lis != null){
						
							for(LineInfo li : lis){
								bRF = new RectF(li.x0+left, li.y0+top, li.x1+left, li.y1+top);
								b = bRF.contains(x, y);
								if(b){
									return bRF;		
								}
							}
						}
					}
				}
			}
		}
				
		return pos;
	}
	
	/**
	 * Returns only the first word rectangle containing the point, used while tracing for the exact
	 * word.
	 */
	RectF pointpos(WordInfo[] wis, float x, float y) {
		RectF pos = null;

		if (wis != null) {
			for (WordInfo wi : wis) {
				RectF wRF = new RectF(wi.x0, wi.y0, wi.x1, wi.y1);

				boolean b = wRF.contains(x, y);
				if (pos == null && b) {
					pos = new RectF(wRF);
				}
			}
		}

		return pos;
	}
	
	/**
	 * Trace move: invalidates the area around the old and new point so the magnifier is redrawn,
	 * and re-finds the word while tracing.
	 */
	public void onTouchmove(MotionEvent e){
		Rect rect = new Rect((int)mStartX-50, (int)mStartY-50, (int)mEndX+50, (int)mEndY+50);
		mStartX = (int)e.getX();
		mStartY = (int)e.getY();
		mEndX = mStartX;
		mEndY = mStartY;
		//绘制区域
        rect.union((int)mStartX-50, (int)mStartY-50, (int)mEndX+50, (int)mEndY+50);
        //重绘
		invalidate(rect);

		if (isExactTraceModel) {
			exactPos(e.getX(), e.getY());
		}
	}
	
	/**
	 * Ends the trace. The traced word's size is captured before startPos, because startPos
	 * replaces rectFStartWord with a group of up to four words now that isExactPos is off.
	 * showNotePopupBar dismisses any bar startPos already showed, and mode 1 hands later touches
	 * to the handle logic.
	 */
	public void touchUp(MotionEvent e){

		isExactTraceModel = false;
		isExactPos = false;
		isStartPos = true;
		
		notePopViewContainer.hideZoomedImg();
		
		if(rectFStartWord != null){
			wordHight = rectFStartWord.height();
			wordWidth = rectFStartWord.width();
		}
		
		startPos(mStartX, mStartY);
		
		if(rectFStartWord != null){
			showNotePopupBar(0);
		}else{
			showNotePopupBar(2);
		}
		setMode(1);
	}
	
	/**
	 * Leaving selection mode drops the live selection and redraws only saved notes.
	 */
	public void setMode(int n) {
		mode = n;
		if (mode == 0){
			hideNotePoputBar();
			mBoxes = null;
			drawState = 6;
			postInvalidate();
		}
	}

	public int getMode() {
		return mode;
	}

	public void setNumberInFile(int num) {
		numberInFile = num;
	}
	
	/**
	 * A new page makes it current and reloads its notes in the background; on the same page a size
	 * change rescales the loaded notes, and the offset is stored.
	 */
	public void setImgInfo( int l, int t, int w, int h, PageInfo pageInfo ) {
		boolean bSizeChanged = false;
		if ( imgWidth != w || imgHeight != h ) {
			imgWidth = w;
			imgHeight = h;
			bSizeChanged = true;
		}
		if ( pageInfo!=null&&!pageInfo.equals(curPageInfo) ) {
			setCurrentPageTypeInfo( pageInfo.pageType, pageInfo.pageNo );
			//切换到另一页，要重新更新笔记集合
			update( pageInfo.pageType, pageInfo.pageNo );
		}
		else {
			if ( bSizeChanged && hlLists!=null ) {
				calPdfNoteSize( w, h );
			}			
			setImgPos(l,t);
		}
	}
	
	public void setImgPos( int l, int t ) {
		left = l;
		top = t;
	}

	/**
	 * After a tag drag (drawState 1 with no start word), converts the drop point back to the
	 * note's saved width and stores it. Example: saved width 800, current width 400 gives scale 2,
	 * so dragX 150 with left 50 stores startX 200.
	 */
	public void onTouchUp(MotionEvent e){
		if(drawState == 1){
			if(rectFStartWord != null){
				showNotePopupBar(0);
			}
			else
				if (moveNoteTag) {
				
				if (hlLists!=null&&hlLists.size()>0) {
					Iterator<HighLightInfo> iter = hlLists.iterator();
					HighLightInfo hlInfo;
					while (iter.hasNext()) {
						hlInfo = iter.next();
						if( hlInfo != null ){
							if(( selectedObj != null ) && selectedObj == hlInfo.mXmlSelf ){
								int rImgWidth = hlInfo.imgWidth;
								float scale = (float)rImgWidth / (float)imgWidth;
								// 更新xml中相应笔记点坐标
								hlInfo.startX = (dragX-left)*scale;
								hlInfo.startY = (dragY-top)*scale;							
								mNoteXmlParser.updateNoteTagPos(selectedObjParent, selectedObj, hlInfo.startX, hlInfo.startY);
								break;
							}
						}
						
					}
				}
				
				selectedObjParent = null;
				selectedObj = null;
				

				moveNoteTag = false;
				mode=0;
			}
		}
	}

	/**
	 * After zooming, reloads and rescales the notes of the current page.
	 */
	public void onZoomTouchUp(){
		drawState = 0;
		update(mCurrentPageInfo.pageType, mCurrentPageInfo.pageNo);
	}

   /**
	* 设置Pdf图片缩放scale.
	* @param sourceScale
	*/
	 public void setSourceScale(float sourceScale) {
		 mSourceScale = sourceScale;        
	 }
	 
	 /**
	  * 当前图片缩放完成后，开始设置PdfNote状态，绘制PdfNote
	  * @param s
	  */
	 public void setDrawState(int s){
		 drawState = s;
	 }
	 
	 /**
	  * 设置搜索绘制数据
	  * @param searchBoxes
	  */
	 public void setSearchBoxes(RectF[] searchBoxes) {
		    mSearchBoxes = searchBoxes;
			postInvalidate();
		}
	 
	 public void setOffset(float offsetX, float offsetY) {
		}
	 

     /**
      * Waits for any running load (an interrupt just ends the wait), hides the popup when nothing
      * is selected, and starts a new thread that loads the page's notes while holding the hlLists
      * lock.
      */
     public synchronized void update(int pageType, int pageNo) { 
    	if (updateThread != null) {
    	  boolean retry = true;
    	  while (retry) {
    	    try {
    	    	updateThread.join();
    	    	retry = false;
    	    } catch (InterruptedException e) {
    	      e.printStackTrace();
    	      retry = false;
	  		}
	  	  }
    	  updateThread = null;
    	}
    	
    	if( mBoxes == null && rectFStartWord == null){
    		hideNotePoputBar();
    	}
    	
    
    	PageInfo pi = new PageInfo();
    	pi.pageNo = pageNo;
    	pi.pageType = pageType;
    	pageInfo = pi;
    	
    	updateThread = new Thread("updatePdfNoteThread") {
    		public void run() {
                super.run();
                synchronized (hlLists) {
                	update(pageInfo);
                }
            }        		
    	};
    	updateThread.start();
	}
     

	 

	/**
	 * Parses the XML only when the page differs from curPageInfo, replacing hlLists, then rescales
	 * every note to the current size. With no parser or page it does nothing; with no size it only
	 * records the page.
	 */
	private void update(PageInfo pageInfo) {
		if( mNoteXmlParser==null || pageInfo==null ) {
			return;
		}


    	hlPageType = -1;    		 
    	hlPageNo = -1;   

		int w = imgWidth;
		int h = imgHeight;
		if ( w<=0||h<=0 ) {
			curPageInfo = pageInfo;
			return;
		}
		
		//页面切换后才会去重新解析XML文件
		if( !pageInfo.equals(curPageInfo) ) {
			
			curPageInfo = pageInfo;
			int pageNo = pageInfo.pageNo;
			int pageType = pageInfo.pageType;
			
			if ( hlLists != null )
				hlLists.clear();
			
			String strPageNo = Integer.toString(pageNo);
			String strPageType = Integer.toString(pageType);
			mNoteXmlParser.parse( hlLists, strPageNo, strPageType );
		}
    	drawState = 0;
			
		if (hlLists != null) {
				calPdfNoteSize( w, h );
			    postInvalidate();
		}
	}
	
	/**
	 * For notes with a positive end point, scales the saved coordinates from the saved width to w
	 * and asks BitmapManager for boxes, keeping the old boxes when it returns null. Example: saved
	 * width 800, w 400, startX 120 gives x0 = 61. If the loaded page is not the current one, the
	 * list is cleared instead of shown.
	 */
	private void calPdfNoteSize( int w, int h ) {
		int count = hlLists.size();
		int i;
		HighLightInfo hlInfo;
		if ( count>0&&w>0 ) {
			float scale;
			float x0;
			float y0;
			float x1;
			float y1;
			for (i=0;i<count;i++) {
				hlInfo = hlLists.get(i);
				int rImgWidth = hlInfo.imgWidth;
				int rImgHeight = hlInfo.imgHeight;
								
				if ( hlInfo.endX >0 && hlInfo.endY >0 ) {
					scale = (float)w / (float)rImgWidth;
					
					//根据内容的开始和结束坐标 获取相应结果，返回一个RectF数组
					x0 = hlInfo.startX*scale+1;
					y0 = hlInfo.startY*scale+1;
					x1 = hlInfo.endX*scale-1;
					y1 = hlInfo.endY*scale-1;
					
					// Book type 100 uses the page number directly; other types map it through
					// BitmapManager.getNumberInFile.
					if ( bookType == 100 ) {
						numberInFile = curPageInfo.pageNo;
					}
					else {
						numberInFile = bmManager.getNumberInFile(curPageInfo.pageType, curPageInfo.pageNo);
					}
					RectF[] boxes = bmManager.CalcSelRect(numberInFile-1, x0, y0, x1, y1, w, h, pageInfo);
					if( boxes != null ) {
						hlInfo.boxes = boxes;
					}
				}
			}
			if(mCurrentPageInfo!=null&&mCurrentPageInfo.pageType==curPageInfo.pageType&&mCurrentPageInfo.pageNo==curPageInfo.pageNo){
				hlPageType = curPageInfo.pageType;
				hlPageNo = curPageInfo.pageNo;
				if(mode == 0){
					 drawState = 6;
				}
				return;
			}
			hlLists.clear();
		 }
	}
	
	public int getNoteType() {
		return mNoteType;
	}

	
	/**
	 * clearScreen,clear all draw.
	 */
	public void clearScreen()
	{
		// Search hits are always dropped; the rest is reset and redrawn only if something was
		// being drawn.
		mSearchBoxes = null;
		noteStatus = -1;
		
		if ( drawState != 0 ) {
			drawState = 0;
			mBoxes = null;
			selectedObj = null;
			selectedObjParent = null;
			hideNotePoputBar();
			postInvalidate();
		}
	}
	
	public void clearList() {
		if ( hlLists!=null ) {
		  synchronized ( hlLists ) {
			hlLists.clear();			
		  }
		}
	}
	
	
	
	/**
	 * Returns to showing saved notes only (state 6, or 0 with none) and drops selection, search
	 * hits and popup.
	 */
	public void updateScreen(){
		if ( hlLists!=null ) {
		   synchronized ( hlLists ) {
			  noteStatus = -1;
			  if(hlLists.size()>0){
				  drawState = 6;
			  }else{
				  drawState = 0;
			  }
			  mSearchBoxes = null;
			  mBoxes = null;
			  selectedObj = null;
			  selectedObjParent = null;
			  hideNotePoputBar();
			  postInvalidate();
		   }
		}
	}

	/**
	 * Copies through android.text.ClipboardManager; nothing happens when there is no partial
	 * selection text.
	 */
	private void copySelection() {		
		String selectedText = getSelectedText();
		if (selectedText != null) {
			ClipboardManager cm = (ClipboardManager)mContext.getSystemService(
					Context.CLIPBOARD_SERVICE);
			if (cm != null) {
				cm.setText(selectedText);
				Toast toast = Toast.makeText(mContext, 
						mContext.getResources().getString(Res.getResourceId( mContext, "string", "sel_text_copied" )), 
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	private int notePostilType;	//笔记类型 0-高亮/笔记，1-全文
	/**
	 * Builds the URL from a named search section of exWenParsr and opens it.
	 */
	private void searchSelectionByIni(String linktitle) {
		String selectedText = getSelectedText();
		if (selectedText != null) {
			String searchUrl = getSearchUrlByIni(selectedText, linktitle);
			showSearchView(searchUrl);
		}
	}
	
	private void searchSelection(int web) {
		String selectedText = getSelectedText();
		if (selectedText != null) {
			String searchUrl = getSearchUrl(selectedText, web);
			showSearchView(searchUrl);
		}
	}
	
	/**
	 * Uses at most the first 8 characters of the key, encoded with the section's linkEcode charset
	 * and inserted into its linkHref format string; e.g. "abcdefghij" becomes "abcdefgh". An
	 * encoding failure returns "", which showSearchView ignores.
	 */
	private String getSearchUrlByIni(String key, String linktitle) {
		String url = null;
		String sw;
		String sf;
		
		if ( key==null || key.length()<=0 ) {
			return url;
		}
		
		if ( key.length()>8 )
			sw = key.substring(0, 8);
		else
			sw = key;
		url = "";
		try {
			sw = URLEncoder.encode(sw,exWenParsr.getValue(linktitle, "linkEcode"));			
			sf = exWenParsr.getValue(linktitle, "linkHref");
			url = String.format(sf, sw);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Uses at most 8 characters of the key; choice 0 encodes them as UTF-8, choices 1 and 2 as
	 * GB2312, and any other choice yields "".
	 */
	private String getSearchUrl(String key, int web) {
		String url = null;
		String sw;
		
		if (key == null || key.length() <= 0) {
			return url;
		}

		if (key.length() > 8)
			sw = key.substring(0, 8);
		else
			sw = key;

		String gb2312 = "";
		
		try {
			gb2312 = URLEncoder.encode(sw, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		url = "";
		switch (web) {
		case 0: // 默认搜索
			String utf8 = "";
			try {
				utf8 = URLEncoder.encode(sw, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			url += "http://search.example/s?sw=%s&x=0_1";
			url = String.format(url, utf8);
			break;
			
		case 1: // 百度搜索
			url+="http://www.baidu.com/s?wd=";
			url+=gb2312;
			break;
			
		case 2: // Google搜索
			url+="http://www.google.com.hk/search?q=";
			url+=gb2312;
			break;
		default:
			break;
		}
		
		return url;
	}
	
	/**
	 * Text only exists for a partial selection (notePostilType 0); the corners are converted to
	 * image coordinates with the same one-pixel inset as touch_move.
	 */
	public String getSelectedText() {
		String selectedText = null;
		
		if (notePostilType == 0) {
			//部分
			float startX = this.startX-left+1; 
			float startY = this.startY-top+1;
			float moveX = this.moveX-left-1;
			float moveY = this.moveY-top-1;
			selectedText = bmManager.GetSelText(numberInFile-1, startX, startY, moveX, moveY, imgWidth, imgHeight, mCurrentPageInfo);
		}
		return selectedText;
	}
	
	
	/**
	 * Opens the URL with an ACTION_VIEW intent; null or empty URLs are ignored.
	 */
	public void showSearchView(String searchUrl) {
		if (searchUrl != null && searchUrl.length() > 0) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(searchUrl);
			intent.setData(content_url);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Computes the page scale first so drawSearch can map the page-unit results; state 4 is set
	 * only when results came back.
	 */
	public void searchBook(String key) {
		computeScale();
		mSearchBoxes = bmManager.searchPage(numberInFile-1, key, mCurrentPageInfo);		
		if (mSearchBoxes != null) {
			drawState = 4;		
			postInvalidate();
		}
	}	
	
	/**
	 * Sets numberInFile to the current page and the scale from page width to displayed width, e.g.
	 * 1200 / 600 = 2.
	 */
	private void computeScale() {
		numberInFile = mCurrentPageInfo.pageNo;
		int w = imgWidth;
		int h = imgHeight;

		PointF pagesize = bmManager.getPageSize(numberInFile-1, mCurrentPageInfo);
		mSourceScale = w / pagesize.x;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}
	
	/**
	 * 获取笔记文字
	 * @return
	 */
	public String getNoteText() {
		return noteText;
	}
	
	/**
	 * Start point in image coordinates; for a whole-page note it is the popup point instead.
	 */
	public PointF getStartPos() {
		float x = startX-left;
		float y = startY-top;
		if (notePostilType == 1) {
			//全文
			
			x = popupX - left;
			y = popupY - top;
		}
		return new PointF(x, y);
	} 
	
	/**
	 * End point in image coordinates; -1,-1 marks a whole-page note, which pointInSpaceNoteTag and
	 * calPdfNoteSize rely on.
	 */
	public PointF getEndPos() {
		float x = moveX - left;
		float y = moveY - top;
		if (notePostilType == 1) {
			//全文
			x = -1;
			y = -1;
		}
		return new PointF(x, y);
	}
	
	public void setColor(int color){
		mColor = color;
	}
	
	public int getColor(){
		return mColor;
	}
	
	public void setNoteXmlParser( NoteXmlParserPdf noteXmlParser ) {
		mNoteXmlParser = noteXmlParser;		
	}
	
	/**
	 * 查看笔记文字
	 */
	private void viewNoteTextEditor() {
		// noteTextModify makes the next saveNoteText update this note instead of creating one;
		// tagEdit must be set, and editing is disabled for notes that are not the user's own.
		noteTextModify = true;		
		tagEdit.setText(selectedNoteText);
		tagEdit.setVisibility(View.VISIBLE);
		if(isMyNote){
			tagEdit.mTagText.setEnabled(true);
		} else {
			tagEdit.mTagText.setEnabled(false);
		}
	}
	
	public boolean isShowingNoteBar() {
		return ( noteBar!=null && noteBar.isShowing() );
	}
	
	/**
	 * 显示的为3种状态
	 * 0 初始状态/高亮完 弹出框
	 * 1 点击高亮文字 弹出框
	 * 2  点击空白区域 弹出框
	 * @param type  0为高亮之后的状态 1：点击时候的状态 2点击空白区域
	 */
	public void showNotePopupBar( int type ) {		
		// Builds a fresh bar on every call, dismissing the old one: type 1 acts on a hit note,
		// type 2 on a whole-page target, anything else on a new text selection.
		noteStatus = type;
		
		if (noteBar != null) {
			noteBar.dismiss();
			noteBar = null;
		}
		
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		
	   View view =  mLayoutInflater.inflate(Res.getResourceId( mContext, "layout", "book_note_menu_popup_pdf" ),null);
	  
		btnCopy = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_copy" ) );
		btnHighlight = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_highlight" ) );
		btnNoteText = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_note_text" ) );
		btnSearch = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_search" ) );
		btnSelectAll = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_select_all" ) );
		btnViewNoteText = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_view_note_text" ) );
		btnColor = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_color" ) );
		btnDelete = (Button)view.findViewById( Res.getResourceId( mContext, "id", "btn_delete" ) );
		
		noteBar = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int x = 0;
		int y = 0;
		
		// Placed 60dp above the top of the hit highlight.
		if ( type == 1 ) {			
			btnCopy.setVisibility(View.GONE);
			btnHighlight.setVisibility(View.GONE);
			btnNoteText.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			btnColor.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnViewNoteText.setVisibility(View.VISIBLE);
			
			if(!isMyNote){
				btnColor.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				String edittext = mContext.getString(Res.getResourceId( mContext, "string", "view_note_text_no_edit" ));
				if(edittext != null && edittext.length()>0){
					btnViewNoteText.setText(edittext);
				}
				
			}
			
			x = (int)popupX;
			y = (int)popupY-DisplayUtil.dp2px(mContext, 60);
			
		} else if ( type == 2 ) {
			// Only note text and select-all are offered; the bar sits 70dp above and 40dp left of
			// the touch point.
			btnCopy.setVisibility(View.GONE);
			btnHighlight.setVisibility(View.GONE);
			btnNoteText.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			btnColor.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnSelectAll.setVisibility(View.VISIBLE);
			btnViewNoteText.setVisibility(View.GONE);
			
			y = (int)popupY-DisplayUtil.dp2px(mContext, 70);
			x = (int)popupX-DisplayUtil.dp2px(mContext, 40);
		} else {
			// Placed 95dp left and 60dp above the press or start handle, clamped to the screen
			// origin: rectStart.left 50 gives a negative x, so 0.
			if(isStartPos){
				x = (int)exacpopX-DisplayUtil.dp2px(mContext, 95);
				y = (int)exacpopY-DisplayUtil.dp2px(mContext, 60)-startSlidHeight;
			}else{
			    x = (int)rectStart.left-DisplayUtil.dp2px(mContext, 95);
				y = (int)rectStart.top-DisplayUtil.dp2px(mContext, 60);
			}
			if(x < 0) x = 0;				
			if(y < 0) y = 0;
			
			isStartPos = false;
		}
		
		noteBar.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
		
		btnCopy.setOnClickListener(new View.OnClickListener() {
			//复制		
			public void onClick(View v) {
				copySelection();
				updateScreen();
				hideNotePoputBar();
				mode = 0;
			}
		});
		
		// Saves the selection (or the single start word) as a new note in both hlLists and the
		// XML, then returns to mode 0.
		btnHighlight.setOnClickListener(new View.OnClickListener() {
			//自动高亮
			public void onClick(View v) {
				if ( mNoteXmlParser != null ) {
					mNoteType = 1;
					//===显示高亮区域
					drawState = 6;
					hideNotePoputBar();
					
					int w = imgWidth;
					int h = imgHeight;
					
					hlPageType = mCurrentPageInfo.pageType;
					hlPageNo = mCurrentPageInfo.pageNo;
					

		            //根据用户的划动操作数据封装成高亮结构体类型HighLightInfo，后期对其进行绘制
					HighLightInfo hli = new HighLightInfo();
					hli.pageType = mCurrentPageInfo.pageType;
					hli.pageNo = mCurrentPageInfo.pageNo;
					hli.imgWidth = w;
					hli.imgHeight = h;
					if (mBoxes != null) {
   					   hli.boxes = mBoxes;
					} else if (rectFStartWord != null) {
						RectF[] rf = {new RectF(rectFStartWord.left, rectFStartWord.top, 
								rectFStartWord.right, rectFStartWord.bottom) };					
						hli.boxes = rf;
					}
					
					synchronized (hlLists) {
						hlLists.add(hli);
						mBoxes = null;
						mSearchBoxes = null;
						postInvalidate();
						
					    mNoteXmlParser.append( hli, Integer.toString(mCurrentPageInfo.pageNo), Integer.toString(mCurrentPageInfo.pageType), String.valueOf(w), String.valueOf(h));
					    mode = 0;

					    firstRect = null;
					    lastRect = null;
					}
				}
			}
		});
		
		// Opens the text editor for a new note; saveNoteText creates the note when text is saved.
		btnNoteText.setOnClickListener( new View.OnClickListener() {
			//笔记文字
			public void onClick(View v) {
				mNoteType = 2;
				tagEdit.setVisibility(View.VISIBLE);
				tagEdit.mTagText.setEnabled(true);
				hideNotePoputBar();
			}
		});
		
		btnViewNoteText.setOnClickListener( new View.OnClickListener() {
			//查看笔记文字
			public void onClick(View v) {
				viewNoteTextEditor();
				hideNotePoputBar();
			}
		});
		
		btnColor.setOnClickListener( new View.OnClickListener() {
			//颜色
			public void onClick(View v) {
				showNoteColorPopup();
			}
		});
		
		// Offers the named sections of exWenParsr when it has any, otherwise three built-in
		// choices handled by getSearchUrl.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			//搜索
			public void onClick(View v) {
			   
				if (exWenParsr != null && exWenParsr.getSectionCount()!= 0 ) {
                    //从文件中获取搜索对应的数据
					 LinkedList<String> searchLinks = exWenParsr.getSections();
				
					 final String[] webNames = new String[searchLinks.size()];
					 int i = 0;
				
					 Iterator<String> iter = searchLinks.iterator();
					 while (iter.hasNext()) {
						 webNames[i++] = (String)iter.next();
				   }
					 
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString( Res.getResourceId( mContext, "string", "search_web_title" ) ));
					// 设置一个下拉的列表选择项
					builder.setItems(webNames, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						String selectString = webNames[which].toString();
						    searchSelectionByIni(selectString);
						    hideNotePoputBar();
					   }
				   });
					// 显示列表框
					builder.show();
				} else {
					Resources res = mContext.getResources();
					final String[] webNames = new String[] {
							res.getString( Res.getResourceId( mContext, "string", "search_web_zhizhen" ) ),
							res.getString( Res.getResourceId( mContext, "string", "search_web_baidu" ) ),
							res.getString( Res.getResourceId( mContext, "string", "search_web_google" ) )
					};
	
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(res.getString( Res.getResourceId( mContext, "string", "search_web_title" ) ));
					// 设置一个下拉的列表选择项
					builder.setItems(webNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								searchSelection(0);
								break;
							case 1:
								searchSelection(1);
								break;
							case 2:
								searchSelection(2);
								break;
							default:
								break;
							}
						}
					});
	
					// 显示列表框
					builder.show();
				}
			}
		});

		// Hides the bar first; deletion may ask for confirmation.
		btnDelete.setOnClickListener( new View.OnClickListener() {
			//删除
			public void onClick(View v) {
				hideNotePoputBar();
				deleteHighLight();
			}
		});
		
		// Selects the whole image; drawHighLight shows the popup once the boxes are drawn, and
		// without boxes the view returns to mode 0.
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float tempXF = 0;
				float tempYF = 0;
				float tempXT = imgWidth;
				float tempYT = imgHeight;
				startX = tempXF + left;
				startY = tempYF + top;
				moveX = tempXT + left;
				moveY = tempYT + top;
				
				mBoxes = bmManager.CalcSelRect(numberInFile-1, tempXF, tempYF, tempXT, tempYT, imgWidth, imgHeight, mCurrentPageInfo);		
				if (mBoxes != null) {
					notePostilType = 0;
					drawState = 3;
					selectAll = true;
				}else{
					mode = 0;
					hideNotePoputBar();
				}
				invalidate();
			}
		});
	}
	
	/**
	 * Asks for confirmation when the selected note has text; answering no clears the selection.
	 */
	public void deleteHighLight() {
		if( hlLists != null && selectedObj != null ){
			noteTextModify = false;
			
			if(selectedNoteText != null && selectedNoteText.length()>0){
				 new AlertDialog.Builder(getContext()).setTitle(Res.getResourceId(mContext, "string", "warning"))
				 .setMessage(Res.getResourceId(mContext, "string", "delete_pdf_note_tip"))
				 .setPositiveButton(Res.getResourceId(mContext, "string", "yes"), 
				  new android.content.DialogInterface.OnClickListener() {
					    @Override
	                   public void onClick(DialogInterface dialoginterface, int i) {
				    	  deleteHighLightCommit();
					  }
	             }).setNegativeButton(Res.getResourceId(mContext, "string", "no"), 
	            		 new android.content.DialogInterface.OnClickListener() {
				    	    @Override
		                    public void onClick(DialogInterface dialoginterface, int i) {
						      selectedObj = null;
						      postInvalidate();
			        }
			      }).show();
			} else {
				deleteHighLightCommit();
			}
		}
	}
	
	/**
	 * Removes the selected note from the XML and from hlLists, matching by element reference.
	 */
	private void deleteHighLightCommit(){
		if( hlLists != null && selectedObj != null ){
			synchronized (hlLists) {
				Iterator<HighLightInfo> iter = hlLists.iterator();
				HighLightInfo hlInfo;
				while (iter.hasNext()) {
					hlInfo = iter.next();
					if( hlInfo.mXmlSelf == selectedObj ){
						mNoteXmlParser.remove( hlInfo.mXmlParent, hlInfo.mXmlSelf );
						iter.remove();
						selectedObj = null;
						postInvalidate();
						break;
					}
				}			
			}
		}
	}
	
	/**
	 * Removes the matching entry from the in-memory list only; the XML is not touched.
	 */
	public void delete(HighLightInfo hli) {
		if (hlLists != null) {
			synchronized (hlLists) {
				if (hlLists != null) {
					Iterator<HighLightInfo> iter = hlLists.iterator();
					HighLightInfo hlInfo;
					while (iter.hasNext()) {
						hlInfo = iter.next();
						if(hlInfo.mXmlSelf == hli.mXmlSelf) {
							iter.remove();
							postInvalidate();
							break;
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Empties the in-memory list only.
	 */
	public void deleteAll()
	{		
		if (hlLists != null) {
			synchronized (hlLists) {
				if (hlLists != null) {
					hlLists.clear();		
					postInvalidate();
				}
			}
		}
	}
		   
	/**
	 * Dismisses without dropping the reference; showNotePopupBar replaces it on the next call.
	 */
	private void hideNotePoputBar() {
		if (noteBar != null) {
			noteBar.dismiss();
		}
	}
	
	/**
	 * Toggles the color picker, choosing its background by read mode; it is shown only while the
	 * note bar exists, 60 pixels above the popup point.
	 */
	private void showNoteColorPopup() {
		if( mNoteColorPopupWindow != null && mNoteColorPopupWindow.isShowing() ){
			mNoteColorPopupWindow.dismiss();		
		}
		else {
			LayoutInflater factory = LayoutInflater.from(mContext);
			View colorDlgView = factory.inflate(Res.getResourceId(mContext, "layout", "note_color_dlg"), null);
			ibtnRed = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToRed"));
			ibtnYel = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToYel"));
			ibtnBlu = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToBlu"));
			ibtnGrn = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToGrn"));
			ibtnBlk = (ImageButton) colorDlgView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToBlk"));
			mLayoutNoteColorWinBack = (LinearLayout) colorDlgView.findViewById(Res.getResourceId( mContext, "id", "note_color_win_back" ) );
			
			if(mReadMode == 1){
				mLayoutNoteColorWinBack.setBackgroundResource(
						Res.getResourceId(mContext, "drawable", "epub_lum_back_nightmode"));
			}else{
				mLayoutNoteColorWinBack.setBackgroundResource(
						Res.getResourceId( mContext, "drawable", "epub_lum_back" ));
			}
			
			NoteColorBtnListener ibtnListener = new NoteColorBtnListener();
			ibtnBlk.setOnClickListener(ibtnListener);
			ibtnRed.setOnClickListener(ibtnListener);
			ibtnBlu.setOnClickListener(ibtnListener);
			ibtnGrn.setOnClickListener(ibtnListener);
			ibtnYel.setOnClickListener(ibtnListener);
			
			// 创建一个PopuWidow对象
			mNoteColorPopupWindow = new PopupWindow(colorDlgView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ColorDrawable dw = new ColorDrawable(0x000A7B15);
			mNoteColorPopupWindow.setBackgroundDrawable(dw); 
			mNoteColorPopupWindow.setFocusable(true);
			
			if ( noteBar!=null ) {
				// 设置PopuWidow的显示的位置
				int x = (int)popupX;
				int y = (int)popupY-60;
				mNoteColorPopupWindow.showAtLocation(
						this, Gravity.NO_GRAVITY, x, y);				 
			}
		}
	}

	/*点击类型变色背景*/
	private void setColorDefaultBg(){
		
		// Restores every color button to its plain background before the chosen one is marked.
		ibtnBlk.setBackgroundColor(Color.BLACK);
		ibtnRed.setBackgroundColor(Color.RED);
		ibtnYel.setBackgroundColor(Color.YELLOW);
		ibtnGrn.setBackgroundColor(Color.GREEN);
		ibtnBlu.setBackgroundColor(Color.BLUE);
	}
	
	/** 
     * 颜色按钮响应事件  
     */
    class NoteColorBtnListener implements View.OnClickListener {
        /**
         * Marks the chosen button, sets mColor, applies the color to the selected note in memory
         * and in the XML, and closes the picker.
         */
        public void onClick(View v) {
    		int id = v.getId();
    		setColorDefaultBg();
            if (Res.getResourceId( mContext, "id", "mNoteColorDlgToRed" ) == id) {
            	ibtnRed.setBackgroundResource( Res.getResourceId( mContext, "drawable", "stocke_red_bg_xml" ) );
            	mColor = 0x80FF0000;
            }
            else if(Res.getResourceId( mContext, "id", "mNoteColorDlgToGrn" ) == id) {
            	ibtnGrn.setBackgroundResource( Res.getResourceId( mContext, "drawable", "stocke_grn_bg_xml" ) );
            	mColor = 0x8035FF43;
            }
            else if (Res.getResourceId( mContext, "id", "mNoteColorDlgToBlu" ) == id) {
            	ibtnBlu.setBackgroundResource( Res.getResourceId( mContext, "drawable", "stocke_blue_bg_xml" ));
            	mColor = 0x800000FF;
            }
            else if (Res.getResourceId( mContext, "id", "mNoteColorDlgToBlk" ) == id) {
            	ibtnBlk.setBackgroundResource( Res.getResourceId( mContext, "drawable", "stocke_blk_bg_xml" ));
            	mColor = 0x80000000;
            }
            else if (Res.getResourceId( mContext, "id", "mNoteColorDlgToYel" ) == id) {
            	ibtnYel.setBackgroundResource( Res.getResourceId( mContext, "drawable", "stocke_yel_bg_xml" ));
            	mColor = 0x80FFFF00;
            }

            if( hlLists != null && selectedObj != null ){
				synchronized (hlLists) {
					Iterator<HighLightInfo> iter = hlLists.iterator();
					HighLightInfo hlInfo;
					while (iter.hasNext()) {
						hlInfo = iter.next();
						if( hlInfo.mXmlSelf == selectedObj ){			
							hlInfo.color = mColor;
							mNoteXmlParser.update(selectedObjParent, selectedObj, mColor);
							postInvalidate();		
							break;
						}
					}			
				}
			}
            
            if( mNoteColorPopupWindow != null && mNoteColorPopupWindow.isShowing() ) {
            	mNoteColorPopupWindow.dismiss();
            }
        }
    }
	public void setBitmapManager(BitmapManager bmManager) {
		this.bmManager = bmManager;
	}
	
	/**
	 * Note text editor; it must be set before the note text buttons or viewNoteTextEditor are
	 * used.
	 */
	private TagEditorPdf tagEdit;
	private EditText edtTagEditor;
	
	public void setTagEditor(TagEditorPdf tagEdit) {
		this.tagEdit = tagEdit;
	}
	
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	
	/**是否是我的笔记*/
	private boolean isMyNote = true;
	public void setMyNote(boolean isMyNote) {
		this.isMyNote = isMyNote;
	}
	
	/**
	 * Creates mCurrentPageInfo on first use; many methods read it without a null check, so this
	 * must run first.
	 */
	public void setCurrentPageTypeInfo(int pageType, int pageNum) {
		
	   if (mCurrentPageInfo == null) {
		  mCurrentPageInfo = new PageInfo();
	   }
	   mCurrentPageInfo.pageType = pageType;
	   mCurrentPageInfo.pageNo = pageNum;
	   
	   invalidate();
	}
	
	/**
	 * Writes the given text to the selected note's XML element, blanks the in-memory text and
	 * clears the selection.
	 */
	public void updateNoteText(String noteText){
		if (hlLists != null && selectedObj != null) {
			synchronized (hlLists) {
				noteTextModify = false;
				Iterator<HighLightInfo> iter = hlLists.iterator();
				HighLightInfo hlInfo;

				while (iter.hasNext()) {
					hlInfo = iter.next();
					if (hlInfo.mXmlSelf == selectedObj) {
						mNoteXmlParser.updateNoteText(hlInfo.mXmlParent, hlInfo.mXmlSelf,
								noteText);
						
						hlInfo.noteText = "";
						selectedObj = null;
						postInvalidate();
						break;
					}
				}
				notePostilType = 0;
			}
		}
	}
	
	/**
	 * Updates the selected note when the editor was opened for an existing note (noteTextModify),
	 * otherwise creates a text note from the selection, the start word, or with no boxes for a
	 * whole-page target.
	 */
	public void saveNoteText(String NoteText) {
		if (hlLists != null) {
			synchronized (hlLists) {			
				if(mNoteXmlParser != null && NoteText != null){
					noteText = NoteText;	
					
					if ( noteTextModify ) {
						if (hlLists != null && selectedObj != null) {
							Iterator<HighLightInfo> iter = hlLists.iterator();
							HighLightInfo hlInfo;

							while (iter.hasNext()) {
								hlInfo = iter.next();
								if (hlInfo.mXmlSelf == selectedObj) {
									hlInfo.noteText = NoteText;
									mNoteXmlParser.updateNoteText(selectedObjParent, selectedObj,
											NoteText);
									break;
								}
							}
						}
						selectedObj = null;
						selectedObjParent = null;
						noteTextModify = false;
					}
					else
					{
						int w = imgWidth;
						int h = imgHeight;

						hlPageType = mCurrentPageInfo.pageType;
						hlPageNo = mCurrentPageInfo.pageNo;



						HighLightInfo hli = new HighLightInfo();

						hli.noteType = 2;
						hli.noteText = NoteText;
						hli.pageType = mCurrentPageInfo.pageType;
						hli.pageNo = mCurrentPageInfo.pageNo;
						hli.imgWidth = w;
						hli.imgHeight = h;
						if(mBoxes != null) {
							hli.boxes = mBoxes;
						}else
							if (rectFStartWord != null) {
							RectF[] rf = {new RectF(rectFStartWord.left, rectFStartWord.top,						
									rectFStartWord.right, rectFStartWord.bottom) };
							hli.boxes = rf;
						}

						hlLists.add(hli);
						mBoxes = null;
						mSearchBoxes = null;
					    mNoteXmlParser.append(hli, Integer
							.toString(mCurrentPageInfo.pageNo),
									Integer.toString(mCurrentPageInfo.pageType), String
									.valueOf(w), String.valueOf(h));
											
						mode = 0;
						firstRect = null;
						lastRect = null;
				     }
					
					drawState = 6;						

					postInvalidate();					

					hideNotePoputBar();	
					notePostilType = 0;
				}
			}
		}
	}
	
    /**
     * With a note selected, a tap only clears the overlay; otherwise it hit-tests highlights and
     * tags in image coordinates.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		
		mBoxes = null;
		mSearchBoxes = null;
		
		boolean ret = false;
		if (selectedObj != null) {
			updateScreen();
			ret = true;
		} else 
		{
			if (touch_up_mode0(x - left, y - top)) {				
				ret = true;
			}
		}
		
		return ret;
	}
    
    void showKeyboard(){
    	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
    			Context.INPUT_METHOD_SERVICE);
    	if(imm != null){
    		imm.showSoftInput(edtTagEditor, 0);
    	}
    }
    
    void hideKeyboard(){
    	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
    			Context.INPUT_METHOD_SERVICE);
    	if(imm != null){
    		imm.hideSoftInputFromWindow(edtTagEditor.getWindowToken(), 0);
    	}
    }

    /**
     * The drawing cache is copied before the cache is disabled, since disabling it releases the
     * cached bitmap.
     */
    public static Bitmap getScreenBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Bitmap rBmp = null;
        if (bmp != null) {
        	rBmp = Bitmap.createBitmap(bmp);
            view.setDrawingCacheEnabled(false);
        }
        return rBmp;
    }
    
    /**
     * Crops the snapshot around the touch, shades the selection edge in crop coordinates and
     * rounds the corners. A crop outside the snapshot makes createBitmap throw, which yields null,
     * so no magnifier is shown near the edges.
     */
    private Bitmap getZoneBitmap(int x, int y, int w, int h){
    	if(pdfBitmap == null){
    		return null;
    	}
    	try{
    	Bitmap newBitmap = Bitmap.createBitmap(pdfBitmap, x, y-statusBarHeight, w, h);

    	Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setColor(0x8000CCFF);
		
		// The traced word is shaded only when it fits horizontally inside the crop.
		if (rectFStartWord != null&&isExactTraceModel&&x<=(rectFStartWord.left + left)&&(x+w)>=(rectFStartWord.right + left)) {
			int xx = x;
			int yy = y-statusBarHeight;
			canvas.drawRect(getPosDrawRect(rectFStartWord, xx, yy, w, h), paint);
		}
		
		if (zoomMoving&& inEnd && lastRect != null&& x<(lastRect.right + left)&&(x+w)>(lastRect.left + left)) {
			int xx = x;
			int yy = y-statusBarHeight;
			canvas.drawRect(getLastRectF(lastRect,xx, yy, w, h), paint);
		}
		
		if (zoomMoving&& inStart && firstRect != null&&x<(firstRect.right + left)&&(x+w)>(firstRect.left + left)) {
			int xx = x;
			int yy = y-statusBarHeight;
			canvas.drawRect(getFirstRectF(firstRect, xx, yy, w, h), paint);
		}
    	
		return getRCB(newBitmap,12);
    	}catch (Exception e){
    		return null;
    	}
    }
    
    /**
     * Translates the word into crop coordinates, clipping vertically: a crop at y 378, height 45
     * and a word from 380 to 400 give top 2 and bottom 22.
     */
    private RectF getPosDrawRect(RectF rectf, int x, int y, int w, int h){
		float l = rectf.left+left-x;
		float r = rectf.right+left-x;
		float t = 0;
		float b = 0;

		if(rectf.top+top>=y && rectf.bottom+top<=y+h){
			t = rectf.top+top-y;
			b = rectf.bottom+top-y;
		}else if(rectf.top+top<y){
			t = 0;
			b = rectf.bottom+top-y;
		}else if(rectf.bottom+top>y+h){
			t = rectf.top+top-y;
			b = h;
		}
		return new RectF(l, t, r, b);
	}
	
	/**
	 * Shades the last line from the crop's left edge unless the box is narrow (at most 50 pixels)
	 * and starts inside the crop; its height is clipped to the crop.
	 */
	private RectF getLastRectF(RectF rectf, int x, int y, int w, int h){
		float ll = 0;
		float t = 0;
		float r = 0;
		float b = 0;
		if(rectf.width() <=50 && (rectf.left+left)>x){
			ll = rectf.left+left-x;
		}
		if(rectf.top+top>y && rectf.bottom+top<y+h){
			t = rectf.top+top-y;
			r = rectf.right+left-x;
			b = rectf.bottom+top-y;
		}else if(rectf.top+top>y && rectf.bottom+top>=y+h){
			t = rectf.top+top-y;
			r = rectf.right+left-x;
			b = h;
		}else if(rectf.top+top<=y && rectf.bottom+top<y+h){
			t = 0;
			r = rectf.right+left-x;
			b = rectf.bottom+top-y;
		}
		
		return new RectF(ll, t, r, b);
	}
	
	/**
	 * Shades the first line to the crop's right edge unless the box is narrow; its height is
	 * clipped to the crop.
	 */
	private RectF getFirstRectF(RectF rectf, int x, int y, int w, int h){
		
		float ll = 0;
		float t = 0;
		float r = 0;
		float b = 0;
		if(rectf.width() <=50){
			r = rectf.right+left-x;
		}else{
			r = w;
		}
		if(rectf.top+top>y && rectf.bottom+top<y+h){
			ll = rectf.left+left-x;
			t = rectf.top+top-y;
			b = rectf.bottom+top-y;
		}else if(rectf.top+top>y && rectf.bottom+top>=y+h){
			t = rectf.top+top-y;
			ll = rectf.left+left-x;
			b = h;
		}else if(rectf.top+top<=y && rectf.bottom+top<y+h){
			t = 0;
			ll = rectf.left+left-x;
			b = rectf.bottom+top-y;
		}
		return new RectF(ll, t, r, b);
	}
    
    /**
	 * 得到圆角的位图 
	 */
	public static Bitmap getRCB(Bitmap bitmap, float roundPX) {
		// Fills a rounded rectangle, then SRC_IN keeps the source pixels only inside it; the input
		// bitmap is recycled, so callers must not use it afterwards.
		if(bitmap==null){
			return null;
		}
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		
		return dstbmp;
	}
    
	public void destoryOverlayBitmap(){
		// Releases the magnifier snapshot.
		if(pdfBitmap != null && !pdfBitmap.isRecycled()){
			pdfBitmap.recycle();
			pdfBitmap = null;
		}
	}
	
	/**
	 * Starts the trace: takes a snapshot from the screen provider in page mode 1 (or the root
	 * view), loads the word layout and finds the exact word under the press.
	 */
	public void getbmp(){
		if(pdfBitmap != null && !pdfBitmap.isRecycled()){
			pdfBitmap.recycle();
			pdfBitmap = null;
		}  
		if (mScreenProvider != null && mScreenProvider.getPageMode() == 1) {
			pdfBitmap = mScreenProvider.getScreenBitmap();
			if (pdfBitmap == null) {
				pdfBitmap = getScreenBitmap(getRootView());				
			}
		}
		else {
			pdfBitmap = getScreenBitmap(getRootView());			
		}
		
		if(pdfBitmap != null){
			isExactPos = true;
			
			pageWordInfo = bmManager.getPageWordInfo(mCurrentPageInfo.pageNo-1, imgWidth, imgHeight, mCurrentPageInfo);
			exactPos(mStartX, mStartY);
			isExactTraceModel = true;
		}
    }
	
	/**
	 * The top of the window's visible display frame, never negative.
	 */
	public static int getStatusBarHeight(View v) {
		Rect frame = new Rect();
		v.getRootView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if(statusBarHeight < 0){
			statusBarHeight = 0;
		}
		return statusBarHeight;
	}
	
	/**
	 * 笔记对应读模式
	 * @param mode 1-夜间模式
	 */
	public void setReadMode(int mode){
		// Only 1 changes anything here: the color picker's background.
		mReadMode = mode;
	}
}
