/*
 * Turns a play time in milliseconds into the clock text the players display, dropping any fraction
 * of a second.
 */
package com.mivorio.dev468896.app507361;

import java.util.Locale;

/**
 * Play times as the players show them.
 */
public final class TimeFormatter
{
    private TimeFormatter() {}

    /** m:ss, or h:mm:ss from an hour on. */
    public static String format(int milliseconds)
    {
        // Integer division truncates: 59,999 ms shows as 0:59, and 3,723,999 ms gives 3723 s,
        // shown as 1:02:03.
        int seconds = milliseconds / 1000;
        if (seconds >= 3600)
        {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
