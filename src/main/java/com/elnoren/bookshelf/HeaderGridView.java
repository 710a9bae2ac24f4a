/*
 * Wraps the grid's adapter in HeaderViewGridAdapter when headers exist, shifting every item
 * position by the header cells before it. The header list is shared by reference between the view
 * and the wrapper, and the wrapper's column count is refreshed after each measure so each header
 * row is exactly one row of cells whatever number of columns the grid settles on.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes a whole row: its row is the
 * header followed by invisible fillers, so the grid's adapter sees numColumns cells per header.
 */
public class HeaderGridView extends android.widget.GridView {

	/** A header view, its full-width container and its data. */
	protected static class FixedViewInfo {
		public View view;
		public ViewGroup viewContainer;
		/**
		 * Returned by getItem for the header's first cell; its fillers return null.
		 */
		public Object data;
		/**
		 * Decides isEnabled for the header's first cell; fillers are never enabled.
		 */
		public boolean isSelectable;
	}

	/**
	 * Passed by reference to the wrapper, so both see the same headers.
	 */
	protected ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds a header above the items; call before setAdapter. */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		// The container, not v, is what the grid shows, so the header can span all columns.
		FrameLayout fl = new FullWidthFixedViewLayout(getContext());
		fl.addView(v);
		info.view = v;
		info.viewContainer = fl;
		info.data = data;
		info.isSelectable = isSelectable;
		mHeaderViewInfos.add(info);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public int getHeaderViewCount() {
		return mHeaderViewInfos.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderViewInfos.size() > 0) {
			HeaderViewGridAdapter hadapter = createHeaderViewGridAdapter(adapter);
			hadapter.setNumColumns(getNumColumns());
			super.setAdapter(hadapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The number of columns is known once measured.
		if (getAdapter() instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) getAdapter()).setNumColumns(getNumColumns());
		}
	}

	protected HeaderViewGridAdapter createHeaderViewGridAdapter(ListAdapter adapter) {
		return new HeaderViewGridAdapter(mHeaderViewInfos, adapter);
	}

	/** A header's container: as wide as the grid, whatever its column. */
	protected class FullWidthFixedViewLayout extends FrameLayout {
		public FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Grid width less its horizontal padding, forced exactly: a grid 720 px wide with 16
			// px padding on each side makes the header 688 px wide.
			int targetWidth = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** The grid's adapter: numColumns cells per header, then the wrapped adapter's items. */
	public static class HeaderViewGridAdapter extends BaseAdapter {
		private final ArrayList<FixedViewInfo> mHeaderViewInfos;
		private final ListAdapter mAdapter;
		private int mNumColumns = 1;

		public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
			mHeaderViewInfos = headerViewInfos;
			mAdapter = adapter;
		}

		public void setNumColumns(int numColumns) {
			// Ignores zero, negative and unchanged counts, so repeated measures with the same
			// columns do not notify and re-lay out the grid again.
			if (numColumns > 0 && numColumns != mNumColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		/**
		 * Cells taken by headers before the first item, e.g. 1 header and 3 columns give 3, so
		 * grid position 4 is the wrapped adapter's item 1.
		 */
		private int headerCells() {
			return mHeaderViewInfos.size() * mNumColumns;
		}

		@Override
		public int getCount() {
			return headerCells() + (mAdapter == null ? 0 : mAdapter.getCount());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < headerCells()) {
				// Only a header row's first cell can be enabled, and only if that header is
				// selectable.
				return position % mNumColumns == 0 && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
			}
			return mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public Object getItem(int position) {
			if (position < headerCells()) {
				return position % mNumColumns == 0 ? mHeaderViewInfos.get(position / mNumColumns).data : null;
			}
			return mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			// Header cells report id -1; item ids come from the wrapped adapter.
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				ViewGroup header = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
				if (position % mNumColumns == 0) {
					return header;
				}
				// A filler beside the header, as tall as the header's row.
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				convertView.setVisibility(View.INVISIBLE);
				// header.getHeight() is 0 until the header has been laid out.
				convertView.setMinimumHeight(header.getHeight());
				return convertView;
			}
			return mAdapter.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				// The header uses the framework's header type, which the grid does not recycle;
				// fillers take the extra type after the wrapped adapter's types, so a recycled
				// filler is always a plain View.
				return position % mNumColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
						: mAdapter.getViewTypeCount();
			}
			return mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			// One more than the wrapped adapter: the fillers' own type.
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registering on both passes the wrapped adapter's notifyDataSetChanged to the grid as
			// well as this wrapper's own.
			super.registerDataSetObserver(observer);
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
