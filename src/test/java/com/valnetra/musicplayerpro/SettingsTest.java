/*
 * Robolectric tests that drive the settings screen, reached from the player's options menu, by
 * tapping preference rows, and then check what PlayerSettings, PreferenceHelper and ArtFileHelper
 * read back from the preferences file named by FILE. Each test installs the app through AppHost in
 * setUp. The helpers open, start, click and chooseWhite each end with AppHost.idle(100) before
 * anything is asserted. The player's controller is kept in a field so that the theme test can hand
 * the settings screen's return intent back to that same player. The compatibility override set in
 * setUp is removed again in tearDown.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.widget.ListView;

import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.activities.SettingsActivity;
import com.valnetra.musicplayerpro.util.PlayerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Preferences file that the tests read the app's values from; the PreferenceHelper calls take
     * it as their last argument.
     */
    private static final String FILE = "com.valnetra.musicplayer.preferences";
    /**
     * Set by open(); the theme test later delivers the settings screen's back intent to this
     * controller through newIntent instead of launching a second player.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // The app targets SDK 25: a device calls no preference listener on clear(), as the host
        // does for apps that target R or later (change 119147584).
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.<Long>emptySet(), Collections.singleton(119147584L)));
        AppHost.install();
    }

    @After
    public void tearDown() {
        // Removes the override from setUp so that it does not carry over into later tests run in
        // the same process.
        Compatibility.clearOverrides();
    }

    private SettingsActivity open() {
        // Launches the player from the launcher intent, picks Settings from its options menu, and
        // builds the settings activity from the intent that this click started.
        main = AppHost.launch(AppHost.launcherIntent());
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        return start(shadowOf(main.get()).getNextStartedActivity());
    }

    private static SettingsActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its preference fragment
        // exists before callers look it up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppHost.idle(100);
        return settings;
    }

    /** Taps the row of the preference with the given key. */
    private static void click(SettingsActivity settings, String key) {
        // The fragment in fragment_container is cast to PreferenceFragment, and its rows live in
        // the standard android.R.id.list view.
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        // Checks every adapter row and clicks each one whose key matches; a key that is not in the
        // list clicks nothing and raises no error, so a misspelled key shows up only as a failing
        // assertion later.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
        }
        AppHost.idle(100);
    }

    private static void chooseWhite(SettingsActivity settings) {
        click(settings, "preference_player_theme");
        // Picks the second entry of the theme dialog, which the tests read back as the theme
        // "white".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idle(100);
    }

    private static int background(Context screen) {
        TypedValue value = new TypedValue();
        // Resolves colorBackground from the activity's current theme, so two screens can be
        // compared without knowing either colour.
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    @Test
    public void playAgainAndDownloadInfoAreKeptAndReadBack() {
        SettingsActivity settings = open();
        // Each click toggles a checkbox row: one click turns the option on, and a second click
        // turns it off again.
        click(settings, "preference_playagain_playback");
        click(settings, "preference_download_musicinfo");

        assertTrue(PlayerSettings.getInstance(null).isPlayAgain());
        assertTrue(PreferenceHelper.getBoolean(settings, "preference_download_musicinfo", FILE));
        // Asserting again after PlayerSettings.reset shows the value was stored, not only held by
        // the instance in memory.
        PlayerSettings.reset(settings);
        assertTrue(PlayerSettings.getInstance(null).isPlayAgain());

        click(settings, "preference_playagain_playback");
        PlayerSettings.reset(settings);
        assertFalse(PlayerSettings.getInstance(null).isPlayAgain());
    }

    @Test
    public void whiteRestartsTheSettingsWhiteAndThePlayerTakesItOnReturn() {
        SettingsActivity settings = open();
        // The background before the change, kept to compare against the restarted screen.
        int black = background(settings);
        chooseWhite(settings);

        assertEquals("white", PlayerSettings.getInstance(null).getTheme());
        // Choosing white finishes this screen and starts a new SettingsActivity rather than
        // restyling the current one in place.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity white = start(restart);
        assertTrue(black != background(white));

        // Back from the restarted screen starts MainActivity; newIntent hands that intent to the
        // player already running, whose toolbar must then use light200.
        white.onBackPressed();
        Intent back = shadowOf(white).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back);
        AppHost.idle(100);
        ColorDrawable toolbar = (ColorDrawable) main.get().findViewById(R.id.toolbar).getBackground();
        assertEquals(main.get().getResources().getColor(R.color.light200), toolbar.getColor());
        PlayerSettings.reset(settings);
        assertEquals("white", PlayerSettings.getInstance(null).getTheme());
    }

    @Test
    public void clearDownloadsDeletesArtPathsAndPlayCounts() throws Exception {
        SettingsActivity settings = open();
        // An empty art file is made in the external pictures directory and recorded as album art
        // for album 1 and artist 2, and song 1's play count is raised to 1. Both values are read
        // back so the later nulls and zeros come from the clear.
        File dir = settings.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File art = new File(dir, "art.jpg");
        dir.mkdirs();
        assertTrue(art.createNewFile());
        ArtFileHelper.saveAlbumArt(settings, 1, 2, art.getPath());
        ArtFileHelper.incrementPlayCount(settings, 1);
        assertEquals(art.getPath(), ArtFileHelper.getAlbumArtPath(settings, 1));
        assertEquals(1, ArtFileHelper.getPlayCount(settings, 1));

        // One tap deletes the file on disk, drops the recorded path, resets the count to 0 and
        // shows the artwork toast.
        click(settings, "preference_clear_download");
        assertFalse(art.exists());
        assertNull(ArtFileHelper.getAlbumArtPath(settings, 1));
        assertEquals(0, ArtFileHelper.getPlayCount(settings, 1));
        assertEquals(settings.getString(R.string.toast_clear_artwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearPreferencesResetsTheSettingsToDefaults() {
        SettingsActivity settings = open();
        click(settings, "preference_playagain_playback");
        chooseWhite(settings);
        // Choosing white restarted the screen, so the test goes on with the new activity from the
        // next started intent rather than the finishing one.
        settings = start(shadowOf(settings).getNextStartedActivity());

        // After the clear, PlayerSettings reads the theme as "0" while the stored key is gone
        // altogether, so getString returns null.
        click(settings, "preference_clear_preference");
        assertFalse(PlayerSettings.getInstance(null).isPlayAgain());
        assertEquals("0", PlayerSettings.getInstance(null).getTheme());
        assertNull(PreferenceHelper.getString(settings, "preference_player_theme", FILE));
        assertEquals(settings.getString(R.string.toast_clear_preferences), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesAreMirroredIntoTheAppsFileIncludingTheLibraryTabs() {
        SettingsActivity settings = open();
        // A separate "changed" file is passed to onPreferenceChanged directly, and the test checks
        // that the value under that key is copied into FILE.
        SharedPreferences changed = settings.getSharedPreferences("changed", 0);
        changed.edit().putStringSet("preference_music_lib_tabs", new HashSet<>(Arrays.asList("1", "3"))).commit();
        PlayerSettings.getInstance(null).onPreferenceChanged(settings, "preference_music_lib_tabs", changed);
        assertEquals(new HashSet<>(Arrays.asList("1", "3")),
                settings.getSharedPreferences(FILE, 0).getStringSet("preference_music_lib_tabs", null));

        // The play-again key was never written to "changed", yet both the instance and FILE end up
        // true.
        PlayerSettings.getInstance(null).onPreferenceChanged(settings, "preference_playagain_playback", changed);
        assertTrue("a value missing from the changed file reads as on", PlayerSettings.getInstance(null).isPlayAgain());
        assertTrue(PreferenceHelper.getBoolean(settings, "preference_playagain_playback", FILE));
    }

    @Test
    public void storedArraysAndMissingKeys() {
        Context app = AppHost.app();
        // Float and int arrays are stored under one key each and read back unchanged; floats are
        // compared with zero tolerance.
        PreferenceHelper.putFloats(app, "floats", new float[]{0.4f, 1f});
        PreferenceHelper.putInts(app, "ints", new int[]{15, 27, 3});
        assertArrayEquals(new float[]{0.4f, 1f}, PreferenceHelper.getFloats(app, "floats"), 0f);
        assertArrayEquals(new int[]{15, 27, 3}, PreferenceHelper.getInts(app, "ints"));

        // Missing keys fall back by type: a float array reads as two -1 entries, an int array as
        // empty, an int as -1, a boolean as false and a string as null.
        assertArrayEquals(new float[]{-1f, -1f}, PreferenceHelper.getFloats(app, "none"), 0f);
        assertArrayEquals(new int[]{}, PreferenceHelper.getInts(app, "none"));
        assertEquals(-1, PreferenceHelper.getInt(app, "none", FILE));
        assertFalse(PreferenceHelper.getBoolean(app, "none", FILE));
        assertNull(PreferenceHelper.getString(app, "none", FILE));
    }
}
