package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs for the app's files, served by the manifest's FileProvider.
 */
public final class FileProviderWrapper
{
    private FileProviderWrapper() {}

    public static Uri getUriForFile(Context context, String authority, File file)
    {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
