/*
 * Wraps MusicDatabase lookups for album art, artist art and song play counts. Both art getters
 * hand back a stored path only while a file still exists there, so MusicProvider's art fallback
 * gets null instead of a dead path.
 */
package com.valnetra.musicplayerpro.library;

import android.content.Context;

import java.io.File;

public class ArtFileHelper {
    public static String getAlbumArtPath(Context context, long albumId) {
        String path = MusicDatabase.getInstance(context).getPathById(albumId);
        if (path != null) {
            File albumArt = new File(path);
            // A deleted or moved file turns the stored path into null, so it is never returned.
            if (!albumArt.exists())  {
                path = null;
            }
        }
        return path;
    }

    public static void saveAlbumArt(Context context, long albumId, long artistId, String file) {
        // A null file is skipped, so no row is written for it.
        if (file != null) {
            MusicDatabase.getInstance(context).insertMetadata(albumId, artistId, file);
        }
    }

    public static String getArtistArtPath(Context context, long artistId) {
        String path = MusicDatabase.getInstance(context).getPathByAuthor(artistId);
        if (path != null) {
            File artistArt = new File(path);
            if (!artistArt.exists()) {
                path = null;
            }
        }
        return path;
    }

    /**
     * Increments the stored play count for the song.
     */
    public static void incrementPlayCount(Context context, long songId) {
        MusicDatabase.getInstance(context).incrementSongCount(songId);
    }

    public static int getPlayCount(Context context, long songId) {
        int playCount = MusicDatabase.getInstance(context).getSongCount(songId);
        // Zero or negative counts, such as -1, are reported as 0.
        return playCount <= 0 ? 0 : playCount;
    }
}
