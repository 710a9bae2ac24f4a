/*
 * An ImageView that fetches its picture from a URL with the universal image loader and can size
 * itself to a fixed width-to-height ratio. The ratio and its reference side are read from the
 * plain layout attributes width_height_ratio and ratio_reference when the view is built. onMeasure
 * uses them to derive the other side from the measured one. setImageUrl shows a placeholder or
 * blank image, then starts a cached load with the view as its own listener.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.common.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 可按width_height_ratio属性保持宽高比例的异步加载图片控件
 */
public class AsyncImageView extends ImageView implements ImageLoadingListener {

    /**
     * 0 derives height from width, 1 derives width from height; it is only set when ratio is
     * non-zero.
     */
    private int ratioReference; // 缩放的参考方向
    /**
     * 0 means no ratio, and measuring then falls back to ImageView's own rules.
     */
    private float ratio; // 宽高比例

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ratioRef = null;
        // The attribute is looked up with a null namespace, so it is matched by its bare name.
        String ratioString = attrs.getAttributeValue(null, "width_height_ratio");
        if (ratioString != null) {
            try {
                ratio = Float.parseFloat(ratioString);
            }
            catch (NumberFormatException e) {
                // A value that can't be parsed turns ratio sizing off rather than failing
                // inflation.
                ratio = 0;
                Logger.warn("width_height_ratio must be float:" + e.toString());
            }
        }
        if (ratio != 0) {
            ratioRef = attrs.getAttributeValue(null, "ratio_reference");
            if ("width".equalsIgnoreCase(ratioRef)) {
                ratioReference = 0; // width
            }
            else if ("height".equalsIgnoreCase(ratioRef)) {
                ratioReference = 1; // height
            }
            else {
                // A missing or unknown ratio_reference falls back to width and logs a warning.
                ratioReference = 0; // width
                Logger.warn("ratio_reference must be width or heigth:ratio_reference=\"" + ratioRef + "\"");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and the -1 passed in for
        // UNSPECIFIED, so an unconstrained side fails the > 0 checks below.
        int widthResult = getDefaultSize(-1, widthMeasureSpec);
        int heightResult = getDefaultSize(-1, heightMeasureSpec);
        if (ratio != 0) {
            int l = getPaddingLeft();
            int r = getPaddingRight();
            int t = getPaddingTop();
            int b = getPaddingBottom();
            if (ratioReference == 0 && widthResult > 0) {
                // Only the content box keeps the ratio: with ratio 1.5, width 320, left and right
                // padding 10 and no vertical padding, height = (320 - 20) / 1.5 = 200.
                heightResult = (int) ((widthResult - l - r) / ratio) + t + b; // 以宽为基准
            }
            else if (heightResult > 0) {
                widthResult = (int) ((heightResult - t - b) * ratio) + l + r; // 以高为基准
            }
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setImageUrl(String uri) {
        setImageUrl(uri, -1);
    }

    public void setImageUrl(String uri, int defaultDrawableRes) {
        // -1 means no default drawable, so the previous image is cleared and no stub, empty-URI or
        // failure image is set.
        if (defaultDrawableRes != -1) {
            setImageResource(defaultDrawableRes);
        }
        else {
            setImageBitmap(null);
        }
        try {
            // Loaded images are cached in memory and on disk and decoded as RGB_565.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565);
            if (defaultDrawableRes != -1) {
                builder.showStubImage(defaultDrawableRes).showImageForEmptyUri(defaultDrawableRes)
                        .showImageOnFail(defaultDrawableRes);
            }

            DisplayImageOptions options = builder.build();

            // The view also acts as its own loading listener, though all four callbacks do
            // nothing.
            imageLoader.displayImage(uri, this, options, this);
        }
        catch (Throwable e) {
            Logger.warn(e.toString());
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

}
