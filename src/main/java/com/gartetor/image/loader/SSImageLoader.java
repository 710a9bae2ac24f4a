/*
 * A singleton facade over the library's ImageLoader that reports results through
 * SimpleOnLoadingListener. loadImage checks that the library is initialised, then starts an
 * asynchronous load with the wrapped options and turns failure reasons into LoadingException.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Loads images through Universal Image Loader, which the application must have initialised.
 */
public class SSImageLoader {

    private static final SSImageLoader INSTANCE = new SSImageLoader();

    public static SSImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(String uri, DisplayOptions options, final SimpleOnLoadingListener listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // An uninitialised loader fails at once, on the caller's thread, with a null view and
            // no cause.
            listener.onFailed(uri, null, new LoadingException("ImageLoader is not initialised", null));
            return;
        }
        loader.loadImage(uri, options.options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure type's name becomes the message, and its cause, if any, becomes the
                // cause.
                listener.onFailed(imageUri, view, new LoadingException(String.valueOf(failReason.getType()), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                listener.onComplete(imageUri, view, bitmap);
            }
        });
    }
}
