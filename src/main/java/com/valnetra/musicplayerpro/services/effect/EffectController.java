/*
 * Binds an Equalizer and a BassBoost to a MediaPlayer's audio session and keeps their state in
 * preferences. The constructor sets every band to EqualizerFragment.bandZero and then calls
 * applySettings. applySettings reads the enabled flag, preset, custom levels, balance and bass
 * strength and pushes them to the effects. saveSettings writes the current state back, and release
 * frees both effects. Band gains are kept as whole units around bandZero in bandLevels, and
 * setBandLevel turns each unit into 100 millibels for the device.
 */
package com.valnetra.musicplayerpro.services.effect;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.valnetra.musicplayerpro.library.PreferenceHelper;
import com.valnetra.musicplayerpro.ui.settings.EqualizerFragment;
import com.valnetra.musicplayerpro.util.Logger;
import com.valnetra.musicplayerpro.util.PreferencesReader;

public class EffectController implements EffectControl {
    //Bands frequency
    public static final int [] BAND_FREQUENCIES = new int []{
            31000, 62000, 125000, 250000, 500000, 1000000, 2000000, 4000000, 8000000, 16000000
    };

    // Preset value for user-defined band levels; higher values map to the equalizer's presets
    private static final short PRESET_CUSTOM = 1;

    /**
     * Left and right player volumes. A value of -1 in the first slot marks a balance that was
     * never set, so applySettings leaves the player volume alone.
     */
    private float [] balance = new float []{-1f, -1f};
    /**
     * One gain per entry of BAND_FREQUENCIES, in bandZero units, indexed in BAND_FREQUENCIES order
     * rather than by device band number.
     */
    private int [] bandLevels = new int[BAND_FREQUENCIES.length];

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private MediaPlayer player;
    private Context context;
    private boolean enabled = false;
    /**
     * Stays -1 until applySettings or setPreset runs; it uses the numbering described at
     * setPreset.
     */
    private short preset = -1;

    public EffectController(Context context, MediaPlayer player) {
        this.context = context;
        this.player = player;

        int sessionId = this.player.getAudioSessionId();
        // Both effects attach to the player's session at priority 0. If either constructor throws,
        // the error is only logged, and the null field it leaves keeps applySettings from running.
        try {
            this.equalizer = new Equalizer(0, sessionId);
            this.bassBoost = new BassBoost(0, sessionId);
        } catch (RuntimeException e) {
            Logger.logError(EffectController.class.getSimpleName(), e.getMessage());
        }

        if (this.equalizer != null && this.bassBoost != null) {
            for (int i = 0; i < bandLevels.length; i++) {
                bandLevels[i] = EqualizerFragment.bandZero;
            }
            this.applySettings();
        }
    }

    @Override
    public short getBandIndex(int frequency) {
        // The frequency is in milliHertz, like BAND_FREQUENCIES; the device returns the band whose
        // range holds it.
        return equalizer.getBand(frequency);
    }

    /**
     * Needs both effects created. With the equalizer on and the custom preset, the saved levels
     * are replayed so that the i-th value goes to the device band at BAND_FREQUENCIES[i]; any
     * other preset goes through setPreset. With it off, the bands are zeroed and device preset 0
     * is applied.
     */
    public void applySettings() {
        enabled = PreferencesReader.isEqualizerEnabled(context);
        if (enabled){
            equalizer.setEnabled(true);

            preset = PreferencesReader.getActivePreset(context);
            if ( preset == PRESET_CUSTOM ) {
                // Replaces bandLevels with the stored array, so later setBandGain calls and
                // saveSettings work on that array.
                bandLevels = PreferenceHelper.getInts(context, "audio_effect_equalizer_settings");
                int index = 0;

                for (int bandLevel : bandLevels) {
                    setBandLevel(equalizer.getBand(BAND_FREQUENCIES[index]), bandLevel);
                    index++;
                }
            } else {
                setPreset(preset);
            }
        } else {
            resetBands();
            applyDefaultPreset();
        }

        balance = PreferenceHelper.getFloats(context, "audio_effect_balance");
        if (balance[0] != -1f) setBalance(balance[0], balance[1]);
        // A value of -1 means no strength was stored; otherwise the booster is switched on and the
        // stored strength is applied.
        short bassStrength = PreferencesReader.getBassStrength(context);
        if (bassStrength != -1) {
            bassBoost.setEnabled(true);
            setBassStrength(bassStrength);
        }
    }

    /**
     * Sets the player volume for each channel and records it in balance so that saveSettings
     * persists it.
     */
    public void setBalance(float left, float right) {
        player.setVolume(left, right);
        balance[0] = left; balance[1] = right;
    }

    @Override
    public void setBandGain(int bandIndex, short eqBand, int value) {
        // bandIndex selects the slot in bandLevels (BAND_FREQUENCIES order), while eqBand is the
        // device band from getBandIndex, so callers must pass both.
        bandLevels[bandIndex] = value;
        setBandLevel(eqBand, value);
    }

    public void setBassStrength(short strength) {
        // Switches the booster on when needed, so a strength can be set even if none was stored.
        // On devices without strength support the booster is left on but unchanged.
        if (!bassBoost.getEnabled()) bassBoost.setEnabled(true);
        if (bassBoost.getStrengthSupported()) {
            bassBoost.setStrength(strength);
        }
    }

    public void setBandLevel(short band, int gain){
        // The gain is offset from bandZero and scaled to millibels: 3 above bandZero gives 300 mB
        // (3 dB), 2 below gives -200 mB, and bandZero itself is flat.
        short value = (short) ((gain - EqualizerFragment.bandZero) * 100);
        equalizer.setBandLevel(band, value);
    }

    @Override
    public void setEnabled(boolean bOn) {
        enabled = bOn;
        equalizer.setEnabled(bOn);
    }

    public void saveSettings() {
        // Custom levels are written only while the equalizer is on with the custom preset, so a
        // session that is off or on a device preset does not overwrite the saved custom curve.
        if ((enabled) && (preset == PRESET_CUSTOM))
            PreferenceHelper.putInts(context, "audio_effect_equalizer_settings", bandLevels);

        PreferenceHelper.putInt(context, "audio_effect_active_preset", preset, "com.valnetra.musicplayer.preferences");
        PreferenceHelper.putBoolean(context, "audio_effect_equalizer_state", enabled, "com.valnetra.musicplayer.preferences");
        PreferenceHelper.putFloats(context, "audio_effect_balance", balance);
        // AudioEffect getters can throw IllegalStateException; by that point every other value has
        // already been saved.
        try {
            if (bassBoost != null) PreferenceHelper.putInt(context, "audio_effect_strength_bass",
                    bassBoost.getRoundedStrength(), "com.valnetra.musicplayer.preferences");
        } catch (IllegalStateException e) {
            Logger.logError(EffectController.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void setPreset(short preset) {
        this.preset = preset;
        // Value 0 sets no device preset and 1 puts back the custom levels; from 2 up, the value
        // minus 2 is the device preset, so 2 selects device preset 0.
        if (preset > PRESET_CUSTOM) equalizer.usePreset((short) (preset - 2));
        else if (preset == PRESET_CUSTOM) for (int i = 0; i < bandLevels.length; i++)
            setBandLevel(getBandIndex(BAND_FREQUENCIES[i]), bandLevels[i]);
    }

    @Override
    public String getPresetName(short index) {
        return equalizer.getPresetName(index);
    }

    /**
     * Returns the live array, so a caller's writes change what saveSettings stores.
     */
    public float[] getBalance() {
        return balance;
    }

    public short getBassStrength() {
        // Returns -2 when there is no booster, which keeps it apart from the -1 used when no
        // strength is stored.
        return bassBoost != null ? bassBoost.getRoundedStrength() : -2;
    }

    @Override
    public int getPresetCount() {
        return equalizer.getNumberOfPresets();
    }

    @Override
    public short getPreset() {
        return preset;
    }

    @Override
    public int[] getSavedLevels() {
        // Returns the live array, not a copy.
        return bandLevels;
    }

    @Override
    public int[] getBandLevels() {
        // Reads the levels back from the device and inverts setBandLevel. Integer division drops
        // the remainder, so 350 mB comes back as bandZero + 3.
        int [] levels = new int[BAND_FREQUENCIES.length];
        for (int i = 0; i < BAND_FREQUENCIES.length; i++) {
            short band = equalizer.getBand(BAND_FREQUENCIES[i]);
            levels[i] = (equalizer.getBandLevel(band) / 100) + EqualizerFragment.bandZero;
        }
        return levels;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isCustomPreset() {
        return preset == PRESET_CUSTOM;
    }

    @Override
    public void resetBands() {
        // Sets each device band to 0 mB and each stored gain to bandZero, the value that
        // setBandLevel maps to 0 mB.
        int index = 0;
        for (int bandFrequency : BAND_FREQUENCIES) {
            short band = equalizer.getBand(bandFrequency);
            equalizer.setBandLevel(band, (short) 0);
            bandLevels[index] = EqualizerFragment.bandZero;
            index++;
        }
    }

    public void applyDefaultPreset() {
        // This is device preset 0, not the value 0 of the preset field.
        equalizer.usePreset((short) 0);
    }

    public void release() {
        // The null checks cover effects the constructor failed to create.
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
    }
}
