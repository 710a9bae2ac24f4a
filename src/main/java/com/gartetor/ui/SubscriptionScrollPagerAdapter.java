/*
 * Turns the shared channel list into grid cells, reusing recycled views through a ViewHolder kept
 * in the view tag. A null entry draws the add cell, with the platform add icon, no name and no
 * delete mark. A channel cell gets its icon and name from setChannelView, which subclasses can
 * override per kind, and a delete mark shown only in edit mode. Deleting removes the channel from
 * the local store and from the same list the fragment fills, then redraws.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;

import java.util.List;

/**
 * Cells of the home grid: one per channel, and the "add" cell for a null entry. In edit mode
 * each channel shows a delete mark that removes it from the grid and the store.
 */
public class SubscriptionScrollPagerAdapter extends BaseAdapter {

    protected Context context;
    /**
     * The same list object the fragment passes in, so entries the load task adds appear after
     * notifyDataSetChanged, and deletions here change the fragment's list too.
     */
    private final List<RssChannelInfo> channelList;
    private boolean editMode;

    public static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public ImageView ivDelete;
    }

    public SubscriptionScrollPagerAdapter(Context context, List<RssChannelInfo> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier cell is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and looked up; a recycled one carries its holder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gartetor_channel_item, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RssChannelInfo channelInfo = channelList.get(position);
        // Recycled views may come from a channel cell, so every field of the add cell is reset
        // here, including hiding the delete mark.
        if (channelInfo == null) {
            holder.ivIcon.setImageResource(android.R.drawable.ic_input_add);
            holder.tvName.setText("");
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            setChannelView(position, true, holder, channelInfo);
            holder.ivDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The listener is set on every bind because a recycled view would otherwise delete the
            // channel it showed before.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes from the store by UUID first, then drops the object from the list
                    // and redraws, so the grid and the store agree.
                    new CollectionsDao(context).delete(channelInfo.getUuid());
                    channelList.remove(channelInfo);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /** Fills a channel's cell; isCurScreen: the cell is on screen now. */
    protected void setChannelView(int position, boolean isCurScreen, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        // Resource types 10 and 0 get the web-app look; every other type gets the resource-channel
        // look.
        if (channelInfo.getResourceType() == 10 || channelInfo.getResourceType() == 0) {
            setWebAppView(position, isCurScreen, viewHolder, channelInfo);
        } else {
            setRssView(position, isCurScreen, viewHolder, channelInfo);
        }
    }

    protected void setFixedChannelView(int position, ViewHolder viewHolder, RssChannelInfo channelInfo, int drawableRes) {
        viewHolder.ivIcon.setImageResource(drawableRes);
        viewHolder.tvName.setText(channelInfo.getChannel());
    }

    protected void setWebAppView(int position, boolean isCurScreen, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        // Both default looks share setFixedChannelView and differ only in the platform icon.
        setFixedChannelView(position, viewHolder, channelInfo, android.R.drawable.sym_def_app_icon);
    }

    protected void setRssView(int position, boolean isCurScreen, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        setFixedChannelView(position, viewHolder, channelInfo, android.R.drawable.ic_menu_agenda);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws at once so every visible cell shows or hides its delete mark.
        notifyDataSetChanged();
    }
}
