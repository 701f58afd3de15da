package com.valnetra.musicplayerpro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.StaleDataException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.MusicProvider;

public class PlaylistUtils {

    /**
     * Retrieve the appropriate drawable/artwork for a playlist. Match a non-user created playlist
     * or return default artwork.
     * @param playlistName Non-user created playlist
     * @return Drawable/artwork associated with playlist
     */
    public static int getArtworkResource(String playlistName) {

        // Any name that is null or unmatched, including the two built-in lists, gets the default
        // artwork.
        int artworkResId = R.drawable.ic_artwork;

        if(playlistName != null) {
            //Match a non-user created playlist
            switch (playlistName){
                case "Music_recently_played_tracks":
                case "Music_most_played_tracks":
                    break;
                case "Rock":
                    artworkResId = R.drawable.ic_artwork_rock;
                    break;
            }
        }
        return artworkResId;
    }

    /**
     * Create a new playlist
     * @param context Application context
     * @param playlistName User defined playlist name
     * @return Playlist database ID, or -1 on failure
     */
    public synchronized static long createPlaylist(final Context context, final String playlistName) {

        // Stays -1 when the name is null, the insert returns no uri, or the new row cannot be read
        // back.
        int playlistId = -1;

        try {
            if(playlistName != null) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(MusicProvider.playlistProjection[1], playlistName);

                Uri uri = context.getContentResolver().insert(MusicProvider.playlistUri, contentValues);

                if(uri != null) {
                    // Reads back the inserted row to learn the database id the provider assigned.
                    Cursor cursPlaylist = context.getContentResolver().query(uri, MusicProvider.playlistProjection, null, null, null);
                    if(cursPlaylist != null && cursPlaylist.moveToFirst()) {
                        playlistId = cursPlaylist.getInt(cursPlaylist.getColumnIndex(MusicProvider.playlistProjection[0]));
                        // The cursor is closed only when it has a first row; an empty cursor is
                        // left open.
                        cursPlaylist.close();
                    }
                }
            }
        } catch (SQLException | StaleDataException e) {
            Logger.logError("PlaylistUtils", e.getMessage());
        }

        return playlistId;
    }


    /**
     * Add a new song to an existing user defined playlist
     * @param context Application context
     * @param playlistId Existing user defined playlist ID
     * @param audioId Song to be inserted into a user defined playlist
     */
    @SuppressWarnings("deprecation")
    public synchronized static void addSongToPlaylist(final Context context, final long playlistId, final long audioId) {

        // Stays 0 when the query returns null or no songs, so the song is then given play order 0.
        int playOrder = 0;
        try {

            // Retrieve the songs of this playlist, sorted by play order
            Cursor cursCount = MusicProvider.querySongsInGroup(context,
                    MusicProvider.playlistGroup, playlistId);
            if (cursCount != null) {
                // Removals leave gaps in the play orders, so the next one follows the last song's.
                if (cursCount.moveToLast())
                    playOrder = cursCount.getInt(cursCount.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)) + 1;
                cursCount.close();
            }

            // Retrieve the song to be inserted into this playlist
            TrackInfo currentTrack = MusicProvider.getSongById(context, audioId);
            if (currentTrack != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);
                contentValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, currentTrack.id);
                // One past the last play order appends the song at the end. For example, with
                // songs at orders 0, 2 and 3 the new one gets order 4.
                contentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);

                // Members are written through the external-volume members uri of this playlist.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                context.getContentResolver().insert(uri, contentValues);
            }
        } catch (SQLException | StaleDataException e) {
            Logger.logError("PlaylistUtils", e.getMessage());
        }
    }


    /**
     * Delete user defined playlist from the library
     * @param context Application context
     * @param playlistId Playlist database ID
     * @return true on successful deletion, otherwise false
     */
    @SuppressWarnings("deprecation")
    public static synchronized boolean deletePlaylist(final Context context, final long playlistId) {

        boolean result = true;
        try {
            String where = MusicProvider.playlistProjection[0] + "=?";

            // Rows are matched by the first projection column, the playlist id.
            int returnVal = context.getContentResolver().delete(MusicProvider.playlistUri, where, new String[]{String.valueOf(playlistId)});

            // return true upon successful deletion, otherwise false
            result = (returnVal > 0);
        } catch (SQLException | StaleDataException e) {
            Logger.logError("PlaylistUtils", e.getMessage());
            result = false;
        }
        return result;
    }


    /**
     * Rename user defined playlist
     * @param context Application context
     * @param playlistId Playlist database ID
     * @param newPlaylistName New name of user created playlist
     * @return true on success in renaming, otherwise false
     */
    @SuppressWarnings("deprecation")
    public static synchronized boolean renamePlaylist(final Context context, final long playlistId, final String newPlaylistName) {

        boolean result = true;
        try {
            String[] whereArgs = new String[]{String.valueOf(playlistId)};
            String where = MusicProvider.playlistProjection[0] + "=?";
            //values updated to reflect new playlist name
            ContentValues values = new ContentValues(1);
            values.put(MusicProvider.playlistProjection[1], newPlaylistName);

            int returnVal = context.getContentResolver().update(MusicProvider.playlistUri, values, where, whereArgs);
            // return true upon successful rename, otherwise false
            result = (returnVal > 0);
        } catch (SQLException | StaleDataException e) {
            Logger.logError("PlaylistUtils", e.getMessage());
            result = false;
        }
        return result;
    }


    /**
     * Retrieve the appropriate title for a playlist. Match a non-user created playlist or
     * return actual user defined playlist name.
     * @param context Application context
     * @param playlistName User defined playlist name
     * @return Title associated with non-user created playlist, else user defined playlist name
     */
    public static String getPlaylistTitle(final Context context, String playlistName) {
        // A null name throws NullPointerException because a switch on a string cannot take null.
        // Names not listed are returned unchanged.
        switch (playlistName) {
            case "Music_recently_played_tracks":
                playlistName = context.getString(R.string.music_recently_played);
                break;
            case "Music_most_played_tracks":
                playlistName = context.getString(R.string.music_most_played);
                break;
        }
        return playlistName;
    }


    /**
     * Remove a song previously associated with a playlist
     * @param context Application context
     * @param playlistId Playlist ID audio is being removed from
     * @param audioId Audio to be removed from playlist
     * @return true on success, otherwise false
     */
    @SuppressWarnings("ConstantConditions")
    public static synchronized boolean removeSongFromPlaylist(final Context context, final long playlistId,
                                                              final long audioId) {

        boolean result = true;
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            int returnVal = context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(audioId)});
            // return true upon successful playlist deletion, otherwise false
            result = (returnVal > 0);
        } catch (SQLException e) {
            Log.e("PlaylistUtils", e.getMessage());
            Logger.logError("PlaylistUtils", e.getMessage());
            result = false;
        }
        return result;
    }
}
