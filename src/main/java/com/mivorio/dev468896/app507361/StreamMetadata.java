/*
 * Holds one reading of a stream's status page. parse turns the page text into an instance, or null
 * when the text can't be read. empty() hands out one shared instance with zero counts and a blank
 * title, for callers that have no reading.
 */
package com.mivorio.dev468896.app507361;

/**
 * A live stream's status, as its server's status page (/7.html) gives it: the listeners, whether
 * the stream is on the air, its bitrate and the song that plays.
 */
public class StreamMetadata
{
    /**
     * Created once, with every count at 0 and a blank title, and returned by every call to
     * empty().
     */
    private static final StreamMetadata EMPTY = new StreamMetadata();

    public int currentListeners;
    /** 1 while the stream is on the air, else 0. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    /**
     * Starts blank, so getSongTitle on a default or empty instance never returns null.
     */
    private String songTitle = "";

    public static StreamMetadata empty()
    {
        return EMPTY;
    }

    public String getSongTitle()
    {
        return songTitle;
    }

    /**
     * Reads the page's seven comma-separated fields: current listeners, status, peak, maximum,
     * unique listeners, bitrate and song title (which may hold commas). Null when it has fewer.
     */
    static StreamMetadata parse(String page)
    {
        // Strips every tag, across line breaks because of (?s), so only the comma list is left.
        // For example, "<body>3,1,5,100,2,128,Song</body>" becomes "3,1,5,100,2,128,Song".
        String body = page.replaceAll("(?s)<[^>]*>", "").trim();
        // The limit of 7 keeps later commas inside the title: "0,1,0,100,0,128,A, B" gives the
        // seventh field "A, B".
        String[] fields = body.split(",", 7);
        if (fields.length < 7)
        {
            return null;
        }
        try
        {
            StreamMetadata metadata = new StreamMetadata();
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.status = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            metadata.songTitle = fields[6].trim();
            return metadata;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
