/*
 * Row view for one transfer, inflated from a layout whose children are found by name through
 * Res.getResourceId. Callers must call setpControl and setpInfo before any cancel click, since
 * onClickCancel dereferences both fields. updateProgress then redraws the bar and the text from a
 * newer ProgressInfo.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.util.CommonUtil;

public class ProgressItemView extends LinearLayout {
	
	private TextView tv_booktitle,tv_transfer_direction,tv_progress;
	
	private ProgressBar pb_progress;
	
	private Button btn_cancel;
	
	private ProgressInfo pInfo;
	
	private ProgressControl pControl;
	
	private Context mContext;
	
	public ProgressItemView(Context context) {
		super(context);
		mContext = context;
	}
	public ProgressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCancel();
			}
		});
	}
	
	private void initViews(){
		tv_booktitle = (TextView)this.findViewById(Res.getResourceId(mContext, "id", "tv_booktitle"));
		tv_transfer_direction = (TextView)this.findViewById(Res.getResourceId(mContext, "id", "tv_transfer_direction"));
		pb_progress = (ProgressBar)this.findViewById(Res.getResourceId(mContext, "id", "pb_progress"));
		tv_progress = (TextView)this.findViewById(Res.getResourceId(mContext, "id", "tv_progress"));
		btn_cancel = (Button)this.findViewById(Res.getResourceId(mContext, "id", "btn_cancel"));
	}
	
	private void onClickCancel(){
		// Direction 0 sends the cancel to cancelSend and any other value to cancelAccept, both
		// keyed by the ssid of the info set in setpInfo.
		if(pInfo.getTransfer_direction() == 0){//发送
			pControl.cancelSend(pInfo.getSsid());
		}else{
			pControl.cancelAccept(pInfo.getSsid());
		}
	}

	public void setpControl(ProgressControl pControl) {
		this.pControl = pControl;
	}

	public ProgressInfo getpInfo() {
		return pInfo;
	}

	public void setpInfo(ProgressInfo pInfo) {
		this.pInfo = pInfo;
		// Fills the book_title format string with the title.
		tv_booktitle.setText(getResources().getString(Res.getResourceId(mContext, "string", "book_title"), pInfo.getBookTitle()));
		// Passes the resource id itself to setText, which shows the "send" or "accept" string.
		tv_transfer_direction.setText(pInfo.getTransfer_direction() == 0?Res.getResourceId(mContext, "string", "send"):Res.getResourceId(mContext, "string", "accept"));
	}
	public void updateProgress(ProgressInfo pInfo){
		// Only redraws the progress; pInfo is not replaced, so cancel still uses the ssid stored
		// by setpInfo.
		setProgress(pInfo.getCurProgress(), pInfo.getBookSize());
	}
	public void setProgress(int curProgress,int maxSize){
		// The max is set first because ProgressBar clamps progress to the current max.
		pb_progress.setMax(maxSize);
		pb_progress.setProgress(curProgress);
		// Both values are formatted with CommonUtil.bytesString and joined by a slash.
		tv_progress.setText(CommonUtil.bytesString(curProgress)+"/"+CommonUtil.bytesString(maxSize));
	}
}
