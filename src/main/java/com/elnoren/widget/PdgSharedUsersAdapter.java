/*
 * Lists user names using the stock ArrayAdapter binding into tv_user_name, then colours the entry
 * at selectedPos blue and the rest in the normal text colour.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.util.ArrayList;

/**
 * The users who share their notes of the book; the one being looked at is marked.
 */
public class PdgSharedUsersAdapter extends ArrayAdapter<String> {

    /**
     * -1 marks no one. setSelectedPos does not redraw, so rows change colour only when they are
     * next bound.
     */
    private int selectedPos = -1;

    public PdgSharedUsersAdapter(Context context, int resource, ArrayList<String> users) {
        super(context, resource, Res.getId(context, "tv_user_name"), users);
    }

    public void setSelectedPos(int position) {
        selectedPos = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView name = (TextView) view.findViewById(Res.getId(getContext(), "tv_user_name"));
        // Every row is recoloured, so a recycled view that was selected loses its blue.
        name.setTextColor(getContext().getResources().getColor(Res.getColorId(getContext(),
                position == selectedPos ? "normal_blue" : "read_set_text_color")));
        return view;
    }
}
