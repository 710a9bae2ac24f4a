/*
 * Chooses how each channel tile is drawn. Three channels known by uuid get a fixed view with their
 * own drawable; the rest are drawn as web apps for resource types 10 and 0, or as RSS channels
 * otherwise.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;

import com.elnoren.fanya.aphone.R;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.ui.SubscriptionScrollPagerAdapter;

import java.util.List;

public class FySubscriptionScrollPagerAdapter extends SubscriptionScrollPagerAdapter {

	public FySubscriptionScrollPagerAdapter(Context context, List<RssChannelInfo> channelList) {
		super(context, channelList);
	}
	
	@Override
	protected void setChannelView(int position,
			boolean isCurScreen, ViewHolder viewHolder,
			RssChannelInfo channelInfo) {
		// Uuids are compared with site id strings from resources, the same ones that onItemClick
		// in FySubscriptionFragment matches.
		if (channelInfo.getUuid().equals(context.getString(
				R.string.site_id_my_bookshelf))) {
			setFixedChannelView(position, viewHolder, channelInfo, R.drawable.channel_my_bookshelf);
		} else if (channelInfo.getUuid().equals(context.getString(
				R.string.site_id_tittle_video))) {
			setFixedChannelView(position, viewHolder, channelInfo, R.drawable.channel_tittle_video);
		} else if (channelInfo.getUuid().equals(context.getString(
				R.string.site_id_fanya_my_course))) {
			setFixedChannelView(position, viewHolder, channelInfo, R.drawable.channel_fanya_my_course);
		} else {
			if (channelInfo.getResourceType() == 10
					|| channelInfo.getResourceType() == 0) {
				setWebAppView(position, isCurScreen, viewHolder, channelInfo);
			} else {
				setRssView(position, isCurScreen, viewHolder, channelInfo);
			}	
		}
	}
}
