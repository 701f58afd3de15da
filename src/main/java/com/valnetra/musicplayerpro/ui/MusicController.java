package com.valnetra.musicplayerpro.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.services.PlaybackListener;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.TrackInfo;

/**
 * Playback controls of the media console: play/pause, next, previous, shuffle, repeat one and a
 * progress bar that follows the song and seeks when dragged.
 */
public class MusicController implements PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final long PROGRESS_INTERVAL = 1000L;

    private ImageButton playButton, shuffleButton, repeatButton;
    private SeekBar seekBar;
    private TextView elapsedText, durationText;
    private QueueTouchCallback callback;
    private boolean shuffle = false;
    private boolean repeatOne = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MusicController(Activity activity, View console) {
        playButton = (ImageButton) console.findViewById(R.id.console_play);
        shuffleButton = (ImageButton) console.findViewById(R.id.console_shuffle);
        repeatButton = (ImageButton) console.findViewById(R.id.console_repeat);
        seekBar = (SeekBar) console.findViewById(R.id.console_seekbar);
        elapsedText = (TextView) console.findViewById(R.id.console_elapsed);
        durationText = (TextView) console.findViewById(R.id.console_duration);

        playButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        console.findViewById(R.id.console_next).setOnClickListener(this);
        console.findViewById(R.id.console_previous).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        PlayerConnection.service.addListener(this);
        showState(PlayerConnection.service.isPlaying());
    }

    /**
     * The queue list is told of every play state change, so its current row shows the meter
     * while playing and the play icon while paused.
     */
    public void setCallback(QueueTouchCallback callback) {
        this.callback = callback;
    }

    public void skipForward() {
        PlayerConnection.service.playNext();
    }

    public void skipBackward() {
        PlayerConnection.service.playPrevious();
    }

    /**
     * Stops the progress updates and the playback events this console receives.
     */
    public void cancelProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        PlayerConnection.service.removeListener(this);
    }

    private void showState(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
        handler.removeCallbacks(progressUpdater);
        if (isPlaying) {
            handler.post(progressUpdater);
        } else {
            showProgress();
        }
    }

    private void showProgress() {
        // Without a song the player holds no source, and reading its position is not allowed.
        if (PlayerConnection.service.getCurrentSong() == null) return;
        MediaPlayer player = PlayerConnection.service.getMediaPlayer();
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        elapsedText.setText(MediaUtils.formatDuration(position));
        durationText.setText(MediaUtils.formatDuration(duration));
    }

    @Override
    public void onClick(View view) {
        PlayMusicService service = PlayerConnection.service;
        switch (view.getId()) {
            case R.id.console_play:
                if (service.isPlaying()) {
                    service.pausePlayback();
                } else {
                    service.startPlayback();
                }
                break;

            case R.id.console_next:
                skipForward();
                break;

            case R.id.console_previous:
                skipBackward();
                break;

            case R.id.console_shuffle:
                shuffle = !shuffle;
                service.setShuffle(shuffle);
                // A dimmed button is off.
                shuffleButton.setAlpha(shuffle ? 1f : 0.4f);
                break;

            case R.id.console_repeat:
                repeatOne = !repeatOne;
                service.setRepeatOne(repeatOne);
                repeatButton.setAlpha(repeatOne ? 1f : 0.4f);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            PlayerConnection.service.getMediaPlayer().seekTo(progress);
            elapsedText.setText(MediaUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSongChanged(int index, boolean newSong) {
        showState(PlayerConnection.service.isPlaying());
    }

    @Override
    public void onSongCompleted() {
        // At the end of the list nothing plays next, and the console shows it has stopped.
        showState(PlayerConnection.service.isPlaying());
    }

    @Override
    public void onSongLoaded(TrackInfo song, int index) {
        // A new source has a new duration.
        showState(PlayerConnection.service.isPlaying());
    }

    @Override
    public void onPlayStateChanged(boolean state) {
        showState(state);
        if (callback != null) callback.updateItemState(-1, state);
    }

    @Override
    public void onBecomingNoisy() {

    }

    @Override
    public void onPlaylistChanged(boolean state) {

    }
}
