/*
 * Paints small grey text onto a page canvas: the header at the top left and the footer centred
 * near the bottom. Both use the same paint recipe, chosen by night mode. Only the footer reports
 * where it landed, so a caller can test taps against it.
 */
package com.elnoren.reader.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnoren.core.util.DisplayUtil;

/**
 * Draws an EPUB page's header (its chapter) and footer (its page number) onto the page picture.
 */
public class BitmapDrawUtil {

    /**
     * Makes a new paint on every call: 12sp anti-aliased text, in a darker grey at night and plain
     * grey by day.
     */
    private static Paint paint(Activity activity, boolean night) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DisplayUtil.sp2px(activity, 12));
        paint.setColor(night ? 0xff575757 : Color.GRAY);
        return paint;
    }

    public static void drawPageHeader(Activity activity, Canvas canvas, String header, boolean night) {
        // A null canvas or null text draws nothing.
        if (canvas == null || header == null) {
            return;
        }
        Paint paint = paint(activity, night);
        canvas.drawText(header, DisplayUtil.dp2px(activity, 16), DisplayUtil.dp2px(activity, 24), paint);
    }

    /** Draws the footer centred at the bottom and returns where it is, or null when nothing is drawn. */
    public static RectF drawPageFooter(Activity activity, Canvas canvas, String footer, boolean night) {
        if (canvas == null || footer == null) {
            return null;
        }
        Paint paint = paint(activity, night);
        // Centres the text by halving the space the measured width leaves: on a 1080px canvas,
        // 200px of text starts at x = 440.
        float x = (canvas.getWidth() - paint.measureText(footer)) / 2;
        float y = canvas.getHeight() - DisplayUtil.dp2px(activity, 16);
        canvas.drawText(footer, x, y, paint);
        // The tap area is the text's box, enlarged so that a finger finds it.
        int pad = DisplayUtil.dp2px(activity, 12);
        return new RectF(x - pad, y - paint.getTextSize() - pad, x + paint.measureText(footer) + pad, y + pad);
    }
}
