/*
 * Names the content authority, table, address and columns that FeedLoader writes and FeedProvider
 * stores, so both sides agree on them.
 */
package com.mivorio.dev468896.app507361;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The videos of the YouTube feeds, as the app's FeedProvider keeps them.
 */
public final class FeedContract
{
    public static final String AUTHORITY = "com.mivorio.dev468896.app507361.feeds";

    private FeedContract() {}

    /**
     * BaseColumns supplies _ID, which FeedProvider makes the autoincrement key.
     */
    public static final class Items implements BaseColumns
    {
        public static final String TABLE = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        /** The feed the video belongs to. */
        public static final String CHANNEL_ID = "channel_id";
        public static final String VIDEO_ID = "video_id";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        /** The video's place in its feed. */
        public static final String POSITION = "position";
        /** When the video was last seen in its feed, as DateUtils.now() writes it. */
        public static final String LAST_UPDATE = "last_update";

        private Items() {}
    }
}
