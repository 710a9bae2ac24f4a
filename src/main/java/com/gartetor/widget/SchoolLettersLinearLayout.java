/*
 * Maintains a row of single-character index buttons, kept in ascending character order with "#"
 * always placed last, and reports touches on them through a ScrollListener. addLetterBtn inserts a
 * button at its sorted position and wires its touch handler. A press reports that button's own
 * character, while a drag reports the character of the button the finger has moved over.
 * scrollSchoolList2Char finds that button from the pressed button's index plus an offset.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.gartetor.util.L;

public class SchoolLettersLinearLayout extends LinearLayout {
	protected static final String TAG = SchoolLettersLinearLayout.class.getSimpleName();
	private Context context;
	private ScrollListener scrollListener;

	public SchoolLettersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SchoolLettersLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns false without adding anything when the character already has a button, otherwise
	 * true.
	 */
	public boolean addLetterBtn(final char c) {
		int i;
		// 检查字符是否已经在现有列表中
		Button btn;
		char btnC;
		// After the loop, i is the insertion index, just before the first button with a larger
		// character or "#". For children A, C, #: adding B stops at C (i=1), and adding Z stops at
		// "#" (i=2).
		for (i = 0; i < this.getChildCount(); i++) {
			btn = (Button) this.getChildAt(i);
			btnC = btn.getText().charAt(0);
			if (c == btnC) {
				// 已经存在，则返回
				return false;
			} else if (c < btnC || btnC == "#".charAt(0)) {
				// 按照字母顺序排序，按照A-Z,#排序
				break;
			}
		}

		if (c == "#".charAt(0)) {
			// #号位于字母表末端
			i = this.getChildCount();
			Button iBtn = (Button) this.getChildAt(i - 1);
			if (iBtn != null && c == iBtn.getText().charAt(0)) {
				return false;
			}
		}

		final Button btnL = (Button) LayoutInflater.from(context).inflate(R.layout.selecte_school_group_btn, null);
		btnL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		btnL.setText(String.valueOf(c));
		// 设置按下、松开、移动按钮时的回调
		btnL.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 按下时，通知监听器滚动到手指指示的字符
						SchoolLettersLinearLayout.this.setPressed(true);
						if (scrollListener != null) {
							scrollListener.scroll2Char(c);
						} else {
							Log.i(TAG, "please set scroll listener!");
						}
						break;
					case MotionEvent.ACTION_UP:
						SchoolLettersLinearLayout.this.setPressed(false);
						break;
					case MotionEvent.ACTION_MOVE:
						/**
						 * 滑动时，找出手指所在字符和字符列表中的位置换算，计算当前学校列表滚动到的对应字符标题
						 * 注意，手指不出btnL边界时，其按钮仍是按下状态；手指移出btnL边界后，相当于移动到了其他btn上，所以字符位置不能使用按钮的位置；
						 * 此处用触摸时的位置除以按钮的高度，可换算出在移动过程中相对于按下的btnL的绝对位置，此位置大于0小于1代表在按下btn当前字符内，大于1代表
						 * 在后面的字符中，小于0代表在前面的字符中。
						 * 例如，按下btnO之后，滑动到btnQ，则事件中的getY()=2*高度，计算得出position=2，则向后移位2位找到对应要滚动到的字符按钮
						 */
						scrollSchoolList2Char(c, (int) Math.floor(event.getY() / btnL.getHeight()));
						L.i(TAG, "btn on touch event getY() = " + event.getY() + ", position = " + (int) event.getY() / btnL.getHeight());
						break;
					default:
							break;
				}
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});
		this.addView(btnL, i);
		return true;
	}

	private void scrollSchoolList2Char(char c, int position) {
		int i;
		Button btn;
		char btnC;
		for (i = 0; i < this.getChildCount(); i++) {
			btn = (Button) this.getChildAt(i);
			btnC = btn.getText().charAt(0);
			if (c == btnC) {
				break;
			}
		}
		// If c has no button, i equals the child count, so getChildAt returns null and nothing is
		// reported; the same happens when the offset runs past either end.
		btn = (Button) this.getChildAt(i + position);
		if (btn != null) {
			if (scrollListener != null) {
				scrollListener.scroll2Char(btn.getText().charAt(0));
			} else {
				Log.i(TAG, "please set scroll listener!");
			}
		}
	}

	public void clearLetterBtn(char c) {
		for (int i = 0; i < this.getChildCount(); i++) {
			// Buttons with null or empty text are logged and skipped, because reading charAt(0) on
			// them would throw.
			if (((Button) this.getChildAt(i)).getText() != null && !((Button) this.getChildAt(i)).getText().toString().equals("")) {
				if (c == ((Button) this.getChildAt(i)).getText().charAt(0)) {
					L.i(TAG, "remove view by char:" + c);
					this.removeView(this.getChildAt(i));
				}
			} else {
				L.i(TAG, "has empty button, please check.");
			}
		}
	}

	public void clearAll() {
		this.removeAllViews();
	}
	
	public interface ScrollListener {
		public void scroll2Char(char c);
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
