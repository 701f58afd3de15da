/*
 * Checks MusicProvider's group, song and search queries, and PlaylistUtils' playlist changes,
 * against the songs in MediaStoreProvider. Each test starts from a new install, so no playlist
 * exists until a test creates one. Results are compared as one string of column values in cursor
 * order, which checks both the rows and their order.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MediaStore queries the library screens rest on, against the stand-in's songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryQueriesTest {
    private Context context;

    @Before
    public void setUp() {
        AppHost.install();
        context = AppHost.app();
    }

    /** The column's values, one per row, joined by '|'; closes the cursor. */
    private static String column(Cursor cursor, String name) {
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) out.append(cursor.getString(cursor.getColumnIndex(name))).append('|');
        // The cursor is closed here, so callers must not reuse it.
        cursor.close();
        return out.toString();
    }

    @Test
    public void groupsListOnlyMusicAndAnUnknownGroupIsRefused() {
        // Each group query returns one row per name, sorted by name.
        assertEquals("Harbour Lights|Neon Hours|Northbound|", column(MusicProvider.queryGroup(context, MusicProvider.albumGroup), "album"));
        assertEquals("Copper Fields|Lena Marsh|Nadia Vey|", column(MusicProvider.queryGroup(context, MusicProvider.artistGroup), "artist"));
        assertEquals("Pop|Rock|", column(MusicProvider.queryGroup(context, MusicProvider.genreGroup), "name"));
        // Empty because install starts with no playlists.
        assertEquals("", column(MusicProvider.queryGroup(context, MusicProvider.playlistGroup), "name"));
        try {
            // 230 is no known group id. queryGroup throws here, while searchGroup returns null for
            // the same id.
            MusicProvider.queryGroup(context, 230);
            throw new AssertionError("no exception");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void songsInAGroupAreThoseOfItsIdAndMusicOnly() {
        // The last argument is the id of the group's row, here album 2.
        assertEquals("Iron Road|Long Haul|Switchback|", column(MusicProvider.querySongsInGroup(context, MusicProvider.albumGroup, 2), "title"));
        assertEquals("Afterglow|Glass City|", column(MusicProvider.querySongsInGroup(context, MusicProvider.artistGroup, 3), "title"));
        // Artist 4 has no music songs, so nothing is listed.
        assertEquals("", column(MusicProvider.querySongsInGroup(context, MusicProvider.artistGroup, 4), "title"));
        assertEquals("Afterglow|Iron Road|Long Haul|Switchback|", column(MusicProvider.querySongsInGroup(context, MusicProvider.genreGroup, 2), "title"));
    }

    @Test
    public void songSearchMatchesTitleOrArtistAndAnEmptyQueryListsAllMusic() {
        // An empty query and a null query both list every music song, 8 in all.
        assertEquals(8, MusicProvider.searchSongs(context, "").getCount());
        assertEquals(8, MusicProvider.searchSongs(context, null).getCount());
        // Matching ignores case: "tide" finds the title "Morning Tide".
        assertEquals("Morning Tide|", column(MusicProvider.searchSongs(context, "tide"), "title"));
        // "vey" matches no title but finds both songs by Nadia Vey.
        assertEquals("Afterglow|Glass City|", column(MusicProvider.searchSongs(context, "vey"), "title"));
        assertEquals("", column(MusicProvider.searchSongs(context, "chime"), "title"));
    }

    @Test
    public void groupSearchMatchesNamesOfItsGroup() {
        assertEquals("Neon Hours|", column(MusicProvider.searchGroup(context, MusicProvider.albumGroup, "neon"), "album"));
        assertEquals("Lena Marsh|", column(MusicProvider.searchGroup(context, MusicProvider.artistGroup, "lena"), "artist"));
        // "ro" is in Rock but not in Pop.
        assertEquals("Rock|", column(MusicProvider.searchGroup(context, MusicProvider.genreGroup, "ro"), "name"));
        assertEquals("Pop|Rock|", column(MusicProvider.searchGroup(context, MusicProvider.genreGroup, ""), "name"));
        PlaylistUtils.createPlaylist(context, "Road trip");
        assertEquals("Road trip|", column(MusicProvider.searchGroup(context, MusicProvider.playlistGroup, "trip"), "name"));
        assertEquals("", column(MusicProvider.searchGroup(context, MusicProvider.playlistGroup, "walk"), "name"));
        // An unknown group gives null, not an empty cursor.
        assertNull(MusicProvider.searchGroup(context, 230, "neon"));
    }

    @Test
    public void playlistMembersKeepTheOrderAddedAndRemoveBySong() {
        // A null name creates nothing and returns −1.
        assertEquals(-1, PlaylistUtils.createPlaylist(context, null));
        long mix = PlaylistUtils.createPlaylist(context, "Mix");
        for (long song : new long[]{8, 4, 9, 1}) PlaylistUtils.addSongToPlaylist(context, mix, song);
        // Songs come back in the order they were added: 8, 4, then 1. Id 9 does not come back in
        // this listing or in the ones below.
        assertEquals("Afterglow|Iron Road|Morning Tide|", column(MusicProvider.querySongsInGroup(context, MusicProvider.playlistGroup, mix), "title"));

        assertTrue(PlaylistUtils.removeSongFromPlaylist(context, mix, 4));
        // Removing a song that is no longer a member returns false.
        assertFalse(PlaylistUtils.removeSongFromPlaylist(context, mix, 4));
        assertEquals("8|1|", column(MusicProvider.querySongsInGroup(context, MusicProvider.playlistGroup, mix), "audio_id"));
        assertTrue(PlaylistUtils.removeSongFromPlaylist(context, mix, 8));
        PlaylistUtils.addSongToPlaylist(context, mix, 2);
        // A song added after removals goes to the end.
        assertEquals("1|2|", column(MusicProvider.querySongsInGroup(context, MusicProvider.playlistGroup, mix), "audio_id"));

        assertTrue(PlaylistUtils.renamePlaylist(context, mix, "Drive"));
        assertEquals("Drive|", column(MusicProvider.queryGroup(context, MusicProvider.playlistGroup), "name"));
        assertTrue(PlaylistUtils.deletePlaylist(context, mix));
        // Deleting or renaming a playlist that no longer exists returns false.
        assertFalse(PlaylistUtils.deletePlaylist(context, mix));
        assertFalse(PlaylistUtils.renamePlaylist(context, mix, "Gone"));
        // Members of a deleted playlist are gone too.
        assertEquals("", column(MusicProvider.querySongsInGroup(context, MusicProvider.playlistGroup, mix), "title"));
    }
}
