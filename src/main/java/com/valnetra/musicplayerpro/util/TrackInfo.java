package com.valnetra.musicplayerpro.util;

/**
 * One song as read by MusicProvider.CursorReader.buildSong.
 */
public class TrackInfo {
    public long id;
    public String title;
    public String artist;
    public String album;
    public long duration;
    public long albumId;
    public long artistId;
    public String artPath;
    /**
     * Set when the song was opened from outside the queue (PlayMusicService.playUri).
     */
    public boolean isExternal;
}
