/*
 * Downloads one file per request on the IntentService's single worker thread, writing to a .part
 * file that is renamed to the target only once the stream ends. Each stage is a local broadcast
 * carrying the request's extras: DOWNLOADING once the answer is accepted, PROGRESS about every 64
 * KiB and at the end, then DOWNLOADED, CANCELLED, or ERROR with a message. A cancel request is
 * noted on the main thread in onStartCommand, so a running download sees it at its next read, long
 * before the queued cancel intent reaches the worker.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a file from the web into the audio cache, reporting its progress, end or failure by
 * local broadcasts that carry the request's extras. An answer of a refused type is an error.
 */
public class FileDownloader extends IntentService
{
    private static final String PREFIX = "com.mivorio.dev468896.app507361.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    /**
     * Bytes between progress broadcasts, so a large file does not send one broadcast per 8 KiB
     * read.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    /** Addresses whose download was cancelled before or while it ran. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Recorded here on the main thread because onHandleIntent takes requests one at a
            // time; the cancel intent's own turn would come only after the download it targets had
            // ended.
            cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The cancel intent is still queued by super.onStartCommand; its work was already done in
        // onStartCommand, so it is skipped here.
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        File target = new File(intent.getStringExtra(EXTRA_TO_PATH));
        // The download goes to target.part so a half-written file never carries the target's name.
        File partial = new File(target.getPath() + ".part");
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null)
            {
                connection.setRequestProperty("Accept", accept);
            }
            try
            {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + fromUri);
                }
                // Keeps the media type without parameters: audio/mpeg; charset=x becomes
                // audio/mpeg, and a missing Content-Type gives an empty type.
                String type = connection.getContentType() != null ? connection.getContentType().split(";")[0].trim() : "";
                ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
                if (refused != null && refused.contains(type))
                {
                    throw new IOException(getString(R.string.unacceptable_download_type, type));
                }
                broadcast("DOWNLOADING", intent);
                // getContentLength gives -1 when the server sends no length, and that -1 is passed
                // on as the total.
                long total = connection.getContentLength();
                long done = 0;
                long reported = 0;
                // Creates the cache folder if needed; if that fails, opening the output stream
                // throws and the request ends in ERROR.
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial))
                {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; )
                    {
                        // remove both checks and clears the mark, so it cannot also cancel a later
                        // download of the same address.
                        if (cancelled.remove(fromUri))
                        {
                            partial.delete();
                            broadcast("CANCELLED", intent);
                            return;
                        }
                        out.write(chunk, 0, n);
                        done += n;
                        // With full 8 KiB reads of a 200 KiB file, progress goes out at 64, 128
                        // and 192 KiB, then at 200 KiB after the rename.
                        if (done - reported >= PROGRESS_STEP)
                        {
                            reported = done;
                            progress(intent, done, total);
                        }
                    }
                }
                // Runs after try-with-resources has closed the output stream, so the renamed file
                // is complete.
                if (!partial.renameTo(target))
                {
                    throw new IOException(target.getPath());
                }
                // One last progress with the final byte count, sent before DOWNLOADED.
                progress(intent, done, total);
                broadcast("DOWNLOADED", intent);
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            // Removes any partial file left by a failed connection, read or rename.
            partial.delete();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "FileDownloader.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent.getExtras())
                    .putExtra(PREFIX + "extra.ERROR_MESSAGE", e.getMessage()));
        }
    }

    private void progress(Intent request, long done, long total)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "FileDownloader.broadcast.PROGRESS")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request.getExtras())
                .putExtra(PREFIX + "extra.PROGRESS_BYTES", done).putExtra(PREFIX + "extra.TOTAL_BYTES", total));
    }

    /** Sends the broadcast of the given kind with the request's extras. */
    private void broadcast(String kind, Intent request)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "FileDownloader.broadcast." + kind)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request.getExtras()));
    }
}
