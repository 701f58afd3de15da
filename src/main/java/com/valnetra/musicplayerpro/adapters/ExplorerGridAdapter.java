/*
 * Binds the rows of a media cursor to grid tiles for one group kind (album, artist, playlist or
 * genre), fixed by the type passed to the constructor. Each bind moves the cursor to the row and
 * reads an id, a name and an art path through MusicProvider's cursor helpers. It then fills the
 * tile's title, subtitle and art, and sets a click listener that opens ExplorerGroupActivity
 * through the owning fragment, passing those values as extras. Binding, counting and item ids all
 * share one cursor, which swapCursor replaces before redrawing every tile. A null cursor yields an
 * empty grid.
 */
package com.valnetra.musicplayerpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantemex.core.ImageLoader;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.ui.activities.ExplorerGroupActivity;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

public class ExplorerGridAdapter extends RecyclerView.Adapter {

    /**
     * Activities are started through this fragment so that their result comes back to it.
     */
    private Fragment fragment;
    private Context context;
    /**
     * One of MusicProvider's group constants; it picks the switch branch in bindGroup and is
     * passed on to the group activity.
     */
    private int groupType;
    private Cursor cursor;
    /**
     * Index of the _ID column, found once in the constructor from the first cursor, or -1 when no
     * cursor was given; getItemId reads this index.
     */
    private int idColumn;

    /**
     * Caches each tile's child views so binding does not look them up again; rowView is the whole
     * tile and takes the click.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView art;
        TextView title;
        TextView subtitle;
        View rowView;

        GroupViewHolder(View view) {
            super(view);

            art = (ImageView) view.findViewById(R.id.groupart);
            title = (TextView) view.findViewById(R.id.grouptitle);
            subtitle = (TextView) view.findViewById(R.id.groupsubtitle);
            rowView = view;
        }
    }

    public ExplorerGridAdapter(Fragment fragment, int type, Cursor c) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.groupType = type;
        this.cursor = c;

        this.idColumn = cursor != null ? cursor.getColumnIndex(BaseColumns._ID) : -1;
    }

    /**
     * The tile is inflated without being attached, because the RecyclerView adds it to the parent
     * itself.
     */
    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gridview, parent, false);
        return new GroupViewHolder(view);
    }

    /**
     * Refreshes the view when the cursor updates
     *
     * @param c New Cursor
     */
    public void swapCursor(Cursor c) {
        // Rows are read from the cursor only at bind time, so replacing the reference and
        // signalling a full data change is enough to redraw.
        cursor = c;

        notifyDataSetChanged();
    }

    public void bindGroup(final GroupViewHolder holder, int position) {
        // A null cursor binds nothing, and getItemCount reports 0 in that case.
        if (cursor == null) return;

        // moveToPosition returns false for a row out of range, and the tile then keeps whatever it
        // showed before.
        if (cursor.moveToPosition(position)) {
            // A group type that matches no case keeps these defaults: id 0, no name and no art,
            // which leads to the generic artwork below.
            long id = 0;
            String name = null;
            String artPath = null;
            String subTitle = null;
            // The intent is built before the switch, and its extras are added only after the art
            // has been chosen.
            final Intent intent = new Intent(context, ExplorerGroupActivity.class);

            switch (groupType) {
                case MusicProvider.albumGroup:
                    // Album id
                    id = MusicProvider.CursorReader.getAlbumId(cursor);
                    // Album art path
                    artPath = MusicProvider.CursorReader.getAlbumArtColumn(cursor);
                    // When the cursor has no album art value, a path is looked up from the album
                    // id instead.
                    if (artPath == null) {
                        artPath = ArtFileHelper.getAlbumArtPath(context, id);
                    }
                    // Artist name as subtitle
                    subTitle = MusicProvider.CursorReader.getArtistName(cursor);
                    // album title
                    name = MusicProvider.CursorReader.getAlbumName(cursor);

                    // Set the title and sub title of the album
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        holder.subtitle.setText(subTitle);
                        holder.subtitle.setContentDescription(subTitle);
                    }
                    break;
                // Artist tiles get no subtitle, and their art comes from the artist id rather than
                // from the cursor.
                case MusicProvider.artistGroup:
                    // Artist id
                    id = MusicProvider.CursorReader.getArtistId(cursor);
                    // Artist Art path
                    artPath = MusicProvider.getArtistArtPath(context, id);
                    // Artist name as title
                    name = MusicProvider.CursorReader.getArtistName(cursor);

                    // Set the title of the artist
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
                // Playlist tiles never get an art path, so they always end in the playlist
                // drawable branch below.
                case MusicProvider.playlistGroup:
                    // Playlist ID
                    id = MusicProvider.CursorReader.getArtistId(cursor);
                    // Playlist name
                    name = MusicProvider.CursorReader.getPlaylistName(cursor);

                    // Set the title
                    if (!TextUtils.isEmpty(name)) {
                        // The name is overwritten here, so the converted title is used both for
                        // the text and for the name extra.
                        name = PlaylistUtils.getPlaylistTitle(context, name);
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
                // Genre tiles also carry no art path, so when a name is read their icon is chosen
                // from that name below.
                case MusicProvider.genreGroup:
                    id = MusicProvider.CursorReader.getAlbumId(cursor);
                    name = MusicProvider.CursorReader.getGenreName(cursor);

                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
            }

            // Initialize the art
            if (!TextUtils.isEmpty(artPath)) {
                ImageLoader.with(context)
                        .load(Uri.parse("file://" + artPath))
                        .into(holder.art);
            } else {
                // Set the icons based on the page type (226: genres, 227: playlists)
                if(name != null && groupType == MusicProvider.genreGroup) {
                    // A null genre name skips this branch and gets the generic artwork instead.
                    holder.art.setImageResource(PlaylistUtils.getArtworkResource(name));
                } else if(groupType == MusicProvider.playlistGroup) {
                    holder.art.setImageResource(R.drawable.ic_playlist);
                } else {
                    holder.art.setImageResource(R.drawable.ic_artwork);
                }
            }

            // Prepare the parameters of the activity via intent
            intent.putExtra("com.valnetra.musicplayer.EXTRA_KEY_GROUP_ID", id);
            intent.putExtra("com.valnetra.musicplayer.EXTRA_KEY_GROUP_TYPE", groupType);
            intent.putExtra("com.valnetra.musicplayer.EXTRA_GROUP_NAME", name);
            // When no path was found the art extra holds the literal "default", so that extra is
            // never null or empty.
            intent.putExtra("com.valnetra.musicplayer.GROUP_ART", TextUtils.isEmpty(artPath) ? "default" : artPath);

            // Set the activity start
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on each bind, so a click sends the extras of the row most
                // recently bound to this recycled holder.
                @Override
                public void onClick(View view) {
                    // Start the activity for a result so the grid can be refreshed
                    fragment.startActivityForResult(intent, 2211);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the current cursor, so it changes only through swapCursor.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds GroupViewHolder.
        bindGroup((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor as well; binding repositions it again. It returns 0 for a
        // null cursor or an out-of-range position.
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }
}
