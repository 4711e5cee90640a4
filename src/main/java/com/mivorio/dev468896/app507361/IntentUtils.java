package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that the screens start.
 */
public final class IntentUtils
{
    private IntentUtils() {}

    /** A chooser that shares the app's store address. */
    public static Intent createShareIntent(Context context)
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        return Intent.createChooser(send, context.getString(R.string.options_menu_share));
    }
}
