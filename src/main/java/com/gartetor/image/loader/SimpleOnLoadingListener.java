/*
 * Both callbacks do nothing by default; SSImageLoader calls at most one of them per load.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Result of an image load; override the calls you need.
 */
public class SimpleOnLoadingListener {

    public void onFailed(String imageUri, View view, LoadingException failReason) {
    }

    public void onComplete(String imageUri, View view, Bitmap bitmap) {
    }
}
