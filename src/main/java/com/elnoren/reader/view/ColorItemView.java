/*
 * Draws a radio button as a filled color circle, with an optional text caption below it. From XML,
 * the color and text come from a styleable that is looked up by name. In code, the color is passed
 * directly and no caption is set. init prepares both paints and the border, and onDraw picks a
 * ring or a plain fill from the checked state.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;

public class ColorItemView extends RadioButton {
    private int            border;
    private int            colorBorder;
    private Paint          paint;
    private int            color;
    private Paint          paintText;
    private String         text;

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable array and its indices are resolved by name at runtime, so the names must
        // match the declared attributes. A missing color falls back to white, and missing text
        // leaves text null, so no caption is drawn.
        TypedArray ta = context.obtainStyledAttributes(attrs, Res.getResourceDeclareStyleableIntArray(context, "color_item_view"));
        color = ta.getColor(Res.getResourceDeclareStyleableInt(context, "color_item_view_color"), Color.WHITE);
        text = ta.getString(Res.getResourceDeclareStyleableInt(context, "color_item_view_text"));
        init();
        ta.recycle();
    }

    public ColorItemView(Context context) {
        super(context);
        init();
    }

    public ColorItemView(Context context, int color) {
        super(context);
        // A 36dp by 60dp box gives a circle about 36dp across, with room below for the caption
        // baseline at 36 + 18 = 54dp.
        setWidth(DisplayUtil.dp2px(getContext(), 36));
        setHeight(DisplayUtil.dp2px(getContext(), 60));
        this.color = color;
        init();
    }

    private void init() {
        border = DisplayUtil.dp2px(getContext(), 3);
        // A half-transparent black ring is used only in the checked state.
        colorBorder = Color.argb(128, 0, 0, 0);
        paint = new Paint();
        paintText = new Paint();
        paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paintText.setTextSize(DisplayUtil.sp2px(getContext(), 14));
        paintText.setTextAlign(Align.CENTER);
        paintText.setColor(Color.rgb(51, 51, 51));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int limit = Math.min(getWidth(), getHeight());
        // Example: at 2 px per dp, limit is 72, border is 6, and the radius is 33 with the center
        // at (36,36). A stroke of width 6 reaches 3px past the radius, touching the edge at 36.
        int radius = (limit - border) / 2;
        int x = limit / 2;
        int y = limit / 2;
        paint.setColor(color);
        if (isChecked()) {
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setStrokeWidth(border);
            canvas.drawCircle(x, y, radius, paint);
            // The second pass redraws only the stroke in translucent black over the same ring,
            // darkening the edge of the checked circle.
            paint.setStyle(Style.STROKE);
            paint.setColor(colorBorder);
            canvas.drawCircle(x, y, radius, paint);
        } else {
            paint.setStyle(Style.FILL);
            canvas.drawCircle(x, y, radius, paint);
        }
        if (text != null) {
            // The caption is placed below the square that holds the circle, so the view's height
            // must exceed its width for the text to show.
            int yy = limit+DisplayUtil.dp2px(getContext(), 18);
            canvas.drawText(text, limit / 2, yy, paintText);
        }

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
