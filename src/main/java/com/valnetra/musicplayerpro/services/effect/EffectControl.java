/*
 * Declares the equalizer operations a screen can call: switching it on or off, choosing and naming
 * presets, setting band gains, reading saved and live levels, and resetting the bands.
 */
package com.valnetra.musicplayerpro.services.effect;

public interface EffectControl {
    void setEnabled(boolean bOn);

    short getBandIndex(int frequency);

    void setBandGain(int index, short eqBand, int value);

    void setPreset(short preset);

    String getPresetName(short index);

    int getPresetCount();

    short getPreset();

    int[] getSavedLevels();

    int[] getBandLevels();

    boolean isEnabled();

    boolean isCustomPreset();

    void resetBands();
}
