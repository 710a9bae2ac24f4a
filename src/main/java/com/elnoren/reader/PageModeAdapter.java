/*
 * Lists page modes by the page_mode_names array and maps a position to a PageMode with that name
 * and PageModeUtil's state.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.core.Res;
import com.elnoren.reader.util.PageModeUtil;

/**
 * The EPUB settings' list of page-turning modes.
 */
public class PageModeAdapter extends ChoiceAdapter {

    private final String[] names;

    public PageModeAdapter(Context context) {
        super(context);
        names = context.getResources().getStringArray(Res.getResourceId(context, "array", "page_mode_names"));
    }

    @Override
    protected String getName(int position) {
        return names[position];
    }

    @Override
    public int getCount() {
        // The names array must hold at least this many entries, or getName runs past its end.
        return PageModeUtil.STATES.length;
    }

    public PageMode getPageMode(int position) {
        return new PageMode(names[position], PageModeUtil.STATES[position]);
    }
}
