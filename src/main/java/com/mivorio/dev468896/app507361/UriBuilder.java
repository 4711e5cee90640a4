/*
 * Static helpers for links passed to other apps: withCode returns its argument unchanged, and
 * toExternalUri adds a web scheme where none is given.
 */
package com.mivorio.dev468896.app507361;

import android.net.Uri;

/**
 * Prepares links that the web screens hand to other apps.
 */
public final class UriBuilder
{
    private UriBuilder() {}

    /**
     * The link as the hand-off needs it. The code says what kind of app receives the link; the
     * link itself goes on unchanged.
     */
    public static Uri withCode(Uri uri, int code)
    {
        return uri;
    }

    /** A link an outside app can open: one with no scheme is taken as a web address. */
    public static Uri toExternalUri(Uri uri)
    {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri;
    }
}
