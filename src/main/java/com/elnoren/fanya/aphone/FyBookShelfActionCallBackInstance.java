/*
 * Bookshelf callbacks that open the barcode scanner and then act on the scanned text. The given
 * context must be an Activity, because both methods cast it in order to start activities for a
 * result.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartetor.BookShelfActionCallBackInstance;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.google.zxing.client.android.CaptureActivity2;

public class FyBookShelfActionCallBackInstance extends
		BookShelfActionCallBackInstance {

	@Override
	public void onScannerAction(Context context) {
		// The scanner result comes back to the calling activity's onActivityResult under request
		// code 991.
		Intent intent = new Intent(context, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		intent.putExtra("show_input_view", false);
		((Activity) context).startActivityForResult(intent,
				991);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.alpha_out);
	}

	@Override
	public void onCaptureISBNLoading(Context context, String CaptureISBN) {
		Intent intent = new Intent(context, CaptureISBNLoading.class);
		intent.putExtra("CaptureIsbn", CaptureISBN);
		// The marker check runs before the URL check, so scanned text holding "GEDE:" opens
		// CaptureISBNLoading with code 993 even if it is also a URL. Text that matches neither
		// check only shows a toast. A null CaptureISBN throws at contains.
		if (CaptureISBN.contains("BORROWMACHINE:") || CaptureISBN.contains("GEDE:")) {
			((Activity) context).startActivityForResult(intent,
					993);
		} else if (RegexUtils.checkUrl(CaptureISBN)) {
			Intent it = new Intent("android.intent.action.VIEW");
			Uri u = Uri.parse(CaptureISBN);
			it.setData(u);
			context.startActivity(it);
		} else {
			ToastManager.showTextToast(context, R.string.scan_result_cannot_process);
		}
	}
}
