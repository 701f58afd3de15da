/*
 * Applies ContentValues to one row of the media store's song table, selected by its _id.
 */
package com.valnetra.musicplayerpro.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.provider.MediaStore;

import com.valnetra.musicplayerpro.util.Logger;

public class StorageHelper {

    public static synchronized int updateSongValues(Context context, long id, ContentValues values) {
        int rows;
        try {
            // Returns the resolver's row count, which is 0 when no song has that id, or -1 when an
            // SQLException is caught, so callers can tell a failure from no match.
            rows = context.getContentResolver().update(MusicProvider.songUri, values, MediaStore.Audio.Media._ID + " =?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            rows = -1;
            Logger.logInfo(StorageHelper.class.getSimpleName(), e.getMessage());
        }

        return rows;
    }
}
