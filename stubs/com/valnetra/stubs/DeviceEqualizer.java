/*
 * Stand-in for a device's equalizer engine on the Robolectric host, whose own shadow knows only
 * the band and preset counts: ten bands at the app's frequencies, a level range of -15..15 dB and
 * four presets, each of which sets the band levels it stands for.
 */
package com.valnetra.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTER_MILLIHERTZ = {
            31000, 62000, 125000, 250000, 500000, 1000000, 2000000, 4000000, 8000000, 16000000};
    private static final String[] PRESETS = {"Normal", "Bass", "Vocal", "Treble"};
    private static final short[][] PRESET_LEVELS = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {600, 500, 400, 200, 0, 0, 0, 0, 0, 0},
            {-200, -100, 0, 200, 400, 400, 300, 100, 0, -100},
            {0, 0, 0, 0, 0, 100, 200, 400, 500, 600}};

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int result = super.native_setParameter(psize, param, vsize, value);
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                byte[] key = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                        .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                super.native_setParameter(8, key, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return result;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer in = param.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer out = ByteBuffer.allocate(Equalizer.PARAM_STRING_SIZE_MAX).order(ByteOrder.nativeOrder());
        switch (in.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                out.putShort((short) CENTER_MILLIHERTZ.length);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                out.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
            case Equalizer.PARAM_CURRENT_PRESET:
                out.putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                // An index outside the ten bands throws ArrayIndexOutOfBoundsException from this
                // lookup, where a device's engine answers with an error status instead; the band
                // and preset-name lookups below behave the same way.
                out.putInt(CENTER_MILLIHERTZ[in.getInt(4)]);
                break;
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                int center = CENTER_MILLIHERTZ[in.getInt(4)];
                out.putInt(center * 3 / 4).putInt(center * 3 / 2);
                break;
            case Equalizer.PARAM_GET_BAND:
                int band = 0;
                while (band < CENTER_MILLIHERTZ.length - 1 && CENTER_MILLIHERTZ[band] * 3 / 2 < in.getInt(4)) {
                    band++;
                }
                out.putShort((short) band);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                out.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                out.put(PRESETS[in.getInt(4)].getBytes());
                return Optional.of(ByteBuffer.wrap(out.array()));
            default:
                return super.getDefaultParameter(param);
        }
        out.flip();
        return Optional.of(out);
    }
}
