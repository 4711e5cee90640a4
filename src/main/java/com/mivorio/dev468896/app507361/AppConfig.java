/*
 * Resolves screen indexes and titles from two parallel resource arrays, activity_000_classes and
 * activity_000_titles, which must stay in the same order.
 */
package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * App-wide settings and the items of the dashboard's options menu.
 */
public final class AppConfig
{
    private AppConfig() {}

    /** The position of the screen among R.array.activity_000_classes, or -1. */
    public static int getActivityIndex(Activity activity)
    {
        String[] names = activity.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < names.length; i++)
        {
            // Entries are class names relative to the app package. With package "com.example", the
            // entry "Main" matches class "com.example.Main". A class in another package never
            // matches, which gives -1.
            if (activity.getClass().getName().equals(activity.getPackageName() + "." + names[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /** The title of the screen at the index of R.array.activity_000_classes, or the app's name for -1. */
    public static String getAppName(Context context, int index)
    {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // Any index outside the titles array, not only -1, falls back to the app name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /** The dashboard's own options items; it holds none, so none is handled here. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item)
    {
        return false;
    }
}
