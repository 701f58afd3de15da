package com.valnetra.musicplayerpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantemex.core.ImageLoader;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.ui.EqualizerView;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.TrackInfo;

/**
 * Rows mirror the service queue; currentPosition is compared with adapter positions, so it holds a
 * queue position, not a song id.
 */
public class QueueAdapter extends RecyclerView.Adapter {

    private long currentPosition;
    private long[] songIds;
    private boolean isPlaying = false;
    private Context context;

    static class QueueViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView icon;
        TextView title;
        TextView duration;
        TextView author;
        EqualizerView vuMeter;

        QueueViewHolder(View view) {
            super(view);
            rowView = view;
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.name);
            duration = (TextView) view.findViewById(R.id.duration);
            author = (TextView) view.findViewById(R.id.author);
            vuMeter = (EqualizerView) view.findViewById(R.id.vumeter);
            // Fixed bar animation length of 4000 ms.
            vuMeter.setAnimationDuration(4000);
        }
    }

    public QueueAdapter(Context context) {
        this.context = context;

        // Loads the queue at construction, so PlayerConnection.service must already be set; starts
        // with position 0 as current.
        setCurrentSong(0);
    }

    public QueueViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue, parent, false);
        return new QueueViewHolder(view);
    }

    /**
     * Move song in the queue
     *
     * @param fromPosition Start position of the song
     * @param toPosition   End position of the song
     */
    public void moveSong(final int fromPosition, final int toPosition) {
        // The service returns the reordered queue, keeping local ids in step before the move is
        // announced.
        songIds = PlayerConnection.service.swapSongs(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Reload the queue from the service
     *
     * @param currentPosition the queue position of the current song
     */
    public void setCurrentSong(long currentPosition) {
        songIds = PlayerConnection.service.getSongIds();

        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * @param holder   QueueViewHolder
     * @param position perform bind on selected song
     */
    public void bindSong(final QueueViewHolder holder, int position) {
        // Info of the song
        TrackInfo song = MusicProvider.getSongById(context, songIds[position]);

        // Compare with the current queue position
        // for display play.pause icon
        if (currentPosition == holder.getAdapterPosition()) {
            // Update the vu meter based on the playing state
            // Just icon update (play/pause) - if there is any
            if (isPlaying) {
                holder.icon.setVisibility(View.GONE);
                holder.vuMeter.setVisibility(View.VISIBLE);
                holder.vuMeter.animateBars();
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.vuMeter.setVisibility(View.GONE);

                ImageLoader.with(context)
                        .load(R.drawable.ic_play_arrow_black)
                        .into(holder.icon);
            }
        } else {
            // Hide the vu meter - not current song
            // Must pause and hide it, not just hide it
            holder.vuMeter.stopBars();
            holder.vuMeter.setVisibility(View.GONE);

            // Make the play button empty
            ImageLoader.with(context)
                    .load(android.R.drawable.screen_background_light_transparent)
                    .into(holder.icon);
        }

        if (song != null) {
            // Display the title
            if (!TextUtils.isEmpty(song.title)) {
                holder.title.setText(song.title);
            } else {
                holder.title.setText("");
            }

            // Display the duration
            if (song.duration > 0) {
                holder.duration.setText(MediaUtils.formatDuration(song.duration));
            } else {
                holder.duration.setText("");
            }

            // Display the author
            if (!TextUtils.isEmpty(song.artist)) {
                holder.author.setText(song.artist);
            } else {
                holder.author.setText("");
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Play the clicked song
                    // If it the current song - just ignore the action
                    if (holder.getAdapterPosition() != currentPosition) {
                        PlayerConnection.service.playAt(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * -1 rebinds every row; any other value rebinds only that row.
     */
    public void setPlaying(boolean playing, int position) {
        isPlaying = playing;

        if (position == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return songIds == null ? 0 : songIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((QueueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
