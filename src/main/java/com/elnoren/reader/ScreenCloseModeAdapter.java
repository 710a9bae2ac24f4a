/*
 * Lists screen-off choices by the screen_close_names array; the count follows that array, so every
 * position has a name.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.core.Res;

/**
 * The EPUB settings' list of screen-off times: the system's, 5, 10 and 30 minutes, never.
 */
public class ScreenCloseModeAdapter extends ChoiceAdapter {

    private final String[] names;

    public ScreenCloseModeAdapter(Context context) {
        super(context);
        names = context.getResources().getStringArray(Res.getResourceId(context, "array", "screen_close_names"));
    }

    @Override
    protected String getName(int position) {
        return names[position];
    }

    @Override
    public int getCount() {
        return names.length;
    }
}
