/*
 * Lists the phases of loading, expanding and saving, each with an in-progress value and its
 * outcomes; renaming a value changes the name stored in preferences.
 */
package com.mivorio.dev468896.app507361;

/**
 * What a playlist manager is doing or last did, kept by name in its preferences.
 */
public enum PlaylistStatus
{
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
