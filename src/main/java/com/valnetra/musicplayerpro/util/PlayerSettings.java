/*
 * Keeps the player's user settings in one shared instance, which the first getInstance call fills
 * from the app's own preference store. onPreferenceChanged updates both the in-memory field and
 * that store when the user changes a setting, and reports most changes to analytics. Callers read
 * values through the getters, and the two theme methods restyle a given context only when the
 * stored theme is "white". reset discards the instance so every setting is read again.
 */
package com.valnetra.musicplayerpro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.DatabaseContract;
import com.valnetra.musicplayerpro.library.PreferenceHelper;

import java.util.Set;

/**
 * Class that holds application user settings. Simplifies application settings management.
 * Singleton design pattern.
 */
public class PlayerSettings implements DatabaseContract {

    private static PlayerSettings instance = null;

    private boolean playAgain = false;

    /** Player settings */
    private boolean downloadMusicInfo;

    /**
     * "0" is the fallback both before loading and when the store returns null; it matches neither
     * "black" nor "white", so both theme methods leave the context's style unchanged.
     */
    private String theme = "0";

    private PlayerSettings() {

    }

    /**
     * Main entry point of PlayerSettings.
     * Singleton design pattern.
     * @param context Application context
     * @return Instance of PlayerSettings class.
     */
    public static synchronized PlayerSettings getInstance(Context context){
        // Preferences are read only when the instance is created. Later calls return the same
        // object whatever context they pass, so new values reach it only through
        // onPreferenceChanged or reset.
        if (instance == null){
            instance = new PlayerSettings();
            instance.loadPreferences(context);
        }
        return instance;
    }

    /**
     * Clearing the field first makes getInstance build a new instance and reload every setting
     * from the store.
     */
    public static void reset(Context context) {
        instance = null;
        getInstance(context);
    }

    /**
     * Preference loader. Loads preference once this class is created
     * @param context Application context
     */
    private void loadPreferences(Context context) {
        // With a null context nothing is read, so the fields keep their initial values: playAgain
        // false, downloadMusicInfo false and theme "0".
        if(context != null) {
            playAgain = PreferenceHelper.getBoolean(context,
                    "preference_playagain_playback",
                    "com.valnetra.musicplayer.preferences");
            downloadMusicInfo = PreferenceHelper.getBoolean(context,
                    "preference_download_musicinfo",
                    "com.valnetra.musicplayer.preferences");
            theme = PreferenceHelper.getString(context,
                    "preference_player_theme",
                    "com.valnetra.musicplayer.preferences");
            // Keeps theme non-null, since a switch on a null String throws in applyWhiteTheme and
            // applyPlayTheme.
            if(theme == null) theme = "0";
        }
    }

    /**
     * Update application setting once it`s changed
     * @param activity application context
     * @param key key of changed preference
     * @param preferences preference object
     */
    public void onPreferenceChanged(Activity activity,
                                    String key,
                                    SharedPreferences preferences) {
        // Each branch reads the new value from the given preferences, defaulting to true or "0",
        // and copies it into the app's own store. All branches except the library tabs also send
        // an analytics event labelled with that value. Unlisted keys are ignored, and a null key
        // throws.
        switch (key) {
            case "preference_playagain_playback":
                this.playAgain = preferences.getBoolean(key, true);
                PreferenceHelper.putBoolean(activity.getApplicationContext(), key, this.playAgain,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).trackEvent(AnalyticsTracker.categoryPreferences,
                        key, String.valueOf(this.playAgain));
                break;
            case "preference_download_musicinfo":
                this.downloadMusicInfo = preferences.getBoolean(key, true);
                PreferenceHelper.putBoolean(activity.getApplicationContext(), key, this.downloadMusicInfo,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).trackEvent(AnalyticsTracker.categoryPreferences,
                        key, String.valueOf(this.downloadMusicInfo));
                break;
            case "preference_player_theme":
                this.theme = preferences.getString(key, "0");
                PreferenceHelper.putString(activity.getApplicationContext(), key, theme,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).trackEvent(AnalyticsTracker.categoryPreferences,
                        key, this.theme);
                break;
            case "preference_music_lib_tabs":
                // The set is null when the key is absent, and it is passed on unchanged.
                Set<String> updatedSetPreference = preferences.getStringSet(key, null);
                PreferenceHelper.putStringSet(activity.getApplicationContext(), key,
                        updatedSetPreference,
                        "com.valnetra.musicplayer.preferences");
                break;
        }
    }

    public boolean isPlayAgain() {
        return playAgain;
    }

    public String getTheme() {
        return theme;
    }

    public synchronized void applyWhiteTheme(Context context) {
        // Only "white" changes the style; "black", "0" or any other value leaves the context's
        // current theme in place.
        switch (theme) {
            case "black":
                break;
            case "white":
                context.setTheme(R.style.AppTheme_White);
                break;
        }
    }

    public synchronized void applyPlayTheme(Context context) {
        switch (theme) {
            case "black":
                break;
            case "white":
                context.setTheme(R.style.AppTheme_NoActionBarPlay_White);
                break;
        }
    }
}
