/*
 * Drives EqualizerActivity, opened from MainActivity's menu, and checks each change both on screen
 * and in the service's EffectController and Equalizer. Band bars range from 0 to 30, where 15 is 0
 * dB, and the shown gain is the progress minus 15: 21 shows "6dB". Each interaction is followed by
 * an idle so that posted UI and service updates have run before the asserts. The last two tests
 * use EffectController directly, without any screen.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.services.effect.EffectController;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.EqualizerActivity;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.settings.AudioSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqualizerTest {

    /**
     * Band levels of the Bass preset, bands 0 to 9; only the four lowest bands are raised.
     */
    private static final int[] BASS = {21, 20, 19, 17, 15, 15, 15, 15, 15, 15};
    /**
     * All ten bands at 15, which is 0 dB.
     */
    private static final int[] FLAT = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};

    private ActivityController<EqualizerActivity> screen;
    private EqualizerActivity eq;

    @Before
    public void setUp() {
        // A device's spinner reports a selection at its next layout and only when it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Runs after the property is set, so every spinner created from here on uses that
        // selection behaviour.
        AppHost.install();
    }

    @After
    public void tearDown() {
        // Cleared so other test classes get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open() {
        MainActivity main = AppHost.launch(AppHost.launcherIntent()).get();
        shadowOf(main).clickMenuItem(R.id.equalizer);
        // The activity is built from the intent the menu click started, so it receives the same
        // extras the app would send.
        screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        eq = screen.get();
        AppHost.idle(100);
    }

    private Switch enable() {
        Toolbar toolbar = (Toolbar) eq.findViewById(R.id.toolbar);
        // The switch lives as the action view of a toolbar menu item, not in the activity layout.
        return (Switch) toolbar.getMenu().findItem(R.id.equalizer_switch).getActionView();
    }

    private View row(int band) {
        // The child index in bandhost is the band index.
        return ((ViewGroup) eq.findViewById(R.id.bandhost)).getChildAt(band);
    }

    private SeekBar bar(int band) {
        return (SeekBar) row(band).findViewById(R.id.band);
    }

    private String db(int band) {
        return ((TextView) row(band).findViewById(R.id.bandstate)).getText().toString();
    }

    private int[] bars() {
        int[] levels = new int[10];
        for (int i = 0; i < 10; i++) {
            levels[i] = bar(i).getProgress();
        }
        return levels;
    }

    private Spinner presets() {
        return (Spinner) eq.findViewById(R.id.predefinedspinner);
    }

    private static int[] device() {
        return PlayerConnection.service.getEffectController().getBandLevels();
    }

    private static Equalizer deviceEqualizer() {
        // Reads the EffectController's private equalizer field to check the platform effect
        // itself.
        return ReflectionHelpers.getField(PlayerConnection.service.getEffectController(), "equalizer");
    }

    /** A finger taps the bar where the given progress lies. */
    private static void tap(SeekBar bar, int progress) {
        // Maps progress to x across the track, between the paddings. For example, with width 400,
        // paddings 20 and max 30, progress 20 gives 20 + 360 × 20 / 30 = 260.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        // A down and an up at the same x make a seek bar jump to that point, as a tap would.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        AppHost.idle(100);
    }

    private void click(View view) {
        view.performClick();
        AppHost.idle(100);
    }

    private DialogFragment warning() {
        return (DialogFragment) eq.getFragmentManager().findFragmentByTag("MusicPlayerDialog");
    }

    @Test
    public void switchUnlocksAndLocksTheBands() {
        open();
        View overlay = eq.findViewById(R.id.equalizer_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(eq.findViewById(R.id.resete_qualizer).isEnabled());
        // While the equalizer is off, the bands sit at 15 and show 0 dB.
        assertEquals("0dB", db(0));

        click(enable());
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(eq.findViewById(R.id.resete_qualizer).isEnabled());
        assertTrue(deviceEqualizer().getEnabled());

        // Band 0 is moved away from flat so the next step can show that switching off resets it.
        tap(bar(0), 20);
        click(enable());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(deviceEqualizer().getEnabled());
        assertArrayEquals(FLAT, bars());
        assertArrayEquals(FLAT, device());
    }

    @Test
    public void presetFromTheSpinnerIsAppliedAndShown() {
        open();
        click(enable());
        // Position 3 is Bass. The property set in setUp makes the selection reach the listener at
        // the next layout, which the idle runs.
        presets().setSelection(3);
        AppHost.idle(100);

        assertEquals("Bass", presets().getSelectedItem());
        assertArrayEquals(BASS, device());
        assertArrayEquals(BASS, bars());
        assertEquals("6dB", db(0));
        assertEquals("2dB", db(3));
    }

    @Test
    public void movingABandSetsItsGainShowsItDrawsItAndSelectsCustom() {
        open();
        click(enable());
        presets().setSelection(3);
        AppHost.idle(100);
        // Moving one band after a preset changes the spinner to Custom, while the other bands keep
        // the Bass levels.
        tap(bar(5), 25);

        assertEquals("Custom", presets().getSelectedItem());
        assertEquals("10dB", db(5));
        assertEquals(25, device()[5]);
        // The full arrays are compared because the other bands must still match the preset.
        assertArrayEquals("the bars show what the device plays", device(), bars());
        View preview = eq.findViewById(R.id.equalizer_preview);
        Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        // Band 5's column starts at 5/10 of the width, and each step is 1/30 of the height. For
        // example, with a height of 300 the step is 10, and level 25 lies at y = 50, where the
        // accent colour must be drawn.
        int x = preview.getWidth() / 10 * 5, step = preview.getHeight() / 30;
        assertEquals(eq.getResources().getColor(R.color.accent), drawn.getPixel(x, preview.getHeight() - step * 25));
        // The middle of that column, at 15, must stay transparent.
        assertEquals(0, drawn.getPixel(x, preview.getHeight() / 2));

        click(eq.findViewById(R.id.resete_qualizer));
        assertArrayEquals(FLAT, bars());
        assertArrayEquals(FLAT, device());
        assertEquals("0dB", db(5));
    }

    @Test
    public void fourBandsNearTheirLimitsBringTheWarningWhoseResetFlattensThem() {
        open();
        click(enable());
        // Values 1, 29 and 0 are at or near the limits; 15 is flat. Three such bands do not bring
        // the warning yet.
        tap(bar(0), 1);
        tap(bar(1), 29);
        tap(bar(2), 15);
        tap(bar(3), 0);
        assertNull(warning());

        // A fourth band at a limit shows the dialog.
        tap(bar(4), 30);
        AlertDialog dialog = (AlertDialog) warning().getDialog();
        assertTrue(dialog.isShowing());
        // The positive button resets every band to flat.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertArrayEquals(FLAT, bars());
        assertArrayEquals(FLAT, device());
    }

    @Test
    public void leavingSavesTheEffectsAndTheNextServiceAppliesThem() {
        open();
        click(enable());
        tap(bar(2), 20);
        ((ViewPager) eq.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idle(100);
        tap((SeekBar) eq.findViewById(R.id.bass_seekbar), 4);
        tap((SeekBar) eq.findViewById(R.id.balance_seekbar), 3);
        assertEquals("40%", ((TextView) eq.findViewById(R.id.text_bass_percent)).getText().toString());
        // Leaving the screen stores the settings, so this must come before install builds the next
        // service.
        eq.onBackPressed();
        screen.pause().stop().destroy();

        // A new service whose EffectController must read what was saved. The PlayerSettings.reset
        // inside install leaves these effects in place, as the asserts show.
        AppHost.install();
        EffectController effects = AppHost.service.get().getEffectController();
        assertTrue(effects.isEnabled());
        assertEquals(20, effects.getBandLevels()[2]);
        // Bass progress 4 becomes strength 400, which is 100 per step.
        assertEquals(400, effects.getBassStrength());
        // Balance progress 3 lowers only the left channel, to 0.2 × 3 = 0.6.
        assertEquals(0.6f, shadowOf(AppHost.service.get().getMediaPlayer()).getLeftVolume(), 0.001f);
        assertEquals(1f, shadowOf(AppHost.service.get().getMediaPlayer()).getRightVolume(), 0.001f);

        open();
        assertTrue(enable().isChecked());
        assertEquals("Custom", presets().getSelectedItem());
        assertEquals(20, bar(2).getProgress());
        assertEquals(4, ((SeekBar) eq.findViewById(R.id.bass_seekbar)).getProgress());
        assertEquals(3, ((SeekBar) eq.findViewById(R.id.balance_seekbar)).getProgress());
    }

    @Test
    public void balanceAndBassBarsMapToTheEffectsAndBack() {
        open();
        ((ViewPager) eq.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idle(100);
        SeekBar balance = (SeekBar) eq.findViewById(R.id.balance_seekbar), bass = (SeekBar) eq.findViewById(R.id.bass_seekbar);
        AudioSettingsFragment fragment = (AudioSettingsFragment) eq.getSupportFragmentManager().getFragments().get(1);
        MediaPlayer player = PlayerConnection.service.getMediaPlayer();
        // Covers all 11 balance positions, with 5 as the centre. Below 5, left is 0.2 × p; above
        // 5, right is 0.2 × (10 − p); the other side stays 1. For example, p = 8 gives a right
        // volume of 0.4.
        for (int p = 0; p <= 10; p++) {
            tap(balance, p);
            assertEquals(p < 5 ? 0.2f * p : 1f, shadowOf(player).getLeftVolume(), 0.001f);
            assertEquals(p > 5 ? 0.2f * (10 - p) : 1f, shadowOf(player).getRightVolume(), 0.001f);
            tap(bass, p);
            assertEquals(p * 100, PlayerConnection.service.getEffectController().getBassStrength());
            // Both bars are moved away before syncing, so the check proves the values come back
            // from the service rather than staying on the bars.
            balance.setProgress(5);
            bass.setProgress(0);
            fragment.syncFromService();
            assertEquals("balance " + p, p, balance.getProgress());
            assertEquals(p, bass.getProgress());
            assertEquals(p * 10 + "%", ((TextView) eq.findViewById(R.id.text_bass_percent)).getText().toString());
        }
    }

    @Test
    public void presetsAndCustomLevelsOnTheDevice() {
        EffectController effects = AppHost.service.get().getEffectController();
        // Four entries are counted for this device.
        assertEquals(4, effects.getPresetCount());
        assertEquals("Bass", effects.getPresetName((short) 1));
        // Sets band 9 to 17 while no preset is chosen; this becomes the remembered custom level.
        effects.setBandGain(9, effects.getBandIndex(16000000), 17);
        assertEquals(17, effects.getBandLevels()[9]);

        // In this controller, preset 3 gives the Bass levels, while getPresetName takes the device
        // index 1 for the same name.
        effects.setPreset((short) 3);
        assertArrayEquals(BASS, effects.getBandLevels());
        assertFalse(effects.isCustomPreset());
        effects.setPreset((short) 0);
        // Preset 0 changes no band, so the Bass levels stay.
        assertArrayEquals("Default leaves the bands as they are", BASS, effects.getBandLevels());
        effects.setPreset((short) 1);
        assertTrue(effects.isCustomPreset());
        int[] custom = FLAT.clone();
        custom[9] = 17;
        // Preset 1 restores the custom levels kept earlier (flat, with band 9 at 17), not the Bass
        // levels just shown.
        assertArrayEquals(custom, effects.getBandLevels());
    }

    @Test
    public void savedSettingsComeBackByStateAndPreset() {
        EffectController effects = AppHost.service.get().getEffectController();
        effects.setEnabled(true);
        effects.setPreset((short) 1);
        // Band 0 is set to 27 on top of the custom preset before saving.
        effects.setBandGain(0, effects.getBandIndex(31000), 27);
        effects.saveSettings();
        // A new controller reads the saved custom level.
        assertEquals(27, new EffectController(AppHost.app(), new MediaPlayer()).getBandLevels()[0]);

        effects.setPreset((short) 3);
        effects.saveSettings();
        EffectController next = new EffectController(AppHost.app(), new MediaPlayer());
        assertArrayEquals(BASS, next.getBandLevels());
        // With a named preset saved, the levels come from that preset, and the preset number is
        // kept as well.
        assertEquals(3, next.getPreset());

        effects.setEnabled(false);
        effects.saveSettings();
        next = new EffectController(AppHost.app(), new MediaPlayer());
        assertFalse(next.isEnabled());
        assertArrayEquals(FLAT, next.getBandLevels());
        // Saving while disabled gives flat bands on the next start, and the balance reads −1 for
        // both channels because it was never set.
        assertArrayEquals("balance never set", new float[]{-1f, -1f}, next.getBalance(), 0f);
    }
}
