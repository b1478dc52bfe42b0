/*
 * Converts a dip value to whole pixels using the screen density, rounded half up: 10 dip at
 * density 2.625 gives 26.75, cut to 26.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;

public class UZUtility {

    public static int dipToPix(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
