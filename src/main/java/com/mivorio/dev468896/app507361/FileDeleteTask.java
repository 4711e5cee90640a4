/*
 * Runs File.delete on the first path on a background thread and passes its result to the callback
 * on the main thread; false covers both a missing file and a failed delete.
 */
package com.mivorio.dev468896.app507361;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    public interface DeleteCallback
    {
        void onDeleteResult(boolean deleted);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted)
    {
        callback.onDeleteResult(deleted);
    }
}
