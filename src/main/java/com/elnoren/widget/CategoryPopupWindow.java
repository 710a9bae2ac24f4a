/*
 * Shows the book's table of contents as a list in a popup two thirds of the screen tall. The owner
 * must call setMuluAdapter and setReaderListener before initViews runs, because initViews colours
 * and binds the adapter and scrolls to the current entry. A tap reads the tapped element's page
 * type and number, passes them to the listener's goToPage, then closes the popup.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;

/**
 * The EPUB catalogue under the top bar; a tap on a chapter goes to its page.
 */
public class CategoryPopupWindow extends PopupWindowBar {

    private Activity mActivity;
    private ReaderListener actionListener;
    private MuluAdapter muluAdapter;
    private int mReadMode;
    public ListView mListView;

    public CategoryPopupWindow(Activity activity, View anchor, View content) {
        super(anchor, content);
        mActivity = activity;
        setMode(1);
    }

    public void setReaderListener(ReaderListener listener) {
        actionListener = listener;
    }

    public void setReadMode(int readMode) {
        mReadMode = readMode;
    }

    public void setMuluAdapter(MuluAdapter adapter) {
        muluAdapter = adapter;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Height is two thirds of the screen height in pixels, e.g. 1920 gives 1280.
        setHeight(mActivity.getResources().getDisplayMetrics().heightPixels * 2 / 3);
        mListView = (ListView) mPopubView.findViewById(Res.getId(mActivity, "lv_catalog"));
        // Passes four colours, looked up by resource name, in this order: day text, day accent,
        // night text, night accent.
        muluAdapter.setColors(
                mActivity.getResources().getColor(Res.getColorId(mActivity, "read_set_text_color")),
                mActivity.getResources().getColor(Res.getColorId(mActivity, "normal_blue")),
                mActivity.getResources().getColor(Res.getColorId(mActivity, "night_mode_text_color")),
                mActivity.getResources().getColor(Res.getColorId(mActivity, "night_blue")));
        mListView.setAdapter(muluAdapter);
        // A negative current item is clamped to 0, so the list opens at the top.
        mListView.setSelection(Math.max(0, muluAdapter.getCurMenuItem()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mfilelist directly, so the adapter's rows must map one to
                // one onto that list.
                MuluElement element = muluAdapter.mfilelist.get(position);
                actionListener.goToPage(new PageInfo(element.getPageType(), element.getPageNo()));
                dismiss();
            }
        });
    }
}
