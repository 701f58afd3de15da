/*
 * Holds the table names, column names and SQL text for two SQLite tables, as used by
 * MusicDatabase: metadata, keyed by _ID with a path and an author, and statistics, which keeps one
 * count per song id.
 */
package com.valnetra.musicplayerpro.library;

import android.provider.BaseColumns;

public interface DatabaseContract {

    /**
     * Column names of the metadata table; _ID from BaseColumns is its primary key.
     */
    class MetadataColumns implements BaseColumns {
        static String PATH = "path";
        static String DESCRIPTION = "description";
        static String AUTHOR = "author";
    }

    /**
     * Column names of the statistics table, whose SONG_ID column is unique.
     */
    class StatisticsColumns implements BaseColumns {
        static String SONG_ID = "song_id";
        static String SONG_COUNT = "song_count";
    }

    /**
     * Author is stored as an integer, and a row without a path is rejected by the not-null
     * constraint.
     */
    String CREATE_METADATA_TABLE = "create table if not exists " + "metadata" + "("
            + BaseColumns._ID + " integer primary key, "
            + MetadataColumns.AUTHOR + " integer, "
            + MetadataColumns.DESCRIPTION + " text, "
            + MetadataColumns.PATH + " text" + " not null" + ");";

    /**
     * Insert or replace deletes any row with the same _ID first, so the old row's description is
     * lost, since this statement does not set it.
     */
    String INSERT_METADATA = "insert or replace into "
            + "metadata" + " ( "
            + BaseColumns._ID + ", "
            + MetadataColumns.PATH + ", "
            + MetadataColumns.AUTHOR + ") "
            + "values (?, ?, ?);";

    String SELECT_PATH_BY_ID = "SELECT "
            + MetadataColumns.PATH
            + " FROM "
            + "metadata"
            + " WHERE "
            + BaseColumns._ID
            + "=?";

    /**
     * Several rows can share an author; a caller reading only the first row gets one of their
     * paths.
     */
    String SELECT_PATH_BY_AUTHOR = "SELECT "
            + MetadataColumns.PATH
            + " FROM "
            + "metadata"
            + " WHERE "
            + MetadataColumns.AUTHOR
            + "=?";

    /**
     * The unique song_id makes insert or replace overwrite the row for a song; song_count has no
     * declared type.
     */
    String CREATE_STATISTICS_TABLE = "create table if not exists " + "statistics" + "("
            + BaseColumns._ID + " integer primary key, "
            + StatisticsColumns.SONG_ID + " integer unique, "
            + StatisticsColumns.SONG_COUNT + ");";

    String INSERT_STATISTICS = "insert or replace into "
            + "statistics" + " ( "
            + StatisticsColumns.SONG_ID + ", "
            + StatisticsColumns.SONG_COUNT + ")"
            + " values (?, ?);";

    String SELECT_COUNT_BY_SONG = "SELECT "
            + StatisticsColumns.SONG_COUNT
            + " FROM "
            + "statistics"
            + " WHERE "
            + StatisticsColumns.SONG_ID
            + "=?";
}
