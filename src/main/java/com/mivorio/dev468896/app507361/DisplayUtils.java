/*
 * Reads the system's display metrics rather than an activity's and returns the longer side, so the
 * result is the same in either orientation: 1080 by 1920 gives 1920.
 */
package com.mivorio.dev468896.app507361;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes taken from the device's display.
 */
public final class DisplayUtils
{
    private DisplayUtils() {}

    /** The largest image side worth decoding: the display's longer side, in pixels. */
    public static int getPreferredImageSize()
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
