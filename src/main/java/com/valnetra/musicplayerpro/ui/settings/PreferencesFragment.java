/*
 * Shows the settings screen from the preferences XML and handles two action items: clearing
 * downloaded artwork and resetting preferences. While the fragment is resumed, it listens for
 * preference changes, passes each one to PlayerSettings, and restarts the activity when the theme
 * key changes. Registering in onResume and unregistering in onPause keep the listener active only
 * while the screen is in front.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.DatabaseContract;
import com.valnetra.musicplayerpro.library.MusicDatabase;
import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.PlayerSettings;

import java.io.File;

public class PreferencesFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceClickListener, DatabaseContract {

    /**
     * Clears the SharedPreferences file behind the playback preference, then resets
     * PlayerSettings. The playback preference has to exist in the XML for this lookup.
     */
    private void resetSettings() {
        // Clear the SharedPreferences behind the playback preference.
        Preference preference = findPreference("preference_playagain_playback");
        SharedPreferences sharedPreferences = preference.getSharedPreferences();
        clearSharedPreferences(sharedPreferences);

        // Reset PlayerSettings
        PlayerSettings.reset(getActivity());
    }

    /**
     * A null preferences object is skipped. apply writes the cleared state in the background.
     */
    private void clearSharedPreferences(SharedPreferences sharedPreferences) {
        if ( sharedPreferences != null ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from the xml resource.
        addPreferencesFromResource(R.xml.preferences);

        // Both action preferences share this fragment as click listener, and onPreferenceClick
        // tells them apart by key.
        findPreference("preference_clear_download").setOnPreferenceClickListener(this);
        findPreference("preference_clear_preference").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Deletes the external Pictures directory, where artwork downloads are saved, then clears
        // the music database.
        if ( preference.getKey().equals("preference_clear_download") ) {
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            MediaUtils.deleteRecursively(dir);
            MusicDatabase.getInstance(getActivity()).clearAll();
            Toast.makeText(getActivity(), R.string.toast_clear_artwork, Toast.LENGTH_LONG).show();
        } else {
            PreferenceHelper.clearPreferences(getActivity(), "com.valnetra.musicplayer.preferences");
            Toast.makeText(getActivity(), R.string.toast_clear_preferences, Toast.LENGTH_LONG).show();
            resetSettings();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // PreferenceChanged, update the PlayerSettings
        PlayerSettings.getInstance(null).onPreferenceChanged(getActivity(), key, sharedPreferences);
        // A theme change finishes the activity and restarts it from its own intent, marked with an
        // extra that says the theme has changed.
        if ( key.equals("preference_player_theme") ) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", true);
            getActivity().finish();
            getActivity().startActivity(intent);
        }
    }
}
