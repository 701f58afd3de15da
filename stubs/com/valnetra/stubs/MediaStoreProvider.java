// Stand-in for Android's MediaStore provider (authority media), which Robolectric lacks: the
// external volume's audio tables in an in-memory SQLite database, filled on creation from the
// songs file named by the system property mediastore.songs (default stubs/songs.csv, whose header
// line names the audio columns; an empty property gives an empty library).
package com.valnetra.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    // Paths under content://media/external/audio/, each also served with a trailing /#: path i has
    // match code 2 * i (2 * i + 1 with the id) and is stored in TABLES[i].
    private static final String[] PATHS = {"media", "albums", "artists", "genres", "genres/#/members",
            "playlists", "playlists/#/members"};
    private static final String[] TABLES = {"audio", "albums", "artists", "genres", "genre_members",
            "playlists", "audio_playlists_map"};
    private static final String[] SORT_ORDERS = {"title", "album", "artist", "name", "title", "name",
            "play_order"};
    private static final int GENRE_MEMBERS = 4, PLAYLIST_MEMBERS = 6;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            matcher.addURI("media", "external/audio/" + PATHS[i], 2 * i);
            matcher.addURI("media", "external/audio/" + PATHS[i] + "/#", 2 * i + 1);
        }
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT,"
                    + " genre_id INTEGER, duration INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1,"
                    + " is_podcast INTEGER DEFAULT 0, bookmark INTEGER,"
                    + " date_added INTEGER DEFAULT (strftime('%s', 'now')))",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, NULL AS album_art, artist, artist_id,"
                    + " COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE genre_id IS NOT NULL GROUP BY genre_id",
            "CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s', 'now')), date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER NOT NULL,"
                    + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order,"
                    + " a.title, a.artist, a.artist_id, a.album, a.album_id, a.duration, a._data,"
                    + " a._display_name, a.mime_type, a.is_music FROM audio_playlists_map m"
                    + " JOIN audio a ON a._id = m.audio_id"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                loadSongs(db, System.getProperty("mediastore.songs", "stubs/songs.csv"));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void loadSongs(SQLiteDatabase db, String path) {
        if (path.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String[] columns = reader.readLine().split(",");
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split(",", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i], fields[i].isEmpty() ? null : fields[i]);
                }
                db.insertOrThrow("audio", null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read songs file " + path, e);
        }
    }

    private static int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            // Only the external volume's audio paths listed in PATHS are matched, so any other
            // media URI, such as the internal volume or video, throws IllegalArgumentException
            // here, though the real provider serves those.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    // The uri's ids (the genre or playlist at path segment 3, the row at the last segment) as
    // parameters ahead of the caller's selection; args receives all the parameters.
    private static String where(Uri uri, int code, String selection, String[] selectionArgs, List<String> args) {
        List<String> terms = new ArrayList<>();
        if (code / 2 == GENRE_MEMBERS || code / 2 == PLAYLIST_MEMBERS) {
            terms.add(code / 2 == GENRE_MEMBERS ? "genre_id=?" : "playlist_id=?");
            args.add(uri.getPathSegments().get(3));
        }
        if (code % 2 == 1) {
            terms.add("_id=?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            terms.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return terms.isEmpty() ? null : TextUtils.join(" AND ", terms);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(uri, code, selection, selectionArgs, args);
        Cursor cursor = helper.getReadableDatabase().query(
                code / 2 == PLAYLIST_MEMBERS ? "playlist_members" : TABLES[code / 2], projection, where,
                args.toArray(new String[0]), null, null, sortOrder != null ? sortOrder : SORT_ORDERS[code / 2]);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        values = new ContentValues(values);
        if (code / 2 == PLAYLIST_MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        Uri row = ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(TABLES[code / 2], null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        int rows = helper.getWritableDatabase().update(TABLES[code / 2], values,
                where(uri, code, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        int rows = helper.getWritableDatabase().delete(TABLES[code / 2],
                where(uri, code, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, whereas the real provider names a MIME type for its
        // audio directories and items.
        return null;
    }
}
