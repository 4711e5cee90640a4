/*
 * Static helpers that read the current configuration and resolve theme attributes into colours or
 * resource ids. They return 0, or a fallback the caller gives, when the theme doesn't set the
 * attribute.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Reads the screen's size and the theme's attributes.
 */
public final class ThemeUtils
{
    private ThemeUtils() {}

    public static boolean isTablet(Context context)
    {
        // Compares the smallest width against 600dp, so the answer doesn't change when the device
        // rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context)
    {
        // In pixels, for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The colour of a theme attribute. */
    public static int getAttrColor(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to their final value, so data holds the
        // colour itself. It returns 0 when the theme lacks the attribute.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /** The resource a theme attribute names, or 0. */
    public static int getAttrResourceId(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        // With resolveRefs false, a reference is not followed, so data holds the id of the
        // resource the attribute points at.
        return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
    }

    /** The context with the given theme over its own. */
    public static Context wrapContext(Context context, int themeResId)
    {
        return new ContextThemeWrapper(context, themeResId);
    }

    public static int getPrimaryTextColor(Context context)
    {
        // Gives 0 when the theme has no primary text colour.
        return textColor(context, android.R.attr.textColorPrimary, 0);
    }

    /** The theme's secondary text colour, or the fallback. */
    public static int getSecondaryTextColor(Context context, int fallback)
    {
        return textColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int textColor(Context context, int attr, int fallback)
    {
        // Reads the single attribute from the context's theme; getColor takes the default colour
        // of a colour state list.
        TypedArray colors = context.obtainStyledAttributes(new int[] {attr});
        try
        {
            return colors.getColor(0, fallback);
        }
        finally
        {
            // Recycling in finally returns the TypedArray even when getColor throws.
            colors.recycle();
        }
    }
}
