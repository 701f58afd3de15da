/*
 * Checks PlayMusicService's play-order rules directly on the service, with no activity: previous
 * and next under repeat-one, shuffle and its undo, swapping songs, saving and restoring the
 * current song, and duration formatting. Each test starts from a fresh AppHost install. Song
 * titles are read only after a short idle, so the player has prepared the song first.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.PreferencesReader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback rules of PlayMusicService, on the service the app binds (first album loaded, paused). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private PlayMusicService service;

    @Before
    public void setUp() {
        AppHost.install();
        // AppHost.service is a service controller, and get returns the running service instance.
        service = AppHost.service.get();
    }

    /** The song loaded, once the player has prepared it. */
    private String song() {
        AppHost.idle(100);
        return service.getCurrentSong().title;
    }

    @Test
    public void previousAtTheFirstSongReplaysItAndRepeatOneHoldsTheSong() {
        // Previous on the first song starts that same song again and starts playback.
        service.playPrevious();
        assertEquals("Morning Tide", song());
        assertTrue(service.isPlaying());
        service.playNext();
        // With repeat-one on, next and previous both stay on Paper Boats; once it is off, next
        // moves on to Salt Wind.
        service.setRepeatOne(true);
        service.playNext();
        assertEquals("Paper Boats", song());
        service.playPrevious();
        assertEquals("Paper Boats", song());
        service.setRepeatOne(false);
        service.playNext();
        assertEquals("Salt Wind", song());
    }

    @Test
    public void shuffleIsAPermutationWithTheSongFirstAndUndoFindsTheSongInTheOrder() {
        // Loads all songs starting at index 5, so after shuffling, that song must come first.
        service.setPlaylistWithSource(MusicProvider.querySongs(AppHost.app()), 5, 0, -1, false);
        long[] order = service.getSongIds().clone();
        service.setShuffle(true);
        long[] shuffled = service.getSongIds().clone();
        assertEquals(order[5], shuffled[0]);
        // Sorting both copies shows that the shuffle only reorders the list: the same ids, the
        // same count.
        Arrays.sort(shuffled);
        long[] sorted = order.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, shuffled);
        service.playNext();
        long playing = service.getCurrentSong().id;
        // Undoing the shuffle restores the original order. Next must then play the song after the
        // one that was playing, or stay on it when it is last.
        service.setShuffle(false);
        assertArrayEquals(order, service.getSongIds());
        service.playNext();
        int at = 0;
        while (order[at] != playing) at++;
        assertEquals(at + 1 < order.length ? order[at + 1] : playing, service.getCurrentSong().id);
    }

    @Test
    public void swapSongsCarriesTheCurrentIndexWithTheMovedSong() {
        // Two nexts put Salt Wind (id 3) at index 2. Swapping 0 and 2 gives ids 3, 2, 1, and the
        // current index follows Salt Wind to 0, so next plays index 1, Paper Boats. The second
        // swap restores 1, 2, 3 with the current index still at 1, so next plays index 2, Salt
        // Wind.
        service.playNext();
        service.playNext();
        assertArrayEquals(new long[]{3, 2, 1}, service.swapSongs(0, 2));
        service.playNext();
        assertEquals("Paper Boats", song());
        service.swapSongs(0, 2);
        service.playNext();
        assertEquals("Salt Wind", song());
    }

    @Test
    public void savedStateRestoresTheSongOfTheListInANewServiceAndSkipsOutsideFiles() {
        service.setPlaylistWithSource(MusicProvider.querySongs(AppHost.app()), 3, 0, -1, true);
        assertEquals("Long Haul", song());
        service.saveCurrentSong();
        assertArrayEquals(new long[]{6, 3, 0, -1}, PreferencesReader.getCurrentSongState(AppHost.app()));
        // A file given by path plays, but saving afterwards must leave the stored state unchanged.
        service.playUri(Uri.parse("file:///sdcard/Download/iron_road.mp3"));
        assertEquals("Iron Road", song());
        service.saveCurrentSong();
        assertArrayEquals(new long[]{6, 3, 0, -1}, PreferencesReader.getCurrentSongState(AppHost.app()));

        // A fresh install restores the saved song, paused, with the full list of eight.
        AppHost.install();
        service = AppHost.service.get();
        assertEquals("Long Haul", song());
        assertFalse(service.isPlaying());
        assertEquals(8, service.getSongIds().length);

        // A stored state that names song id 99 must fall back to the first song.
        PreferenceHelper.putDefaultString(AppHost.app(), PlayMusicService.TAG_CURRENT_SONG,
                "{songId:99, songIndex:7, playListType:229, groupId:1}");
        AppHost.install();
        assertEquals("Morning Tide", AppHost.service.get().getCurrentSong().title);
    }

    @Test
    public void durationsFromAnHourOnShowTheHours() {
        // 3599000 ms is 59 min 59 s, shown as minutes and seconds; 3630000 ms is 1 h 0 min 30 s,
        // which adds a leading hours field.
        assertEquals("59:59", MediaUtils.formatDuration(3599000));
        assertEquals("01:00:30", MediaUtils.formatDuration(3630000));
    }
}
