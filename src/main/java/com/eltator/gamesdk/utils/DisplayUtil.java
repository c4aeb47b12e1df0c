/*
 * Converts dp to pixels with rounding: 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
