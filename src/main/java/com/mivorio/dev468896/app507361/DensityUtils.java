/*
 * Scales dp by the display density and rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
 * which Math.round makes 5.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;

/**
 * Converts density-independent sizes for the screen.
 */
public final class DensityUtils
{
    private DensityUtils() {}

    public static int dpToPx(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
