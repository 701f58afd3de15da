/*
 * Opens one shared SQLite database that holds path metadata and per-song counts, creating both
 * tables from DatabaseContract. Writers and readers each get their database from the helper per
 * call, catch SQLException and log it rather than throwing, and readers return null or -1 when
 * there is no row. incrementSongCount combines a read through getSongCount with a replacing write,
 * so a song's first recorded count is 1.
 */
package com.valnetra.musicplayerpro.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valnetra.musicplayerpro.util.Logger;

public class MusicDatabase extends SQLiteOpenHelper implements DatabaseContract {
    private static final String DATABASE_NAME = "com.valnetra.musicplayer.database";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Created lazily by getInstance and then shared.
     */
    private static MusicDatabase instance = null;

    public MusicDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; the application context
     * keeps it from holding on to an activity.
     */
    public static synchronized MusicDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MusicDatabase(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_METADATA_TABLE);
        db.execSQL(CREATE_STATISTICS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates the statistics table if it is missing; existing metadata rows are kept.
        db.execSQL(CREATE_STATISTICS_TABLE);
    }

    /**
     * Empties both tables but keeps them; a failure is logged, and any rows already deleted stay
     * deleted.
     */
    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("delete from " + "metadata");
            db.execSQL("delete from " + "statistics");
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        }
    }

    void incrementSongCount(long songId) {
        try {
            // -1 means no row yet, so the first call stores 1; a stored 4 becomes 5.
            int count = getSongCount(songId);
            if (count == -1)
                count = 1;
            else
                count = count + 1;

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(StatisticsColumns.SONG_ID, songId);
            values.put(StatisticsColumns.SONG_COUNT, count);

            // Insert the row, replacing the existing one for the same song id
            db.insertWithOnConflict("statistics", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        }
    }

    void insertMetadata(long id, long author, String path) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(MetadataColumns.PATH, path);
            values.put(MetadataColumns.AUTHOR, author);

            // A plain insert; SQLiteDatabase.insert returns -1 instead of throwing on a conflict,
            // such as a repeated _ID.
            db.insert("metadata", null, values);
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        }
    }

    /**
     * Returns the path stored for the id, or null when there is no row or the query fails.
     */
    String getPathById(long id) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Nothing is written, so ending the transaction without marking it successful leaves
            // the data unchanged.
            db.beginTransaction();
            try {
                cursor = db.rawQuery(SELECT_PATH_BY_ID, new String[] {String.valueOf(id)});
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0x00);
                }
            } finally {
                db.endTransaction();
            }
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        } finally {
            // The cursor is closed in the outer finally, so it is released even when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns only the first matching path, or null when there is none.
     */
    String getPathByAuthor(long author) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                cursor = db.rawQuery(SELECT_PATH_BY_AUTHOR, new String[] {String.valueOf(author)});
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0x00);
                }
            } finally {
                db.endTransaction();
            }
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    int getSongCount(long songId) {
        // -1 marks that no count is stored, which incrementSongCount relies on.
        int result = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                cursor = db.rawQuery(SELECT_COUNT_BY_SONG, new String[] {String.valueOf(songId)});
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getInt(0x00);
                }
            } finally {
                db.endTransaction();
            }
        } catch (SQLException ex) {
            Logger.logError("MusicDatabase", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
