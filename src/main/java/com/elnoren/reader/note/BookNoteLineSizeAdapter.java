/*
 * Backs a list of pen widths: each item is a map holding an Integer under "lineSize", returned
 * whole by getItem, with its position as id.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.core.util.DisplayUtil;

import java.util.List;
import java.util.Map;

/**
 * The pen widths to choose from (key "lineSize"), each shown as a line of that width.
 */
public class BookNoteLineSizeAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;

    public BookNoteLineSizeAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A missing or non-Integer "lineSize" fails here with an exception, not at draw time.
        final int width = (Integer) mList.get(position).get("lineSize");
        // A new view is made for every position; the width is captured as a final local for
        // onDraw.
        View view = new View(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                Paint paint = new Paint();
                paint.setColor(Color.DKGRAY);
                paint.setStrokeWidth(width);
                // The line spans the middle three quarters at half height: a 400-pixel-wide view
                // draws from 50 to 350.
                canvas.drawLine(getWidth() / 8, getHeight() / 2, getWidth() * 7 / 8, getHeight() / 2, paint);
            }
        };
        view.setMinimumHeight(DisplayUtil.dp2px(mContext, 40));
        return view;
    }
}
