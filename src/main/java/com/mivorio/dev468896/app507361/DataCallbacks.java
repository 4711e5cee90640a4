/*
 * Defines the negative error codes and the listener interface that a stream status lookup reports
 * to: either the metadata or an error message with one of these codes.
 */
package com.mivorio.dev468896.app507361;

/**
 * The callbacks of a stream status lookup.
 */
public final class DataCallbacks
{
    /** Page fetch failed: the message is the stream's address. */
    public static final int ERROR_UNREACHABLE = -1;
    /** The lookup was cancelled. */
    public static final int ERROR_CANCELLED = -2;
    /** The page holds no status: the message is the stream's address. */
    public static final int ERROR_BAD_PAGE = -3;

    /**
     * Holds only constants and the interface, so no instance is ever made.
     */
    private DataCallbacks() {}

    public interface DataCallback
    {
        void onMetadata(StreamMetadata metadata);

        void onError(String message, int code);
    }
}
