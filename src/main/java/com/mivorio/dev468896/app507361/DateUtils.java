/*
 * Produces UTC timestamps whose fixed-width, largest-first fields make string order match time
 * order.
 */
package com.mivorio.dev468896.app507361;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps that sort in time order as plain strings.
 */
public final class DateUtils
{
    private DateUtils() {}

    /** The current time, UTC, as yyyy-MM-dd HH:mm:ss.SSS. */
    public static String now()
    {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe; the US locale keeps the digits Western.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
