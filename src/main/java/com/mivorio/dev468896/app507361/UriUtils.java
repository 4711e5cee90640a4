/*
 * Static checks and rewrites for links the web screens handle. They tell app-internal and local
 * links from the rest, build text for display and strip tel: links down to dialable characters.
 */
package com.mivorio.dev468896.app507361;

import android.net.Uri;

/**
 * Reads links that the web screens meet.
 */
public final class UriUtils
{
    /** Scheme of a link to another screen of this app: mivorio://ClassName/optional/page.html */
    public static final String INTERNAL_SCHEME = "mivorio";
    static final String ASSET_PREFIX = "file:///android_asset/";

    private UriUtils() {}

    public static boolean isInternalUri(Uri uri)
    {
        // The scheme is compared exactly, so a link without a scheme gives false.
        return INTERNAL_SCHEME.equals(uri.getScheme());
    }

    /** The link as a reader would write it, with escapes decoded. */
    public static String getDisplayString(Uri uri)
    {
        return Uri.decode(uri.toString());
    }

    /** A tel: link with only the characters that a dialer reads. */
    public static Uri normalizeUri(Uri uri)
    {
        // getSchemeSpecificPart decodes escapes first, then everything except digits and + * # , ;
        // is dropped: "tel:+1 (555) 010-0000" becomes "tel:+15550100000".
        return Uri.parse("tel:" + uri.getSchemeSpecificPart().replaceAll("[^0-9+*#,;]", ""));
    }

    /** True for pages that come from the app itself or from the device's files. */
    public static boolean isLocalUri(Uri uri)
    {
        // A link with no scheme counts as not local.
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme());
    }

    /** Drops the bundled pages' folder from a link, so a reader sees the page's own path. */
    public static String formatForDisplay(String url)
    {
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }
}
