// Stand-in for the com.android.common helper library (not served by any registry): unit conversion.
package com.android.common.utils;

import android.content.Context;

public class UnitConverter {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
