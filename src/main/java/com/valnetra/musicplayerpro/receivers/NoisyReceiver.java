/*
 * Pauses playback when Android reports that audio is about to become noisy, by sending
 * PlayMusicService a pause intent that carries the reason.
 */
package com.valnetra.musicplayerpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.valnetra.musicplayerpro.services.PlayMusicService;

public class NoisyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// Audio is about to become noisy, for example headphones
			// or bluetooth disconnected: pause the playback
            Intent pause = new Intent(context, PlayMusicService.class);
            pause.setAction(PlayMusicService.ACTION_PAUSE);
            // The extra tells the service that the pause came from audio becoming noisy and not
            // from a user action.
            pause.putExtra(PlayMusicService.TAG_EXTRA_PLAYMUSIC,
                    PlayMusicService.MUSICBECOMENOISY);
            context.startService(pause);
		}
	}
}
