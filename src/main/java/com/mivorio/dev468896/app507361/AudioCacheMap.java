/*
 * Keeps the audio cache index in an LruCache keyed by track address; each entry is a CacheItem
 * with state, progress, cached flag and file name. The setters create a missing entry, which can
 * evict the least recently used one. Eviction deletes that entry's file and tells removalListener,
 * while state changes go to statusListener. load and save move the index to and from a private app
 * file, one JSON object per line.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.LruCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The index of the audio cache: the tracks, by address, with the state and file of each. It holds
 * at most its capacity; the track used longest ago goes first, and its file is deleted.
 */
public class AudioCacheMap
{
    /** Told of a track dropped from a full index, and whether its file was deleted. */
    public interface EntryRemovalListener
    {
        void onEntryRemoved(String key, String filePath, boolean deleted);
    }

    /**
     * Capacity 1 is the smallest size LruCache accepts.
     */
    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(1, null);
    private static final String FOLDER = "Android/data/com.mivorio.dev468896.app507361/files/audio_cache";

    public CacheItemCallbacks.OnCacheItemCallback statusListener;
    public EntryRemovalListener removalListener;
    private final LruCache<String, CacheItem> entries;

    public AudioCacheMap()
    {
        this(AudioCacheService.getDefaultCapacity(), null);
    }

    public AudioCacheMap(int capacity, EntryRemovalListener removalListener)
    {
        this.removalListener = removalListener;
        entries = new LruCache<String, CacheItem>(capacity)
        {
            @Override
            protected void entryRemoved(boolean evicted, String key, CacheItem oldValue, CacheItem newValue)
            {
                // Only capacity evictions delete files; replacing an entry through put does not
                // reach this branch.
                if (evicted)
                {
                    String path = getDirectory() + "/" + oldValue.fileName;
                    // An entry with an empty file name deletes nothing and reports deleted as
                    // false.
                    boolean deleted = oldValue.fileName.length() > 0 && new File(path).delete();
                    if (AudioCacheMap.this.removalListener != null)
                    {
                        AudioCacheMap.this.removalListener.onEntryRemoved(key, path, deleted);
                    }
                }
            }
        };
    }

    private CacheItem entry(String key)
    {
        // get also marks the entry as most recently used. A put of a new entry can evict another
        // entry and delete its file.
        CacheItem item = entries.get(key);
        if (item == null)
        {
            item = new CacheItem();
            entries.put(key, item);
        }
        return item;
    }

    private void changed(String key, CacheItem item)
    {
        if (statusListener != null)
        {
            // Only the state is reported; setProgress reports too, passing the state unchanged.
            statusListener.onCacheItem(key, item.state);
        }
    }

    /** Adds the tracks of another index that this one does not hold. */
    public void mergeFrom(AudioCacheMap other)
    {
        for (Map.Entry<String, CacheItem> entry : other.entries.snapshot().entrySet())
        {
            // Entries already held keep their own data. Each added entry can evict the least
            // recently used one.
            if (entries.get(entry.getKey()) == null)
            {
                entries.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setProgress(String key, int progress)
    {
        CacheItem item = entry(key);
        item.progress = progress;
        changed(key, item);
    }

    public void setProgressAndState(String key, int progress, CacheItem.CacheState state)
    {
        CacheItem item = entry(key);
        item.progress = progress;
        item.state = state;
        changed(key, item);
    }

    public void setState(String key, CacheItem.CacheState state)
    {
        CacheItem item = entry(key);
        item.state = state;
        changed(key, item);
    }

    public CacheItem.CacheState getState(String key)
    {
        CacheItem item = entries.get(key);
        // An unknown address reads as NONE without creating an entry.
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /** Whether the track's file is in the cache. */
    public void setFlag(String key, boolean cached)
    {
        entry(key).cached = cached;
    }

    public boolean isCached(String key)
    {
        CacheItem item = entries.get(key);
        return item != null && item.cached;
    }

    public boolean contains(String key)
    {
        return key != null && entries.get(key) != null;
    }

    /** The path of the track's file, or of a file of the given name in the cache's folder. */
    public String getFilePath(String key)
    {
        CacheItem item = key != null ? entries.get(key) : null;
        // A known address gives its stored file name, even an empty one. An unknown address
        // without '/' is taken as a file name itself, so "a.mp3" gives the folder plus "/a.mp3",
        // while an unknown web address gives "".
        String name = item != null ? item.fileName : key != null && key.indexOf('/') < 0 ? key : "";
        return name.length() > 0 ? getDirectory() + "/" + name : "";
    }

    /** The address of the track whose file is at the path, or "". */
    public String getKey(String filePath)
    {
        for (Map.Entry<String, CacheItem> entry : entries.snapshot().entrySet())
        {
            // Compares full paths, so the argument must be built the way getDirectory builds it.
            // Entries with no file name never match.
            if (entry.getValue().fileName.length() > 0 && filePath.equals(getDirectory() + "/" + entry.getValue().fileName))
            {
                return entry.getKey();
            }
        }
        return "";
    }

    public String getDirectory()
    {
        // Rebuilt on every call from the external storage root.
        return new File(Environment.getExternalStorageDirectory(), FOLDER).getPath();
    }

    /** A path in the cache's folder for the track, unique to its address. */
    public String createPendingPath(String key)
    {
        String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return getDirectory() + "/" + Integer.toHexString(key.hashCode()) + "_" + name;
    }

    /** The path that the track's download writes to. */
    public void setPendingPath(String key, String path)
    {
        setPath(key, path);
    }

    public void setPath(String key, String path)
    {
        // Only the file name is stored. getFilePath always rejoins it with getDirectory, so the
        // folder of the given path is dropped.
        entry(key).fileName = new File(path).getName();
    }

    public CacheItem getItem(String key)
    {
        CacheItem item = entries.get(key);
        // Returns CacheItem.empty() for an unknown address, rather than null or a new entry.
        return item != null ? item : CacheItem.empty();
    }

    /** Reads the index from the app's file; a missing file throws FileNotFoundException. */
    public void load(Context context, String fileName, CancelSignal cancel) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8)))
        {
            // A cancel stops reading between lines and keeps the entries read so far.
            for (String line; (line = in.readLine()) != null && !cancel.isCancelled(); )
            {
                JSONObject json = new JSONObject(line);
                CacheItem item = new CacheItem();
                item.state = CacheItem.CacheState.valueOf(json.getString("state"));
                item.cached = json.getBoolean("cached");
                item.fileName = json.getString("fileName");
                item.progress = json.getInt("progress");
                // Replaces any entry with the same address. Past the capacity, the earliest lines
                // are evicted and their files deleted.
                entries.put(json.getString("key"), item);
            }
        }
        catch (JSONException | IllegalArgumentException e)
        {
            // A bad line or state name ends the load with an IOException, and entries read before
            // it stay. A FileNotFoundException from openFileInput passes through unwrapped.
            throw new IOException(e);
        }
    }

    /** Writes the index to the app's file, one track a line. */
    public void save(Context context, String fileName, CancelSignal cancel) throws IOException
    {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE))
        {
            // The snapshot lists the least recently used entry first, so load, putting lines back
            // in order, rebuilds the same recency.
            for (Map.Entry<String, CacheItem> entry : entries.snapshot().entrySet())
            {
                if (cancel.isCancelled())
                {
                    // Returning here leaves a file that holds only the lines written so far.
                    return;
                }
                CacheItem item = entry.getValue();
                out.write((new JSONObject().put("key", entry.getKey()).put("state", item.state.name())
                        .put("cached", item.cached).put("fileName", item.fileName).put("progress", item.progress)
                        + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }
}
