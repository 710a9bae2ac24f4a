/*
 * Draws a reading-mode popup bubble over the screen: a rounded rectangle with a downward triangle
 * pointing at a given point, plus two text views for a book name and book number laid over it. The
 * outer setPoint hands the point to TriangleView.setPoint, which works out the rectangle bounds,
 * asks for a redraw and then calls back into addBookName, which places the text views from those
 * bounds. The inner view reads the outer fields rectWidth, rectHeight, offY, round, t_width,
 * mWidth and rect directly. setBookName, setBookNo and setReadMode must be called before setPoint,
 * because addBookName reads their values at that moment.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;

@SuppressLint("NewApi")
public class TrianglePopWindow extends RelativeLayout {	
	
	/**
	 * Gap between the target point and the bubble's bottom edge; unlike rectWidth and rectHeight
	 * it is never passed through dp2px, so it is used as raw pixels.
	 */
	private int offY ;
	private int rectHeight;
	private int rectWidth;
	private RectF rect;
	/**
	 * Corner radius in pixels; onDraw also uses it as the minimum gap between the triangle base
	 * and the screen edges.
	 */
	private int round = 16;
	
	//三角形的宽高
	private int t_width = 36;
	/**
	 * Only half of t_width (18) is used, on each side of the point.
	 */
	private int t_height = 16;
	private int topPadding;//书名上距边框上距离
	private int topMargin;//书号上距边框下距离
	/**
	 * 0 selects the normal text color and 1 the night one; any other value leaves textColor
	 * unchanged.
	 */
	private int readMode = 0;//阅读模式
	
	private TriangleView triangleView;
	private TextView tvBookName , tvBookNo;			//用来显示书名及书号
	
	private int mWidth , mHeight ;
	private String bookName , bookNo;
	private Context mContext ;
	private int textColor;							//字体颜色
	
	/**
	 * screenIches equal to 0 picks the small-screen sizes; any other value picks the large ones.
	 */
	public TrianglePopWindow(Context context, int screenIches) {
		this(context,null,screenIches);
	}
	
	public TrianglePopWindow(Context context, AttributeSet attrs , int screenIches) {
		super(context,attrs);
		this.mContext = context;
		
		if(screenIches == 0){					//小屏
			rectWidth = 250;
			rectHeight = 80;
			offY = 70;
			topPadding = 10;
			topMargin = 26;
		}else{									//大屏
			rectWidth = 300;
			rectHeight = 100;
			offY = 50;
			topPadding = 15;
			topMargin = 30;
		}
		mWidth = DisplayUtil.getScreenWidthInPx(context);
		mHeight = DisplayUtil.getScreenHeightInPx(context);
		// The dp sizes are converted to pixels only after the branch; topPadding and topMargin
		// stay in dp and are converted in addBookName.
		rectWidth = DisplayUtil.dp2px(context, rectWidth);
		rectHeight = DisplayUtil.dp2px(context, rectHeight);
		
		// The triangle view is added first, so the text views added later by addBookName draw on
		// top of it.
		triangleView = new TriangleView(context);
		addView(triangleView);
		
		tvBookName = new TextView(context);
		tvBookNo = new TextView(context);
	}
	
	private class TriangleView extends View{

		private Paint paint , paintBoder;
		private Path path , pathBorder;
		private int pointX = 0,pointY = 0;
		private int r_left = 0,r_right = 0,r_top = 0,r_bottom = 0;
		private int  mode = 0;
		
		public TriangleView(Context context) {
			super(context);
		    if(Integer.parseInt(Build.VERSION.SDK) >= 11) 
		         setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		/**
		 * Centers the rectangle on pointX with its bottom offY above pointY, then clamps it to the
		 * screen. Example with rectWidth 250, mWidth 480, pointY 500, offY 70: pointX 100 gives
		 * left 0 and right 250; pointX 400 gives right 480 and left 230; bottom is 430 in both. If
		 * the rectangle is wider than the screen, the right-edge clamp runs last and wins.
		 */
		private void initRect(){
			r_left = pointX - rectWidth/2;
			r_right = pointX + rectWidth/2;
			r_bottom = pointY - offY;
			r_top = pointY - offY - rectHeight;
			
			if(pointX < rectWidth/2){
				r_left = 0;
				r_right = rectWidth;
			}
			if(pointX + rectWidth/2 > mWidth){
				r_right = mWidth;
				r_left = mWidth - rectWidth;
			}
			
			rect = new RectF(r_left,r_top,r_right,r_bottom);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// A coordinate of 0 means no point has been set yet, so a real point on the x = 0 or y
			// = 0 line draws nothing.
			if(pointX == 0 || pointY == 0){
				return;
			}
			
			int color = 0 , border_color = 0 , alpha = 0;
			// A mode other than 0 or 1 leaves color, border color and alpha at 0.
			if( mode == 0){
				color = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "normal_reader_bg"));
				border_color = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "normal_reader_border"));
				alpha = 200;
			}else if(mode == 1){
				color = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "night_reader_bg"));
				border_color = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "night_reader_border"));
				alpha = 200;
			}
			
		    paint = new Paint();
		    
		    paint.setAntiAlias(true);
		    paint.setColor(color);
		    paint.setAlpha(alpha);
		    canvas.drawRoundRect(rect, round, round, paint);
		    
		    paintBoder = new Paint();
		    paintBoder.setStyle(Paint.Style.STROKE);
		    paintBoder.setAntiAlias(true);
		    paintBoder.setColor(border_color);
		    canvas.drawRoundRect(rect, round, round, paintBoder);
		    
		    path = new Path();
		    pathBorder = new Path();
		    
		    // Keeps the triangle base at least round pixels from either screen edge and overwrites
		    // the stored pointX. Example: pointX 10 gives 10 - 18 < 16, so pointX becomes 34.
		    if(pointX - t_width/2 < round){
		    	pointX = t_width/2 + round ;
		    }
		    if(mWidth-pointX-t_width/2 < round){
		    	pointX = mWidth-t_width/2-round;
		    }
		    // The filled triangle starts one pixel above r_bottom so it covers the rectangle's
		    // stroke where the two shapes meet.
		    path.moveTo(pointX - t_width/2, r_bottom - 1);
		    path.lineTo(pointX + t_width/2 , r_bottom - 1);
		    path.lineTo(pointX, r_bottom + t_height);
		    path.close();
		    
		    // The border path is left open with no base, so only the two slanted sides get an
		    // outline.
		    pathBorder.moveTo(pointX - t_width/2, r_bottom);
		    pathBorder.lineTo(pointX, r_bottom + t_height);
		    pathBorder.lineTo(pointX + t_width/2 , r_bottom );
		    
		    // The body is filled at alpha 200, but the triangle reuses the same paint at full
		    // opacity.
		    paint.setAlpha(255);
		    canvas.drawPath(path, paint);
		    canvas.drawPath(pathBorder, paintBoder);
		    
		}
		
		/**
		 * initRect must run before addBookName, which reads r_left, r_top and r_bottom.
		 */
		public void setPoint(int x , int y){
			pointX = x ;
			pointY = y ;
			
			initRect();
			invalidate();
			
			addBookName();
			
		}

		public int getR_left() {
			return r_left;
		}

		public int getR_top() {
			return r_top;
		}

		public int getR_bottom() {
			return r_bottom;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
		
	}
	
	/**
	 * Does nothing while bookNo is null or empty, even if a book name is set. The old text views
	 * are removed before being added again, so repeated calls never add duplicates. The name view
	 * spans from the rectangle top with height rectHeight minus 26dp. The number view's top is
	 * topMargin dp above the rectangle bottom.
	 */
	private void addBookName(){
		if(bookNo == null || bookNo.equals("")){
			return;
		}
		if(readMode == 0){			//正常模式
			textColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "normal_reader_text"));
		}else if(readMode == 1){	//夜间模式
			textColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "night_mode_text_color"));
		}
		
		removeView(tvBookName);
		removeView(tvBookNo);
		
		RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(rectWidth, rectHeight - DisplayUtil.dp2px(mContext, 26));
		lpName.leftMargin = triangleView.getR_left();
		lpName.topMargin = triangleView.getR_top();
		tvBookName.setLayoutParams(lpName);
		tvBookName.setGravity(Gravity.CENTER);
		tvBookName.setPadding(DisplayUtil.dp2px(mContext, 15), DisplayUtil.dp2px(mContext, topPadding), DisplayUtil.dp2px(mContext, 15), DisplayUtil.dp2px(mContext, 5));
		tvBookName.setGravity(Gravity.CENTER);
		tvBookName.setMaxLines(2);
		tvBookName.setTextSize(15);
		tvBookName.setTextColor(textColor);
		tvBookName.setText(bookName);
		addView(tvBookName);
		
		RelativeLayout.LayoutParams lpNo = new RelativeLayout.LayoutParams(rectWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpNo.leftMargin = triangleView.getR_left();
		lpNo.topMargin = triangleView.getR_bottom() - DisplayUtil.dp2px(mContext, topMargin);
		tvBookNo.setLayoutParams(lpNo);
		// This padding is in raw pixels, unlike the dp-converted padding of the name view.
		tvBookNo.setPadding(30, 0, 30, 0);
		tvBookNo.setGravity(Gravity.CENTER);
		tvBookNo.setSingleLine();
		tvBookNo.setTextSize(14);
		tvBookNo.setTextColor(textColor);
		tvBookNo.setText(bookNo);
		addView(tvBookNo);
	}
	
	/**
	 * Delegates to the inner view, which also repositions the text; set the name, number and mode
	 * first.
	 */
	public void setPoint(int x , int y){
		triangleView.setPoint(x, y);
	}
	
	public void setBookName(String bookName){
		this.bookName = bookName;
	}

	public void setBookNo(String bookNo){
		this.bookNo = bookNo;
	}
	
	/**
	 * Stores the mode for both text color and bubble color but does not redraw; the new mode shows
	 * on the next setPoint or redraw.
	 */
	public void setReadMode(int mode) {
		readMode = mode;
		triangleView.setMode(readMode);
	}
}
