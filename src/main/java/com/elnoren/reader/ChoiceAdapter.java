/*
 * Base for single-choice settings lists: subclasses supply the names and the count, and getView
 * draws each row as a plain TextView whose colour and weight follow the selected position and the
 * read mode.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;

/**
 * A settings list of names, one of them chosen (shown in blue and bold), in day or night colours.
 */
abstract class ChoiceAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * -1 means no row is selected until setSelectedItem is called.
     */
    private int selected = -1;
    /**
     * 1 is night mode; any other value draws day colours.
     */
    private int readMode;

    ChoiceAdapter(Context context) {
        mContext = context;
    }

    protected abstract String getName(int position);

    public void setSelectedItem(int position) {
        selected = position;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    @Override
    public Object getItem(int position) {
        return getName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused, and every property is set again, since a reused row
        // keeps the previous row's settings.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setHeight(DisplayUtil.dp2px(mContext, 45));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(DisplayUtil.dp2px(mContext, 16), 0, 0, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setText(getName(position));
        // For example, the selected row in read mode 1 is night_blue and bold, while an unselected
        // row in day mode is read_set_text_color.
        String color = position == selected ? (readMode == 1 ? "night_blue" : "normal_blue")
                : (readMode == 1 ? "night_mode_text_color" : "read_set_text_color");
        view.setTextColor(mContext.getResources().getColor(Res.getColorId(mContext, color)));
        view.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
