/*
 * Builds and starts the intents the screens use: in-app links resolved by class name, web links
 * with a fallback, store links and the share chooser. Every start goes through start(), which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires for starting an
 * activity from such a context.
 */
package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Intents that the screens start.
 */
public final class IntentUtils
{
    /** Extra that names the page a web screen opens. */
    public static final String NAVIGATION_PAGE = "com.mivorio.dev468896.app507361.NAVIGATION_PAGE";
    /** Address of an alternate store's listing page, set when the build targets one; empty for Google Play. */
    static final String ALTERNATE_STORE_URL = "";

    private IntentUtils() {}

    /** The intent that sends a message through an sms: or smsto: link. */
    public static Intent createIntent(Uri uri, String scheme)
    {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * Opens a link to another screen of this app, mivorio://ClassName/page: the screen starts
     * with the page, if any, as its NAVIGATION_PAGE. False when no such screen exists.
     */
    public static boolean openInternalUri(Context context, Uri uri)
    {
        try
        {
            Class<?> screen = Class.forName(context.getPackageName() + "." + uri.getHost());
            if (!Activity.class.isAssignableFrom(screen))
            {
                return false;
            }
            Intent intent = new Intent(context, screen);
            // getPath keeps the leading slash, so the extra in that example is /faq; a bare slash
            // is not passed on.
            if (uri.getPath() != null && uri.getPath().length() > 1)
            {
                intent.putExtra(NAVIGATION_PAGE, uri.getPath());
            }
            start(context, intent);
            return true;
        }
        catch (ClassNotFoundException | ActivityNotFoundException e)
        {
            // An unknown class and a screen missing from the manifest both report false.
            return false;
        }
    }

    /** Opens a web address in the browser; throws ActivityNotFoundException when there is none. */
    public static void openUrl(Context context, String url)
    {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the first link, or the fallback when no app handles the first. */
    public static void openLink(Context context, String uri, String fallbackUri)
    {
        try
        {
            openUrl(context, uri);
        }
        catch (ActivityNotFoundException e)
        {
            // The fallback is opened the same way, so it can throw ActivityNotFoundException too.
            openUrl(context, fallbackUri);
        }
    }

    public static boolean isAmazonDevice()
    {
        // Case-insensitive match on the manufacturer string the device reports.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Amazon store's name for the app of a Google Play link, or "" when it names none. */
    public static String getAmazonObjectName(String link)
    {
        // Prefixing a store path lets Uri read the query of a relative link:
        // details?id=com.example.app gives android?p=com.example.app, and any other path gives an
        // empty string.
        Uri uri = Uri.parse("http://play.google.com/store/apps/" + link);
        String id = uri.getQueryParameter("id");
        return id == null || !link.startsWith("details?") ? "" : "android?p=" + id;
    }

    public static boolean isAlternateStore()
    {
        return ALTERNATE_STORE_URL.length() > 0;
    }

    /** The alternate store's page for a Google Play link. */
    public static String resolveStoreLink(Context context, String link)
    {
        // Parses the link as above and appends its id to the alternate store's address; a link
        // without an id gives an empty string.
        String id = Uri.parse("http://play.google.com/store/apps/" + link).getQueryParameter("id");
        return id == null ? "" : ALTERNATE_STORE_URL + id;
    }

    private static void start(Context context, Intent intent)
    {
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A chooser that shares the app's store address. */
    public static Intent createShareIntent(Context context)
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The share text gets the app name and the Google Play details address built from this
        // package's name.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        return Intent.createChooser(send, context.getString(R.string.options_menu_share));
    }
}
