/*
 * Adapts a list of video lines for a Spinner. The closed spinner shows the chosen line's name in
 * the platform's simple item layout. The drop-down uses the platform's dropdown layout and ticks
 * the row at selPosition. Both paths go through bind, which reuses the recycled view or inflates a
 * new one and sets the line name.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The CDN lines of a video for the line spinner; the line in use is checked in the drop-down.
 */
public class VideoLineAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<VideoLineBean> lines;
    /**
     * Index of the line in use. It starts at 0, so the first row is ticked until setSelPosition is
     * called.
     */
    private int selPosition;

    public VideoLineAdapter(Context context, ArrayList<VideoLineBean> lines) {
        this.inflater = LayoutInflater.from(context);
        this.lines = lines;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
        // The redraw moves the tick to the new row in an open drop-down.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public VideoLineBean getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_spinner_dropdown_item is a CheckedTextView,
        // and recycled drop-down views come from that same layout.
        CheckedTextView view = (CheckedTextView) bind(position, convertView, parent,
                android.R.layout.simple_spinner_dropdown_item);
        view.setChecked(position == selPosition);
        return view;
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is taken to come from the same layout and is reused as it is, with only
        // its text replaced.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        view.setText(getItem(position).getLineName());
        return view;
    }
}
