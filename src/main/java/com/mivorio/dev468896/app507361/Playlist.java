/*
 * Keeps one audio list's tracks in a fixed items list with a current index, plus an order array
 * that gives the play order when shuffling; next and previous walk that order and follow the
 * repeat mode. toJson and fromJson convert a list to JSON and back. PlaylistLoader stores that
 * JSON with a timestamp in the app's private files and reads it back. PlaylistExpander builds a
 * new list from parallel string arrays, downloading an M3U file for each PLAYLIST entry. Both
 * nested classes keep a volatile state that another thread can set to cancelled, and they check it
 * between lines or entries.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of an audio player, the current one, and the order in which they play.
 */
public class Playlist
{
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** When a list of the arrays is expanded: AUTOMATIC, whenever its manager is asked to. */
    public enum ExpandMode { AUTOMATIC }

    /** Why the next track is asked for: the user's tap, or the end of the current track. */
    public enum TrackAdvance { MANUAL, AUTOMATIC }

    /**
     * Setting: the address (scheme://host:port) that stands in for the outside hosts of the
     * tracks' web addresses. Unset, the addresses are used as the arrays give them.
     */
    public static final String AUDIO_HOST_PROPERTY = "audio.host";

    public String id;
    public String name;
    /** The asset folder of the list's ASSET tracks. */
    public String folder;
    public ExpandMode expandMode = ExpandMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public String ownerClassName;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * The list passed to the constructor is kept as is, not copied, and order is sized from it
     * once, so its length must not change afterwards.
     */
    private final List<AudioItem> items;
    /** The play order: positions of the items. */
    private int[] order;
    /**
     * Starts at 0, even for an empty list; setCurrentIndex ignores out-of-range values, while next
     * and previous assign it through at().
     */
    private int currentIndex;

    Playlist(String id, String name, List<AudioItem> items)
    {
        this.id = id;
        this.name = name;
        // folder defaults to the id; fromJson and callers may overwrite it.
        this.folder = id;
        this.items = items;
        // The identity order 0..n-1, so a list that is never shuffled plays its items in stored
        // order.
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++)
        {
            order[i] = i;
        }
    }

    public int size()
    {
        return items.size();
    }

    public AudioItem getItem(int index)
    {
        // Any index out of range, including every index on an empty list, gives null instead of
        // throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index)
    {
        if (isValidIndex(index))
        {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index)
    {
        return index == currentIndex;
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    public String getUri(int index)
    {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item)
    {
        for (int i = 0; i < items.size(); i++)
        {
            // Returns the first item for which AudioItem.matches is true, or -1 when none matches
            // or the list is empty.
            if (items.get(i).matches(item))
            {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
        {
            // Items with a null uri are skipped and a null argument matches nothing; when
            // addresses repeat, the first match wins.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri))
            {
                return i;
            }
        }
        return -1;
    }

    /** The same list, though perhaps another copy or version of it. */
    public boolean isSamePlaylist(Playlist other)
    {
        // Lists with null ids never count as the same, not even two of them.
        return other != null && id != null && id.equals(other.id);
    }

    /** This very list object, not a copy of it. */
    public boolean isEqualTo(Playlist other)
    {
        return other == this;
    }

    public boolean hasSameOrder(Playlist other)
    {
        // Compares only the order arrays, not the items or the shuffle mode; two never-shuffled
        // lists of equal length compare equal, both holding 0..n-1.
        return other == this || (other != null && java.util.Arrays.equals(order, other.order));
    }

    /** The screens call this before comparing lists; a list keeps no state to check. */
    public static void checkConsistency()
    {
    }

    /** A new random play order that starts with the current track. */
    public void shuffle()
    {
        // Every index except the current one is collected and shuffled, then the current one goes
        // in front. Example: with 4 items and currentIndex 2, rest may become [3, 0, 1] and then
        // [2, 3, 0, 1].
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
        {
            if (i != currentIndex)
            {
                rest.add(i);
            }
        }
        Collections.shuffle(rest, new Random());
        // When currentIndex is not a valid index, nothing is put in front.
        if (isValidIndex(currentIndex))
        {
            rest.add(0, currentIndex);
        }
        // rest then holds items.size() values, so every slot of order is rewritten.
        for (int i = 0; i < rest.size(); i++)
        {
            order[i] = rest.get(i);
        }
    }

    private int position()
    {
        // In sequential mode the play position equals the item index.
        if (shuffleMode == ShuffleMode.SEQUENTIAL)
        {
            return currentIndex;
        }
        for (int i = 0; i < order.length; i++)
        {
            if (order[i] == currentIndex)
            {
                return i;
            }
        }
        // Reached only when currentIndex is absent from order; stepping then continues as if from
        // the first position.
        return 0;
    }

    private int at(int position)
    {
        // Maps a play position to an item index; a shuffled list looks it up in order.
        return shuffleMode == ShuffleMode.SEQUENTIAL ? position : order[position];
    }

    /**
     * Moves to the track that plays next: at the end of a track repeated alone, the same one;
     * after the last, the first when all tracks repeat. False when there is no next track.
     */
    public boolean next(TrackAdvance reason)
    {
        if (items.isEmpty())
        {
            return false;
        }
        // The track repeats only when it ended by itself; a tap still moves on under ONE_TRACK.
        if (reason == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK)
        {
            return true;
        }
        // Example: shuffled with order [2, 3, 0, 1] and currentIndex 0, position() is 2, the next
        // position is 3, and currentIndex becomes order[3], which is 1.
        int position = position() + 1;
        if (position >= items.size())
        {
            // At the end with repeat OFF or ONE_TRACK, the index is left unchanged and false is
            // returned.
            if (repeatMode != RepeatMode.ALL_TRACKS)
            {
                return false;
            }
            position = 0;
        }
        currentIndex = at(position);
        return true;
    }

    /** Moves to the track before; before the first, the last when all tracks repeat. */
    public boolean previous()
    {
        if (items.isEmpty())
        {
            return false;
        }
        // previous has no ONE_TRACK case and always steps back; with 3 items in sequence at index
        // 0 under ALL_TRACKS, it wraps to index 2.
        int position = position() - 1;
        if (position < 0)
        {
            if (repeatMode != RepeatMode.ALL_TRACKS)
            {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = at(position);
        return true;
    }

    /** Whether the arrays' tracks hold a PLAYLIST entry, which the list's manager expands. */
    public static boolean isExpandable(Context context, int typesResId, int filesResId)
    {
        // Reads only the type strings, parsing each with AudioItem.Type.of as PlaylistExpander
        // does, and stops at the first PLAYLIST entry.
        for (String type : context.getResources().getStringArray(typesResId))
        {
            if (AudioItem.Type.of(type) == AudioItem.Type.PLAYLIST)
            {
                return true;
            }
        }
        return false;
    }

    JSONObject toJson() throws JSONException
    {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items)
        {
            // Each track keeps its fields by name and its type as the enum name, which fromJson
            // reads back with Type.valueOf; JSONObject.put drops a key whose value is null, so
            // absent fields come back through the opt calls.
            tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
                    .put("artist", item.artist).put("album", item.album).put("year", item.year).put("track", item.track)
                    .put("uri", item.uri).put("type", item.type.name()));
        }
        // The play order and playerState are not written; fromJson draws a new order for a SHUFFLE
        // list.
        return new JSONObject().put("id", id).put("name", name).put("folder", folder)
                .put("expandMode", expandMode.name()).put("shuffleMode", shuffleMode.name())
                .put("repeatMode", repeatMode.name()).put("ownerClassName", ownerClassName)
                .put("currentIndex", currentIndex).put("tracks", tracks);
    }

    static Playlist fromJson(JSONObject json) throws JSONException
    {
        List<AudioItem> items = new ArrayList<>();
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++)
        {
            JSONObject track = tracks.getJSONObject(i);
            // uri and type are required: a missing one throws JSONException, and an unknown type
            // name throws IllegalArgumentException from valueOf, both of which PlaylistLoader.load
            // records as a failed read.
            AudioItem item = new AudioItem(track.optString("title"), track.optString("description"),
                    track.getString("uri"), AudioItem.Type.valueOf(track.getString("type")));
            // optString with a null default keeps absent fields null rather than empty.
            item.artist = track.optString("artist", null);
            item.album = track.optString("album", null);
            item.year = track.optString("year", null);
            item.track = track.optString("track", null);
            items.add(item);
        }
        // id is required, while a missing name becomes an empty string.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name"), items);
        playlist.folder = json.optString("folder", playlist.id);
        playlist.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.ownerClassName = json.optString("ownerClassName", null);
        // optInt gives 0 for a missing key, and an index outside the restored items is ignored,
        // leaving 0 current.
        playlist.setCurrentIndex(json.optInt("currentIndex"));
        if (playlist.shuffleMode == ShuffleMode.SHUFFLE)
        {
            // The saved order is not stored, so a new one is drawn; the current index is set first
            // so that the restored current track leads the new order.
            playlist.shuffle();
        }
        return playlist;
    }

    /**
     * Reads and writes a list in the app's files: a JSON object with the time it was saved
     * ("timestamp", ms) and the list ("playlist").
     */
    public static class PlaylistLoader
    {
        public enum LoadState { PENDING, RUNNING, DONE, CANCELLED }

        /** Set to CANCELLED from another thread to stop a load. */
        public volatile LoadState state = LoadState.PENDING;
        /** When the list read was saved, in ms. */
        public long timestamp;
        private Playlist playlist;
        private JSONObject saved;
        private boolean failed;

        public PlaylistLoader()
        {
        }

        /**
         * save needs a list, either from this constructor or from an earlier successful load;
         * without one, playlist.toJson throws NullPointerException.
         */
        public PlaylistLoader(Playlist playlist)
        {
            this.playlist = playlist;
        }

        public boolean isPending()
        {
            return state == LoadState.PENDING;
        }

        public boolean isRunning()
        {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled()
        {
            return state == LoadState.CANCELLED;
        }

        /** Whether the file read holds no list. */
        public boolean isFailed()
        {
            return failed;
        }

        /** Reads the file; a missing file throws FileNotFoundException. */
        public void load(Context context, String fileName) throws IOException
        {
            // A load cancelled before it starts does nothing and leaves the state CANCELLED.
            if (isCancelled())
            {
                return;
            }
            // From here on, a cancel between lines stops reading, leaves the state CANCELLED and
            // sets no list.
            state = LoadState.RUNNING;
            StringBuilder text = new StringBuilder();
            // openFileInput throws FileNotFoundException for a missing file, which reaches the
            // caller with the state left RUNNING.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8)))
            {
                for (String line; (line = in.readLine()) != null && !isCancelled(); )
                {
                    text.append(line).append('\n');
                }
            }
            if (isCancelled())
            {
                return;
            }
            try
            {
                saved = new JSONObject(text.toString());
                // timestamp is read before the list, so a file with a valid timestamp but a broken
                // list still sets it.
                timestamp = saved.getLong("timestamp");
                playlist = fromJson(saved.getJSONObject("playlist"));
            }
            catch (JSONException | IllegalArgumentException e)
            {
                // Bad JSON, a missing key or an unknown enum name sets failed, yet the state still
                // becomes DONE, so callers must check isFailed as well as the state.
                failed = true;
            }
            state = LoadState.DONE;
        }

        /** The list read by load. */
        public Playlist getPlaylist(Context context) throws IOException
        {
            // Null after a failed or cancelled load, and on a loader made without a list that has
            // not loaded yet.
            if (playlist == null)
            {
                throw new IOException("No playlist was read");
            }
            return playlist;
        }

        /** Writes the list with the current time. */
        public void save(Context context, String fileName) throws IOException
        {
            state = LoadState.RUNNING;
            // MODE_PRIVATE without append replaces the whole file with one JSON object stamped
            // with the time of writing.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE))
            {
                out.write(new JSONObject().put("timestamp", System.currentTimeMillis())
                        .put("playlist", playlist.toJson()).toString().getBytes(StandardCharsets.UTF_8));
            }
            catch (JSONException e)
            {
                // A JSON error is rethrown as IOException so callers handle one kind of failure;
                // finally marks the loader DONE however the write ends.
                throw new IOException(e);
            }
            finally
            {
                state = LoadState.DONE;
            }
        }
    }

    /**
     * Builds a list from the tracks of the arrays; an entry of type PLAYLIST is expanded into the
     * tracks of the M3U playlist that its address serves.
     */
    public static class PlaylistExpander
    {
        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        /**
         * The new list's id, which also serves as its name when name is null; the Context
         * constructor leaves it null.
         */
        public String path;
        public String name;
        public ExpandMode expandMode = ExpandMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;
        /**
         * Tracks gather across calls to expand, so several sets of arrays can be added before
         * build.
         */
        private final List<AudioItem> items = new ArrayList<>();
        private volatile State state = State.PENDING;
        private boolean failed;

        public PlaylistExpander(Context context)
        {
        }

        public PlaylistExpander(String id, String name)
        {
            this.path = id;
            this.name = name;
        }

        public void cancel()
        {
            // The loops in expand and readM3u check this between entries and lines and stop at the
            // next check; a request already waiting for the network is not interrupted.
            state = State.CANCELLED;
        }

        public boolean isCancelled()
        {
            return state == State.CANCELLED;
        }

        public boolean isPending()
        {
            return state == State.PENDING;
        }

        public boolean isRunning()
        {
            return state == State.RUNNING;
        }

        /** Adds the tracks of the four parallel arrays of the given resources. */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId)
        {
            Resources resources = context.getResources();
            return expand(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
        }

        /** Adds the tracks of the four parallel arrays, reading each PLAYLIST entry from the web. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
        {
            // An expander cancelled beforehand adds nothing and keeps the CANCELLED state.
            if (isCancelled())
            {
                return this;
            }
            state = State.RUNNING;
            // files sets the count; when titles, descriptions or types is shorter, the remaining
            // entries get an empty title, an empty description or a null type.
            for (int i = 0; i < files.length && !isCancelled(); i++)
            {
                AudioItem.Type type = AudioItem.Type.of(i < trackTypes.length ? trackTypes[i] : null);
                String title = i < titles.length ? titles[i] : "";
                String description = i < descriptions.length ? descriptions[i] : "";
                // ASSET entries keep their path within the list's folder; every other address, the
                // M3U address included, may be redirected by toConfiguredHost.
                String uri = type == AudioItem.Type.ASSET ? files[i] : toConfiguredHost(files[i]);
                if (type == AudioItem.Type.PLAYLIST)
                {
                    try
                    {
                        // The entry's own title is not used: each M3U track takes its title from
                        // the file and its description from the entry.
                        readM3u(uri, description);
                    }
                    catch (IOException e)
                    {
                        // A failed download marks the whole expansion failed so that build returns
                        // null, but the remaining entries are still processed.
                        failed = true;
                    }
                }
                else
                {
                    items.add(new AudioItem(title, description, uri, type));
                }
            }
            // A cancel during the loop leaves the state CANCELLED rather than DONE.
            if (!isCancelled())
            {
                state = State.DONE;
            }
            return this;
        }

        /** The entries of an M3U playlist: #EXTINF lines give the titles of the addresses below. */
        private void readM3u(String address, String description) throws IOException
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and reading each wait up to 10000 ms.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream stream = connection.getInputStream();
                 BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
            {
                String title = null;
                for (String line; (line = in.readLine()) != null && !isCancelled(); )
                {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:"))
                    {
                        // The title is the text after the first comma, so "#EXTINF:123,Artist -
                        // Song" gives "Artist - Song"; with no comma, indexOf gives -1 and the
                        // whole line, tag included, becomes the title.
                        title = line.substring(line.indexOf(',') + 1).trim();
                    }
                    else if (line.length() > 0 && !line.startsWith("#"))
                    {
                        // A relative entry resolves against the playlist's own address and an
                        // absolute one is kept as is, without passing through toConfiguredHost; a
                        // line that is not a valid address throws MalformedURLException and fails
                        // the entry.
                        String uri = new URL(new URL(address), line).toString();
                        items.add(new AudioItem(title != null ? title : line, description, uri, AudioItem.Type.REMOTE));
                        // Reset so that an address with no #EXTINF line of its own uses the
                        // address itself as its title.
                        title = null;
                    }
                }
            }
            finally
            {
                connection.disconnect();
            }
        }

        /** The list; null when an entry could not be expanded or the expansion was cancelled. */
        public Playlist build()
        {
            // A single failed PLAYLIST entry discards the whole result.
            if (failed || isCancelled())
            {
                return null;
            }
            // The items are copied, so later expand calls do not change a list that was already
            // built.
            Playlist playlist = new Playlist(path, name != null ? name : path, new ArrayList<>(items));
            playlist.expandMode = expandMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.ownerClassName = ownerClassName;
            if (shuffleMode == ShuffleMode.SHUFFLE)
            {
                // A shuffled list gets its random order here, starting from the current index 0.
                playlist.shuffle();
            }
            return playlist;
        }
    }

    /** A web address with its scheme and host replaced by the AUDIO_HOST_PROPERTY setting, if set. */
    static String toConfiguredHost(String address)
    {
        String host = System.getProperty(AUDIO_HOST_PROPERTY);
        // Index of the first slash after the host, or -1 when the address has no path.
        int path = address.indexOf('/', address.indexOf("://") + 3);
        // Addresses that do not start with http or lack "://" come back unchanged, and so does
        // every address when the setting is unset.
        if (host == null || !address.startsWith("http") || address.indexOf("://") < 0)
        {
            return address;
        }
        // The scheme and host are swapped for the setting and the path is kept; an address with no
        // path becomes the setting plus "/".
        return host + (path < 0 ? "/" : address.substring(path));
    }
}
