/*
 * An ExpandableListView that expands every group as soon as an adapter is set and ignores item
 * clicks.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class GroupListView extends ExpandableListView {

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Returning true without calling super marks every item click as handled, so no click
		// listener is called.
		return true;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			int grounCount = adapter.getGroupCount();
			// Only the groups present when the adapter is set are expanded; groups added later
			// stay collapsed.
			for (int i = 0; i < grounCount; i++) {
				expandGroup(i);
			}
		}
	}

}
