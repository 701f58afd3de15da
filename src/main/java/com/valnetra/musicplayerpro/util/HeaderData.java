/*
 * Pairs a header title, which can be replaced later, with a song count that is fixed by the
 * constructor because it has no setter.
 */
package com.valnetra.musicplayerpro.util;

/**
 * Title and songs count shown in SongListAdapter's header row.
 */
public class HeaderData {
    private String title;
    private int songsCount;

    public HeaderData(String title, int songsCount) {
        this.title = title;
        this.songsCount = songsCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSongsCount() {
        return songsCount;
    }
}
