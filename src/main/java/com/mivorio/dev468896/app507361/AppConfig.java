package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

/**
 * App-wide settings and the items of the dashboard's options menu.
 */
public final class AppConfig
{
    private AppConfig() {}

    public static boolean handleOptionsItem(Activity activity, MenuItem item)
    {
        if (item.getItemId() == R.id.about)
        {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.about_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        return false;
    }
}
