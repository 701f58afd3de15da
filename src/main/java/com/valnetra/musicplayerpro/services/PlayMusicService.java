/*
 * Plays a queue of songs in a background service. A list of song ids (songIds) and a position in
 * it (currentIndex) pick each track; prepareSource loads that track into the single MediaPlayer,
 * and onPrepared starts it when autoPlay is set. Bound clients register PlaybackListener objects,
 * and action intents arrive through onStartCommand; both routes lead to the same play, pause and
 * skip methods. Playback starts only when audio focus is granted, and it makes the service
 * foreground with a notification; pausing gives focus up again. saveCurrentSong writes the queue's
 * source and current song, and restoreState reloads them when the service is created.
 */
package com.valnetra.musicplayerpro.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.receivers.NoisyReceiver;
import com.valnetra.musicplayerpro.services.effect.EffectController;
import com.valnetra.musicplayerpro.ui.widget.MusicWidget;
import com.valnetra.musicplayerpro.util.Logger;
import com.valnetra.musicplayerpro.util.NotificationHelper;
import com.valnetra.musicplayerpro.util.PlayerSettings;
import com.valnetra.musicplayerpro.util.PreferencesReader;
import com.valnetra.musicplayerpro.util.TrackInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMusicService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Gives bound clients in this process the service instance itself; PlayerConnection casts the
	 * binder to this type to reach it.
	 */
	public class LocalBinder extends Binder
	{
		PlayMusicService getService()
		{
			return PlayMusicService.this;
		}
	}

	private static final String TAG = "PlayMusicService";

	/**
	 * Actions read by onStartCommand: play toggles between playing and paused, and the others
	 * pause, skip or refresh the widget.
	 */
	public static final String ACTION_PLAY = "com.valnetra.musicplayer.playmusicservice.play";
	public static final String ACTION_PAUSE = "com.valnetra.musicplayer.playmusicservice.pause";
	public static final String ACTION_FORWARD = "com.valnetra.musicplayer.playmusicservice.forward";
	public static final String ACTION_REWIND = "com.valnetra.musicplayer.playmusicservice.rewind";
	public static final String ACTION_UPDATE_WIDGET = "com.valnetra.musicplayer.playmusicservice.updatewidget";
	/**
	 * Extra on a pause intent; the value MUSICBECOMENOISY marks a pause caused by audio becoming
	 * noisy, and listeners are then also told through onBecomingNoisy.
	 */
	public static final String TAG_EXTRA_PLAYMUSIC = "com.valnetra.musicplayer.playmusicservice.EXTRA_PLAYMUSIC";
	public static final String MUSICBECOMENOISY = "com.valnetra.musicplayer.playmusicservice.MUSICBECOMENOISY";
	/**
	 * Preference key for the JSON written by saveCurrentSong.
	 */
	public static final String TAG_CURRENT_SONG = "com.valnetra.musicplayer.currentsong";

	/**
	 * Only selectors for getAdjacentIndex; nothing depends on their values beyond their being
	 * distinct.
	 */
	private static final int PLAYBACK_COMMAND_NEXT = 1233;
	private static final int PLAYBACK_COMMAND_PREVIOUS = 3321;

	private final IBinder binder = new LocalBinder();
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private EffectController effectController;
	
	/**
	 * Registered in startPlayback and unregistered in pausePlayback, so NoisyReceiver hears
	 * noisy-audio broadcasts only while playback runs.
	 */
	private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private NoisyReceiver noisyReceiver = new NoisyReceiver();
	
	/**
	 * Created by the first addListener call; every notify method checks it for null first.
	 */
	private List<PlaybackListener> listeners = null;
	
    private TrackInfo currentSong;
    /**
     * Index into songIds, which is the order actually played and is rearranged by setShuffle and
     * swapSongs; originalSongIds keeps the order from before shuffling so that turning shuffle off
     * can restore it.
     */
    private int currentIndex;
    private long[] originalSongIds = null;
    private long[] songIds = null;
    
    private boolean repeatOne = false;
    private boolean shuffle = false;
    /**
     * Decides whether onPrepared starts a newly loaded song. restoreState clears it so a reloaded
     * queue waits paused, and the play and skip methods set it.
     */
    private boolean autoPlay = true;
    
    /**
     * Source of the queue, saved with the current song so restoreState can query the same group
     * again; a negative groupId reloads all songs.
     */
    private int playListType;
    private long groupId;
    
    private MusicWidget musicWidget = MusicWidget.getInstance();
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listeners set here are attached again in prepareSource after each reset.
        // restoreState comes last because it may prepare a song on this player.
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.effectController = new EffectController(this, this.mediaPlayer);
        restoreState();
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		String action = intent.getAction();
		
		if (action != null)
        	switch (action)
        	{
	        	case ACTION_PLAY:
	        	{
	        		Logger.logDebug(TAG, "Notification action play");
	        		// ACTION_PLAY toggles: it pauses a playing song and otherwise starts playback.
	        		if(isPlaying())
	        		{
	        			pausePlayback();
	        			
	        		}
	        		else
	        			startPlayback();
	        		
	        		break;
	        	}
	       		case ACTION_PAUSE:
	       		{
	       			Logger.logDebug(TAG, "Notification action pause");
	       			pausePlayback();
	       			String val = intent.getStringExtra(PlayMusicService.TAG_EXTRA_PLAYMUSIC);
	       			if (val != null)
	       			{
	       				if (PlayMusicService.MUSICBECOMENOISY.equals(val) && listeners != null)
	       					for (PlaybackListener listener : listeners)
	       						listener.onBecomingNoisy();
	       			}
	       			break;
	       		}
	       		case ACTION_FORWARD:
       			{
	       			Logger.logDebug(TAG, "Notification action forward");
	       			playNext();
	       			break;
       			}
	       		case ACTION_REWIND:
	       		{
	       			Logger.logDebug(TAG, "Notification action rewind");
	       			playPrevious();
	       			break;
	       		}
	       		// Last case, so leaving out break still ends the switch. restoreState loads the
	       		// saved queue only when no song is loaded yet; the widget then shows play or pause
	       		// to match the player.
	       		case ACTION_UPDATE_WIDGET:
	       		{
	       			restoreState();
	       			MusicWidget.getInstance().updateWidget(isPlaying() ? ACTION_PLAY : ACTION_PAUSE, this);
	       		}
        	}
        
        // The system does not restart the service after killing it; the saved state is reloaded by
        // onCreate the next time the service is created.
        return Service.START_NOT_STICKY;
    }
	
	@Override
    public IBinder onBind(Intent intent)
    {
		return binder;
    }
	
	@Override
    public boolean onUnbind(Intent intent)
    {

		// Runs once every client has unbound: the notification is removed and the service stops
		// itself. Returning true asks for onRebind if clients bind again before it is destroyed.
		stopForeground(true);
		stopSelf();
		
		return true;
    }
	
	@Override
    public void onTaskRemoved(Intent rootIntent)
    {

		super.onTaskRemoved(rootIntent);
    	// Only foreground status and the notification are dropped here; the service itself keeps
    	// running.
    	stopForeground(true);
    }
	
	@Override
    public void onDestroy()
    {
		releasePlayer();
		stopForeground(true);
        super.onDestroy();
    }
	
	@Override
	public void onAudioFocusChange(int focus)
	{
		switch (focus)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
					startPlayback();
				break;
			// On a permanent loss the player is also reset, so the song must be prepared again
			// before it can play.
			case AudioManager.AUDIOFOCUS_LOSS:
					pausePlayback();
					stopPlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking is not handled, so playback goes on unchanged.
				break;
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// The player is reset, not released, so it stays usable: returning false makes MediaPlayer
		// also call onCompletion, which runs playNext on it.
		stopPlayback();
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		this.mediaPlayer = mp;
		if (autoPlay)
		{
			startPlayback();
		}
		// Listeners learn of the loaded song whether or not it was started.
		notifySongLoaded();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The play count is updated before the next song is chosen, because playNext replaces
		// currentSong.
		ArtFileHelper.incrementPlayCount(this, currentSong.id);
		if(repeatOne)
		{
			// Starting a completed player plays the same prepared track again from its start.
			startPlayback();
		}
		else 
		{
			playNext();
			// Listeners hear of the completion only after the next song is loaded, since
			// prepareSource prepares synchronously.
			if (listeners != null)
			{
				for (PlaybackListener listener : listeners)
					listener.onSongCompleted();
			}
		}
	}
	
	public void restoreState()
	{
		// A song already loaded is kept (a screen turned, a widget added while playing): listeners
		// only learn of it.
		if (currentSong != null)
		{
			notifySongChanged(true);
			return;
		}
		Cursor cursor = null;
		long[] result = PreferencesReader.getCurrentSongState(this);
		// A saved array with one entry or none counts as nothing saved.
		if (result == null || result.length <= 1)
		{
			// With nothing saved, the first album is used as the default playlist,
			// starting paused at index 0.
			cursor = MusicProvider.queryGroup(this, MusicProvider.albumGroup);
			if (cursor == null || cursor.getCount() == 0)
			{
				notifyPlaylistChanged(false);
			}
			else
			{
				cursor.moveToFirst();
				long albumId = MusicProvider.CursorReader.getAlbumId(cursor);
				
				Logger.logWarning(TAG, "albumId: " + albumId);
				cursor.close();
				
				cursor = MusicProvider.querySongsInGroup(this, MusicProvider.albumGroup, albumId);
				
				if (cursor != null)
				{
					setPlaylistWithSource(cursor, 0, MusicProvider.albumGroup, albumId, false);
					cursor.close();
				}
			}
			
		}
		else
		{
			// result[0] is the saved song id, result[2] the list type and result[3] the group.
			playListType = (int)result[2];
			groupId = result[3];
			if (groupId >= 0)
				cursor = MusicProvider.querySongsInGroup(this, playListType, groupId);
			else
				cursor = MusicProvider.querySongs(this);
		
			if (cursor != null)
			{
				// Cleared before setPlaylist so the restored song loads without starting.
				autoPlay = false;
				// The saved index counts in the list as it was played, shuffled or reordered, so the
				// saved song is looked up in the list as loaded; a song no longer there gives 0.
				long[] ids = MusicProvider.getSongIds(cursor);
				int index = 0;
				// Example: if the saved id 42 sits at position 3 of the reloaded ids, index
				// becomes 3.
				for (int i = 0; i < ids.length; i++)
					if (ids[i] == result[0])
						index = i;
				// setPlaylist keeps the playListType and groupId set above. The cursor is closed
				// only after its ids have been read into songIds.
				setPlaylist(cursor, index);
				cursor.close();
			}
		}
		
	}
	
	public void saveCurrentSong()
	{
		// Songs opened through playUri are marked external and are not saved, and neither is an
		// empty queue.
		if ((currentSong == null || !currentSong.isExternal) && songIds != null && songIds.length > 0)
		{
			JSONObject object = new JSONObject();
			try 
			{
				object.put("songId", songIds[currentIndex]);
				object.put("songIndex", currentIndex);
				object.put("playListType", playListType);
				object.put("groupId", groupId);
				
				PreferenceHelper.putDefaultString(this, PlayMusicService.TAG_CURRENT_SONG, object.toString());
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void addListener(PlaybackListener listener)
	{
		if (listeners == null)
			listeners = new ArrayList<PlaybackListener>();
		// Adding the same listener twice keeps a single entry.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public synchronized void removeListener(PlaybackListener listener)
	{
		if (listeners != null)
			if (listeners.contains(listener))
				listeners.remove(listener);
	}
	
	public synchronized void refreshListeners()
	{
		// Sends the current index again with newSong false, so listeners can resync without
		// treating the song as new.
		notifySongChanged(false);
	}
	
	public void setRepeatOne(boolean value)
	{
		 repeatOne = value;
	}
	
	private int getNextIndex()
	{
		return getAdjacentIndex(PLAYBACK_COMMAND_NEXT);
	}
	
	private int getPreviousIndex()
	{
		return getAdjacentIndex(PLAYBACK_COMMAND_PREVIOUS);
	}
	
	/**
	 * Returns -1 only when the end is reached and play-again is off; wrap-around falls to 0. With
	 * shuffle on the shuffled list is walked in order. Previous from index 0 also yields 0.
	 */
	private  synchronized int getAdjacentIndex(int command)
	{
		if (repeatOne)
		{
			return currentIndex >= 0 ? currentIndex : 0;
		}
		else
		{
			// Example with five songs: next from index 2 gives 3; next from index 4 gives 0 with
			// play-again on and -1 with it off; previous from index 2 gives 1. With repeatOne set,
			// both directions return the current index.
			if (PLAYBACK_COMMAND_NEXT == command)
			{
				if (currentIndex >= songIds.length - 1)
				{
					if (!PlayerSettings.getInstance(this).isPlayAgain())
						return -1;
				}
				else
					return currentIndex + 1;
			}
			else
				if (currentIndex > 0)
					return currentIndex - 1;
				
			
		}
		return 0;
	}
	
	public void playAt(int index)
	{
		if (songIds.length >= index)
		{
			// Set so that onPrepared starts the chosen song.
			autoPlay = true;
			currentIndex = index;
			long id = songIds[currentIndex];
			playSong(id);
		}
	}
	
	public void playCurrent()
	{
		// autoPlay is left as it is, so the caller decides whether the song starts: restoreState
		// clears it first, and setPlaylistWithSource sets it from its argument.
		if(songIds.length > 0)
		{
			long id = songIds[currentIndex];
			playSong(id);

			notifySongChanged(true);
		}
	}
	
	public void playNext()
	{
		autoPlay = true;
		int index = getNextIndex();
		// -1 means the queue ended with play-again off; currentIndex and the player are left as
		// they are.
		if (index != -1)
		{
			currentIndex = index;
			if (currentIndex >= 0)
			{
				long id = songIds[currentIndex];
				playSong(id);
			}
		}
	}
	
	public void playPrevious()
	{
		autoPlay = true;
		// Previous from the first song yields 0, which prepares that song again and plays it from
		// its start.
		currentIndex = getPreviousIndex();
		if (currentIndex >= 0)
		{
			long id = songIds[currentIndex];
			playSong(id);
		}
	}
	
	private void playSong(long id)
	{
		// The id is appended to the provider's song URI; currentSong is looked up only after the
		// source has been prepared.
		prepareSource(MusicProvider.songUri + "/" + id);
		
		currentSong = MusicProvider.getSongById(this, id);
	}
	
	public void startPlayback()
	{
		// Without granted focus nothing happens, and listeners are not told either.
		if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			Logger.logDebug(TAG, "MediaPlayer played!");
			try
			{
				registerReceiver(noisyReceiver, noisyFilter);
			}
			catch (IllegalArgumentException e)
			{
				Logger.logError(TAG, e.toString());
			}
			if (mediaPlayer != null)
			{
				mediaPlayer.start();
				if (currentSong != null)
				{
					// Running in the foreground with the playing notification lets the service
					// keep going while no client is bound.
					Notification notification = NotificationHelper.getInstance().buildNotification(this, currentSong, 22).getNotification();
			        startForeground(1001, notification);
			        musicWidget.updateWidget(ACTION_PLAY, this);
				}
				notifyPlayState(true);
			}
		}
	}
	
	public void pausePlayback()
	{
		Logger.logDebug(TAG, "MediaPlayer paused!");
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, as on a pause that had no play before it; the exception is logged and
			// pausing goes on.
			unregisterReceiver(noisyReceiver);
		}
		catch (IllegalArgumentException e)
		{
			Logger.logError(TAG, e.toString());
		}
				
		if (mediaPlayer != null)
		{
			mediaPlayer.pause();
			
			if (currentSong != null)
			{
			    // The paused notification is posted on its own, and stopForeground(false) below
			    // leaves it on screen while the service stops being foreground.
			    NotificationHelper.getInstance().buildNotification(this, currentSong, 11).show();
				musicWidget.updateWidget(ACTION_PAUSE, this);
			}
			stopForeground(false);

			notifyPlayState(false);
		}
		// Focus is given up even when no player exists.
		audioManager.abandonAudioFocus(this);
	}
	
	public void releasePlayer()
	{
		Logger.logDebug(TAG, "MusicPlayer released!");
		
		// The player is reset before it is released, and the effect controller is released after
		// it.
		stopPlayback();
		
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		if (effectController != null)
			effectController.release();
	}
	
	public void stopPlayback()
	{
		Logger.logDebug(TAG, "MusicPlayer stoped!");
		if (mediaPlayer != null)
			mediaPlayer.reset();
		stopForeground(true);
		audioManager.abandonAudioFocus(this);
	}
	
	private void prepareSource(String path)
    {	
    	try
    	{
    		
    		// The reset lets a new data source be set whatever state the player was in. prepare
    		// below blocks the calling thread until the source is ready.
    		mediaPlayer.reset();
    		mediaPlayer.setOnPreparedListener(null);
    		Logger.logVerbose(TAG, "setDataSource: " + path);
    		if (path.startsWith("content://"))
    			mediaPlayer.setDataSource(this, Uri.parse(path));
    		else
    			mediaPlayer.setDataSource(path);
    		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		mediaPlayer.setOnCompletionListener(this);
    		mediaPlayer.setOnErrorListener(this);
    		mediaPlayer.setOnPreparedListener(this);
    		mediaPlayer.prepare();
    	}
    	catch(IOException | IllegalArgumentException ioe)
    	{
    		// The player stays idle: listeners are told the song could not be found.
    		Logger.logError(TAG, ioe.toString());
    		notifyPlaylistChanged(false);
    	}
    }
	
	public void setPlaylistWithSource(Cursor cursor, int index, int playListType, long groupId, boolean autoPlay)
	{
		// Records where the list came from, for saveCurrentSong, before loading it.
		this.playListType = playListType;
		this.groupId =  groupId;
		this.autoPlay = autoPlay;
		setPlaylist(cursor, index);
	}
	
	public void setPlaylist(Cursor cursor, int index)
	{
		// The index is used as given, and the song at it is prepared at once.
		songIds = MusicProvider.getSongIds(cursor);
		currentIndex = index;
		playCurrent();
	}
	
	public void setShuffle(boolean value)
    {
		shuffle = value;
		if (!shuffle)
		{
			if (originalSongIds == null)
			{
				return;
			}
			long currentSong = songIds[currentIndex];
			songIds = Arrays.copyOf(originalSongIds, originalSongIds.length);
			// If the current song is not in the saved order, currentIndex is left unchanged.
			for (int i = 0; i < songIds.length; i++)
			{
				if (songIds[i] == currentSong )
				{
					currentIndex = i;
					break;
				}
			}
			
		}
		else
		{
			// The order from before shuffling is saved so that shuffle-off can restore it.
			originalSongIds = Arrays.copyOf(songIds, songIds.length);

			Random random = new Random();
	        random.nextInt();
	        
	        long currentSong = songIds[currentIndex];
	        int length = songIds.length;
	        // Fisher–Yates shuffle: each position i takes a random element from positions i to the
	        // end.
	        for (int i = 0; i < length; i++)
	        {
	          int j = i + random.nextInt(length - i);
	          long randomElement = songIds[j];
	          songIds[j] = songIds[i];
	          songIds[i] = randomElement;
	        }
	        // move the current song to the front of the shuffled list
	        int currentPosition = 0;
	        for (int i = 0; i < length; i++)
	        {
	          if (songIds[i] == currentSong)
	          {
	            currentPosition = i;
	            break;
	          }
	        }
	        // Example: [10,20,30,40] with 30 playing might shuffle to [40,30,10,20]; swapping 30
	        // with the front gives [30,40,10,20], and currentIndex becomes 0.
	        long temp = songIds[0];
	        songIds[0] = currentSong;
	        songIds[currentPosition] = temp;
	        
	        currentIndex = 0;
		}

		// The order changed, so the album art pager reloads it before the current song is shown.
		notifySongChanged(true);
		refreshListeners();
    }

	public long[] swapSongs(int pos1, int pos2)
	{
		// While shuffled the saved pre-shuffle order is kept, so a later shuffle-off restores it.
		if (!shuffle)
			originalSongIds = Arrays.copyOf(songIds, songIds.length);

		long temp = songIds[pos1];
		songIds[pos1] = songIds[pos2];
		songIds[pos2] = temp;
		
		// currentIndex follows the song that moved: with index 1 playing, swapSongs(1,3) sets
		// currentIndex to 3.
		if (currentIndex == pos1)
			currentIndex = pos2;
		else if (currentIndex == pos2)
			currentIndex = pos1;
		
		// The album art pager reloads the new order; the queue list keeps its drag going.
		notifySongChanged(true);
		// The queue array itself is returned, so the caller sees any later change to it.
		return songIds;
	}
	
	private synchronized void notifySongChanged(boolean newSong)
	{
		if (listeners != null)
			for (PlaybackListener listener : listeners)
				listener.onSongChanged(currentIndex, newSong);
	}
	
	private void notifySongLoaded()
	{
		if (listeners != null)
			for (PlaybackListener listener : listeners)
				listener.onSongLoaded(currentSong, currentIndex);
	
	}
	
	private void notifyPlaylistChanged(boolean isUpdated)
	{
		if (listeners != null)
			for (PlaybackListener listener : listeners)
				listener.onPlaylistChanged(isUpdated);
	}
	
	private void notifyPlayState(boolean newState)
	{
		if (listeners != null)
			for (PlaybackListener listener : listeners)
				listener.onPlayStateChanged(newState);
	}
	
	public void playUri(Uri uri)
	{
		// The URI's path is reduced to its file name and matched against the library. When no song
		// has that name, currentSong becomes null and currentIndex 0, songIds stays as it was, and
		// nothing is prepared.
		currentSong = MusicProvider.getSongByName(this, new File(uri.getPath()).getName());
		currentIndex = 0;
		autoPlay = true;
		if (currentSong != null)
		{
			// Marked external so saveCurrentSong skips it; the queue becomes this one song.
			currentSong.isExternal = true;
			songIds = new  long[1];
			songIds[0] = currentSong.id;
			prepareSource(MusicProvider.songUri + "/" + currentSong.id);
			notifySongChanged(true);
		}
	}
	
	public long[] getSongIds()
	{
		// The live queue array, not a copy.
		return songIds;
	}
	
	public MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}
	
	public EffectController getEffectController()
	{
		return effectController;
	}

	public TrackInfo getCurrentSong()
	{
		return currentSong;
	}
	
	public boolean isPlaying()
	{
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		return false;
	}
}
