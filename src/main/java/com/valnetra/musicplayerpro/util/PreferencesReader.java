package com.valnetra.musicplayerpro.util;

import android.content.Context;

import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.services.PlayMusicService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PreferencesReader class to read data of shared_preference into the system. Library used: {@link PreferenceHelper}
 */
public class PreferencesReader {

    //**** Equalizer state ****//
    public static boolean isEqualizerEnabled(Context context) {
        return PreferenceHelper.getBoolean(
                context,
                "audio_effect_equalizer_state",
                "com.valnetra.musicplayer.preferences"
        );
    }

    public static short getActivePreset(Context context) {
        // The stored int is narrowed to short, so values outside the short range wrap around.
        return (short) PreferenceHelper.getInt(
                context,
                "audio_effect_active_preset",
                "com.valnetra.musicplayer.preferences"
        );
    }

    public static short getBassStrength(Context context) {
        return (short) PreferenceHelper.getInt(
                context,
                "audio_effect_strength_bass",
                "com.valnetra.musicplayer.preferences"
        );
    }


    //**** Last Playing Details ****//

    /**
     * Get the last play state
     * @param context Application context
     * @return the last song state, or null if none is stored or it cannot be parsed
     */
    public static long[] getCurrentSongState(Context context) {
        String value = PreferenceHelper.getString(context,
                PlayMusicService.TAG_CURRENT_SONG,
                "com.valnetra.musicplayer.sharepreference");
        long[] state = null;
        // A missing key leaves the result null.
        if(value != null) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Order is songId, songIndex, playListType, groupId. Callers index into the array
                // by these positions.
                long[] values = new long[4];
                // A non-numeric field throws NumberFormatException, which is not caught here.
                values[0] = Long.parseLong(jsonObject.getString("songId"));
                values[1] = Long.parseLong(jsonObject.getString("songIndex"));
                values[2] = Long.parseLong(jsonObject.getString("playListType"));
                values[3] = Long.parseLong(jsonObject.getString("groupId"));
                state = values;
            } catch (JSONException e) {
                Logger.logError("PreferencesUtils", e.getMessage());
            }
        }
        return state;
    }
}
