/*
 * Shows the songs of a MediaStore cursor as RecyclerView rows, optionally preceded by one header
 * row whose presence shifts every cursor row down by headerOffset. onCreateViewHolder picks the
 * layout from getItemViewType, and onBindViewHolder moves the shared cursor to the row, fills the
 * title, subtitle, duration and sometimes the artwork, and wires the click handlers. A tap on a
 * row or on the fab hands the cursor to PlayerConnection.service, opens MainActivity and finishes
 * the current activity. A long tap, or a tap on the more-options view, opens a popup for song
 * info, adding the song to a playlist through AddToPlaylistDialog, or removing it from the
 * playlist given by groupId.
 */
package com.valnetra.musicplayerpro.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantemex.core.ImageLoader;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.ui.activities.ExplorerGroupActivity;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayerpro.ui.dialogs.AddToPlaylistDialog;
import com.valnetra.musicplayerpro.util.AnalyticsTracker;
import com.valnetra.musicplayerpro.util.HeaderData;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * RecyclerView adapter showing the songs of a cursor in the row_listview layout, with an optional header row.
 */
public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the header layout
     * for any code other than VIEW_TYPE_ITEM.
     */
    private static int VIEW_TYPE_HEADER = 0x00;
    private static int VIEW_TYPE_ITEM = 0x01;

    /**
     * Source rows, replaced by swapCursor; while null, getItemCount returns 0 and no item row is
     * bound.
     */
    private Cursor cursor;
    /**
     * Compared against MusicProvider.playlistGroup and artistGroup to choose the id column and the
     * subtitle, and passed on to the player service and the popup menu.
     */
    private int listType;
    private Activity activity;
    /**
     * Index of the MediaStore _ID column in the current cursor, or -1 with no cursor; recomputed
     * wherever the cursor is assigned, and read by getItemId.
     */
    private int idColumn;
    /**
     * Set through setFab; every bound row sets its click listener again, each time to start
     * playback from cursor row 0.
     */
    private FloatingActionButton fab;
    /**
     * Used as the playlist id when a song is removed from a playlist, and passed to the player
     * service with the cursor.
     */
    private long groupId;

    /**
     * Non-null exactly when the adapter was built with a header; hasHeader tests this.
     */
    private HeaderData headerInfo;
    /**
     * Subtracted from adapter positions to get cursor rows: with a header, adapter position 3
     * reads cursor row 2.
     */
    private int headerOffset = 0x00;

    /**
     * Builds a list with no header, so headerInfo stays null and headerOffset stays 0.
     */
    public SongListAdapter(Cursor cursor, Activity activity, int listType, long groupId) {
        this.cursor = cursor;
        this.idColumn = this.cursor != null ? this.cursor.getColumnIndex(MediaStore.Audio.Media._ID) : -1;
        this.listType = listType;
        this.activity = activity;
        this.groupId = groupId;
    }

    /**
     * Builds a list with a header at adapter position 0; headerOffset 1 moves each song one
     * position down.
     */
    public SongListAdapter(Cursor cursor, Activity activity, int listType, long groupId, HeaderData headerInfo) {
        this.cursor = cursor;
        this.idColumn = this.cursor != null ? this.cursor.getColumnIndex(MediaStore.Audio.Media._ID) : -1;
        this.listType = listType;
        this.activity = activity;
        this.groupId = groupId;

        this.headerInfo = headerInfo;
        this.headerOffset = 0x01;
    }

    /**
     * Create and display a dialog to add the song to an existing or a new playlist.
     *
     * @param songId
     *             the ID of the song.
     */
    private void showPlaylistDialog(final long songId) {
        // Get a list of all playlist for adding to new playlist to existing
        // playlist
        final HashMap<String, Long> playlistIds = MusicProvider.getPlaylistIdMap(activity);
        // Stays null when getPlaylistIdMap returns null, and the dialog is then given null items.
        CharSequence[] items = null;

        // Converts the list to array
        if (playlistIds != null) {
            // Copies the playlist names, the map's keys, into an array in the HashMap's iteration
            // order; i counts the filled slots.
            items = new CharSequence[playlistIds.size()];
            Iterator<String> iterator = playlistIds.keySet().iterator();

            int i = 0x00;
            while (iterator.hasNext()) {
                items[i] = iterator.next();
                i++;
            }
        }

        // Create a dialog listener for the playlist
        AddToPlaylistDialog.AddToPlaylistListener listener = new AddToPlaylistDialog.AddToPlaylistListener() {
            @Override
            public void onAddToExistingPlaylist(String playlistName) {
                // The chosen name is one of the keys the items came from, so the same map gives
                // its playlist id.
                Long playlistId = playlistIds.get(playlistName);
                PlaylistUtils.addSongToPlaylist(activity, playlistId, songId);
                AnalyticsTracker.getInstance(activity).trackEvent(AnalyticsTracker.categoryPlaylist,
                        AnalyticsTracker.eventExisting, String.valueOf(playlistName));
            }

            @Override
            public void onAddToNewPlaylist(String playlistName) {
                // Creates the playlist first, then adds the song to the id it returns.
                long playlistId = PlaylistUtils.createPlaylist(activity, playlistName);
                PlaylistUtils.addSongToPlaylist(activity, playlistId, songId);
                AnalyticsTracker.getInstance(activity).trackEvent(AnalyticsTracker.categoryPlaylist,
                        AnalyticsTracker.eventNewCreated, String.valueOf(playlistName));
            }
        };
        // Create the dialog and show it
        AddToPlaylistDialog.newInstance(listener, items).show(activity.getFragmentManager(), "SongActionDialog");
    }

    /**
     * Show a popup context menu for a music item.
     *
     * @param holder
     *          the holder of the item whose more options view anchors the menu.
     * @param songId
     *          the ID of the song related to this item.
     * @param menuType
     *          the list type; for 227 the menu offers removing the song from the playlist
     *          instead of adding it to one.
     *
     */
    private void showItemMenu(ItemViewHolder holder, final long songId, final int menuType) {
        // The menu is anchored on the more-options view even when a long tap on the row opened it.
        PopupMenu popup = new PopupMenu(activity, holder.moreOptions);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());

        if (menuType == MusicProvider.playlistGroup) {
            popup.getMenu().findItem(R.id.addToPlaylist).setVisible(false);
            popup.getMenu().findItem(R.id.remoteFromPlaylist).setVisible(true);
        }

        // Attach onMenuItemClickListener to the menu
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every branch returns true, so the click is consumed even for an item id that no
                // case handles.
                switch (menuItem.getItemId()) {
                    case R.id.musicInfo:
                        Intent musicInfoIntent = new Intent(activity, MusicInfoActivity.class);
                        musicInfoIntent.putExtra("com.valnetra.musicplayer.music.id", songId);
                        // The song id travels in the intent extra; the result comes back to the
                        // hosting activity with request code 10002.
                        activity.startActivityForResult(musicInfoIntent, 10002);
                        break;
                    case R.id.addToPlaylist:
                        showPlaylistDialog(songId);
                        break;
                    case R.id.remoteFromPlaylist:
                        // Removes songId from the playlist groupId; the list is reloaded only when
                        // the removal succeeded and the host is an ExplorerGroupActivity.
                        boolean isDeleted = PlaylistUtils.removeSongFromPlaylist(activity, groupId, songId);
                        // Refresh the list after removing the item
                        if (isDeleted && activity instanceof ExplorerGroupActivity) {
                            ExplorerGroupActivity groupActivity = (ExplorerGroupActivity) activity;
                            if (groupActivity != null) {
                                groupActivity.refreshData();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // Show the menu
        popup.show();
    }

    /**
     * True exactly when the adapter was built with header data.
     */
    private boolean hasHeader() {
        return this.headerInfo != null;
    }

    /**
     * Position 0 holds the header; getItemViewType asks this only when hasHeader is true.
     */
    private boolean isHeaderPosition(int position) {
        return position == 0x00;
    }

    /**
     * Replaces the rows and recomputes idColumn before redrawing every row; passing null empties
     * the list.
     */
    public void swapCursor(Cursor data) {
        this.cursor = data;
        this.idColumn = this.cursor != null ? this.cursor.getColumnIndex(MediaStore.Audio.Media._ID) : -1;

        // notify the observers about the new cursor
        this.notifyDataSetChanged();
    }

    /**
     * The view is cast, so anything other than a FloatingActionButton throws ClassCastException.
     */
    public void setFab(View fab) {
        this.fab = (FloatingActionButton) fab;
    }

    /**
     * Needs the header constructor, since headerInfo is used without a null check; only position 0
     * is redrawn.
     */
    public void setHeaderTitle(String title) {
        headerInfo.setTitle(title);
        notifyItemChanged(0x00);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 12 songs with a header give 13 rows, and a null cursor
        // gives 0 even with a header.
        return this.cursor != null ? hasHeader()
                ? this.cursor.getCount() + 1
                : this.cursor.getCount()
                : 0x00;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        // Moves the shared cursor to the given position and reads the _ID column there; returns 0
        // when there is no cursor or the move fails.
        return this.cursor != null && this.cursor.moveToPosition(position)
                ? this.cursor.getLong(idColumn) : 0L;
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 of a list with a header is a header; every other position is a song row.
        return hasHeader()
                ? isHeaderPosition(position)
                    ? VIEW_TYPE_HEADER
                    : VIEW_TYPE_ITEM
                : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The header shows its title and the song count formatted into the list_header_count
        // string.
        if (viewHolder instanceof HeaderViewHolder && headerInfo != null) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            headerHolder.title.setText(headerInfo.getTitle());

            String songsCount = String.format(activity.getString(R.string.list_header_count),
                    String.valueOf(headerInfo.getSongsCount()));
            headerHolder.songsCount.setText(songsCount);
        } else if (this.cursor != null && viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Cursor row of this holder, captured for the tap listener, which passes it on as the
            // song to play.
            final int position = holder.getAdapterPosition() - headerOffset;

            // Cursor row for adapter position i: with a header, i = 1 reads row 0; a failed move
            // leaves the holder as it was.
            if (this.cursor.moveToPosition(i - headerOffset)) {
                // Playlist member rows have an _id of their own; the song is their AUDIO_ID.
                final long id = MusicProvider.playlistGroup == this.listType
                        ? this.cursor.getLong(this.cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID))
                        : MusicProvider.CursorReader.getId(this.cursor);
                // Read once and shown either as the subtitle or in the duration view, depending on
                // the list type.
                long duration = MusicProvider.CursorReader.getDuration(this.cursor);

                holder.title.setText(MusicProvider.CursorReader.getTitle(this.cursor));

                // For list type 228 only show the duration of the song, otherwise show the artist name
                // and the duration of the song.
                if (MusicProvider.artistGroup == this.listType) {
                    // Artist lists put the duration in the subtitle place, since every row shares
                    // the artist.
                    String durationMusic = MediaUtils.formatDuration(duration);
                    holder.subtitle.setText(durationMusic);
                    holder.subtitle.setContentDescription(durationMusic);
                    // Blanked so a reused holder does not show the duration of a song bound
                    // earlier.
                    holder.duration.setText("");
                } else {
                    String artistName = MusicProvider.CursorReader.getArtistName(this.cursor);
                    if (!TextUtils.isEmpty(artistName)) {
                        holder.subtitle.setText(artistName);
                        holder.subtitle.setContentDescription(artistName);
                    } else {
                        // A reused holder must not keep another song's artist.
                        holder.subtitle.setText("");
                        holder.subtitle.setContentDescription("");
                    }
                    // The duration has its own view here, since the subtitle holds the artist.
                    String durationMusic = MediaUtils.formatDuration(duration);
                    holder.duration.setText(durationMusic);
                    holder.duration.setContentDescription(durationMusic);

                    // For list type 230 also load the artwork.
                    if (230 == this.listType) {
                        // The art path is looked up by song id; an empty or null path falls back
                        // to the default artwork drawable.
                        String path = MusicProvider.getSongArtPath(activity, id);
                        if (!TextUtils.isEmpty(path)) {
                            // The stored value is a filesystem path, so the file scheme is
                            // prefixed to build a URI the loader can open.
                            ImageLoader.with(activity).load(Uri.parse("file://" + path)).into(holder.artwork);
                        } else {
                            holder.artwork.setImageResource(R.drawable.ic_artwork);
                        }
                    }
                }

                // A click hands the whole cursor and this row to PlayerConnection.service, opens the
                // player and finishes the current activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The service receives the live cursor and the tapped cursor row, not a
                        // copy of the song.
                        PlayerConnection.service.setPlaylistWithSource(cursor, position, listType, SongListAdapter.this.groupId, true);
                        Intent goToPlayer = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and closes the
                        // activities above it in the task.
                        goToPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goToPlayer.putExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", true);
                        goToPlayer.putExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", position);
                        activity.startActivity(goToPlayer);
                        activity.finish();
                    }
                });

                // Every bind replaces the fab listener; each version starts the same cursor from
                // row 0.
                if (this.fab != null) {
                    this.fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as a row tap, but playback always starts at cursor row 0.
                            PlayerConnection.service.setPlaylistWithSource(cursor, 0x00, listType, SongListAdapter.this.groupId, true);
                            Intent goToPlayer = new Intent(activity, MainActivity.class);
                            goToPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            goToPlayer.putExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", true);
                            goToPlayer.putExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", 0x00);
                            activity.startActivity(goToPlayer);
                            activity.finish();
                        }
                    });
                }
                // A long click on the item opens the context menu.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The song id was captured when the row was bound, so the menu works on
                        // that song.
                        showItemMenu(holder, id, listType);
                        return true;
                    }
                });
                // A click on the more options button opens the context menu.
                holder.moreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemMenu(holder, id, listType);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A header holder is made for any view type other than the item type.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_listview, viewGroup, false);
            return new ItemViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_recyclerview, viewGroup, false);
            return new HeaderViewHolder(v);
        }
    }

    /**
     * Holds the views of a song row, looked up once by id when the row is inflated.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView artwork;
        TextView title, subtitle, duration;
        RelativeLayout moreOptions;
        /**
         * Shadows RecyclerView.ViewHolder.itemView and holds the same view.
         */
        View itemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            artwork = (ImageView) itemView.findViewById(R.id.imageview);
            title = (TextView) itemView.findViewById(R.id.songtitle);
            subtitle = (TextView) itemView.findViewById(R.id.songsubtitle);
            duration = (TextView) itemView.findViewById(R.id.songtime);
            moreOptions = (RelativeLayout) itemView.findViewById(R.id.more_options);
        }
    }


    /**
     * Holds the title and song count views of the header row.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title, songsCount;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            songsCount = (TextView) itemView.findViewById(R.id.songs_count);
        }
    }
}
