/*
 * An AsyncImageView that loads an image from a URL through Universal Image Loader with memory and
 * disk caching and rounded corners.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CircleAsyncImageView extends AsyncImageView {

	public CircleAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageUrl(String url, int defaultImage) {
		// A defaultImage of -1 means there is no placeholder; the view is cleared and no stub,
		// empty-URI or failure image is set.
		if (defaultImage != -1) {
			setImageResource(defaultImage);
		} else {
			setImageBitmap(null);
		}
		try {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565);
			if (defaultImage != -1) {
				builder.showStubImage(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
			}
			// The displayer rounds the corners with a radius of 90, which makes images up to 180
			// pixels wide circular.
			builder.displayer(new RoundedBitmapDisplayer(90));
			DisplayImageOptions options = builder.build();
			imageLoader.displayImage(url, this, options, this);
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}
	}

}
