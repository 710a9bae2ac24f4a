/*
 * Reuses BookAdapter's binding for the recent books and only changes each cell's size.
 */
package com.elnoren.bookshelf;

import android.view.View;
import android.view.ViewGroup;

/**
 * The recently read books of the shelf, as cover-sized cells for RecentViewGroup.
 */
public class RecentAdapter extends BookAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A fixed size from grid_item_width and grid_item_height replaces the layout params the
		// cell got at inflation.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.grid_item_width),
				context.getResources().getDimensionPixelSize(R.dimen.grid_item_height)));
		return view;
	}
}
