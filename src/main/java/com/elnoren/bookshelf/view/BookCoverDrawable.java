/*
 * Draws in two layers on each draw: the base, then at most one translucent shade chosen from the
 * flags. Each setter stores its value and calls invalidateSelf so the hosting view redraws.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A shelf cell's cover: the cover bitmap (or a plain board) stretched to the bounds, darkened while
 * pressed or selected, and greyed while the book downloads or is paused.
 */
public class BookCoverDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap cover;
	private boolean foreground;
	private boolean downloading;
	private boolean paused;

	public BookCoverDrawable(Context context) {
	}

	public void setCoverBitMap(Bitmap bitmap) {
		cover = bitmap;
		invalidateSelf();
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
		invalidateSelf();
	}

	public void setIsDownloading(boolean downloading) {
		this.downloading = downloading;
		invalidateSelf();
	}

	public void setIsPaused(boolean paused) {
		this.paused = paused;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (cover != null) {
			// A null source rect draws the whole bitmap, scaled to fill the bounds without keeping
			// its aspect ratio.
			canvas.drawBitmap(cover, null, bounds, paint);
		} else {
			Paint board = new Paint();
			board.setColor(Color.parseColor("#c8b08a"));
			canvas.drawRect(bounds, board);
		}
		if (downloading || paused || foreground) {
			Paint shade = new Paint();
			// The pressed shade wins: with foreground set it draws translucent black, otherwise
			// translucent white for downloading or paused.
			shade.setColor(foreground ? 0x66000000 : 0x99ffffff);
			canvas.drawRect(bounds, shade);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter reach only the bitmap paint; the board and shade paints are
		// built fresh in draw and ignore them.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
