/*
 * Binds the rows of a feed cursor to thumbnail views. For each row, it reads the video id, title
 * and image address by column name, loads the image with Glide and sets the thumbnail's height
 * from the list's width. The adapter owns the cursor it shows: swapCursor closes the previous one,
 * so the screen passes null when it ends. The list reference is taken on attachment and is used
 * only for sizing.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Lists the videos of a feed as thumbnails of the given aspect ratio ("16:9") with their titles. A
 * tap opens the video in the app that shows YouTube videos, or else on the web.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder>
{
    private final Context context;
    /**
     * Height over width.
     */
    private final float aspectRatio;
    private Cursor cursor;
    private RecyclerView list;

    public ThumbnailAdapter(Context context, String aspectRatio)
    {
        this.context = context;
        String[] sides = aspectRatio.split(":");
        // The second number is divided by the first: "16:9" gives 9 / 16 = 0.5625. A string
        // without a colon throws ArrayIndexOutOfBoundsException here.
        this.aspectRatio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    /** Shows the rows of the given cursor and closes the one shown before. */
    public void swapCursor(Cursor newCursor)
    {
        if (cursor != null)
        {
            // Closed before it is replaced, so the adapter holds at most one open cursor.
            cursor.close();
        }
        cursor = newCursor;
        // Redraws every row, and getItemCount reads the new cursor; a null cursor shows an empty
        // list.
        notifyDataSetChanged();
    }

    final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final ImageView thumbnail;
        final TextView title;
        /**
         * Set on every bind, so a recycled holder opens the video of the row it shows now.
         */
        String videoId;

        Holder(View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            IntentUtils.openLink(context, "vnd.youtube:" + videoId, "https://www.youtube.com/watch?v=" + videoId);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed so its layout parameters apply, and attachToRoot is false because
        // the list adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.youtube_thumbnail, parent, false));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // Kept for the width lookup in onBindViewHolder; a row bound before attachment keeps its
        // layout's height.
        list = recyclerView;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        // Every row gets its height from the width that the list lays its rows out in.
        int width = list == null ? 0 : list.getLayoutManager().getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        // Skips sizing until the list has been laid out. A width of 1080 gives a height of
        // round(1080 × 0.5625) = 608.
        if (width > 0)
        {
            holder.thumbnail.getLayoutParams().height = Math.round(width * aspectRatio);
        }
        // Moving the cursor on every bind makes the reads below come from this row.
        cursor.moveToPosition(position);
        // getColumnIndexOrThrow throws IllegalArgumentException if the query has no such column.
        holder.videoId = cursor.getString(cursor.getColumnIndexOrThrow(FeedContract.Items.VIDEO_ID));
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(FeedContract.Items.TITLE)));
        Glide.with(context).load(cursor.getString(cursor.getColumnIndexOrThrow(FeedContract.Items.THUMBNAIL_URL)))
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 before the first cursor arrives and after swapCursor(null).
        return cursor == null ? 0 : cursor.getCount();
    }
}
