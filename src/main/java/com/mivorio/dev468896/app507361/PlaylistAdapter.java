/*
 * Binds a Playlist's AudioItems to RecyclerView rows, each inflated from the layout resource given
 * to the constructor. Every row shows a title and an optional description. Only the current
 * track's row also shows a marker, whose icon follows the playlist's player state. Taps and
 * context-menu requests are forwarded to the two listeners with the row's adapter position, and
 * setPlaylist swaps the data and redraws every row.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlaylistAdapter extends RecyclerView.Adapter
{
	private LayoutInflater inflater = null;
	/**
	 * A format string with one integer, used for untitled tracks when the list holds more than one
	 * item.
	 */
	private String trackNumberFormat = null;
	private Playlist playlist = null;
	private boolean descriptionAsHtml = false;
	private final int layoutResId;

	private OnItemClickListener itemClickListener = null;
	private OnItemContextMenuListener contextMenuListener = null;

	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}

	public interface OnItemContextMenuListener
	{
		void onItemContextMenu(ContextMenu menu, int position);
	}

	/**
	 * Looks up the three child views once; onBindViewHolder null-checks each, so a layout may omit
	 * any of them.
	 */
	public final class TrackViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnCreateContextMenuListener
	{
		TextView titleView = null;
		TextView descriptionView = null;
		ImageView playMarker = null;

		public TrackViewHolder(View v)
		{
			super(v);
			v.setOnClickListener(this);
			v.setOnCreateContextMenuListener(this);
			titleView = v.findViewById(R.id.title);
			descriptionView = v.findViewById(R.id.description);
			playMarker = v.findViewById(R.id.play_marker);
		}

		@Override
		public final void onClick(View view)
		{
			// The adapter position is read at click time, so it matches the data even after rows
			// move.
			final int position = this.getAdapterPosition();
			itemClickListener.onItemClick(position);
		}

		@Override
		public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
			final int position = this.getAdapterPosition();
			contextMenuListener.onItemContextMenu(menu, position);
		}
	}

	public PlaylistAdapter(Context context,
	                       OnItemClickListener clickListener,
	                       OnItemContextMenuListener menuListener,
	                       Playlist playlist,
	                       int layoutResId)
	{
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.layoutResId = layoutResId;
		trackNumberFormat = context.getResources().getString(R.string.track_n);

		itemClickListener = clickListener;
		contextMenuListener = menuListener;
	}

	public final Object getItem(int position)
	{
		if(playlist != null)
		{
			return playlist.getItem(position);
		}
		return null;
	}

	public final void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public final int getItemCount()
	{
		if(playlist != null)
		{
			return playlist.size();
		}
		return 0;
	}

	@Override
	public final long getItemId(int position)
	{
		// The ID is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final TrackViewHolder viewHolder = (TrackViewHolder)holder;
		if(playlist != null && viewHolder != null)
		{
			final AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				if(viewHolder.titleView != null)
				{
					final String title = item.title;
					if(title != null && title.length() > 0)
					{
						viewHolder.titleView.setText(title);
					}
					else
					{
						// Untitled rows are numbered from one: position 0 reads "Track 1" with the
						// fallback format, while a lone untitled track gets the single-track title
						// instead.
						if(getItemCount() > 1)
						{
							viewHolder.titleView.setText(String.format(trackNumberFormat != null ? trackNumberFormat : "Track %d", position + 1));
						}
						else
						{
							viewHolder.titleView.setText(R.string.single_track_default_title);
						}
					}
				}
				if(viewHolder.descriptionView != null)
				{
					// In HTML mode the markup is parsed and only its text is shown.
					if(descriptionAsHtml)
					{
						if(item.description != null && item.description.length() > 0)
						{
							viewHolder.descriptionView.setText(Html.fromHtml(item.description).toString());
							viewHolder.descriptionView.setVisibility(View.VISIBLE);
						}
						else
						{
							// Both text and visibility are reset because holders are reused; a row
							// without a description collapses with GONE.
							viewHolder.descriptionView.setText("");
							viewHolder.descriptionView.setVisibility(View.GONE);
						}
					}
					else
					{
						if(item.description != null && item.description.length() > 0)
						{
							viewHolder.descriptionView.setText(item.description);
							viewHolder.descriptionView.setVisibility(View.VISIBLE);
						}
						else
						{
							viewHolder.descriptionView.setText("");
							viewHolder.descriptionView.setVisibility(View.GONE);
						}
					}
				}
				if(viewHolder.playMarker != null)
				{
					// Only the current track shows a marker: stopped shows the stop icon, paused
					// shows the pause icon and any other state shows the play icon.
					if(playlist.isCurrentIndex(position))
					{
						if(playlist.playerState == AudioService.PlaybackState.Stopped)
						{
							viewHolder.playMarker.setImageResource(R.drawable.ic_stop_black_24dp);
						}
						else if(playlist.playerState == AudioService.PlaybackState.Paused)
						{
							viewHolder.playMarker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
						}
						else
						{
							viewHolder.playMarker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
						}
						viewHolder.playMarker.setVisibility(View.VISIBLE);
					}
					else
					{
						// INVISIBLE rather than GONE keeps the marker's space in the layout.
						viewHolder.playMarker.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
			{
				if(viewHolder.titleView != null)
				{
					// A null item is shown as error text in its row instead of being skipped.
					viewHolder.titleView.setText("Error: item " + position + " is null");
				}
				if(viewHolder.descriptionView != null)
				{
					viewHolder.descriptionView.setText("");
				}
			}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflated with attachToRoot false, since the RecyclerView attaches the row itself; the
		// parent still supplies the layout params.
		final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		return new TrackViewHolder(view);
	}
}
