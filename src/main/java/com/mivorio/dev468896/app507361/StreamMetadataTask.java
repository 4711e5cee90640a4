/*
 * Fetches the page at /7.html on the stream's own host and port, parses it on the worker thread
 * and reports on the main thread through the callback. When the fetch or parse fails, the worker
 * records an error code. onPostExecute then passes that code to onError with the stream's address,
 * followed by an empty reading, so the caller still gets exactly one onMetadata.
 */
package com.mivorio.dev468896.app507361;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status page, /7.html on the stream's server, off the main thread.
 */
public final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements BaseInfoTask
{
    private final DataCallbacks.DataCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute or onCancelled. It stays null if the
     * task is cancelled before doInBackground starts.
     */
    private String streamUri;
    /**
     * ERROR_BAD_PAGE or ERROR_UNREACHABLE, set only on the paths where the worker returns null.
     */
    private int errorCode;

    public StreamMetadataTask(DataCallbacks.DataCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris)
    {
        streamUri = uris[0];
        try
        {
            URL stream = new URL(streamUri);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // The size check comes before each write, so reading stops once 65536 bytes are
                // held, and the page can exceed that by at most one 4096-byte chunk.
                for (int n; (n = in.read(chunk)) != -1 && page.size() < 65536; )
                {
                    page.write(chunk, 0, n);
                }
                StreamMetadata metadata = StreamMetadata.parse(page.toString("UTF-8"));
                if (metadata == null)
                {
                    errorCode = DataCallbacks.ERROR_BAD_PAGE;
                }
                return metadata;
            }
            finally
            {
                // Runs whether parsing returned a reading, returned null or the read threw.
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            // Also covers a malformed stream address, because MalformedURLException is an
            // IOException.
            errorCode = DataCallbacks.ERROR_UNREACHABLE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata)
    {
        if (metadata != null)
        {
            callback.onMetadata(metadata);
        }
        else
        {
            // The error is recorded, then the dialog opens with empty metadata.
            callback.onError(streamUri, errorCode);
            callback.onMetadata(StreamMetadata.empty());
        }
    }

    @Override
    protected void onCancelled()
    {
        // Only the error is reported on this path; onMetadata is not called.
        callback.onError(streamUri, DataCallbacks.ERROR_CANCELLED);
    }
}
