/*
 * Runs MediaStore queries for songs, playlists, artists, albums and genres, and reads their rows
 * through CursorReader. The query methods return open cursors that the caller must close, or null
 * when the resolver throws the caught exception. The getters that build a TrackInfo, an art path
 * or an id map close their own cursors. The group constants choose the table in queryGroup,
 * querySongsInGroup and searchGroup, and other code in the class reads the projection arrays by
 * index, so their order matters. Album art is looked up in the media store first and, when it is
 * absent there, in the paths kept by ArtFileHelper.
 */
package com.valnetra.musicplayerpro.library;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;

import com.valnetra.musicplayerpro.util.Logger;
import com.valnetra.musicplayerpro.util.TrackInfo;

import java.util.HashMap;

public class MusicProvider {

    /**
     * These are column positions in songProjection; for example, titleIndex 3 is Media.TITLE.
     * CursorReader also uses audioIdIndex, artistIndex and albumIndex as positions 0, 1 and 2 of
     * albumProjection, so reordering either array changes which column those readers pick.
     */
    public static final int audioIdIndex = 0, artistIndex = 1, albumIndex = 2,
            titleIndex = 3, dataIndex = 4, mimeTypeIndex = 5,
            albumIdIndex = 6, durationIndex = 7, artistIdIndex = 8;
    /**
     * Group selectors matched by the switch statements in queryGroup, querySongsInGroup,
     * searchGroup and getArtPath; they only need to stay distinct from each other.
     */
    public static final int playlistGroup = 227,
            artistGroup = 228, albumGroup = 229, genreGroup = 226;
    /**
     * Only the song id and album id, which is just enough for getSongArtPath to resolve album art.
     */
    private static final String[] songAlbumIdProjection = new String[]{
            "audio." + Media._ID + " AS _id",
            Media.ALBUM_ID};
    /**
     * Public, so StorageHelper updates the same external song table that these queries read.
     */
    public static final Uri songUri = Media.EXTERNAL_CONTENT_URI, playlistUri
            = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    private static final Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
            genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    // Columns read for each song
    public static final String[] songProjection = new String[]{
            "audio." + Audio.Media._ID + " AS _id",
            Audio.Media.ARTIST, Audio.Media.ALBUM, Media.TITLE,
            Audio.Media.DATA, Audio.Media.MIME_TYPE, Audio.Media.ALBUM_ID,
            Audio.Media.DURATION, Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.BOOKMARK};
    /**
     * Code elsewhere relies on this order: index 0 (_ID) is the getArtPath selection for albums,
     * index 1 (ALBUM) is the searchGroup name column, and index 2 (ALBUM_ART) is read by
     * getAlbumArtColumn.
     */
    private static final String[] albumProjection = new String[]{
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };

    /**
     * Index 1 (ARTIST) is the name column for searchGroup and for CursorReader.getArtistName. That
     * column name also matches the artist column of song cursors, which is how buildSong reads it.
     */
    private static final String[] artistProjection = new String[]{
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.ARTIST_KEY
    };

    /**
     * Index 0 is the id and index 1 the name, read by getPlaylistIdMap, getPlaylistName and the
     * playlist search.
     */
    public static final String[] playlistProjection = new String[]{
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATE_ADDED
    };
    /**
     * Index 1 (NAME) is the column that genre searches match and that getGenreName reads.
     */
    private static final String[] genreProjection = new String[]{
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME
    };

    /**
     * PLAY_ORDER must stay at index 6, because querySongsInGroup sorts playlist members by
     * projection[6].
     */
    public static final String[] playlistMemberProjection = new String[]{
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.DURATION,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER};

    /**
     * Like playlistMemberProjection but without a play-order column, and its query passes no sort
     * order, so genre members come back in the provider's default order.
     */
    private static final String[] genreMemberProjection = new String[]{
            MediaStore.Audio.Genres.Members._ID,
            MediaStore.Audio.Genres.Members.AUDIO_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Genres.Members.TITLE,
            MediaStore.Audio.Genres.Members.ARTIST,
            MediaStore.Audio.Genres.Members.DURATION};

    /**
     * Returns every song flagged as music, unsorted; the caller owns the returned cursor.
     */
    public static synchronized Cursor querySongs(Context context) {
        return querySongsFromUri(context, songUri);
    }

    /**
     * Lists all rows of one group table with no filter or sort. It returns null if the resolver
     * throws UnsupportedOperationException or itself returns null.
     */
    public static synchronized Cursor queryGroup(Context context, int whichGroup) {
        Cursor cursor = null;
        try {
            switch (whichGroup) {
                case playlistGroup:
                    cursor = context.getContentResolver().query(playlistUri, playlistProjection, null, null, null);
                    break;
                case artistGroup:
                    cursor = context.getContentResolver().query(artistUri, artistProjection, null, null, null);
                    break;
                case albumGroup:
                    cursor = context.getContentResolver().query(albumUri, albumProjection, null, null, null);
                    break;
                case genreGroup:
                    cursor = context.getContentResolver().query(genreUri, genreProjection, null, null, null);
                    break;
                default:
                    // Only UnsupportedOperationException is handled here, so this exception for an
                    // unknown group id reaches the caller.
                    throw new Resources.NotFoundException("Cannot find provided group id.");
            }
        } catch (UnsupportedOperationException e) {
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
        }
        return cursor;
    }

    /**
     * For a playlist or genre id, the member table of that group is queried; for an artist or
     * album id, the song table is filtered by that id. Every case except genres also keeps only
     * rows with IS_MUSIC = 1.
     */
    public static synchronized Cursor querySongsInGroup(Context context, int whichGroup, long id) {
        Cursor cursor;
        Logger.logWarning("Songs for Group", String.valueOf(id));
        String where;
        try {
            Uri uri;
            String[] projection;
            switch (whichGroup) {
                case playlistGroup:
                    uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                    projection = playlistMemberProjection;
                    where = MediaStore.Audio.Media.IS_MUSIC + " =? ";
                    String[] selectionArgs = new String[]{"1"};
                    // projection[6] is PLAY_ORDER, so members come back in their playlist order.
                    cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, projection[6]);
                    break;
                case artistGroup:
                    uri = songUri;
                    projection = songProjection;
                    where = Media.ARTIST_ID + "=? AND " + Media.IS_MUSIC + " =? ";
                    // Arguments bind in order: the artist id, such as "42", fills ARTIST_ID =? and
                    // "1" fills IS_MUSIC =?.
                    String[] selectionArgs1 = new String[]{String.valueOf(id), "1"};
                    cursor = context.getContentResolver().query(uri, projection, where, selectionArgs1, null);
                    break;
                case albumGroup:
                    uri = songUri;
                    projection = songProjection;
                    where = Media.ALBUM_ID + "=? AND " + Media.IS_MUSIC + " =? ";
                    String[] selectionArgs2 = new String[]{String.valueOf(id), "1"};
                    cursor = context.getContentResolver().query(uri, projection, where, selectionArgs2, null);
                    break;
                case genreGroup:
                    // Genre members are not filtered on IS_MUSIC and use genreMemberProjection, so
                    // their cursor carries AUDIO_ID rather than the full song columns.
                    uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                    cursor = context.getContentResolver().query(uri, genreMemberProjection, null, null, null);
                    break;
                default:
                    where = null;
                    String[] selectionArgs3 = new String[]{String.valueOf(id), "1"};
                    cursor = context.getContentResolver().query(songUri, songProjection, where, selectionArgs3, null);
                    break;
            }
        } catch (UnsupportedOperationException e) {
            // A null result tells callers that the group could not be read.
            Logger.logError(MusicProvider.class.getSimpleName(), e.getMessage());
            cursor = null;
        }
        return cursor;
    }

    /*
     * Searches the given group (genres, playlists, artists or albums) by name;
     * an empty query returns the whole group.
     */
    public static synchronized Cursor searchGroup(Context context, int whichGroup, String query) {
        Cursor cursor;
        String where;
        String[] whereVal;

        try {
            switch (whichGroup) {
                case playlistGroup:
                    where = playlistProjection[1] + " LIKE ?";
                    // An empty or null query skips the filter and returns the whole table, the
                    // same rows as queryGroup gives for that group.
                    if (TextUtils.isEmpty(query)) {
                        cursor = context.getContentResolver().query(playlistUri, playlistProjection, null, null, null);
                    } else {
                        // The % on both sides lets LIKE match the text anywhere in the name, so
                        // "rock" finds "Hard Rock", since SQLite's LIKE ignores ASCII case. Any %
                        // or _ typed by the user also acts as a wildcard.
                        whereVal = new String[]{'%' + query + '%'};
                        cursor = context.getContentResolver().query(playlistUri, playlistProjection, where, whereVal, null);
                    }
                    break;
                case artistGroup:
                    where = artistProjection[1] + " LIKE ?";
                    if (TextUtils.isEmpty(query)) {
                        cursor = context.getContentResolver().query(artistUri, artistProjection, null, null, null);
                    } else {
                        whereVal = new String[]{'%' + query + '%'};
                        cursor = context.getContentResolver().query(artistUri, artistProjection, where, whereVal, null);
                    }
                    break;
                case albumGroup:
                    where = albumProjection[1] + " LIKE ?";
                    if (TextUtils.isEmpty(query)) {
                        cursor = context.getContentResolver().query(albumUri, albumProjection, null, null, null);
                    } else {
                        whereVal = new String[]{'%' + query + '%'};
                        cursor = context.getContentResolver().query(albumUri, albumProjection, where, whereVal, null);
                    }
                    break;
                case genreGroup:
                    where = genreProjection[1] + " LIKE ?";
                    if (TextUtils.isEmpty(query)) {
                        cursor = context.getContentResolver().query(genreUri, genreProjection, null, null, null);
                    } else {
                        String[] selectionArgs = new String[]{'%' + query + '%'};
                        cursor = context.getContentResolver().query(genreUri, genreProjection, where, selectionArgs, null);
                    }
                    break;
                default:
                    // An unknown group returns null instead of throwing, unlike queryGroup.
                    cursor = null;
                    break;
            }
        } catch (SQLException e) {
            // Only SQLException is caught here, so an UnsupportedOperationException from the
            // resolver reaches the caller.
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
            cursor = null;
        }
        return cursor;
    }

    private static synchronized Cursor querySongsFromUri(Context context, Uri uri) {
        Cursor cursor;
        try {
            // IS_MUSIC = 1 leaves out media-store entries that are not flagged as music.
            String where = Media.IS_MUSIC + " =? ";
            String[] selectionArgs = new String[]{"1"};
            cursor = context.getContentResolver().query(uri, songProjection, where, selectionArgs, null);
        } catch (UnsupportedOperationException e) {
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
            cursor = null;
        }
        return cursor;
    }

    /**
     * A non-empty query matches the title or the artist column, as in "%" + query + "%".
     */
    public static synchronized Cursor searchSongs(Context context, String query) {
        Cursor cursor;
        try {
            // An empty query falls back to the same music-only listing as querySongs.
            if (TextUtils.isEmpty(query)) {
                String where = Media.IS_MUSIC + " =? ";
                String[] selectionArgs = new String[]{"1"};
                cursor = context.getContentResolver().query(songUri, songProjection, where, selectionArgs, null);
            } else {
                // The parentheses make the IS_MUSIC test apply to both the title match and the
                // artist match. Without them, since AND binds tighter than OR, any title match
                // would pass regardless of IS_MUSIC.
                String where = "(" + songProjection[MusicProvider.titleIndex] + " LIKE ? OR " + songProjection[MusicProvider.artistIndex] + " LIKE ?) AND " + Audio.Media.IS_MUSIC + " =? ";
                // Arguments fill the three placeholders in order: the title pattern, the artist
                // pattern, then "1".
                String[] selectionArgs = new String[]{"%" + query + "%", "%" + query + "%", "1"};
                cursor = context.getContentResolver().query(songUri, songProjection, where, selectionArgs, null);
            }
        } catch (SQLException e) {
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
            cursor = null;
        }

        return cursor;
    }

    public static synchronized TrackInfo getSongById(Context context, long id) {
        TrackInfo song = null;
        try {
            // Looks the song up by _id without the IS_MUSIC filter, so any audio row can be
            // returned.
            Cursor cursor = context.getContentResolver().query(songUri, songProjection, Audio.Media._ID + " =?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                // buildSong reads the first row and closes the cursor. If no row matched, reading
                // throws a cursor index exception, buildSong's finally still closes the cursor,
                // and the catch below turns the failure into null.
                song = CursorReader.buildSong(cursor, context);
            }
        } catch (Exception e) {
            song = null;
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
        }

        return song;
    }

    /*
     * Looks up the art path in the media store and falls back to the
     * locally stored artist or album art.
     */
    public static synchronized String getArtPath(Context context, long id, int artType) {
        String artPath = null;
        try {
            // Artists select on the artist id column (songProjection[8]) and albums on the album
            // _ID (albumProjection[0]). Both run against the album table, so an artist id yields
            // the art of the first album row returned for that artist.
            String selection = (artType == artistGroup) ? songProjection[MusicProvider.artistIdIndex] : albumProjection[0];
            selection += "=?";

            Cursor cursor = context.getContentResolver().query(albumUri,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART}, selection, new String[]{String.valueOf(id)}, null);

            // Only the first row's ALBUM_ART is used; when there is no row, artPath stays null.
            if (cursor != null && cursor.moveToFirst()) {
                artPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            }
            if (cursor != null)
                cursor.close();

            // Both null and empty paths fall back to ArtFileHelper, which returns null unless the
            // stored file still exists.
            if (TextUtils.isEmpty(artPath)) {
                if (artType == artistGroup) {
                    artPath = ArtFileHelper.getArtistArtPath(context, id);
                } else {
                    artPath = ArtFileHelper.getAlbumArtPath(context, id);
                }
            }
        } catch (SQLException e) {
            Logger.logError(MusicProvider.class.getSimpleName(), e.getMessage());
            artPath = null;
        }
        return artPath;
    }

    /**
     * Copies one id per row into an array of the cursor's size; for example, 3 rows give the ids
     * from rows 0, 1 and 2. The cursor is neither closed nor rewound, so the caller still owns it
     * and must reposition it before reading again.
     */
    public static synchronized long[] getSongIds(Cursor cursor) {
        long[] ids;
        try {
            if (cursor == null) {
                ids = new long[0];
                Logger.logError(MusicProvider.class.getSimpleName(), "cursor cannot be null!");
            } else {
                int len = cursor.getCount();
                ids = new long[len];
                cursor.moveToFirst();
                int idColumn;
                try {
                    // Member cursors from playlists and genres carry AUDIO_ID, the song's own id,
                    // while their _ID is the member row. Plain song cursors lack AUDIO_ID and fall
                    // back to _ID below.
                    idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                    //query the playlist first, then query any songitem
                } catch (IllegalArgumentException ex) {
                    idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                }
                for (int i = 0; i < len; i++) {
                    ids[i] = cursor.getLong(idColumn);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure while reading, including a missing id column, yields an empty array
            // rather than a partial one.
            Logger.logError(MusicProvider.class.getSimpleName(), e.getMessage());
            ids = new long[0];
        }
        return ids;
    }

    public static TrackInfo getSongByName(Context context, String fileName) {
        try {
            // Matches the file name exactly against _display_name; when several rows match, only
            // the first becomes the TrackInfo.
            Cursor cursor = context.getContentResolver()
                    .query(songUri, songProjection, "_display_name=?", new String[]{fileName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return CursorReader.buildSong(cursor, context);
            }
            // buildSong has already closed the cursor on the return path, so this close only runs
            // for an empty result.
            if (cursor != null)
                cursor.close();
        } catch (SQLException e) {
            Logger.logError(MusicProvider.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    /**
     * Get path of album art from ContentProvider using song id
     */
    public static synchronized String getSongArtPath(Context context, long id) {
        // Makes two lookups: the song's album id from the song table, then the album art path
        // through getAlbumArtPath and its ArtFileHelper fallback.
        String songPath = null;
        try {
            Cursor cursor = context.getContentResolver().query(songUri, songAlbumIdProjection, Audio.Media._ID + " =?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                songPath = CursorReader.getAlbumArt(cursor, context);
            }
        } catch (Exception e) {
            songPath = null;
            Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
        }

        return songPath;
    }

    /**
     * Maps playlist names to ids. It returns null, not an empty map, when there are no playlists
     * or the query fails. If two playlists share a name, the later row's id overwrites the earlier
     * one.
     */
    public static synchronized HashMap<String, Long> getPlaylistIdMap(Context context) {
        HashMap<String, Long> data = null;
        Cursor cursor = MusicProvider.queryGroup(context, MusicProvider.playlistGroup);
        if (cursor != null && cursor.moveToFirst()) {
            data = new HashMap<>();
            do {
                String name = cursor.getString(
                        cursor.getColumnIndex(MusicProvider.playlistProjection[1]));
                long id = cursor.getLong(cursor.getColumnIndex(MusicProvider.playlistProjection[0]));
                data.put(name, id);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return data;
    }

    public static synchronized String getArtistArtPath(Context context, long artistId) {
        return getArtPath(context, artistId, artistGroup);
    }

    public static synchronized String getAlbumArtPath(Context context, long albumId) {
        return getArtPath(context, albumId, albumGroup);
    }

    /**
     * Reads columns from the cursor's current row, finding each by name. The cursor must already
     * be positioned and must include the named column, so the album, artist and playlist readers
     * expect a cursor built with the matching projection.
     */
    public static class CursorReader {
        public static String getPlaylistName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(playlistProjection[1]));
        }

        public static String getGenreName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(genreProjection[1]));
        }

        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(Audio.Media._ID));
        }

        public static long getAlbumId(Cursor cursor) {
            // audioIdIndex is 0 here, picking albumProjection[0], the album _ID. getAlbumName and
            // getAlbumArtColumn likewise reuse artistIndex 1 and albumIndex 2 as album columns.
            return cursor.getLong(cursor.getColumnIndex(albumProjection[MusicProvider.audioIdIndex]));
        }

        public static String getAlbumName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(albumProjection[MusicProvider.artistIndex]));
        }

        public static String getAlbumArtColumn(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(albumProjection[MusicProvider.albumIndex]));
        }

        /**
         * Moves to the first row, which must hold ALBUM_ID as songAlbumIdProjection provides, and
         * resolves that album's art; the cursor is closed on the success path.
         */
        private static String getAlbumArt(Cursor cursor, Context context) {
            String result = null;
            try {
                cursor.moveToFirst();
                long albumId = getSongAlbumId(cursor);
                result = getAlbumArtPath(context, albumId);
                cursor.close();
            } catch (SQLException e) {
                Log.e("MusicUtils", e.getMessage());
                Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
                result = null;
            }
            return result;
        }

        /**
         * Fills a TrackInfo from the first row of a songProjection cursor, then runs a further
         * album-art query; the mime type and data path are not copied. The finally block closes
         * the cursor in every case.
         */
        private static TrackInfo buildSong(Cursor cursor, Context context) {
            TrackInfo song = null;
            try {
                song = new TrackInfo();
                cursor.moveToFirst();
                song.id = getId(cursor);
                song.duration = getDuration(cursor);
                song.artist = getArtistName(cursor);
                song.artistId = getSongArtistId(cursor);
                song.title = getTitle(cursor);
                song.album = getAlbumName(cursor);
                song.albumId = getSongAlbumId(cursor);

                // Goes through getArtPath, so an album with no media-store art falls back to
                // ArtFileHelper's stored path.
                song.artPath = getAlbumArtPath(context, song.albumId);
            } catch (SQLException e) {
                Log.e("MusicUtils", e.getMessage());
                Logger.logInfo(MusicProvider.class.getSimpleName(), e.getMessage());
                song = null;
            } finally {
                cursor.close();
            }
            return song;
        }

        public static String getTitle(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(songProjection[titleIndex]));
        }

        public static long getSongAlbumId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(songProjection[MusicProvider.albumIdIndex]));
        }

        public static long getSongArtistId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(songProjection[MusicProvider.artistIdIndex]));
        }

        public static long getArtistId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(artistProjection[0]));
        }

        /**
         * Also works on song cursors, since this column name is shared with songProjection's
         * artist column.
         */
        public static String getArtistName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(artistProjection[1]));
        }

        /**
         * Returns the duration as the media store keeps it, in milliseconds.
         */
        public static long getDuration(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(songProjection[MusicProvider.durationIndex]));
        }
    }
}
