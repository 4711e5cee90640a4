/*
 * Describes a playlist track by title, description, address and type, with optional tag fields,
 * and passes between components as a Parcelable. The type decides how the address is read: an
 * asset name, a web file, a stream or an M3U list. matches and areSame compare tracks by type,
 * address and title only.
 */
package com.mivorio.dev468896.app507361;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file in the app's assets, a file on the web or a live stream.
 */
public class AudioItem implements Parcelable
{
    /** What a track's address names; the arrays' track types are these names in lower case. */
    public enum Type
    {
        /** A file in the playlist's asset folder. */
        ASSET,
        /** An audio file on the web. */
        REMOTE,
        /** A live stream. */
        STREAM,
        /** An M3U playlist on the web, whose entries are the tracks. */
        PLAYLIST;

        public boolean isLiveStream()
        {
            return this == STREAM;
        }

        /** The type a track-type name gives; an unknown name is an asset. */
        public static Type of(String name)
        {
            // The comparison ignores case, so "Remote" and "REMOTE" both give REMOTE. A null name
            // matches nothing and gives ASSET.
            for (Type type : values())
            {
                if (type.name().equalsIgnoreCase(name))
                {
                    return type;
                }
            }
            return ASSET;
        }
    }

    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    /** The track's number on its album. */
    public String track;
    /** The asset's file name in the playlist's folder, or the web address. */
    public String uri;
    public Type type;

    public AudioItem(String title, String description, String uri, Type type)
    {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    public static AudioItem empty()
    {
        return new AudioItem("", "", "", Type.ASSET);
    }

    public boolean isAsset()
    {
        return type == Type.ASSET;
    }

    /** Whether the track has a web address that can be shared. */
    public boolean isUrl()
    {
        // Checks only the scheme, so a STREAM or PLAYLIST with an http address also counts, though
        // only REMOTE is downloadable.
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Whether the track is a file on the web, which can be kept in the audio cache. */
    public boolean isDownloadable()
    {
        return type == Type.REMOTE;
    }

    public boolean matches(AudioItem other)
    {
        // Artist, album, year, track and description are ignored. Two null addresses, or two null
        // titles, count as equal.
        return other != null && type == other.type && equal(uri, other.uri) && equal(title, other.title);
    }

    public static boolean areSame(AudioItem first, AudioItem second)
    {
        // Two nulls are the same; a null and a non-null track never are.
        return first == second || (first != null && first.matches(second));
    }

    private static boolean equal(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match createFromParcel's reads, field for field.
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(track);
        out.writeString(uri);
        // The type is written by name, so it must not be null here.
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            // Title and description come from the parcel first; uri and type are then set from it
            // in write order.
            AudioItem item = new AudioItem(in.readString(), in.readString(), null, Type.ASSET);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.track = in.readString();
            item.uri = in.readString();
            // Unlike Type.of, valueOf needs an exact name and throws on one it does not know.
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };
}
