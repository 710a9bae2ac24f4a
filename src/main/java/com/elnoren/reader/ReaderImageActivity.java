/*
 * Shows an image passed in through a temporary file inside a zoomable image view sized to the full
 * screen.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.elnoren.core.Res;
import com.elnoren.reader.view.TouchImageView;

import java.io.File;

/**
 * 显示图片的Activity
 */
public class ReaderImageActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the view are found by resource name at run time instead of through
		// generated R constants.
		setContentView(Res.getResourceId(this, "layout", "activity_reader_image"));
		TouchImageView iv_reader = (TouchImageView) findViewById(Res.getResourceId(this, "id", "iv_reader"));
		File file = Constant.TEMP_READER_IMAGE_FILE;
		if(file.isFile()){
			Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
			iv_reader.setImageBitmap(image);
			// Deleting the file after decoding makes it one-shot: a later launch without a freshly
			// written file leaves the view empty but still initialized.
			file.delete();
		}
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iv_reader.initImageView(dm.widthPixels, dm.heightPixels);   
	}
}
