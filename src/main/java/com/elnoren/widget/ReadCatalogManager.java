/*
 * Shows a book's table of contents as a flat, non-expandable ListView backed by a MuluAdapter. The
 * two outline lists are created once and passed to the adapter. The setters copy new entries into
 * those same list objects and never swap them for new ones. Tapping an entry sends its page type
 * and number to the ReaderListener. setCurrentPage tells the adapter the reader's page and scrolls
 * to the matching entry.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;

import java.util.ArrayList;

public class ReadCatalogManager {

	private ReaderListener actionListener;
	private ArrayList<MuluElement> pdfOutlinesCount;
	private ArrayList<MuluElement> pdfOutlines;
	private MuluAdapter muluAdapter = null;
	private View rootView;
	private ListView lvReadCatalog;

	public ReadCatalogManager(Context context, int layoutId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = mLayoutInflater.inflate(layoutId, null);
		pdfOutlinesCount = new ArrayList<MuluElement>();
		pdfOutlines = new ArrayList<MuluElement>();
		this.muluAdapter = new MuluAdapter(context,
				Res.getResourceId(context, "layout", "pdg_catalog_listitem"), pdfOutlinesCount, pdfOutlines);
		// The normal color is #333333 and the selected color is #0E6FE7; the same pair is passed
		// for both pairs of setColors arguments.
		int normalTextColor = Color. rgb(0x33, 0x33, 0x33); 
		int selectedTextColor = Color. rgb(0x0e, 0x6f, 0xe7);
		this.muluAdapter.setColors(normalTextColor, selectedTextColor, normalTextColor, selectedTextColor);
		this.muluAdapter.setExpandable(false);
		// The inflated layout's root view must itself be a ListView, or this cast throws.
		lvReadCatalog = (ListView) rootView;
		lvReadCatalog.setAdapter(this.muluAdapter);
		lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());
		lvReadCatalog.setSelector(Res.getDrawableId(context,"read_catalog_selector"));
		lvReadCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped position indexes the adapter's mfilelist; setReaderListener must be
				// called before any tap.
				int page_type = muluAdapter.mfilelist.get(position).getPageType();
				int page_index = muluAdapter.mfilelist.get(position).getPageNo();
				PageInfo pi = new PageInfo(page_type, page_index);
				actionListener.goToPage(pi);
			}
		});
	}

	public ArrayList<MuluElement> getPdfOutlinesCount() {
		return pdfOutlinesCount;
	}

	public void setPdfOutlinesCount(ArrayList<MuluElement> pdfOutlinesCount) {
		// Clearing and refilling the same list object keeps the reference the adapter received in
		// the constructor valid.
		this.pdfOutlinesCount.clear();
		this.pdfOutlinesCount.addAll(pdfOutlinesCount);
		muluAdapter.expandAll();
		muluAdapter.notifyDataSetChanged();
	}

	public ArrayList<MuluElement> getPdfOutlines() {
		return pdfOutlines;
	}

	public void setPdfOutlines(ArrayList<MuluElement> pdfOutlines) {
		this.pdfOutlines.clear();
		this.pdfOutlines.addAll(pdfOutlines);
		muluAdapter.expandAll();
		muluAdapter.notifyDataSetChanged();
	}

	public View getRootView() {
		return rootView;
	}

	public void setCurrentPage(int pageType, int pageNumber) {
		muluAdapter.setCurPage(pageType, pageNumber);
		// The selection is set after setCurPage so that getCurMenuItem reflects the new page.
		lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());
		muluAdapter.notifyDataSetChanged();
	}

	public void setReaderListener(ReaderListener actionListener) {
		this.actionListener = actionListener;
	}
}
