/*
 * Fixed answers the galleries check before setting a wallpaper: the chooser is always offered, no
 * fallback is reported, and runFallback opens the system's wallpaper picker when it is called.
 */
package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.content.Intent;

/**
 * How the galleries set a photo as wallpaper on this device.
 */
public final class WallpaperSupport
{
    private WallpaperSupport() {}

    /** The "Set as" chooser (ACTION_ATTACH_DATA) is offered on every supported version. */
    public static boolean supportsChooser()
    {
        return true;
    }

    /**
     * No picker is preferred over setting the photo directly: where the chooser fails, the
     * galleries set the wallpaper from the asset themselves.
     */
    public static boolean hasFallback()
    {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void runFallback(Activity activity)
    {
        // Wraps ACTION_SET_WALLPAPER in a chooser with no title, so the user picks which app sets
        // the wallpaper.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
