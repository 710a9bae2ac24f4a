/*
 * Builds a full-screen catalog popup whose layout holds a surrounding container, a sliding content
 * panel, a tab bar and a page flipper of catalog views. The tab bar and the flipper are kept in
 * step by two listeners: a tab click moves the flipper to the index stored in the tab's tag, and a
 * flipper page change highlights the matching tab. Callers add catalog pages with addCatalogView,
 * show the window and may call startInAnimation. Tapping the container or the back button runs
 * dismissInAnimation, which dismisses the window only after the content slide-out ends.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;

/**
 * 阅读器中左侧的主目录
 * 
 */
public class ReadCatalogPopupWindow extends PopupWindow {

	private Context mContext;
	private SelectBar selectBar;
	private GestureViewFlipper gvfCatalogs;
	private RelativeLayout mRlContainer;
	private RelativeLayout mRlContent;
	private ImageButton ibtnBack;
	private Handler mHandler;

	private SelectBar.SelectedViewOnClickListener selectedViewOnClickListener = new SelectBar.SelectedViewOnClickListener() {
		@Override
		public void onClick(View view) {
			// The tab view's tag must hold an Integer page index; a tag of another type makes this
			// cast throw ClassCastException.
			Integer index = (Integer) view.getTag();
			gvfCatalogs.setCurrentItem(index, true);
		}

		@Override
		public void moveAnimationOver() {
		}
	};

	private GestureViewFlipper.OnViewFlipperPageChangeListener pageChangedListener = new GestureViewFlipper.OnViewFlipperPageChangeListener() {
		@Override
		public void onPageSelected(int page) {
			// Runs on every flipper page change, so swiping between pages also moves the tab bar
			// highlight.
			selectBar.changeSelectedView(page);

		}
	};
	
	public ReadCatalogPopupWindow(Context context ,int resid) {
		this(context,resid, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	}

	public ReadCatalogPopupWindow(Context context,int resid,int width,int height) {
		super(context);
		mContext = context;
		mHandler = new Handler();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 主目录
		ViewGroup rootView = (ViewGroup) inflater.inflate(resid, null);
		setContentView(rootView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		// A fully transparent background, so only the layout's own views are drawn while the
		// window still takes outside touches.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
		mRlContent = (RelativeLayout) rootView.findViewById(Res.getId(context, "rlContent"));
		DisplayMetrics dm = DisplayUtil.getDisplayMetrics(context);
		// Screen width in dp, rounded to the nearest whole number: 1080 px at density 3.0 gives
		// 360, and 1600 px at density 2.0 gives 800.
		int dpWidth = (int) (dm.widthPixels / dm.density + 0.5);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		// Wide screens cap the content panel at 480 dp (960 px at density 2.0); narrower screens
		// let it fill the width.
		if (dpWidth > 480) {
			w = DisplayUtil.dp2px(context, 480);
		}
		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		ViewGroup.LayoutParams params = mRlContent.getLayoutParams();
		params.width = w;
	    params.height = h;
	    mRlContent.setLayoutParams(params);
	    // Only a capped panel gets the 20 dp right inset.
	    if (w != ViewGroup.LayoutParams.MATCH_PARENT) {
	    	mRlContent.setPadding(0, 0, DisplayUtil.dp2px(context, 20), 0);
	    }
	    mRlContainer = (RelativeLayout) rootView.findViewById(Res.getId(context, "rlContainer"));
	    // Tapping the area around the panel closes the window with the exit animation.
	    mRlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInAnimation();	
			}
		});
		gvfCatalogs = (GestureViewFlipper) rootView
				.findViewById(Res.getResourceId(context, "id", "gvf_read_catalog_lists"));
		ibtnBack = (ImageButton) rootView
				.findViewById(Res.getResourceId(context, "id", "ibtn_read_catalog_back"));
		selectBar = (SelectBar) rootView.findViewById(Res.getResourceId(context, "id",
				"read_catalog_select_bar"));
		selectBar.setSelectedViewOnClickListener(selectedViewOnClickListener);
		
		Drawable selectedDrawable = new ColorDrawable(Color.rgb(14, 111, 231));
		selectBar.setSelectedDrawable(selectedDrawable);
		gvfCatalogs.setPageChangeListener(pageChangedListener);
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissInAnimation();
			}
		});

	}


	/**
	 * 完成背景层 和 内容层进入时的动画
	 */
	public void startInAnimation() {
		if (mRlContainer == null || mRlContent == null) {
			return;
		}
		// 背景层的动画
		Animation containerAnimation = AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_in);
		// 内容层的动画
		Animation comtentAnimation = AnimationUtils.loadAnimation(mContext,
				Res.getAnimId(mContext, "slide_in_left"));
		mRlContainer.startAnimation(containerAnimation);
		mRlContent.startAnimation(comtentAnimation);
	}

	/**
	 * 完成背景层和内容层消失时的动画
	 */
	public void dismissInAnimation() {
		if (mRlContainer == null || mRlContent == null) {
			return;
		}
		// 背景层的动画
		Animation containerAnimation = AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_out);
		// Fill-after keeps the faded-out end state, so the background does not reappear in the gap
		// before dismiss runs.
		containerAnimation.setFillEnabled(true);
		containerAnimation.setFillAfter(true);
		// 内容层的动画
		Animation contentAnimation = AnimationUtils.loadAnimation(mContext,
				Res.getAnimId(mContext, "slide_out_left"));
		// The slid-out position is held in the same way until the window is gone.
		contentAnimation.setFillEnabled(true);
		contentAnimation.setFillAfter(true);
		// Only the content animation is watched, so the slide-out duration decides when the window
		// closes.
		contentAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 延迟50毫秒后关闭
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ReadCatalogPopupWindow.this.dismiss();
					}
				}, 50);
			}
		});
		mRlContent.startAnimation(contentAnimation);
		mRlContainer.startAnimation(containerAnimation);
	}

	public void addCatalogView(View catalogView, String tag) {
		// Pages are appended in call order, so each page's flipper index is its position in the
		// order of adding, which is the index a tab tag must carry.
		gvfCatalogs.addView(catalogView);
	}

	public void hiddenBtnBack() {
		// GONE removes the button from the layout, not just from view.
		ibtnBack.setVisibility(View.GONE);
	}

	public void showBtnBack() {
		ibtnBack.setVisibility(View.VISIBLE);
	}
}
