/*
 * Callbacks that PlayMusicService sends to registered clients on song, queue, play-state,
 * completion and noisy-audio events.
 */
package com.valnetra.musicplayerpro.services;

import com.valnetra.musicplayerpro.util.TrackInfo;

public interface PlaybackListener
{
	public void onSongChanged(int index, boolean newSong);
	public void onSongCompleted();
	public void onSongLoaded(TrackInfo song, int index);
	public void onPlayStateChanged(boolean state);
	public void onBecomingNoisy();
	public void onPlaylistChanged(boolean state);
}
