/*
 * Fetches one page of a channel, playlist or search feed from the YouTube Data API and upserts
 * each video into FeedContract.Items through the content resolver. Each public load returns true
 * or false; after false, errorMessage holds the text to show. Each feed's next-page token is kept
 * in private SharedPreferences under the feed's id, so a later NEXT_PAGE load continues where the
 * last page stopped and appends after the rows already stored. ApiService does the HTTP work,
 * joining the API root, the resource, the feed address's query, the page token and the key.
 */
package com.mivorio.dev468896.app507361;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one page of a YouTube feed from the YouTube Data API into FeedContract.Items, and keeps
 * the feed's next-page token for the next NEXT_PAGE load.
 */
public class FeedLoader
{
    /** Setting: the API's root address. Unset, the real service is used. */
    public static final String API_ROOT_PROPERTY = "youtube.api.root";
    static final String DEFAULT_API_ROOT = "https://www.googleapis.com/youtube/v3/";
    /**
     * Preferences file whose keys are feed ids as strings and whose values are next-page tokens.
     */
    private static final String NEXT_PAGE_TOKENS = "com.mivorio.dev468896.app507361.YouTubeNextPageTokens";

    /** The API client; null when the API's address is not a web address. */
    final ApiService apiService;
    /**
     * Text for the last failure; it starts as the error string with code 0, so there is text to
     * show before any load fails.
     */
    String errorMessage;
    private final Context context;

    public FeedLoader(Context context)
    {
        this.context = context;
        String root = System.getProperty(API_ROOT_PROPERTY, DEFAULT_API_ROOT);
        // The key comes from a string resource; ApiService sends it only when it is not empty.
        apiService = root.startsWith("http") ? new ApiService(root, context.getString(R.string.youtube_api_key)) : null;
        errorMessage = context.getString(R.string.youtube_feed_error, 0);
    }

    /** A channel's feed is the playlist of its uploads. */
    public boolean loadChannel(Uri uri, long channelId, ContentResolver resolver, boolean nextPage)
    {
        try
        {
            // Asks the channels resource with the channel feed's own query; the first match's
            // contentDetails names its uploads playlist.
            JSONArray channels = apiService.list("channels", uri, null).getJSONArray("items");
            // No channel matched the query, which is reported with the not-found code 404.
            if (channels.length() == 0)
            {
                errorMessage = context.getString(R.string.youtube_feed_error, 404);
                return false;
            }
            String uploads = channels.getJSONObject(0).getJSONObject("contentDetails")
                    .getJSONObject("relatedPlaylists").getString("uploads");
            // This relative address only carries a query: ApiService.list keeps nothing of it but
            // its encoded query, so it needs no scheme or host. maxResults is copied from the
            // channel address, else set to 10.
            Uri playlist = Uri.parse("playlistItems?part=snippet&playlistId=" + Uri.encode(uploads)
                    + "&maxResults=" + (uri.getQueryParameter("maxResults") != null ? uri.getQueryParameter("maxResults") : "10"));
            return load("playlistItems", playlist, channelId, resolver, nextPage);
        }
        catch (IOException | JSONException e)
        {
            // String.valueOf turns a null exception message into the text null, not a null
            // argument to the format.
            errorMessage = context.getString(R.string.youtube_load_failed, String.valueOf(e.getMessage()));
            return false;
        }
    }

    public boolean loadPlaylist(Uri uri, long channelId, ContentResolver resolver, boolean nextPage)
    {
        return load("playlistItems", uri, channelId, resolver, nextPage);
    }

    public boolean loadSearch(Uri uri, long channelId, ContentResolver resolver, boolean nextPage)
    {
        return load("search", uri, channelId, resolver, nextPage);
    }

    /**
     * Lets a caller set the message for a failure found outside this class, by the code shown in
     * the youtube_feed_error string.
     */
    public void reportError(int code)
    {
        errorMessage = context.getString(R.string.youtube_feed_error, code);
    }

    /**
     * Upserts one page for feed channelId. nextPage false fetches the first page and numbers its
     * items from 0; nextPage true needs a stored token and numbers new items after the rows the
     * feed already has. The token is replaced only after every item is written, so a failure part
     * way keeps the rows written so far and the old token.
     */
    private boolean load(String resource, Uri uri, long channelId, ContentResolver resolver, boolean nextPage)
    {
        SharedPreferences tokens = context.getSharedPreferences(NEXT_PAGE_TOKENS, Context.MODE_PRIVATE);
        String channel = String.valueOf(channelId);
        String pageToken = null;
        int position = 0;
        if (nextPage)
        {
            // No token means either no page was loaded yet or the last page had no nextPageToken;
            // both cases end here with nothing fetched.
            pageToken = tokens.getString(channel, null);
            if (pageToken == null)
            {
                // The feed has no further page.
                return true;
            }
            Cursor rows = resolver.query(FeedContract.Items.CONTENT_URI, new String[] {FeedContract.Items._ID},
                    FeedContract.Items.CHANNEL_ID + " = ?", new String[] {channel}, null);
            // Counting the feed's rows gives the next position: with 10 rows stored, the new
            // page's items take positions 10, 11 and on.
            position = rows.getCount();
            rows.close();
        }
        try
        {
            JSONObject page = apiService.list(resource, uri, pageToken);
            JSONArray items = page.getJSONArray("items");
            // One stamp for the whole page, so every video seen in this fetch shares the same
            // LAST_UPDATE.
            String stamp = DateUtils.now();
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                // Search results carry the video id under id.videoId; playlist items carry it
                // under snippet.resourceId.videoId.
                String videoId = "search".equals(resource)
                        ? items.getJSONObject(i).getJSONObject("id").getString("videoId")
                        : snippet.getJSONObject("resourceId").getString("videoId");
                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                // Prefers the medium thumbnail; a snippet with neither medium nor default throws
                // JSONException, which fails the whole load.
                JSONObject thumbnail = thumbnails.has("medium") ? thumbnails.getJSONObject("medium") : thumbnails.getJSONObject("default");
                ContentValues values = new ContentValues();
                values.put(FeedContract.Items.CHANNEL_ID, channelId);
                values.put(FeedContract.Items.VIDEO_ID, videoId);
                values.put(FeedContract.Items.TITLE, snippet.getString("title"));
                values.put(FeedContract.Items.THUMBNAIL_URL, thumbnail.getString("url"));
                values.put(FeedContract.Items.POSITION, position++);
                values.put(FeedContract.Items.LAST_UPDATE, stamp);
                // Updates first, matching feed and video id, and inserts only when no row matched,
                // so a video seen again keeps one row with a fresh title, position and stamp.
                if (resolver.update(FeedContract.Items.CONTENT_URI, values,
                        FeedContract.Items.CHANNEL_ID + " = ? AND " + FeedContract.Items.VIDEO_ID + " = ?",
                        new String[] {channel, videoId}) == 0)
                {
                    resolver.insert(FeedContract.Items.CONTENT_URI, values);
                }
            }
            // optString gives null when the page has no nextPageToken, and putString with null
            // removes the key, which turns the next NEXT_PAGE load into a no-op; commit writes
            // synchronously before true is returned.
            tokens.edit().putString(channel, page.optString("nextPageToken", null)).commit();
            return true;
        }
        catch (IOException | JSONException e)
        {
            errorMessage = context.getString(R.string.youtube_load_failed, String.valueOf(e.getMessage()));
            return false;
        }
    }

    /** The YouTube Data API v3, by plain HTTP and JSON. */
    static final class ApiService
    {
        private final String root;
        private final String key;

        ApiService(String root, String key)
        {
            // Adds a missing trailing slash so that root plus resource forms a path: a root ending
            // in /v3 becomes /v3/.
            this.root = root.endsWith("/") ? root : root + "/";
            this.key = key;
        }

        /**
         * One page of a list resource, with the feed address's query; an error answer throws with
         * the API's message.
         */
        JSONObject list(String resource, Uri feed, String pageToken) throws IOException, JSONException
        {
            // encodedQuery replaces any query with the feed's already-encoded query as it stands,
            // so the feed's parameters reach the API without being encoded twice.
            Uri.Builder request = Uri.parse(root + resource).buildUpon().encodedQuery(feed.getEncodedQuery());
            if (pageToken != null)
            {
                request.appendQueryParameter("pageToken", pageToken);
            }
            // An empty key adds no key parameter at all.
            if (key.length() > 0)
            {
                request.appendQueryParameter("key", key);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.build().toString()).openConnection();
            // Ten-second limits on connecting and on each read, so a stalled server fails the load
            // with an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try
            {
                boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                // A non-200 answer has its body on the error stream, which may be null; the loop's
                // null check then leaves the body empty.
                InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; in != null && (n = in.read(chunk)) != -1; )
                {
                    body.write(chunk, 0, n);
                }
                if (!ok)
                {
                    // Starts with the status code and is replaced by error.message when the body
                    // is the API's JSON error.
                    String message = "HTTP " + connection.getResponseCode();
                    try
                    {
                        message = new JSONObject(body.toString("UTF-8")).getJSONObject("error").getString("message");
                    }
                    catch (JSONException e)
                    {
                        // Not the API's error answer: the status says it.
                    }
                    // Thrown as IOException so callers treat API errors like network failures, and
                    // the message reaches errorMessage.
                    throw new IOException(message);
                }
                return new JSONObject(body.toString("UTF-8"));
            }
            finally
            {
                // Runs on every path, including after the throw.
                connection.disconnect();
            }
        }
    }
}
