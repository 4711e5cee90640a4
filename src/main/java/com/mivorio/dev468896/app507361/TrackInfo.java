/*
 * A plain holder of a track's tags as strings. Builder fills one instance field by field, build
 * returns that instance, and empty() gives a new TrackInfo with every field null.
 */
package com.mivorio.dev468896.app507361;

/**
 * The tags of a track.
 */
public class TrackInfo
{
    public String title;
    public String artist;
    public String album;
    public String year;
    /**
     * Kept as text, as the source gives it; from MediaMetadataRetriever this is a count of
     * milliseconds.
     */
    public String duration;
    public String genre;

    public static TrackInfo empty()
    {
        // Returns a new object on each call, unlike StreamMetadata.empty(), with all six fields
        // null.
        return new Builder().build();
    }

    public static class Builder
    {
        /**
         * Each builder fills this one instance, and build returns the same object, so setters
         * called after build change the TrackInfo already returned.
         */
        private final TrackInfo info = new TrackInfo();

        public Builder title(String title)
        {
            info.title = title;
            return this;
        }

        public Builder artist(String artist)
        {
            info.artist = artist;
            return this;
        }

        public Builder album(String album)
        {
            info.album = album;
            return this;
        }

        public Builder year(String year)
        {
            info.year = year;
            return this;
        }

        public Builder duration(String duration)
        {
            info.duration = duration;
            return this;
        }

        public Builder genre(String genre)
        {
            info.genre = genre;
            return this;
        }

        public TrackInfo build()
        {
            return info;
        }
    }
}
