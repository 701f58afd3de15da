package com.valnetra.musicplayerpro.styles;

import com.valnetra.musicplayerpro.R;

/**
 * Styleable attribute arrays read by the custom views.
 */
public class ThemeAttrs {

    /**
     * Read by index: 0 line colour, 1 interacted colour, 2 point count, 3 max progress; attrs.xml
     * declares them in this order so their ids, and the array, ascend the same way.
     */
    public static final int[] EqualizerPreview = R.styleable.EqualizerPreview;
}
