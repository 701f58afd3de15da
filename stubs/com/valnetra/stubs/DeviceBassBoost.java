/*
 * Stand-in for a device's bass-boost engine on the Robolectric host, whose generic audio-effect
 * shadow answers every unknown parameter with four bytes: strength is supported and starts at 0.
 */
package com.valnetra.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        if (AudioEffect.byteArrayToInt(param.array()) == BassBoost.PARAM_STRENGTH) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
        }
        return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(1)));
    }
}
