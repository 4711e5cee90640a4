package com.mivorio.dev468896.app507361;

import android.content.Context;

/**
 * Reads the screen's size and the theme's attributes.
 */
public final class ThemeUtils
{
    private ThemeUtils() {}

    public static boolean isTablet(Context context)
    {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
