/*
 * Stores the feed videos in one SQLite table and serves it through the ContentProvider calls that
 * FeedLoader and the screens use. Every call goes to the items table whatever address it was
 * given. Each write notifies observers of its address, and query registers its cursor for the same
 * address, so list screens requery after FeedLoader's updates.
 */
package com.mivorio.dev468896.app507361;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the videos of the YouTube feeds in SQLite, for FeedContract.Items.CONTENT_URI.
 */
public class FeedProvider extends ContentProvider
{
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        // The helper opens feeds.db lazily on the first getReadableDatabase or getWritableDatabase
        // call and creates the table at version 1.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // channel_id and video_id are required but the pair has no unique constraint;
                // FeedLoader's update-then-insert is what keeps one row per pair.
                db.execSQL("CREATE TABLE " + FeedContract.Items.TABLE + " ("
                        + FeedContract.Items._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + FeedContract.Items.CHANNEL_ID + " INTEGER NOT NULL, "
                        + FeedContract.Items.VIDEO_ID + " TEXT NOT NULL, "
                        + FeedContract.Items.TITLE + " TEXT, "
                        + FeedContract.Items.THUMBNAIL_URL + " TEXT, "
                        + FeedContract.Items.POSITION + " INTEGER, "
                        + FeedContract.Items.LAST_UPDATE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = helper.getReadableDatabase().query(FeedContract.Items.TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor watches this address, so a notifyChange on it tells it to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = helper.getWritableDatabase().insert(FeedContract.Items.TABLE, null, values);
        notifyChange(uri);
        // Returns the given address with the new row's id appended.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().update(FeedContract.Items.TABLE, values, selection, selectionArgs);
        // Notifies even when no row matched, as after FeedLoader's update that precedes an insert.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().delete(FeedContract.Items.TABLE, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // The directory type for every address, since the provider never tells single-row
        // addresses apart.
        return "vnd.android.cursor.dir/vnd." + FeedContract.AUTHORITY + "." + FeedContract.Items.TABLE;
    }

    private void notifyChange(Uri uri)
    {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }
}
